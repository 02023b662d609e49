package com.mimero.pvus_android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Vertical slider: the top is maxCount, the bottom 0. Dragging reports each new value to the
 * OnStateChangeListener.
 */
public class VerticalSeekBar extends View {

    public interface OnStateChangeListener {
        default void onStartTouch(VerticalSeekBar view) {
        }

        default void onStateChange(VerticalSeekBar view, float progress) {
        }

        default void onStopTouch(VerticalSeekBar view) {
        }
    }

    public float maxCount = 100.0F;
    public float progress = 0.0F;
    public OnStateChangeListener listener;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public VerticalSeekBar(Context context) {
        this(context, null);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        trackPaint.setColor(Color.GRAY);
        progressPaint.setColor(Color.rgb(0, 150, 255));
        thumbPaint.setColor(Color.WHITE);
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount > 0.0F ? maxCount : 1.0F;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0.0F, Math.min(maxCount, progress));
        invalidate();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float radius = Math.min(width, getHeight()) / 4.0F;
        float top = getPaddingTop() + radius;
        float bottom = getHeight() - getPaddingBottom() - radius;
        float centerX = width / 2.0F;
        float trackHalf = Math.max(2.0F, radius / 3.0F);
        float thumbY = bottom - (bottom - top) * (progress / maxCount);
        rect.set(centerX - trackHalf, top, centerX + trackHalf, bottom);
        canvas.drawRoundRect(rect, trackHalf, trackHalf, trackPaint);
        rect.set(centerX - trackHalf, thumbY, centerX + trackHalf, bottom);
        canvas.drawRoundRect(rect, trackHalf, trackHalf, progressPaint);
        canvas.drawCircle(centerX, thumbY, radius, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTouch(this);
                }
                trackTo(event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                trackTo(event.getY());
                getParent().requestDisallowInterceptTouchEvent(false);
                if (listener != null) {
                    listener.onStopTouch(this);
                }
                return true;
            default:
                return true;
        }
    }

    private void trackTo(float y) {
        float radius = Math.min(getWidth(), getHeight()) / 4.0F;
        float top = getPaddingTop() + radius;
        float bottom = getHeight() - getPaddingBottom() - radius;
        if (bottom <= top) {
            return;
        }
        float value = (bottom - y) / (bottom - top) * maxCount;
        value = Math.max(0.0F, Math.min(maxCount, value));
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onStateChange(this, progress);
            }
        }
    }
}
