/*
 * A ScrollView whose touch scrolling can be turned off with setScroll; while it is off,
 * onTouchEvent handles each event itself instead of passing it to ScrollView.
 */
package com.mimero.pvus_android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    public boolean scrollEnabled = true;

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent ev) {
        if (true == scrollEnabled) {
            return super.onTouchEvent(ev);
        }
        // Returning true marks the event as handled, so it does not reach parent views.
        return true;
    }

    public void setScroll(boolean enable) {
        scrollEnabled = enable;
    }

}
