/*
 * Dismisses the given platform dialog whenever the view it is attached to is clicked.
 */
package app.frame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;

/**
 * 通用的点击的dismiss监听，关掉对话框
 */
public final class DismissClickListener implements View.OnClickListener {
    public final Dialog dialog;

    public DismissClickListener(AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
