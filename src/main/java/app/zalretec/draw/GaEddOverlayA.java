/*
 * Draws a length measure's mark plus three text lines: the length in mm, a GA in days derived from
 * it, and an EDD counted forward from the current time. Each draw also leaves the GA and EDD
 * strings it showed in the public fields. kindCode 3 matches the three lines, since OverlayGroup
 * gives each child a height of labelOffset times kindCode plus 20.
 */
package app.zalretec.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.measure.USMarkView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import app.util.DrawUtil;

/**
 * Length measure with GA and EDD labels.
 *
 */
public final class GaEddOverlayA extends LengthMeasure {
	public String gaText, eddText;
	/**
	 * Only mode 0 yields a GA; any other value shows "--" for both GA and EDD.
	 */
	public int mode = 0;
	
	@Override
	public final int kindCode() { return 3; }

	@Override
	public final void drawLabel(Canvas canvas) {
		float dur, ga = -1;

		// The translucent fill is drawn first so the mark and text land on top of it.
		if (selected) {
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(0x7000FF00);
			canvas.drawRect(
					bounds.left, bounds.top,
					bounds.left+bounds.width, bounds.top+bounds.height,
					paint);
		}

		Bitmap bitmap = USMarkView.getMarkBitmap(markType, false);
		float width = bitmap.getWidth();
		float height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		DrawUtil.setMatrix(
				handleSize, height, 2.0f, matrix,
				handleSize / width / 2.0f);

		bitmap = Bitmap.createBitmap(
				bitmap,
				0, 0, (int) width, (int) height,
				matrix, true);

		Paint paint = DrawUtil.drawScaledBitmap(
				canvas, bitmap, bounds.left, bounds.top, null);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2.0f);
		DecimalFormat df = DrawUtil.createDecimalFormat(paint, textSize, "##0.00");
		dur = getLength();

		// Convert mm to GA in days
		if(mode == 0) {
			// For 10 mm this gives 6*10/10 + 20 = 26 days; at about 33.3 mm it reaches 40 and
			// becomes -1, so both labels show "--".
			ga = 6.0f*dur/10.0f + 20.0f;
			if(ga>=40)
				ga=-1;
		} else {
			ga=-1;
		}

		// Calculate EDD if GA is valid
		String eddText;
		String gaText;
		if(ga>0) {
			// EDD is now plus the remaining term (280 days minus the GA shown, in whole days)
			// converted to milliseconds, e.g. a GA of 26 days leaves 254 days = 21,945,600,000 ms.
			long eddMillis = (280L - (int)(ga+0.5f))*24L*60L*60L*1000L + (new Date()).getTime();
			Date edd = new Date();
			edd.setTime(eddMillis);
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
			eddText = DrawUtil.buildLabel(appContext, R.string.human_edd, new StringBuilder(), ": ", format.format(edd));
			// Adding 0.5 before truncating rounds to the nearest day, the same count the EDD
			// subtracts from 280.
			gaText = appContext.getResources().getString(R.string.human_ga) + ": " + (int)(ga+0.5f) + "d";
		} else {
			eddText = gaText = "--";
		}

		this.gaText = gaText;
		this.eddText = eddText;

		StringBuilder label = new StringBuilder();
		DrawUtil.appendLabel(appContext, R.string.human_gsd, label, ": ");
		canvas.drawText(
				DrawUtil.formatMeasurement(df, dur, label, "mm"),
				handleSize / 2.0f + bounds.left, bounds.top + labelOffset, paint);

		DrawUtil.drawTextAt(
				labelOffset, 2.0f, bounds.top,
				canvas, 
				gaText, 
				handleSize / 2.0f + bounds.left, paint);

		DrawUtil.drawTextAt(
				labelOffset, 3.0f, bounds.top,
				canvas, 
				eddText, 
				handleSize / 2.0f + bounds.left, paint);
	}
}
