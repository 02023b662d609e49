/*
 * Measures the vertical distance between two horizontal caliper lines and draws them with a depth
 * label. draw creates any missing marker at a default spot, then paints the selection shade, one
 * dashed full-width line per marker, a small corner tick and the depth text. addPoint fills the
 * markers in order. hitTest picks a marker by vertical distance before falling back to the label
 * bounds. selectedHandle is set by hitTest and cleared by addPoint and reset, and it decides which
 * line draw colours green.
 */
package app.zalretec.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.MyApplication;

import java.text.DecimalFormat;

public final class CaliperPage extends Measurement {
    /**
     * In this class only posY is read from each marker, for drawing, hit testing and the distance,
     * so its x has no effect here.
     */
    public Handle firstMarker = null;
    public Handle secondMarker = null;

    @Override
    public final void draw(Canvas canvas) {
        // Markers are created lazily on the first draw because the default spot depends on the
        // canvas size: x at half the width, y at (row + 1)/9 of the height, and the second marker
        // a further tenth of the height lower. Example: height 900 and row 0 give y = 100 and y =
        // 190.
        if (firstMarker == null) {
            firstMarker = new Handle(canvas.getWidth() / (float) 2.0, canvas.getHeight() * (row + 1) / (float) 9.0, markType);
        }
        if (secondMarker == null) {
            secondMarker = new Handle(canvas.getWidth() / (float) 2.0, canvas.getHeight() * (row + 1) / (float) 9.0 + canvas.getHeight() / (float) 10.0, markType);
        }

        // The translucent black fill (alpha 0x70) shades the whole label bounds while the
        // measurement as a whole is selected.
        if (selected) {
            Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x70000000);
            canvas.drawRect(bounds.left, bounds.top, bounds.left + bounds.width, bounds.top + bounds.height, paint);
        }

        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        // Dashes are 5 px with 15 px gaps, phase 2; the same Paint serves both lines, so its
        // colour is set again before each one.
        paint.setPathEffect(new DashPathEffect(new float[]{5, 15, 5, 15}, 2));

        if (firstMarker != null) {
            if (selectedHandle == firstMarker) {
                paint.setColor(Shape.appContext.getResources().getColor(R.color.colorGreenDark));
            } else {
                paint.setColor(Color.WHITE);
            }
            Path path = new Path();
            // Each marker is a line across the full canvas width at its posY, which is why hitTest
            // compares only y.
            path.moveTo(0, firstMarker.posY);
            path.lineTo(canvas.getWidth(), firstMarker.posY);
            canvas.drawPath(path, paint);
            if (secondMarker != null) {
                if (selectedHandle == secondMarker) {
                    paint.setColor(Shape.appContext.getResources().getColor(R.color.colorGreenDark));
                } else {
                    paint.setColor(Color.WHITE);
                }
                path = new Path();
                path.moveTo(0, secondMarker.posY);
                path.lineTo(canvas.getWidth(), secondMarker.posY);
                canvas.drawPath(path, paint);
            }
        }

        paint = new Paint();
        paint.setColor(Shape.appContext.getResources().getColor(R.color.colorTextWhite));
        paint.setStrokeWidth(2);
        paint.setTextSize(Measurement.textSize);
        paint.setPathEffect(new DashPathEffect(new float[]{5, 15, 5, 15}, 2));
        // The tick is 10 units scaled by the screen density, drawn diagonally from the top-left
        // corner of the bounds.
        int size = (int) ((float) 10 * MyApplication.density);
        canvas.drawLine(bounds.left, bounds.top, bounds.left + size, bounds.top + size, paint);

        DecimalFormat formatter = new DecimalFormat("##0.00");

        String label;
        if (firstMarker != null && secondMarker != null) {
            // Depth is the absolute vertical gap times scale, so marker order doesn't matter;
            // markers at 100 and 190 with scale 0.2 give 18.00mm, as "##0.00" always keeps two
            // decimals.
            float length = Math.abs(secondMarker.posY - firstMarker.posY) * scale;
            label = Shape.appContext.getResources().getString(R.string.human_depth) + ": " + formatter.format(length) + "mm";
        } else {
            label = Shape.appContext.getResources().getString(R.string.human_depth) + ": --mm";
        }
        canvas.drawText(label, bounds.left + handleSize / (float) 2.0, bounds.top + Measurement.labelOffset, paint);
    }

    @Override
    public final void reset() {
        // Clears only the selection; both markers and the measured depth stay as they are.
        selectedHandle = null;
        selected = false;
    }

    @Override
    public final void finish() {
    }

    @Override
    public final void addPoint(PointF point) {
        // Points fill the first marker, then the second; once both exist further points are
        // ignored and the current handle selection is left untouched.
        if (firstMarker == null) {
            firstMarker = new Handle(point.x, point.y, markType);
        } else if (secondMarker == null) {
            secondMarker = new Handle(point.x, point.y, markType);
        } else {
            return;
        }
        selectedHandle = null;
    }

    @Override
    public final Shape hitTest(PointF point) {
        // A handle hit needs only a vertical distance under 4 × pointScale, since the lines span
        // the whole width. The second marker is tested first, so when both lines are within reach
        // it wins. A handle hit returns this without changing selected.
        selectedHandle = null;
        if (secondMarker != null) {
            if (Math.abs(point.y - secondMarker.posY) < 4 * MyApplication.pointScale) {
                selectedHandle = secondMarker;
            }
            // This returns only for a hit made now; earlier handle selections were cleared above.
            if (selectedHandle != null) {
                return this;
            }
        }

        if (firstMarker != null) {
            if (Math.abs(point.y - firstMarker.posY) < 4 * MyApplication.pointScale) {
                selectedHandle = firstMarker;
            }
            if (selectedHandle != null) {
                return this;
            }
        }

        if (hitBounds(point)) {
            selected = true;
            return this;
        } else {
            // A complete miss also drops the whole-measurement selection, so draw stops shading
            // the bounds.
            selectedHandle = null;
            selected = false;
            return null;
        }
    }

    @Override
    public final Handle getSelectedHandle() {
        return selectedHandle;
    }

    @Override
    public final boolean isComplete() {
        // True once both markers exist, whether they were placed by addPoint or created by draw.
        return firstMarker != null && secondMarker != null;
    }
}
