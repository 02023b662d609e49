/*
 * Draws a horizontal ruler that the user drags or flings to pick a value. A negative scrollOffset
 * shifts the ticks left, and the tick under the view's center gives currentValue, which an
 * optional listener receives as an int. Finger moves feed applyScrollDelta; release snaps to the
 * nearest tick through settleScroll and may start a Scroller fling, which computeScroll plays back
 * through the same two methods. The class never assigns tickCount or minScrollOffset, so the owner
 * sets them. A static scroll container, shared by all instances, is told to stop scrolling while a
 * finger is down.
 */
package com.mimero.pvus_android;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.bodygen.bodygen.R;

public class RulerView extends View {

    public int viewWidth;
    public int viewHeight;


    public static MyScrollView scrollViewRef;

    /** A callback that notifies clients when the Value has been changed. */
    public interface ValueChangeListener {
        void cb_point(int value);
    }


    // 当前刻度值
    public float currentValue = 50;
    // 最小显示值
    public float startValue = 100;
    /**
     * Each tick advances the value by valueStep / 10, so ten ticks, one labelled interval, advance
     * it by valueStep.
     */
    public float valueStep = 1;

    public float tickSpacing = 5;
    public float tickStrokeWidth=4;
    // 长刻度线的长度
    public float longTickLength=420;
    // 中刻度线的长度
    public float mediumTickLength = 30;

    // 短刻度线的长度
    public float shortTickLength = 17;
    // 文字和刻度线之间的距离
    public float labelMargin =10;
    // 刻度尺数值文字大小s
    public float textSize =30;
    /**
     * 是否显示渐隐效果
     */
    public boolean fadeEdges = false;
    public Paint textPaint, tickPaint;
    /**
     * Number of ticks counted from startValue; onDraw draws nothing while it is below 2.
     */
    public int tickCount;
    public Scroller scroller;
    public VelocityTracker velocityTracker;
    public int lastTouchX;
    public int scrollDelta;

    public int tickColor=Color.GRAY;

    public int textColor=Color.BLACK;
    /**
     * Whether to display the tick of label
     */
    public boolean showLabelTicks= true;
    /**
     * Lower bound of scrollOffset, whose upper bound is 0; at 0 the first tick sits at the center,
     * so only a negative bound lets the ruler move.
     */
    public int minScrollOffset;
    public int minFlingVelocity;
    /**
     * Height of one text line; labels are drawn with their baseline at this y, and labelled tick
     * lines start below it.
     */
    public float textBaseline;
    public float scrollOffset;
    public boolean drawValue= false;

    /**
     * The callback that's notified when the value has been changed.
     */
    @SuppressWarnings("FieldCanBeLocal")
    public ValueChangeListener valueListener;


    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scroller = new Scroller(context);

