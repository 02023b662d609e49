/*
 * Image button that repeats its click while held down. A press starts a background thread that
 * posts a message about every 150 ms until the finger lifts, and the handler performs the click
 * for each message. The touch listener returns false, so a normal tap still clicks as usual.
 */
package com.mimero.pvus_android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageButton;

@SuppressLint("AppCompatCustomView")
public class USImageButton extends AppCompatImageButton implements View.OnTouchListener {
    public boolean pressed = false;
    class RepeatHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            performClick();
            super.handleMessage(msg);
        }
    }
    /**
     * Created along with the view, so its messages run on the looper of the thread that built the
     * button.
     */
    public final RepeatHandler repeatHandler = new RepeatHandler();

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            // 0 is ACTION_DOWN and 2 is ACTION_MOVE, which keeps the repeat going. Up, cancel and
            // any other action clear pressed and end the loop.
            case 0:
                //开启线程
                pressed = true;
                new Thread(){
                    int i = 0;
                    @Override
                    public void run() {
                        while (pressed) {
                            try { Thread.sleep(15); } catch(Exception e) { e.printStackTrace(); }
                            i++;
                            // Each tick sleeps 15 ms, and a click fires on ticks 9, 19, 29 and so
                            // on: the first after about 135 ms, then one every 150 ms.
                            if(i % 10 == 9) {
                                Message msg = new Message();
                                msg.what = 0x1000;
                                repeatHandler.sendMessage(msg);
                            }
                        }
                        super.run();
                    }
                }.start();
                break;
            case 2:
                break;
            default:
                pressed = false;
        }
        return false;
    }

    public USImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnTouchListener(this);
    }

    public USImageButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOnTouchListener(this);
    }
}
