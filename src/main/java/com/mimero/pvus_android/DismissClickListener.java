/*
 * Click listener that dismisses the dialog given to its constructor; it closes the clear dialog's
 * cancel button.
 */
package com.mimero.pvus_android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

public final class DismissClickListener implements View.OnClickListener {
	public final Dialog dialog;

	public DismissClickListener(AlertDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
	}
}