        // 默认尺寸（像素）
        tickSpacing=(int)25.5f;
        // The casts truncate to whole pixels, so these defaults become 25, 2, 100, 60 and 40.
        tickStrokeWidth=(int)2.5f;
        longTickLength=(int)100.5f;
        mediumTickLength=(int)60.5f;
        shortTickLength=(int)40.5f;
        textBaseline=shortTickLength;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RulerView);
        // The indices are positions in the RulerView styleable array and must match its attribute
        // order; each default is the value set above.
        fadeEdges = a.getBoolean(0, fadeEdges);
        tickSpacing = a.getDimension(6, tickSpacing);
        tickStrokeWidth = a.getDimension(7, tickStrokeWidth);
        longTickLength = a.getDimension(3, longTickLength);
        mediumTickLength = a.getDimension(4, mediumTickLength);
        shortTickLength = a.getDimension(5, shortTickLength);
        tickColor = a.getColor(2, tickColor);

        textSize = a.getDimension(14, textSize);
        textColor = a.getColor(12, textColor);

        labelMargin = a.getDimension(13, labelMargin);


        // Without these attributes the ruler starts at 0 with 0.1 per labelled interval, so 0.01
        // per tick.
        currentValue = a.getFloat(11, 0);
        startValue = a.getFloat(9, 0);
        /** The max value. The ruler will contain this value. */
        a.getFloat(8, 100);

        valueStep = a.getFloat(10, 0.1f);//最小刻度为0.1

        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);

        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Replaces the baseline taken from shortTickLength with the full text height, ascent to
        // descent.
        textBaseline = fm.descent - fm.ascent;

        tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tickPaint.setStrokeWidth(tickStrokeWidth);
        tickPaint.setColor(tickColor);
    }

    /** Set the scrollView. */
    public static void setScrollView(MyScrollView scrollViewr) {
        scrollViewRef = scrollViewr;
    }

    public void setDrawValue(boolean b) {
        drawValue = b;
    }


    /**
     * Set the callback that's to be notified when the value has been changed.
     * @param lsn The callback that's notified when the value has been changed.
     */
    public void setOnValueChangeListener( ValueChangeListener lsn) {
        valueListener = lsn;
    }


    public final void notifyValueChanged() {
        if(valueListener!=null){
            // The cast truncates: with valueStep 0.1, every value from 0.0 to 0.9 reports 0.
            valueListener.cb_point((int)currentValue);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // A disabled ruler still consumes every event, so nothing beneath it reacts, but it does
        // not move.
        if (!isEnabled()) {
            return true;
        }
        int action = event.getAction();
        int touchX = (int) event.getX();
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                if (scrollViewRef != null)
                    scrollViewRef.setScroll(false);
                // Stops a running fling so a touch catches the ruler where it is.
                if (!scroller.isFinished()) {
                    scroller.forceFinished(true);
                }
                lastTouchX = touchX;
                scrollDelta = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves left; applyScrollDelta subtracts it, so the ticks
                // follow the finger.
                scrollDelta = lastTouchX - touchX;
                applyScrollDelta();
                lastTouchX = touchX;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrollViewRef != null)
                    scrollViewRef.setScroll(true);
                // settleScroll snaps to a tick and resets lastTouchX to 0, matching the fling's
                // start x of 0, so the first computeScroll step measures from that origin;
                // returning false skips the lastTouchX update below that would undo the reset.
                settleScroll();
                // Velocity is in pixels per second; a fling starts only above the system's minimum
                // fling speed and is unbounded in x, leaving applyScrollDelta's clamping to stop
                // it.
                velocityTracker.computeCurrentVelocity(1000);
                float xVelocity = velocityTracker.getXVelocity();
                if (Math.abs(xVelocity) > minFlingVelocity) {
                    scroller.fling(0, 0, (int) (xVelocity), 0, Integer.MIN_VALUE, Integer.MAX_VALUE, 0, 0);
                }
                return false;

            default:
                break;
        }
        lastTouchX = touchX;
        return true;
    }


    public final void applyScrollDelta() {
        scrollOffset=scrollOffset - scrollDelta;
        // Past either bound the offset is pinned, the pending delta cleared and any fling stopped,
        // keeping scrollOffset within minScrollOffset..0.
        if (scrollOffset <= minScrollOffset) {
            scrollOffset = minScrollOffset;
            scrollDelta = 0;
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
        } else if (scrollOffset >= 0) {
            scrollOffset = 0;
            scrollDelta = 0;
            if (!scroller.isFinished()) {
                scroller.forceFinished(true);
            }
        }
        // Rounds the offset to whole tick spacings: with tickSpacing 25, an offset of -260 gives
        // 10.4, rounded to 10, so the value is startValue + 10 * valueStep / 10.
        currentValue=(startValue + Math.round(Math.abs(scrollOffset) * 1f / tickSpacing) * valueStep / 10);
        notifyValueChanged();
        postInvalidate();
    }

    /**
     * The no-argument Handler binds to the constructing thread's looper, so the tick thread's
     * message runs settleScroll on that thread.
     */
    public final Handler settleHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            settleScroll();
        }
    };
    public ScrollTickThread tickThread;
    public final void settleScroll() {
        scrollOffset=scrollOffset - scrollDelta;
        if (scrollOffset <= minScrollOffset) {
            scrollOffset = minScrollOffset;
        } else if (scrollOffset >= 0) {
            scrollOffset = 0;
        }
        lastTouchX = 0;
        scrollDelta = 0;

        // 对齐到最近的刻度
        currentValue= (startValue + Math.round(Math.abs(scrollOffset) * 1f / tickSpacing) * valueStep / 10);
        // Turns the snapped value back into an offset on an exact tick: in the -260 example, 10
        // ticks give -250.
        scrollOffset=((startValue - currentValue) * 10 / valueStep * tickSpacing);

        notifyValueChanged();
        postInvalidate();
    }

    @Override
    public final void computeScroll() {
        super.computeScroll();
        if (!isEnabled()) {
            return;
        }
        // computeScroll runs as the view draws, and each postInvalidate from applyScrollDelta
        // brings it back, so a fling advances frame by frame until the scroller reaches its final
        // x and settleScroll snaps it.
        if (scroller.computeScrollOffset()) {
            if (scroller.getCurrX() == scroller.getFinalX()) {
                settleScroll();
            } else {
                int xPosition = scroller.getCurrX();
                // The delta is the scroller's x change since the last frame, fed through the same
                // path as a finger move.
                scrollDelta = lastTouchX - xPosition;
                applyScrollDelta();
                lastTouchX = xPosition;
            }
        }
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = viewWidth / 2;
        if (tickCount < 2) {
            return;
        }
        int alphaValue = 0;
        for (int i = 0; i < tickCount; i++) {

            // At offset 0, tick 0 sits at the center; an offset of -k * tickSpacing brings tick k
            // there, the tick currentValue names, and ticks outside the view are skipped.
            float tickStartX =scrollOffset + x + i * tickSpacing;
            if (tickStartX < 0 || tickStartX > viewWidth) {
                continue;
            }
            // 当前刻度线的高度
            float tickHeight = mediumTickLength;
            if (showLabelTicks) {
                if (i % 10 == 0) {
//                    刻度线上的数字
                    String text = String.valueOf((int)(startValue + i * valueStep / 10));
                    if (fadeEdges) {
                        // The label takes the alpha computed for the previously drawn tick, 0
                        // before the first one.
                        textPaint.setAlpha(alphaValue);
                    }
                    canvas.drawText(text,
                            tickStartX - textPaint.measureText(text) / 2, textBaseline, textPaint);
                }
                // Every tenth tick uses shortTickLength, every other fifth tick mediumTickLength,
                // and the rest longTickLength.
                if (i % 10 == 0) {
                    tickHeight = shortTickLength;
                } else if (i % 5 == 0) {
                    tickHeight = mediumTickLength;
                } else {
                    tickHeight = longTickLength;
                }
            }
            if (fadeEdges) {
                // Opacity falls with distance from the center, squared: a tick halfway to the edge
                // gets 0.5 * 0.5 * 255, truncated to 63.
                float alpha = 1 - Math.abs(tickStartX - x) / x;
                alphaValue = (int) (255 * alpha * alpha);
                tickPaint.setAlpha(alphaValue);
            }
            float tickStartY;
            if (showLabelTicks) {
                // Below the label row lines start at a fixed y, and tickHeight is passed as the
                // line's end y, not its length.
                tickStartY = longTickLength + labelMargin + textBaseline;
            } else if (drawValue) {
                String text = String.valueOf((int)(startValue + i * valueStep / 10));
                canvas.drawText(text, tickStartX - textPaint.measureText(text) / 2, textBaseline, textPaint);
                continue;
            } else {
                // Otherwise the line is centered vertically: for a view 100 high and a tick of 40
                // it runs from y 30 to y 70.
                tickStartY = (viewHeight - tickHeight) / 2;
                tickHeight = viewHeight - tickStartY;
            }
            // 画刻度线
            canvas.drawLine(tickStartX, tickStartY, tickStartX, tickHeight, tickPaint);
        }
    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // We should record the size of the view.
        if (w > 0 && h > 0) {
            viewWidth = w;
            viewHeight = h;
        }
    }

    /**
     * Waits PerSpace milliseconds once, then sends one message to the handler unless stopped was
     * set meanwhile.
     */
    public static final class ScrollTickThread extends Thread {


        public final Handler handler;

        public boolean stopped;

        public ScrollTickThread(Handler handler) {
            this.handler = handler;
        }


        @Override
        public void run() {
            super.run();
            try {
                Thread.sleep(PerSpace);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (stopped) return;
            handler.sendMessage(handler.obtainMessage());
        }
    }


    private static final long PerSpace = 40;
}
