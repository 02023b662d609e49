/*
 * Measures one velocity from a single marker's height above a baseline set by handleType. draw
 * places the marker at mid-width and 75% of the height if none exists, then paints a green
 * horizontal guide while it is selected, the handle, the selection tint, the mark icon at the
 * top-left of bounds and a single velocity label. addPoint and hitTest work on the same marker
 * field.
 */
package app.zalretec.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;

import app.util.DrawUtil;
import com.bodygen.bodygen.R;
import com.mimero.pvus_android.MyApplication;
import com.mimero.pvus_android.measure.USMarkView;

import java.text.DecimalFormat;

public final class VelocityTool extends Measurement {
	public Handle marker = null;

	@Override
	public void draw(Canvas canvas) {
		if (marker == null) {
			// Default position, used until addPoint sets one.
			marker = new Handle(canvas.getWidth() / 2.0f, (float) (canvas.getHeight() * 0.75), markType);
		}
		
		if (marker != null) {
			Paint paint = new Paint();
			paint.setStrokeWidth(1);
			paint.setColor(0xFFFFFFFF);
			paint.setStyle(Style.STROKE);
			PathEffect effects = new DashPathEffect(new float[] { 10, 10, 10, 10 }, 2);
			paint.setPathEffect(effects);
	
			if (selectedHandle == marker) {
				paint.setColor(0xFF00FF00);
                Path p = new Path();
                // On large screens the guide stops 140 px short of the right edge; otherwise it
                // spans the full width.
                if (MyApplication.isLargeScreen) {
                    p.moveTo(0, marker.posY);
                    p.lineTo(canvas.getWidth() - 140, marker.posY);
                } else {
                    p.moveTo(0, marker.posY);
                    p.lineTo(canvas.getWidth(), marker.posY);
                }
				canvas.drawPath(p, paint);
			}
		}


        // The handle is drawn before the tint and icon, so those paint over it where they overlap.
        if (marker != null) marker.draw(canvas, marker == selectedHandle);

        if (selected) {
			Paint paint = new Paint();
			paint.setStyle(Style.FILL);
			paint.setColor(0x7000FF00);
			canvas.drawRect(bounds.left, bounds.top, bounds.left + bounds.width, bounds.top + bounds.height, paint);
		}
		

        Bitmap sourceBmp = USMarkView.getMarkBitmap(markType, false);
		float imgWidth = sourceBmp.getWidth();
		float imgHeight = sourceBmp.getHeight();
		Matrix matrix = new Matrix();
		DrawUtil.scaleMatrix(handleSize, imgHeight, 2.0f, matrix, handleSize / imgWidth / 2.0f);
		Bitmap query = Bitmap.createBitmap(sourceBmp, 0, 0, (int) imgWidth, (int) imgHeight, matrix, true);

		
        canvas.drawBitmap(query, bounds.left, bounds.top, null);
		
		if (marker != null) {
			Paint paint = new Paint();
			paint.setColor(0xFFFFFFFF);
			paint.setStrokeWidth(2);
            DecimalFormat df2 = DrawUtil.setTextSizeAndFormat(paint, textSize, "##0.00");
            // Baseline is 70% of the height plus 7.5% per handleType step; the velocity is the
            // marker's pixel distance above it times lineScale. Example: height 1000 and
            // handleType 0 give baseline 700, so a marker at 600 yields 100 × lineScale cm/s, and
            // a marker below it a negative value.
            float s = (float) ((canvas.getHeight() * (0.7f + 0.075f * handleType) - marker.posY) != 0 ? (canvas.getHeight() * (0.7f + 0.075f * handleType) - marker.posY) * lineScale : 0);
            StringBuilder builder = new StringBuilder();
            DrawUtil.appendString(appContext, R.string.human_pw_velocity, builder, ": ");
            canvas.drawText(DrawUtil.appendFormatted(df2, s, builder, "cm/s"), bounds.left + handleSize / 2, bounds.top + labelOffset, paint);
		}
		
	}

    @Override
    public void reset() {
        this.selectedHandle = null;
        selected = false;
    }
    @Override
    public void finish() {
    }
    @Override
    public void addPoint(PointF pt) {
        // Only the first point places the marker; later points are ignored.
        if (marker == null) {
            marker = new Handle(pt.x, pt.y, markType);
            this.selectedHandle = null;
        }
    }

    @Override
    public Handle getSelectedHandle() {
        return this.selectedHandle;
    }

    @Override
    public Shape hitTest(PointF pt) {
        // A marker hit selects the handle; a hit on the label box selects the tool; a miss clears
        // both and returns null.
        if (marker != null) {
            selectedHandle = marker.hitTest(pt);
            if (selectedHandle != null) return this;
        }

        if (hitBounds(pt)) {
            selected = true;
            return this;
        }

        this.selectedHandle = null;
        this.selected = false;
        return null;
    }

    @Override
    public boolean isComplete() {
        // One marker is all this measurement needs.
        return marker != null;
    }
}
