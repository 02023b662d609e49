/*
 * Measures the straight-line distance between two draggable handles and labels it with an mm unit,
 * multiplying the pixel distance by scale. Handles come from addPoint or, if missing at the first
 * draw, from defaults whose height depends on the row set through setBounds, so measures in
 * different rows start at different heights. draw paints the dashed connecting line, then both
 * handles, then an optional enlarged preview of the assigned bitmap, and finally the label through
 * drawLabel. hitTest stores the touched handle in the inherited selectedHandle, which base
 * moveSelected then moves.
 */
package app.zalretec.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import app.util.DrawUtil;
import com.bodygen.bodygen.R;
import com.mimero.pvus_android.measure.USMarkView;

import java.text.DecimalFormat;

public class LengthMeasure extends Measurement {
    public Handle leftHandle = null;
    public Handle rightHandle = null;

    @Override
    public final void draw(Canvas canvas) {
        // Default handles sit at 3/8 and 5/8 of the width and (row + 1) eighths down the height:
        // with a height of 800, row 0 gives y 100 and row 2 gives y 300.
        if (this.leftHandle == null) {
            float f = canvas.getWidth() / 2.0f;
            float f2 = canvas.getWidth() / 8.0f;
            int height = canvas.getHeight();
            int i = this.row;
            this.leftHandle = new Handle(f - f2, (height * (i + 1)) / 8.0f, this.markType);
        }
        if (this.rightHandle == null) {
            float f3 = canvas.getWidth() / 2.0f;
            float f4 = canvas.getWidth() / 8.0f;
            int height2 = canvas.getHeight();
            int i2 = this.row;
            this.rightHandle = new Handle(f3 + f4, (height2 * (i2 + 1)) / 8.0f, this.markType);
        }
        if (this.leftHandle != null && this.rightHandle != null) {
            Paint paint1 = new Paint();
            paint1.setStrokeWidth(2.0f);
            paint1.setColor(-1);
            paint1.setStyle(Paint.Style.STROKE);
            paint1.setPathEffect(new DashPathEffect(new float[]{10.0f, 10.0f, 10.0f, 10.0f}, 2.0f));
            Path path1 = new Path();
            path1.moveTo(this.leftHandle.posX, this.leftHandle.posY);
            path1.lineTo(this.rightHandle.posX, this.rightHandle.posY);
            canvas.drawPath(path1, paint1);
        }
        Handle h2 = this.leftHandle;
        if (h2 != null) {
            h2.draw(canvas, h2 == this.selectedHandle);
        }
        Handle h3 = this.rightHandle;
        if (h3 != null) {
            h3.draw(canvas, h3 == this.selectedHandle);
        }
        if (this.bitmap != null) {
            Matrix matrix = new Matrix();
            // The preview is stretched to a square half the length of the shorter canvas side,
            // whatever the bitmap's aspect ratio.
            float half = Math.min(canvas.getWidth(), canvas.getHeight()) / 2.0f;
            matrix.postScale(half / this.bitmap.getWidth(), half / this.bitmap.getHeight());
            Bitmap bmp = Bitmap.createBitmap(this.bitmap, 0, 0, this.bitmap.getWidth(), this.bitmap.getHeight(), matrix, true);
            // Despite its name, x is the preview's vertical offset; the horizontal offset is fixed
            // at 50. Example: on a 1000×600 canvas half is 300, so the preview top is 10, or 600 −
            // 10 − 300 = 290 when the selected handle lies above y 300.
            float x = 10.0f;
            // Move the preview to the bottom when the selected handle is in the top part
            Handle handle = this.selectedHandle;
            if (handle != null && handle.posY < half) {
                x = (canvas.getHeight() - 10) - half;
            }
            Paint p = DrawUtil.drawBitmapWithPaint(canvas, bmp, 50.0f, x, null);
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.FILL);
            p.setColor(Color.parseColor("#009966"));
            // The dot marks the center of the preview, taken from the scaled bitmap size plus the
            // same two offsets.
            canvas.drawCircle((bmp.getWidth() / 2.0f) + 50.0f, (bmp.getHeight() / 2.0f) + x, 5.0f, p);
        }
        drawLabel(canvas);
    }

    /**
     * Draws the selection tint, then the mark icon at the bounds' top-left corner, then the text.
     * The text is shifted right by half a handle size and down by labelOffset. As a public
     * non-final method it may be overridden.
     */
    public void drawLabel(Canvas canvas) {
        if (this.selected) {
            Paint p2 = new Paint();
            p2.setStyle(Paint.Style.FILL);
            p2.setColor(1879113472);
            canvas.drawRect(this.bounds.left, this.bounds.top, this.bounds.left + this.bounds.width, this.bounds.top + this.bounds.height, p2);
        }
        Bitmap markMap = USMarkView.getMarkBitmap(this.markType, false);
        float w = markMap.getWidth();
        float h = markMap.getHeight();
        Matrix matrix1 = new Matrix();
        float sx = Measurement.handleSize / w;
        float s = sx / 2.0f;
        DrawUtil.setMatrixScale(Measurement.handleSize, h, 2.0f, matrix1, s);
        Bitmap bmp = Bitmap.createBitmap(markMap, 0, 0, (int) w, (int) h, matrix1, true);
        Paint p3 = DrawUtil.drawBitmapWithPaint(canvas, bmp, this.bounds.left, this.bounds.top, null);
        p3.setColor(-1);
        p3.setStrokeWidth(2.0f);
        // Two decimals are always shown, so a length of 10 prints as 10.00.
        DecimalFormat df = DrawUtil.applyTextSize(p3, Measurement.textSize, "##0.00");
        String text = DrawUtil.appendFormatted(df, getLength(), new StringBuilder().append(appContext.getResources().getString(R.string.human_length)).append(": "), "mm");
        canvas.drawText(text, (Measurement.handleSize / 2.0f) + this.bounds.left, this.bounds.top + Measurement.labelOffset, p3);
    }

    @Override
    public final void reset() {
        this.selectedHandle = null;
        this.selected = false;
    }

    @Override
    public final void addPoint(PointF pos) {
        if (this.leftHandle == null) {
            this.leftHandle = new Handle(pos.x, pos.y, this.markType);
        } else if (this.rightHandle == null) {
            this.rightHandle = new Handle(pos.x, pos.y, this.markType);
        } else {
            return;
        }
        this.selectedHandle = null;
    }

    @Override
    public final boolean isComplete() {
        return (this.leftHandle == null || this.rightHandle == null) ? false : true;
    }

    @Override
    public final boolean isFinal() {
        return false;
    }

    @Override
    public final void finish() {
    }

    /**
     * Example: handles 30 px apart in x and 40 px in y are 50 px apart, and with scale 0.2 that
     * gives 10.00. While a handle is missing the result is 0.
     */
    public final float getLength() {
        Handle handle = this.leftHandle;
        if (handle != null && this.rightHandle != null) {
            float dx = handle.posX - this.rightHandle.posX;
            float dy = handle.posY - this.rightHandle.posY;
            return ((float) Math.sqrt((dy * dy) + (dx * dx))) * this.scale;
        }
        return 0.0f;
    }

    @Override
    public final Handle getSelectedHandle() {
        return this.selectedHandle;
    }

    @Override
    public final Shape hitTest(PointF pos) {
        Handle handle = this.rightHandle;
        if (handle != null) {
            Handle hitTest = handle.hitTest(pos);
            this.selectedHandle = hitTest;
            if (hitTest != null) {
                return this;
            }
        }
        Handle handle2 = this.leftHandle;
        if (handle2 != null) {
            Handle hitTest2 = handle2.hitTest(pos);
            this.selectedHandle = hitTest2;
            if (hitTest2 != null) {
                return this;
            }
        }
        if (hitBounds(pos)) {
            this.selected = true;
            return this;
        }
        this.selectedHandle = null;
        this.selected = false;
        return null;
    }
}
