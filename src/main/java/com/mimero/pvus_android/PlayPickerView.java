package com.mimero.pvus_android;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The cine picker of the frozen-image panel: the frame numbers 1..n, the selection being a frame.
 */
public class PlayPickerView extends PickerView {

    public PlayPickerView(Context context) {
        super(context);
    }

    public PlayPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        java.util.ArrayList<String> list = new java.util.ArrayList<>();
        for (int i = 1; i <= count; i++) {
            list.add(String.valueOf(i));
        }
        setData(list);
    }
}
