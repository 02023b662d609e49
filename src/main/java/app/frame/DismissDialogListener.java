/*
 * Dismisses an androidx AlertDialog when clicked; WifiPermissionPrompt uses it for the button that
 * declines opening settings.
 */
package app.frame;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DismissDialogListener implements View.OnClickListener {
    public final AlertDialog dialog;

    public DismissDialogListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
