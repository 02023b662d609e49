/*
 * Labels a length measurement with its length, an age estimate and a projected date computed from
 * getLength(). drawLabel shades the bounds when selected and draws the scaled mark bitmap. It then
 * refreshes gaText and eddText and writes three text rows below the top of the bounds.
 */
package app.zalretec.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.measure.USMarkView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class GsPage extends LengthMeasure {
    public String gaText;
    public String eddText;

    @Override
    public final void drawLabel(Canvas canvas) {
        Paint paint;

        if (this.selected) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x70000000);
            Measurement.Bounds box = this.bounds;
            canvas.drawRect(box.left, box.top, box.left + box.width, box.top + box.height, paint);
        }

        Bitmap bitmap = USMarkView.getMarkBitmap(this.markType, false);
        float w = (float) bitmap.getWidth();
        float h = (float) bitmap.getHeight();
        float labelWidth = Measurement.handleSize;
        Matrix matrix = new Matrix();
        matrix.postScale(labelWidth / h / 2.0F, labelWidth / w / 2.0F);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) w, (int) h, matrix, true);
        canvas.drawBitmap(bitmap, this.bounds.left, this.bounds.top, null);
        paint = new Paint();
        // -1 is 0xFFFFFFFF, opaque white.
        paint.setColor(-1);
        paint.setStrokeWidth(2.0F);
        float leftBase = Measurement.handleSize / 2.0F;
        paint.setTextSize(Measurement.textSize);
        DecimalFormat formatter = new DecimalFormat("##0.00");
        float len = this.getLength();
        String clString;
        float g = len / 10;
        // Only 0 to 3.5 cm gets an estimate; outside that range both texts show a dash.
        if ((g < 0) || (g > 3.5)) {
            gaText = Shape.appContext.getResources().getString(R.string.human_ga) + ": -";
            eddText = Shape.appContext.getResources().getString(R.string.human_edd) + ": -";


        }
        else
        {
            int ga_weeks;
            // GA is the length in cm plus 3.5 weeks. Example: 20 mm gives 5.5, so 5 weeks and 0.5
            // × 7 + 0.5 = 4 days, shown as 5w+4d. The top of the range, 35 mm, gives 7w+0d.
            ga_weeks = (int) (g + (float) 3.5);
            int ga_days = (int) (((g + (float) 3.5) - ga_weeks) * 7 + (float) 0.5);

            String ga_text = ga_weeks + "w+" + ga_days + "d";
            long curT =new Date().getTime();
            // For 5w+4d the date is 280 − 35 − 4 = 241 days ahead, added in milliseconds to the
            // current time.
            curT = curT + (long) (((double) 280 - 7 * ga_weeks - ga_days) * 24 * 60 * 60 * 1000);

            Date dt = new Date();
            dt.setTime(curT);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String edd_text = dateFormat.format(dt);

            eddText = Shape.appContext.getResources().getString(R.string.human_edd) + ": " + edd_text;
            gaText = Shape.appContext.getResources().getString(R.string.human_ga) + ": " + ga_text;

        }
        // The length row comes first, and the age and date rows follow one labelOffset apart below
        // it.
        clString = Shape.appContext.getResources().getString(R.string.human_gs1) + ": " + formatter.format(len) + "mm";
        canvas.drawText(clString, leftBase + this.bounds.left, this.bounds.top + Measurement.labelOffset, paint);
        canvas.drawText(gaText, leftBase + this.bounds.left, this.bounds.top + Measurement.labelOffset * 2, paint);
        canvas.drawText(eddText, leftBase + this.bounds.left, this.bounds.top + Measurement.labelOffset * 3, paint);


    }

    @Override
    public final int kindCode() {
        return 3;
    }


}
