package frame;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.device.DeviceSettings;
import app.device.PrefStore;

import com.mimero.pvus_android.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Confirm button of the advanced dialog: the password typed in advancedSettingInput must be the
 * administrator's; then the input part gives way to the Wi-Fi mode choice.
 */
public final class AdvancedSureListener implements View.OnClickListener {
    public final MainActivity activity;
    public final DeviceSettings settings;
    public final LinearLayout inputLayout;
    public final LinearLayout wifiLayout;

    public AdvancedSureListener(MainActivity mainActivity, DeviceSettings settings, LinearLayout inputLayout, LinearLayout wifiLayout) {
        this.activity = mainActivity;
        this.settings = settings;
        this.inputLayout = inputLayout;
        this.wifiLayout = wifiLayout;
    }

    @Override
    public final void onClick(View view) {
        String input = this.activity.advancedSettingInput.getText().toString();
        String password = null;
        try {
            password = new JSONObject(PrefStore.getInstance(null).readString("LOGIN_ADMIN", "")).getString("password");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (password == null || !password.equals(input)) {
            Toast toast = Toast.makeText(this.activity, "密码错误", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        this.inputLayout.setVisibility(View.GONE);
        this.wifiLayout.setVisibility(View.VISIBLE);
    }
}
