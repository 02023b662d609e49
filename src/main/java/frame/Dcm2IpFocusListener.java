package frame;

import android.view.View;

import com.mimero.pvus_android.MainActivity;

public final class Dcm2IpFocusListener implements View.OnFocusChangeListener {
    public final MainActivity activity;

    public Dcm2IpFocusListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        if (!hasFocus) {
            IpCheck.check(this.activity.dcm2Ip);
        }
    }
}
