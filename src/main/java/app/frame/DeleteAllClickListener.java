/*
 * Wipes the saved-exam table when its dialog button is tapped. The constructor always sets type to
 * 1, so every click deletes all rows of save_data, closes that database handle and dismisses the
 * dialog.
 */
package app.frame;

import android.app.AlertDialog;
import android.app.Dialog;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import app.database.DatabaseHelper;
import app.database.ObjectPool;

import com.mimero.pvus_android.MainActivity;

public final class DeleteAllClickListener implements View.OnClickListener {
    public final MainActivity activity;
    public final int type;
    public final Dialog alertDialog;

    public DeleteAllClickListener(MainActivity mainActivity, AlertDialog alertDialog) {
        this.activity = mainActivity;
        this.type = 1;
        this.alertDialog = alertDialog;
    }

    @Override
    public final void onClick(View view) {
        if (this.type != 1) {
            int n = MainActivity.currentMode;
            throw null;
        }
        // This removes only the database rows; none of the files named in file_path are touched
        // here.
        SQLiteDatabase writableDatabase = ((DatabaseHelper) ObjectPool.getInstance(null).helper).getWritableDatabase();
        writableDatabase.execSQL("delete from save_data");
        writableDatabase.close();
        this.alertDialog.dismiss();
    }
}
