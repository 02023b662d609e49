package com.mimero.pvus_android.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * A list row of two children: the content and, to its right, the menu (menuView). Swiping left
 * shows the menu; on release the row opens when more than half of the menu shows, else closes.
 */
public class SwipeLayout extends ViewGroup {

    public interface OnSwitchScrollListener {
        void onSwitch(SwipeLayout layout, boolean open);
    }

    public interface OnStartScrollListener {
        void onStartScroll(SwipeLayout layout);
    }

    public ViewGroup menuView;
    public View contentView;
    public View.OnClickListener menuClickListener;
    public OnSwitchScrollListener switchScrollListener;
    public OnStartScrollListener startScrollListener;
    public boolean open;
    public boolean dragging;
    public float downX, downY;
    public int startScrollX;
    public final int touchSlop;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = getChildAt(0);
        menuView = (ViewGroup) getChildAt(1);
    }

    public void setOnMenuClickListener(View.OnClickListener listener) {
        menuClickListener = listener;
        if (menuView != null) {
            for (int i = 0; i < menuView.getChildCount(); i++) {
                menuView.getChildAt(i).setOnClickListener(listener);
            }
        }
    }

    public void setOnSwitchScrollListener(OnSwitchScrollListener listener) {
        switchScrollListener = listener;
    }

    public void setOnStartScrollListener(OnStartScrollListener listener) {
        startScrollListener = listener;
    }

    public int getMenuWidth() {
        return menuView == null ? 0 : menuView.getMeasuredWidth();
    }

    public void setOpen(boolean open) {
        this.open = open;
        scrollTo(open ? getMenuWidth() : 0, 0);
        if (switchScrollListener != null) {
            switchScrollListener.onSwitch(this, open);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (contentView != null) {
            contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
                height = contentView.getMeasuredHeight();
            }
        }
        if (menuView != null) {
            menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (contentView != null) {
            contentView.layout(0, 0, width, height);
        }
        if (menuView != null) {
            menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
        }
    }

    private void startTouch(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        startScrollX = getScrollX();
        dragging = false;
    }

    private boolean startDragIfSideways(MotionEvent ev) {
        float dx = ev.getX() - downX;
        float dy = ev.getY() - downY;
        if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
            dragging = true;
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            if (startScrollListener != null) {
                startScrollListener.onStartScroll(this);
            }
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                return startDragIfSideways(ev);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                super.onTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && startDragIfSideways(ev)) {
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (dragging) {
                    int x = (int) (startScrollX - (ev.getX() - downX));
                    scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    setOpen(getScrollX() > getMenuWidth() / 2);
                    return true;
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
