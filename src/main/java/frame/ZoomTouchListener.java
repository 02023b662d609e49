package frame;

import android.view.MotionEvent;
import android.view.View;

import app.device.BaseDevice;
import app.device.DeviceManager;

import com.mimero.pvus_android.MainActivity;
import com.mimero.pvus_android.MyApplication;

/**
 * Vertical drag on the depth icon: every 40 dp down goes one depth step deeper, up one step
 * shallower.
 */
public final class ZoomTouchListener implements View.OnTouchListener {
    public final MainActivity activity;

    public ZoomTouchListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                this.activity.zoomTouchStart = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                float unit = 40.0F * (MyApplication.density > 0.0F ? MyApplication.density : 1.0F);
                float distance = event.getY() - this.activity.zoomTouchStart;
                if (Math.abs(distance) < unit) {
                    return true;
                }
                int step = distance > 0 ? 1 : -1;
                this.activity.zoomTouchStart = event.getY();
                DeviceManager manager = DeviceManager.getInstance(null);
                if (manager != null && manager.session instanceof BaseDevice) {
                    // The session keeps the step within its depth table and stores it on the model.
                    BaseDevice device = (BaseDevice) manager.session;
                    device.setZoom(device.getChannel() + step);
                }
                return true;
            }
            default:
                return true;
        }
    }
}
