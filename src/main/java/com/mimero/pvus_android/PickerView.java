package com.mimero.pvus_android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical scroll picker of text items; the centre item is the selection. While it is dragged the
 * page's MyScrollView stops scrolling; on release it snaps to the nearest item and tells the listener.
 */
public class PickerView extends View {

    public interface OnSelectListener {
        void onSelect(String text);
    }

    public static MyScrollView scrollView;

    public List<String> data = new ArrayList<>();
    public int selectedIndex;
    public float moveOffset;
    public float lastY;
    public OnSelectListener selectListener;
    public float textSize;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public PickerView(Context context) {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = 16 * context.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public static void setScrollView(MyScrollView view) {
        scrollView = view;
    }

    public void setData(List<String> list) {
        data = list;
        if (selectedIndex >= data.size()) {
            selectedIndex = data.size() > 0 ? data.size() / 2 : 0;
        }
        moveOffset = 0;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener listener) {
        selectListener = listener;
    }

    /** Selects the item whose text is the value. */
    public void setSelected(int value) {
        int index = data.indexOf(String.valueOf(value));
        if (index >= 0) {
            selectedIndex = index;
            moveOffset = 0;
            invalidate();
        }
    }

    public void setTextSize(float size) {
        textSize = size;
        invalidate();
    }

    public float itemHeight() {
        return textSize * 1.8f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data.isEmpty()) {
            return;
        }
        float h = itemHeight();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        int reach = (int) (getHeight() / h / 2) + 1;
        for (int k = -reach; k <= reach; k++) {
            int index = selectedIndex + k;
            if (index < 0 || index >= data.size()) {
                continue;
            }
            float y = cy + k * h + moveOffset;
            float distance = Math.min(1f, Math.abs(y - cy) / (getHeight() / 2f + 1));
            paint.setTextSize(textSize * (1f - 0.4f * distance));
            paint.setColor(k == 0 ? Color.BLACK : Color.GRAY);
            paint.setAlpha((int) (255 * (1f - 0.7f * distance)));
            canvas.drawText(data.get(index), cx, y - (paint.descent() + paint.ascent()) / 2f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) {
            return false;
        }
        float h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                if (scrollView != null) {
                    scrollView.setScroll(false);
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                moveOffset += event.getY() - lastY;
                lastY = event.getY();
                while (moveOffset > h / 2f && selectedIndex > 0) {
                    selectedIndex--;
                    moveOffset -= h;
                }
                while (moveOffset < -h / 2f && selectedIndex < data.size() - 1) {
                    selectedIndex++;
                    moveOffset += h;
                }
                moveOffset = Math.max(-h / 2f, Math.min(h / 2f, moveOffset));
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                moveOffset = 0;
                invalidate();
                if (scrollView != null) {
                    scrollView.setScroll(true);
                }
                if (selectListener != null) {
                    selectListener.onSelect(data.get(selectedIndex));
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
