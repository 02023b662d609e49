package frame;

import android.widget.CompoundButton;

import app.device.PrefStore;
import app.frame.ScanState;

/**
 * The "save video on freeze" switch of the settings screen.
 */
public final class SaveVideoListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ScanState.saveVideoOnFreeze = isChecked;
        PrefStore.getInstance(null).writeBoolean("FREEZE_SAVE_VIDEO", isChecked);
    }
}
