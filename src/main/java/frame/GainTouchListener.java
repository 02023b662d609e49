package frame;

import android.view.MotionEvent;
import android.view.View;

import app.device.BaseDevice;
import app.device.DeviceManager;
import app.device.DeviceSettings;

import com.mimero.pvus_android.MainActivity;
import com.mimero.pvus_android.MyApplication;

/**
 * Vertical drag on the gain strip: up raises, down lowers the B gain by one per 4 dp, within the
 * 30..105 the probe models accept. gainTouchStep holds the gain being dragged.
 */
public final class GainTouchListener implements View.OnTouchListener {
    public final MainActivity activity;

    public GainTouchListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        DeviceManager manager = DeviceManager.getInstance(null);
        DeviceSettings settings = manager != null ? manager.currentDevice : null;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.activity.gainTouchStart = event.getY();
                if (manager != null && manager.session instanceof BaseDevice) {
                    this.activity.gainTouchStep = ((BaseDevice) manager.session).getGain();
                } else if (settings != null) {
                    this.activity.gainTouchStep = settings.gain;
                }
                this.activity.gainLabel.setText("" + this.activity.gainTouchStep);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float unit = 4.0F * (MyApplication.density > 0.0F ? MyApplication.density : 1.0F);
                int steps = (int) ((this.activity.gainTouchStart - event.getY()) / unit);
                if (steps == 0) {
                    return true;
                }
                this.activity.gainTouchStart -= steps * unit;
                int gain = this.activity.gainTouchStep + steps;
                if (gain < 30) {
                    gain = 30;
                } else if (gain > 105) {
                    gain = 105;
                }
                if (gain != this.activity.gainTouchStep) {
                    this.activity.gainTouchStep = gain;
                    if (manager != null && manager.session instanceof BaseDevice) {
                        ((BaseDevice) manager.session).setPressureLevel(gain);
                    }
                    if (settings != null) {
                        settings.setGain(gain);
                    }
                    this.activity.gainLabel.setText("" + gain);
                }
                return true;
            }
            default:
                return true;
        }
    }
}
