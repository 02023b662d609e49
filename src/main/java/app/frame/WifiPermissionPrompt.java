/*
 * Runnable that shows a non-cancelable dialog asking to enable location, inflated from
 * wifi_permission_view. Its two text buttons either just dismiss the dialog or open the location
 * settings and then dismiss it.
 */
package app.frame;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.MainActivity;
import com.mimero.pvus_android.MyApplication;

public final class WifiPermissionPrompt
        implements Runnable {
    public final Activity activity;

    public WifiPermissionPrompt(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        View view = View.inflate(this.activity, R.layout.wifi_permission_view, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        // Not cancelable, so back or an outside tap cannot close it; one of the two buttons must
        // be used.
        alertDialog.setCancelable(false);
        alertDialog.show();
        // setLayout is called after show, on the dialog's window: width 300 dp (600 px at density
        // 2.0), height -2 (wrap content).
        alertDialog.getWindow().setLayout((int)(300.0f * MyApplication.density), -2);
        ((TextView)view.findViewById(R.id.wifi_permission_not_open)).setOnClickListener(new DismissDialogListener(alertDialog));
        ((TextView)view.findViewById(R.id.wifi_permission_open)).setOnClickListener(new LocationSettingsClickListener(this.activity, alertDialog));
    }
}
