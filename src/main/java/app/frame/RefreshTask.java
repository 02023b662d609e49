/*
 * TimerTask that posts a message with what 0x2712 to MainActivity's uiHandler on every tick.
 */
package app.frame;

import android.os.Message;

import com.mimero.pvus_android.MainActivity;

import java.util.TimerTask;

public final class RefreshTask
        extends TimerTask {
    public final MainActivity activity;

    public RefreshTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // run executes on the Timer's thread, so the work is handed to the handler rather than
        // touching views here.
        Message message = new Message();
        message.what = 0x2712;
        this.activity.uiHandler.sendMessage(message);
    }
}
