package com.mimero.pvus_android.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list of SwipeLayout rows; a row that is being swiped keeps the touch from the list.
 */
public class SwipeListView extends ListView {

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
