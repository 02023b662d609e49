/*
 * Touch listener on MainActivity that hides the soft keyboard when a touch falls outside the
 * bounds of dcmView. It returns true for touches outside, which consumes them, and false for
 * touches inside.
 */
package app.frame;

import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.mimero.pvus_android.MainActivity;

public final class HideKeyboardTouchListener implements View.OnTouchListener {
    public final MainActivity activity;

    public HideKeyboardTouchListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // getLocationInWindow gives dcmView's top-left corner in window coordinates, and the
        // event's X and Y are compared against that rectangle.
        int[] location = new int[2];
        this.activity.dcmView.getLocationInWindow(location);
        int n = location[0];
        // n becomes 1 when the touch is left, right, above or below the rectangle.
        if (motionEvent.getX() < (float)n || motionEvent.getX() > (float)(this.activity.dcmView.getWidth() + location[0]) || motionEvent.getY() < (float)location[1] || motionEvent.getY() > (float)(this.activity.dcmView.getHeight() + location[1])) {
            n = 1;
        } else {
            n = 0;
        }
        if (n != 0) {
            n = 0;
            InputMethodManager inputMethodManager = InputMethodManager.class.cast(this.activity.getSystemService("input_method"));
            // hideSoftInputFromWindow returns true only if a keyboard was actually hidden; only
            // then is showSoftInput called on dcmView and the follow-up step taken.
            if (inputMethodManager.hideSoftInputFromWindow(this.activity.dcmView.getWindowToken(), 0)) {
                inputMethodManager.showSoftInput(this.activity.dcmView, 0);
                n = 1;
            }
            // dcm1AeTitle may be null, so its window token is used only when that field is set.
            if (n != 0 && this.activity.dcm1AeTitle != null) {
                InputMethodManager.class.cast(this.activity.getSystemService("input_method")).hideSoftInputFromWindow(this.activity.dcm1AeTitle.getWindowToken(), 0);
            }
            return true;
        }
        return false;
    }
}
