package frame;

import android.widget.CompoundButton;

import app.device.PrefStore;
import app.frame.ScanState;

/**
 * The "save image on freeze" switch of the settings screen.
 */
public final class SaveImageListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ScanState.saveImageOnFreeze = isChecked;
        PrefStore.getInstance(null).writeBoolean("FREEZE_SAVE_IMAGE", isChecked);
    }
}
