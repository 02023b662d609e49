package com.mimero.pvus_android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** Biopsy guide over the image: a dashed needle path from the top at an entry x and an angle. */
public class USBiopsyView extends View {
    public boolean shown;
    public float angle = 45.0f;
    public float positionX = 0.2f;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public USBiopsyView(Context context) {
        super(context);
        init();
    }

    public USBiopsyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        paint.setColor(Color.GREEN);
        paint.setStrokeWidth(2.0f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setPathEffect(new DashPathEffect(new float[] {12.0f, 8.0f}, 0.0f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!shown) {
            return;
        }
        float x0 = positionX * getWidth();
        double a = Math.toRadians(angle);
        float length = getHeight() / (float) Math.max(0.05, Math.sin(a));
        canvas.drawLine(x0, 0.0f, x0 + (float) (Math.cos(a) * length), (float) (Math.sin(a) * length), paint);
    }
}
