/*
 * Lets the user place two handles and shows a rate computed from the horizontal gap between them.
 * The display is made of dashed vertical guides, the two handle marks, a mark icon and a text
 * label inside the measurement's bounds. Handles come from addPoint, where the first call sets the
 * left handle and the second the right. Any handle still missing at the first draw is created at a
 * default spot, so the measure is complete after one draw. hitTest picks activeHandle, which draw
 * highlights and getSelectedHandle returns; reset clears that choice and the selection but keeps
 * both handles.
 */
package app.zalretec.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import app.util.DrawUtil;
import com.mimero.pvus_android.MyApplication;
import com.mimero.pvus_android.measure.USMarkView;

import java.text.DecimalFormat;

public final class HeartRateMeasure extends Measurement {
    /**
     * Handles are created once and never set back to null here; activeHandle is always one of them
     * or null.
     */
    public Handle leftHandle = null;
    public Handle rightHandle = null;
    public Handle activeHandle = null;

    @Override
    public final void draw(Canvas canvas) {
        // Default handles sit at 3/8 and 5/8 of the canvas width and at 85% of its height: on an
        // 800×600 canvas that gives x 300 and 500 at y 510.
        if (this.leftHandle == null) {
            float f = canvas.getWidth() / 2.0f;
            float f2 = canvas.getWidth() / 8.0f;
            int height = canvas.getHeight();
            this.leftHandle = new Handle(f - f2, height * 0.85f, this.markType);
        }
        if (this.rightHandle == null) {
            float f3 = canvas.getWidth() / 2.0f;
            float f4 = canvas.getWidth() / 8.0f;
            int height2 = canvas.getHeight();
            this.rightHandle = new Handle(f3 + f4, height2 * 0.85f, this.markType);
        }
        if (this.leftHandle != null) {
            // One dashed paint is reused for all three guides, so its color is set again before
            // each path. The left and right guides take the highlight color only while their
            // handle is active.
            Paint paint = new Paint();
            paint.setStrokeWidth(1.0f);
            paint.setColor(-1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(new DashPathEffect(new float[]{10.0f, 10.0f, 10.0f, 10.0f}, 2.0f));
            Path path = new Path();
            path.moveTo(this.leftHandle.posX, canvas.getHeight() * 0.7f);
            path.lineTo(this.leftHandle.posX, canvas.getHeight());
            if (this.activeHandle == this.leftHandle) {
                paint.setColor(-16711936);
            }
            canvas.drawPath(path, paint);
            if (this.rightHandle != null) {
                Path path2 = new Path();
                // The middle guide marks the midpoint between the two handles and always uses the
                // default color.
                path2.moveTo((this.leftHandle.posX + this.rightHandle.posX) / 2.0f, canvas.getHeight() * 0.7f);
                path2.lineTo((this.leftHandle.posX + this.rightHandle.posX) / 2.0f, canvas.getHeight());
                paint.setColor(-1);
                canvas.drawPath(path2, paint);
                Path path3 = new Path();
                path3.moveTo(this.rightHandle.posX, canvas.getHeight() * 0.7f);
                path3.lineTo(this.rightHandle.posX, canvas.getHeight());
                if (this.activeHandle == this.rightHandle) {
                    paint.setColor(-16711936);
                } else {
                    paint.setColor(-1);
                }
                canvas.drawPath(path3, paint);
            }
        }
        Handle h = this.leftHandle;
        if (h != null) {
            h.draw(canvas, h == this.activeHandle);
        }
        Handle h2 = this.rightHandle;
        if (h2 != null) {
            h2.draw(canvas, h2 == this.activeHandle);
        }
        // While the shape is selected, a translucent fill covers the whole label bounds.
        if (this.selected) {
            Paint p2 = new Paint();
            p2.setStyle(Paint.Style.FILL);
            p2.setColor(1879113472);
            canvas.drawRect(this.bounds.left, this.bounds.top, this.bounds.left + this.bounds.width, this.bounds.top + this.bounds.height, p2);
        }
        Bitmap markMap = USMarkView.getMarkBitmap(this.markType, false);
        float w = markMap.getWidth();
        float h3 = markMap.getHeight();
        Matrix matrix = new Matrix();
        // The icon scale starts from handleSize over the bitmap width; DrawUtil.setMatrixScale
        // receives half that ratio and fills the matrix.
        float sx = Measurement.handleSize / w;
        float s = sx / 2.0f;
        DrawUtil.setMatrixScale(Measurement.handleSize, h3, 2.0f, matrix, s);
        Bitmap bmp = Bitmap.createBitmap(markMap, 0, 0, (int) w, (int) h3, matrix, true);
        canvas.drawBitmap(bmp, this.bounds.left, this.bounds.top, (Paint) null);
        TextPaint p3 = new TextPaint();
        p3.setColor(-1);
        p3.setStrokeWidth(2.0f);
        p3.setTextSize(Measurement.textSize);
        DecimalFormat df = new DecimalFormat("##0.0");
        int id1 = appContext.getResources().getIdentifier("human_pw_heart2", "string", appContext.getPackageName());
        StringBuilder sb1 = new StringBuilder();
        DrawUtil.appendResourceString(appContext, id1, sb1, ": ");
        // Two beats between the outer handles, converted to beats per minute
        Handle handle = this.leftHandle;
        // Example: handles 200 px apart with pixelsPerMm 100 give a divisor of 2, so 2 / 2 × 60
        // prints 60.0. While a handle is missing the value is 0.
        float val = (handle == null || this.rightHandle == null) ? 0.0f : 60.0f * (2.0f / (Math.abs(handle.posX - this.rightHandle.posX) / this.pixelsPerMm));
        String text = DrawUtil.appendFormatted(df, val, sb1, "bpm");
        // Text wraps at 180 times the display density and starts half a handle size right of the
        // bounds; save and restore keep that shift out of later drawing.
        int textWidth = (int) MyApplication.density * 180;
        Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
        StaticLayout textLayout = new StaticLayout(text, p3, textWidth, alignment, 1.0f, 0.0f, true);
        canvas.save();
        canvas.translate(this.bounds.left + (Measurement.handleSize / 2.0f), this.bounds.top);
        textLayout.draw(canvas);
        canvas.restore();
    }

    @Override
    public final void reset() {
        this.activeHandle = null;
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
        this.activeHandle = null;
    }

    @Override
    public final boolean isComplete() {
        return (this.leftHandle == null || this.rightHandle == null) ? false : true;
    }

    @Override
    public final int kindCode() {
        return 2;
    }

    @Override
    public final void finish() {
    }

    @Override
    public final Handle getSelectedHandle() {
        return this.activeHandle;
    }

    @Override
    public final Shape hitTest(PointF pos) {
        Handle handle = this.rightHandle;
        if (handle != null) {
            Handle hitTest = handle.hitTest(pos);
            this.activeHandle = hitTest;
            if (hitTest != null) {
                return this;
            }
        }
        Handle handle2 = this.leftHandle;
        if (handle2 != null) {
            Handle hitTest2 = handle2.hitTest(pos);
            this.activeHandle = hitTest2;
            if (hitTest2 != null) {
                return this;
            }
        }
        if (hitBounds(pos)) {
            this.selected = true;
            return this;
        }
        this.activeHandle = null;
        this.selected = false;
        return null;
    }
}
