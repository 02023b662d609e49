package frame;

import android.widget.CompoundButton;

import app.device.PrefStore;
import app.frame.DicomConfig;

/**
 * The "delete after upload" switch of the second DICOM node.
 */
public final class SwitchListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PrefStore.getInstance(null).writeBoolean("DCM2_DELETE", isChecked);
        DicomConfig.enabled = isChecked;
    }
}
