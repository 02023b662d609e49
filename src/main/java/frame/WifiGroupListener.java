package frame;

import android.widget.RadioGroup;

import androidx.appcompat.app.AlertDialog;

import app.device.DeviceManager;
import app.device.DeviceSettings;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.MainActivity;

/**
 * Wi-Fi (mode 1) or P2P choice of the advanced dialog: records the mode on the probe's info and
 * shows how to reach the probe in that mode.
 */
public final class WifiGroupListener implements RadioGroup.OnCheckedChangeListener {
    public final MainActivity activity;
    public final AlertDialog dialog;

    public WifiGroupListener(MainActivity mainActivity, AlertDialog dialog) {
        this.activity = mainActivity;
        this.dialog = dialog;
    }

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        DeviceManager manager = DeviceManager.getInstance(null);
        DeviceSettings settings = manager != null ? manager.currentDevice : null;
        if (checkedId == R.id.radio_wifi) {
            if (settings != null && settings.info != null) {
                settings.info.code = 1;
            }
            MainActivity.showWifiModeTips(this.activity, 1);
        } else if (checkedId == R.id.radio_p2p) {
            if (settings != null && settings.info != null) {
                settings.info.code = 2;
            }
            MainActivity.showWifiModeTips(this.activity, 2);
        }
        this.dialog.dismiss();
    }
}
