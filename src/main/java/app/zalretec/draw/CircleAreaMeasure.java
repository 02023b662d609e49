/*
 * Models an ellipse measured from three handles: the first two mark the ends of one axis, and the
 * third sets the other semi-axis through its distance from that axis. draw places any missing
 * handles relative to `row`, traces the ellipse as a polyline, and snaps the third handle onto the
 * curve. It then draws the handles, an optional bitmap and the labels. drawLabels and
 * getCircumference derive area and perimeter from the handle positions and `scale`. hitTest
 * records which handle was touched in `selectedHandle`, and addPoint fills the handles in order.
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

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.measure.USMarkView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import app.util.DrawUtil;

public class CircleAreaMeasure extends Measurement {
	public Handle firstHandle = null;
	public Handle secondHandle = null;
	public Handle thirdHandle = null;
	public PointF center;
	public CircleAreaMeasure() {
		
	}
	
	
	@Override
	public final void draw(Canvas canvas) {
		// Initialize the handles if not done
		if (firstHandle == null) 
			firstHandle = new Handle(canvas.getWidth()/2f, (row+1)*canvas.getHeight()/8f, markType);
		if (secondHandle == null)
			secondHandle = new Handle(canvas.getWidth()/2f, (row+1)*canvas.getHeight()/8f + canvas.getHeight()/8f, markType);
		if (thirdHandle == null)
			thirdHandle = new Handle(canvas.getWidth()/2f + canvas.getWidth()/8f, (row+1)*canvas.getHeight()/8f + canvas.getHeight()/16f, markType);

		if (firstHandle == null || secondHandle == null || thirdHandle == null) return;

		// Draw the ellipse
		Paint paint = new Paint();
		paint.setStrokeWidth(2);
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.STROKE);
		float dashes[] = {10, 10, 10, 10};
		paint.setPathEffect(new DashPathEffect(dashes, 1));
		
		PointF startPoint = new PointF(firstHandle.posX, firstHandle.posY);
		PointF endPoint = new PointF(secondHandle.posX, secondHandle.posY);
		PointF arcPoint = new PointF(thirdHandle.posX, thirdHandle.posY);

		Path ellipse = new Path();
		
		// a is half the distance between the first two handles, so it is the semi-axis lying along
		// that chord.
		float a = (float) Math.sqrt((endPoint.x - startPoint.x) * (endPoint.x - startPoint.x) + (endPoint.y - startPoint.y) * (endPoint.y - startPoint.y) ) / 2; // X軸半徑
		// 算出直線 bc 的方程式
		float ael = (float) Math.atan((endPoint.y - startPoint.y) / (endPoint.x - startPoint.x)); // 橢圓長軸與 x 軸的夾角
		float x0 = (startPoint.x + endPoint.x) / 2;
		float y0 = (startPoint.y + endPoint.y) / 2;
		float b = 0;
		
		// Calculate the distance between arcPoint and the line.
		if (endPoint.x == startPoint.x) { // 兩點會成一直線
			b = Math.abs(arcPoint.x - startPoint.x); // 平行 Y 軸
		} else {
		    float k = (endPoint.y - startPoint.y) / (endPoint.x - startPoint.x); // 直線斜率
		    float a2 = k, b2 = -1;
	        float c2 = (startPoint.y*endPoint.x - endPoint.y*startPoint.x)/((float)endPoint.x-startPoint.x);
	        b = (float)Math.abs(a2*arcPoint.x + b2*arcPoint.y + c2)/(float) Math.sqrt(a2*a2+b2*b2);
		}
		
		center = new PointF();
		// The parametric point at θ = −π/2 reduces to (x0 + b·sin ael, y0 − b·cos ael), which is
		// the end of the b axis.
		center.x = (float) (a * Math.cos(-Math.PI/2) * Math.cos(ael) - b * Math.sin(-Math.PI/2) * Math.sin(ael) + x0);
		center.y = (float) (a * Math.cos(-Math.PI/2) * Math.sin(ael) + b * Math.sin(-Math.PI/2) * Math.cos(ael) + y0);
		
		
		double pi = Math.PI * 2.;
		PointF lowPoint;
		// Because cos(ael) is positive, θ = 0 maps to the handle with the larger x. Starting the
		// path there means the first lineTo adds no stray segment.
		if (endPoint.x - startPoint.x > 0 )
			lowPoint = endPoint;
		else
			lowPoint = startPoint;
		float ra = 0;
		// The loop advances θ in 2π/200 steps, so the last vertex lands within one step of the
		// start.
		double step = 2*Math.PI/200;
		ellipse.moveTo(lowPoint.x , lowPoint.y);
		while ( ra < pi ) {
			// 算出橢圓對應 θ(rad) 的座標
			float x = (float) (a * Math.cos(ra) * Math.cos(ael) - b * Math.sin(ra) * Math.sin(ael) + x0);
			float y = (float) (a * Math.cos(ra) * Math.sin(ael) + b * Math.sin(ra) * Math.cos(ael) + y0);
			ellipse.lineTo(x, y);
			ra += step;
		}
		canvas.drawPath(ellipse, paint);
		
		if (firstHandle != null) 
			firstHandle.draw(canvas, firstHandle == selectedHandle);
		if (secondHandle != null)
			secondHandle.draw(canvas, secondHandle == selectedHandle);
		if (thirdHandle != null) {
			// The third handle is moved onto the b-axis endpoint on every draw. Dragging it
			// therefore changes only its perpendicular distance, b, before it snaps back onto the
			// curve.
			thirdHandle.posX = center.x;
			thirdHandle.posY = center.y;
			thirdHandle.draw(canvas, thirdHandle == selectedHandle);
		}

		// Draw the Bitmap (if we have one)
		if (bitmap != null) {
			Matrix matrix = new Matrix();
			// The bitmap is scaled to a square of half the canvas height.
			float r = canvas.getHeight() / 2f;
			matrix.postScale(r / bitmap.getWidth(), r / bitmap.getHeight());
			Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			// The bitmap goes to the half of the screen away from the selected handle, so the
			// handle stays visible.
			float y = selectedHandle.posY < canvas.getHeight() / 2 ? canvas.getHeight() - 10 - r : 10;
			Paint paintShow = DrawUtil.drawBitmap(canvas, scaledBitmap, 50, y, null);
			paintShow.setAntiAlias(true);
			paintShow.setStyle(Paint.Style.FILL);
			paintShow.setColor(Color.parseColor("#009966"));
			// Marks the centre of the scaled bitmap with a small green dot.
			canvas.drawCircle(50 + scaledBitmap.getWidth() / 2f, y + scaledBitmap.getHeight() / 2f, 5, paintShow);
		}
		drawLabels(canvas);
	}
	
	public void drawLabels(Canvas canvas) {
		// Is the user selecting us?
		if (selected) {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x7000FF00);	
			// A translucent green fill over the bounds shows that the whole shape is selected.
			canvas.drawRect(bounds.left, bounds.top, bounds.left + bounds.width, bounds.top + bounds.height, paint);
		}
		// Draw the icon        
		Bitmap markIcon = USMarkView.getMarkBitmap(markType, false);
		float width = (float) markIcon.getWidth();
		float height = (float) markIcon.getHeight();
		Matrix matrix = new Matrix();
		DrawUtil.scaleMatrix(handleSize, height, 2.0f, matrix, handleSize / width / 2.0f);
		Bitmap dstbmp = Bitmap.createBitmap(markIcon, 0, 0, (int) width, (int) height, matrix, true);    
		Paint paint = DrawUtil.drawBitmap(canvas, dstbmp, bounds.left, bounds.top, null);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		// Draw the text
		NumberFormat format = DrawUtil.createFormat(paint, textSize, "##0.00");      

		// Show area  
		float area = 0;
		// Here b is the third handle's distance from the midpoint, which equals the b semi-axis
		// once draw has snapped that handle.
		if (firstHandle != null && secondHandle != null && thirdHandle != null) {
			DecimalFormat areaFormat = new DecimalFormat ( "##0.00" );
			float x1 = firstHandle.posX, x2 = secondHandle.posX;
			float y1 = firstHandle.posY, y2 = secondHandle.posY;
			float x0 = (x1+x2) / 2f;
			float y0 = (y1+y2) / 2f;
			float a = (float) Math.sqrt((x1-x2)*(x1-x2) + (y1-y2)*(y1-y2)) / 2f;
			float b = (float) Math.sqrt((thirdHandle.posX - x0) * (thirdHandle.posX - x0) + (thirdHandle.posY - y0) * (thirdHandle.posY - y0));
			// Computes π·a·b·scale², divided by 100 to match the cm² label (the circumference uses
			// scale once and is shown in mm). Example: a = 10, b = 5 and scale = 1 give about
			// 1.57.
			area = (float) (Math.PI * a * b * scale * scale / 100.0);
		}
		
		float circumference = getCircumference();
		String areaText = format.format(area);
		String circumFerenceText = format.format(circumference);
		
		String areaString = Shape.appContext.getResources().getString(R.string.human_area1) + ": " + areaText + "cm\u00B2";
		canvas.drawText(areaString, bounds.left + handleSize / 2f, bounds.top + labelOffset, paint);
		String circumFerencString = Shape.appContext.getResources().getString(R.string.human_circumference) + ": " + circumFerenceText + "mm";
		DrawUtil.drawText(labelOffset, 2, bounds.top, canvas, circumFerencString, bounds.left + handleSize / 2f, paint);
	}	
	
	@Override
	public final void reset() {
		selectedHandle = null;
		selected = false;
	}

	@Override
	public final void addPoint(PointF pDevice) {
		// Points fill the first, second and third handles in turn. A fourth point returns early
		// and leaves the selection untouched.
		if (firstHandle == null)
			firstHandle = new Handle(pDevice.x, pDevice.y, markType);
		else if (secondHandle == null)
			secondHandle = new Handle(pDevice.x, pDevice.y, markType);
		else if (thirdHandle == null)
			thirdHandle = new Handle(pDevice.x, pDevice.y, markType);
		else
			return;
		selectedHandle = null;
	}
	
	@Override
	public int kindCode() { 
		return 2;
	};	
	
	@Override
	public final Handle getSelectedHandle() {
		return selectedHandle;
	}
	
	@Override
	public final Shape hitTest(PointF pDevice) {
		// Handles are tested third to first, so the third wins where handles overlap. Each test
		// also overwrites selectedHandle, including with null.
		if (thirdHandle != null) { if ((selectedHandle = thirdHandle.hitTest(pDevice)) != null) return this; }
		if (secondHandle != null) { if ((selectedHandle = secondHandle.hitTest(pDevice)) != null) return this; }
		if (firstHandle != null) { if ((selectedHandle = firstHandle.hitTest(pDevice)) != null) return this; }

		// A touch inside the bounds but off every handle selects the shape as a whole.
		if (hitBounds(pDevice) == true) {
			selected = true;
			return this;
		}

		// A miss clears both the handle selection and the shape selection.
		selectedHandle = null;
		selected = false;
		return null;
	}
	
	@Override
	public final boolean isComplete() {
		return firstHandle != null &&
			secondHandle != null &&
			thirdHandle != null;
	}
	
	@Override
	public final boolean isFinal() {
		// Always false, and finish does nothing, so the shape is never marked final.
		return false;
	}

	@Override
	public final void finish() {
	}
	
	public final float getCircumference() {
		float length = 0;
		if (firstHandle != null && secondHandle != null && thirdHandle != null) {
			DecimalFormat areaFormat = new DecimalFormat ( "##0.00" );
			float x1 = firstHandle.posX, x2 = secondHandle.posX;
			float y1 = firstHandle.posY, y2 = secondHandle.posY;
			float x0 = (x1+x2) / 2f;
			float y0 = (y1+y2) / 2f;
			// a and b are the same semi-axes that drawLabels uses, taken from the handle
			// positions.
			float a = (float) Math.sqrt(DrawUtil.addSquare(y1, y2, y1 - y2, (x1-x2)*(x1-x2))) / 2f;
			float b = (float) Math.sqrt(DrawUtil.addSquare(thirdHandle.posY, y0, thirdHandle.posY - y0, (thirdHandle.posX - x0) * (thirdHandle.posX - x0)));
			// Perimeter is approximated as 2π·min(a,b) + 4·|a − b|, times scale. Example: a = 10
			// and b = 6 give about 37.70 + 16 = 53.70 before scaling, and a circle gives exactly
			// 2πr.
			if (b < a) 
				length = (float) ((2.0f * Math.PI * b + 4 * Math.abs(a - b)) * this.scale);
			else
				length = (float) ((2.0f * Math.PI * a + 4 * Math.abs(a - b)) * this.scale);
		}
		return length;
	}
}
