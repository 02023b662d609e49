package frame;

import android.os.Message;

import com.mimero.pvus_android.MainActivity;

import java.util.TimerTask;

public final class ClockTimerTask extends TimerTask {
    public final MainActivity activity;

    public ClockTimerTask(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        // Runs on the timer thread; the clock label is updated by the UI handler on 10010.
        Message message = new Message();
        message.what = 10010;
        this.activity.uiHandler.sendMessage(message);
    }
}
