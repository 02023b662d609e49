package com.mimero.pvus_android.loop_view;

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
 * A wheel of text items (the wireless channels). The centre item is the selection; dragging scrolls,
 * releasing snaps to the nearest item and tells the listener. The item of selectedChannel and the
 * 2.4G items whose channel is in neighbourPositions are drawn in their own colours.
 */
public class LoopView extends View {

    public interface OnItemSelectedListener {
        void onItemSelected(int index);
    }

    public static final int VISIBLE_ITEMS = 5;

    public List<String> items = new ArrayList<>();
    public OnItemSelectedListener listener;
    public boolean loopEnabled = true;
    public int selectedChannel;
    public boolean is5g;
    public ArrayList<Integer> neighbourPositions = new ArrayList<>();
    public int selectedIndex;
    public float scrollOffset;
    public float lastY;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(18 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public void setItems(List<String> list) {
        items = list;
        selectedIndex = 0;
        scrollOffset = 0;
        invalidate();
    }

    public void setTextSize(float size) {
        paint.setTextSize(size * getContext().getResources().getDisplayMetrics().scaledDensity);
        invalidate();
    }

    public void setInitPosition(int position) {
        if (position >= 0 && position < items.size()) {
            selectedIndex = position;
        }
        scrollOffset = 0;
        invalidate();
    }

    public float itemHeight() {
        return paint.getTextSize() * 2f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (itemHeight() * VISIBLE_ITEMS);
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        }
        setMeasuredDimension(width, height);
    }

    public static int channelOf(String item) {
        int at = item.indexOf("CHANNEL ");
        if (at < 0) {
            return -1;
        }
        try {
            return Integer.parseInt(item.substring(at + 8).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = items.size();
        if (count == 0) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        float cx = getWidth() / 2f;
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int k = -half; k <= half; k++) {
            int index = selectedIndex + k;
            if (loopEnabled) {
                index = ((index % count) + count) % count;
            } else if (index < 0 || index >= count) {
                continue;
            }
            String item = items.get(index);
            float y = centerY + k * h + scrollOffset;
            int channel = channelOf(item);
            if (channel == selectedChannel) {
                paint.setColor(Color.rgb(0, 150, 0));
            } else if (item.startsWith("2.4G") && neighbourPositions.contains(channel)) {
                paint.setColor(Color.rgb(230, 120, 0));
            } else {
                paint.setColor(k == 0 ? Color.BLACK : Color.GRAY);
            }
            paint.setFakeBoldText(k == 0);
            canvas.drawText(item, cx, y - (paint.descent() + paint.ascent()) / 2f, paint);
        }
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(0, centerY - h / 2f, getWidth(), centerY - h / 2f, paint);
        canvas.drawLine(0, centerY + h / 2f, getWidth(), centerY + h / 2f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int count = items.size();
        if (count == 0) {
            return false;
        }
        float h = itemHeight();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollOffset += event.getY() - lastY;
                lastY = event.getY();
                while (scrollOffset > h / 2f) {
                    if (!loopEnabled && selectedIndex == 0) {
                        scrollOffset = Math.min(scrollOffset, h / 2f);
                        break;
                    }
                    selectedIndex = loopEnabled ? (selectedIndex - 1 + count) % count : selectedIndex - 1;
                    scrollOffset -= h;
                }
                while (scrollOffset < -h / 2f) {
                    if (!loopEnabled && selectedIndex == count - 1) {
                        scrollOffset = Math.max(scrollOffset, -h / 2f);
                        break;
                    }
                    selectedIndex = loopEnabled ? (selectedIndex + 1) % count : selectedIndex + 1;
                    scrollOffset += h;
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                scrollOffset = 0;
                invalidate();
                if (listener != null) {
                    listener.onItemSelected(selectedIndex);
                }
                return true;
        }
        return super.onTouchEvent(event);
    }
}
