package com.mimero.pvus_android.measure;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.zalretec.draw.MeasureManager;
import app.zalretec.draw.Measurement;
import app.zalretec.draw.TextAnnotation;

/**
 * Overlay over the ultrasound image: holds the frame's MeasureManager and draws its measurements
 * and notes; keeps the selected and the pending (being placed) measurement and note, and hands out
 * the mark icons of the mark types (0..4), plain or selected.
 */
public class USMarkView extends View {
    public static final int[] MARK_COLORS = {Color.GREEN, Color.YELLOW, Color.CYAN, Color.MAGENTA, Color.WHITE};
    public static final boolean[] markInUse = new boolean[MARK_COLORS.length];
    public static final Bitmap[][] markBitmaps = new Bitmap[MARK_COLORS.length][2];

    public MeasureManager manager = new MeasureManager();
    public Measurement selected;
    public Measurement pending;
    public TextAnnotation selectedText;
    public TextAnnotation newText;
    public TextAnnotation annotation;

    public USMarkView(Context context) {
        super(context);
    }

    public USMarkView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setManager(MeasureManager manager) {
        this.manager = manager == null ? new MeasureManager() : manager;
        selected = null;
        pending = null;
        selectedText = null;
        newText = null;
        invalidate();
    }

    /** The icon of a mark type: a cross in the type's colour, ringed when selected. */
    public static synchronized Bitmap getMarkBitmap(int markType, boolean selected) {
        int type = markType < 0 || markType >= MARK_COLORS.length ? MARK_COLORS.length - 1 : markType;
        int s = selected ? 1 : 0;
        if (markBitmaps[type][s] == null) {
            int size = 32;
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(MARK_COLORS[type]);
            paint.setStrokeWidth(3.0f);
            canvas.drawLine(size / 2.0f, 4.0f, size / 2.0f, size - 4.0f, paint);
            canvas.drawLine(4.0f, size / 2.0f, size - 4.0f, size / 2.0f, paint);
            if (selected) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.RED);
                canvas.drawCircle(size / 2.0f, size / 2.0f, size / 2.0f - 2.0f, paint);
            }
            markBitmaps[type][s] = bitmap;
        }
        return markBitmaps[type][s];
    }

    /** Records whether the mark of a type is in use. */
    public static void setMarkMode(int markType, boolean inUse) {
        if (markType >= 0 && markType < markInUse.length) {
            markInUse[markType] = inUse;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (manager != null) {
            manager.draw(canvas);
        }
    }
}
