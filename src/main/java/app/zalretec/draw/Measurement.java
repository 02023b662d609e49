/*
 * Base class for overlay measurements: it holds the shared state (label bounds, row, scale
 * factors, mark type, selection, selected handle) and defaults that two-point measures override.
 * Icon and label text sizes are scaled from the application's display density. Bounds is the label
 * rectangle used by hitBounds, and Handle is a draggable point drawn as a mark bitmap and hit
 * within a small square.
 */
package app.zalretec.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;

import com.mimero.pvus_android.MyApplication;
import com.mimero.pvus_android.measure.USMarkView;

import java.io.Serializable;

public class Measurement extends Shape {
    /**
     * labelOffset is textSize plus 2, assigned in the static block. That block runs after textSize
     * is initialised: with scaledDensity 2, textSize is 28 and labelOffset 30.
     */
    public static final float labelOffset;
    public static final float handleSize = MyApplication.density * 20.0f;
    public static final float textSize = MyApplication.scaledDensity * 14.0f;
    public Bounds bounds = null;
    public Bitmap bitmap = null;
    public boolean selected = false;
    public int markType = 0;
    public int row = 0;
    public float scale = 1.0f;
    public float pixelsPerMm = 1.0f;
    public float lineScale = 1.0f;
    public int handleType = 2;
    public boolean visible = true;
    public Handle selectedHandle = null;
    public final Paint paint = new Paint();

    static {
        float f = textSize;
        labelOffset = 2.0f + f;
    }

    /**
     * getType 1 is what MeasureManager uses to route a shape into its measurement group; kindCode
     * is 1 here and 2 in HeartRateMeasure.
     */
    public int kindCode() {
        return 1;
    }

    @Override
    public int getType() {
        return 1;
    }

    public void setMarkType(int t) {
        this.markType = t;
    }

    public Bounds getBounds() {
        return this.bounds;
    }

    public void setBitmap(Bitmap b) {
        this.bitmap = b;
    }

    public void setBounds(Bounds r, int row) {
        this.bounds = r;
        this.row = row;
    }

    public boolean isSelected() {
        return this.selected;
    }

    public Handle getSelectedHandle() {
        return null;
    }

    public void addPoint(PointF pos) {
    }

    /**
     * By default a measure needs no points, has no selected handle and is never hit by a touch.
     */
    public boolean isComplete() {
        return true;
    }

    public void finish() {
    }

    public boolean isFinal() {
        return this instanceof FinalMeasure;
    }

    public final boolean hitBounds(PointF pos) {
        Bounds r = this.bounds;
        return r != null && r.contains(pos.x, pos.y);
    }

    public Shape hitTest(PointF pos) {
        return null;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    /**
     * MeasureManager.remove adds this count to the free slots when it gives a mark type back.
     */
    public int anchorCount() {
        return 1;
    }

    public void moveSelected(float x, float y) {
        Handle handle = this.selectedHandle;
        if (handle != null) {
            handle.posX = x;
            handle.posY = y;
        }
    }

    public static final class Bounds implements Serializable {
        public float height;
        public final float left;
        public final float top;
        public float width;

        public Bounds(float left, float top, float width, float height) {
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
        }

        /**
         * Left and top edges are inside, right and bottom edges outside: with left 10 and width
         * 100, x 10 is inside and x 110 is not.
         */
        public final boolean contains(float x, float y) {
            return x >= this.left && x < this.left + this.width && y >= this.top && y < this.top + this.height;
        }
    }

    public static final class Handle implements Serializable {
        public final int markType;
        public float posX;
        public float posY;

        public Handle(float x, float y, int t) {
            this.posX = x;
            this.posY = y;
            this.markType = t;
        }

        public final void draw(Canvas canvas, boolean selected) {
            Bitmap markMap = USMarkView.getMarkBitmap(this.markType, false);
            Bitmap markSelMap = USMarkView.getMarkBitmap(this.markType, true);
            float w = markMap.getWidth();
            float h = markMap.getHeight();
            Matrix matrix = new Matrix();
            // Both mark bitmaps are stretched to a handleSize square and drawn centered on the
            // handle position.
            float sx = Measurement.handleSize / w;
            float sy = Measurement.handleSize / h;
            matrix.setScale(sx, sy);
            Bitmap targetBitmap = selected ? Bitmap.createBitmap(markSelMap, 0, 0, (int) w, (int) h, matrix, true) : Bitmap.createBitmap(markMap, 0, 0, (int) w, (int) h, matrix, true);
            canvas.drawBitmap(targetBitmap, this.posX - (Measurement.handleSize / 2.0f), this.posY - (Measurement.handleSize / 2.0f), (Paint) null);
        }

        public final Handle hitTest(PointF pos) {
            float dx = Math.abs(pos.x - this.posX);
            float dy = Math.abs(pos.y - this.posY);
            // A hit needs both offsets strictly below 4 × pointScale: with pointScale 3 the limit
            // is 12, so a touch 11 px off in x and y hits and one 12 px off misses.
            float limit = 4.0f * MyApplication.pointScale;
            if (dx < limit && dy < limit) {
                return this;
            }
            return null;
        }
    }
}
