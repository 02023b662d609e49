package com.mimero.pvus_android;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Ring of mode buttons (b_mode_0, color_mode_0, d_mode_0, b_mode_1, color_mode_1, d_mode_1):
 * the button at position is shown in the middle, its two neighbours turned aside left and right.
 * A swipe or a tap on a side button turns the ring by one and reports the new position.
 */
public class Image3DSwitchView extends ViewGroup {

    public interface OnImageSwitchListener {
        void onModeSwitched(int position);
    }

    public int position;
    public OnImageSwitchListener listener;
    private final int touchSlop;
    private float downX;
    private boolean dragging;

    public Image3DSwitchView(Context context) {
        this(context, null);
    }

    public Image3DSwitchView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Image3DSwitchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.position = 0;
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    public void setOnImageSwitchListener(OnImageSwitchListener listener) {
        this.listener = listener;
    }

    public void scrollForward() {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        setPosition((position + 1) % count);
    }

    public void scrollBack() {
        int count = getChildCount();
        if (count == 0) {
            return;
        }
        setPosition((position + count - 1) % count);
    }

    public void setPosition(int newPosition) {
        position = newPosition;
        requestLayout();
        invalidate();
        if (listener != null) {
            listener.onModeSwitched(position);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int itemWidth = width / 3;
        int slotWidthSpec = MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST);
        int slotHeightSpec = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.AT_MOST)
                : MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            child.measure(getChildMeasureSpec(slotWidthSpec, 0, params.width),
                    getChildMeasureSpec(slotHeightSpec, 0, params.height));
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST
                    ? Math.min(maxHeight, height) : maxHeight;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int count = getChildCount();
        int width = r - l;
        int height = b - t;
        int itemWidth = width / 3;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Offset of the child from the middle slot on the ring: -1 left, 0 middle, 1 right.
            int offset = ((i - position) % count + count) % count;
            if (offset > count / 2) {
                offset -= count;
            }
            if (offset < -1 || offset > 1) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            int left = (offset + 1) * itemWidth + (itemWidth - childWidth) / 2;
            int top = (height - childHeight) / 2;
            child.layout(left, top, left + childWidth, top + childHeight);
            child.setPivotX(offset < 0 ? childWidth : (offset > 0 ? 0 : childWidth / 2.0F));
            child.setPivotY(childHeight / 2.0F);
            child.setRotationY(offset * 40.0F);
            child.setScaleX(offset == 0 ? 1.0F : 0.7F);
            child.setScaleY(offset == 0 ? 1.0F : 0.7F);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                // A tap on a side button turns the ring to it; the middle button keeps its click.
                return sideOf(event.getX()) != 0;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isClickable()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(event.getX() - downX) > touchSlop) {
                    dragging = true;
                }
                return true;
            case MotionEvent.ACTION_UP: {
                float dx = event.getX() - downX;
                if (dragging) {
                    if (dx < 0) {
                        scrollForward();
                    } else {
                        scrollBack();
                    }
                } else {
                    int side = sideOf(event.getX());
                    if (side < 0) {
                        scrollBack();
                    } else if (side > 0) {
                        scrollForward();
                    }
                }
                dragging = false;
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                return true;
            default:
                return true;
        }
    }

    private int sideOf(float x) {
        int itemWidth = getWidth() / 3;
        if (itemWidth <= 0) {
            return 0;
        }
        if (x < itemWidth) {
            return -1;
        }
        if (x >= 2 * itemWidth) {
            return 1;
        }
        return 0;
    }
}
