/*
 * Opens the system location-source settings screen for a result and closes the prompt dialog that
 * holds this button.
 */
package app.frame;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class LocationSettingsClickListener implements View.OnClickListener {
    public final Activity activity;
    public final AlertDialog dialog;

    public LocationSettingsClickListener(Activity activity, AlertDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent();
        intent.setAction("android.settings.LOCATION_SOURCE_SETTINGS");
        // 1315 is the request code returned to the activity's onActivityResult.
        this.activity.startActivityForResult(intent, 1315);
        this.dialog.dismiss();
    }
}
