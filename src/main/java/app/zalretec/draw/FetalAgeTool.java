/*
 * Draws the label box of a circumference measurement with fetal estimates derived from it.
 * drawLabels takes the value from getCircumference and turns a tenth of it into gestational age in
 * weeks and days with a quadratic. It projects a due date from the current clock and estimates
 * weight with a linear formula. The age and due-date strings are written to the inherited gaText
 * and eddText fields on every draw. The icon, selection tint and text lines are painted from the
 * top-left of bounds.
 */
package app.zalretec.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import app.util.DrawUtil;
import com.bodygen.bodygen.R;
import com.mimero.pvus_android.measure.USMarkView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FetalAgeTool extends FetalInfoTool {

	@Override
    public final void drawLabels(Canvas canvas) {
		Bitmap sourceBmp;
		// A translucent green fill over the label box marks the tool as selected.
		if (selected) {
			Paint paint = new Paint();
			paint.setStyle(Style.FILL);
			paint.setColor(0x7000FF00);
			canvas.drawRect(bounds.left, bounds.top, bounds.left + bounds.width, bounds.top + bounds.height, paint);
		}

        sourceBmp = USMarkView.getMarkBitmap(markType, false);
		float imgWidth = sourceBmp.getWidth();
		float imgHeight = sourceBmp.getHeight();
		Matrix matrix = new Matrix();
		// Scales the mark icon for markType relative to handleSize; createBitmap then yields a
		// scaled copy that is painted at the box's top-left corner.
		DrawUtil.scaleMatrix(handleSize, imgHeight, 2.0f, matrix, handleSize / imgWidth / 2.0f);
		Bitmap query = Bitmap.createBitmap(sourceBmp, 0, 0, (int) imgWidth, (int) imgHeight, matrix, true);

		Paint paint = DrawUtil.drawBitmapAndCreatePaint(canvas, query, bounds.left, bounds.top, null);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(2);
        DecimalFormat df2 = DrawUtil.setTextSizeAndFormat(paint, textSize, "##0.00");

        float ac = getCircumference();
		float bpd = ac/10;
        float gaWeeks;
        // Quadratic in a tenth of the circumference. Example: ac = 200 gives bpd = 20 and 8.14 +
        // 15.06 + 1.44 = 24.64 weeks. For any non-negative circumference the result is at least
        // 8.14, so the dash branch is reached only with negative input.
        gaWeeks = 8.14f + 0.753f * bpd + 0.0036f * bpd * bpd;
        if (gaWeeks < 0) {
            gaText = appContext.getResources().getString(R.string.human_ga) + ": -";
            eddText = appContext.getResources().getString(R.string.human_edd) + ": -";
        } else {
            int weeks = (int) gaWeeks;
            // Days are derived by DrawUtil.scaleFraction from gaWeeks, the whole weeks, 7 and 0.5.
            int days = (int) DrawUtil.scaleFraction(gaWeeks, weeks, 7, 0.5f);
            String ageText;
            ageText = weeks + "w+" + days + "d";

            long today = new Date().getTime();
            Date ddl = new Date();
            // The due date lies 280 days minus the elapsed age from now, in milliseconds; 24w+4d
            // puts it 280 - 168 - 4 = 108 days ahead. The long literals keep the product, about
            // 9.3 billion ms here, from overflowing int.
            ddl.setTime(today + (280L - weeks * 7L - days) * 24L * 60L * 60L * 1000L);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            String ddt = formatter.format(ddl);

            eddText = DrawUtil.appendStringAndValue(appContext, R.string.human_edd, new StringBuilder(), ": ", ddt);
            gaText = DrawUtil.appendStringAndValue(appContext, R.string.human_ga, new StringBuilder(), ": ", ageText);
        }
		StringBuilder acBuilder = new StringBuilder();
		DrawUtil.appendString(appContext, R.string.human_ac1, acBuilder, ": ");
		// Label lines stack at multiples of labelOffset: circumference first, age second, due date
		// third, weight fourth.
		canvas.drawText(DrawUtil.appendFormatted(df2, ac, acBuilder, "mm"), bounds.left + handleSize / 2, bounds.top + labelOffset, paint);
		DrawUtil.drawTextAtLine(labelOffset, 2.0f, bounds.top, canvas, gaText, bounds.left + handleSize / 2, paint);
		canvas.drawText(eddText, bounds.left + handleSize / 2, bounds.top + labelOffset * 3, paint);

        if (selected) {
            paint = new Paint();
            paint.setStyle(Style.FILL);
            paint.setColor(0x7000FF00);
            canvas.drawRect(bounds.left, bounds.top, bounds.left + bounds.width, bounds.top + bounds.height, paint);
        }

        paint = new Paint();
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(2);
        paint.setTextSize(textSize);

        df2 = new DecimalFormat("##0.00");

        ac = getCircumference();
        appContext.getResources().getString(R.string.human_ac1);
        df2.format(ac);

        //估算公式
        float weight = ((ac/10) * 171.48f - 2686.6f);
        String wt;
        // Linear weight estimate in grams from a tenth of the circumference: ac = 200 gives 20 ×
        // 171.48 − 2686.6 = 742.99 g. A circumference of about 156.7 or less yields zero or below,
        // and a dash is shown instead.
        if (weight > 0) {
            StringBuilder weightBuilder = new StringBuilder();
            DrawUtil.appendString(appContext, R.string.human_efw, weightBuilder, ": ");
            wt = DrawUtil.appendFormatted(df2, weight, weightBuilder, "g");
        } else {
            wt = "--";
        }

        DrawUtil.drawTextAtLine(labelOffset, 4, bounds.top, canvas, wt, bounds.left + handleSize / 2, paint);
	}
	
	@Override
	public final int kindCode() {
		return 4;
	}
}
