/*
 * Labels a length measurement with its length, an age estimate, a projected date and a weight
 * estimate, all derived from getLength(). drawLabel shades the bounds when selected and draws the
 * scaled mark bitmap. It then computes GA from a quadratic in centimetres and EDD from GA, and
 * writes four text rows. gaText and eddText are the fields inherited from TextPage.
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

public final class FlPage extends TextPage {
    @Override
    public final void drawLabel(Canvas canvas) {
        Paint paint;

        if (selected) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x70000000);
            canvas.drawRect(bounds.left, bounds.top, bounds.left + bounds.width, bounds.top + bounds.height, paint);
        }

        //draw image
        Bitmap bitmap = USMarkView.getMarkBitmap(markType, false);
        float w = (float) bitmap.getWidth();
        float h = (float) bitmap.getHeight();
        float labelWidth = Measurement.handleSize;
        Matrix matrix = new Matrix();
        matrix.postScale(labelWidth / h / 2, labelWidth / w / 2);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0,
                (int) w, (int) h, matrix, true);
        canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
        paint = new Paint();

        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        float leftBase = Measurement.handleSize / 2;
        float textSize = Measurement.textSize;

        paint.setTextSize(textSize);
        DecimalFormat formatter = new DecimalFormat("##0.00");
         float len = getLength();
        float lenCm = len / 10;
        // GA in weeks from the length in cm: 30 mm gives 0.17 × 9 + 7.38 + 10.35 = 19.26. That is
        // 19 weeks and 0.26 × 7 + 0.5 = 2.32, truncated to 2 days, shown as 19w+2d.
        float g = (float) 0.17 * lenCm * lenCm + ((float) 2.46 * lenCm + (float) 10.35);
        if (g < 0) {
            gaText = Shape.appContext.getResources().getString(R.string.human_ga) + ": -";
            eddText = Shape.appContext.getResources().getString(R.string.human_edd) + ": -";


        } else {
            int weeks = (int) g;
            int days = (int) ((g - weeks) * 7 + (float) 0.5);

            String ga_text = weeks + "w+" + days + "d";
            long curT = new Date().getTime();
            // The date lies 280 − 7 × weeks − days days from now; for 19w+2d that is 145 days
            // ahead, added in milliseconds to the current time.
            curT = curT + (long) (((double) 280 - 7 * weeks - days) * 24 * 60 * 60 * 1000);

            Date dt = new Date();
            dt.setTime(curT);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            String edd_text = dateFormat.format(dt);
            eddText = Shape.appContext.getResources().getString(R.string.human_edd) + ": " + edd_text;
            gaText = Shape.appContext.getResources().getString(R.string.human_ga) + ": " + ga_text;
        }
        String clString = Shape.appContext.getResources().getString(R.string.human_fl1) + ": " + formatter.format(len) + "mm";
        canvas.drawText(clString, leftBase + bounds.left, bounds.top + Measurement.labelOffset, paint);
        canvas.drawText(gaText, leftBase + bounds.left, bounds.top + Measurement.labelOffset * 2, paint);
        canvas.drawText(eddText, leftBase + bounds.left, bounds.top + Measurement.labelOffset * 3, paint);
        if (selected) {
            paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0x70000000);
            canvas.drawRect(bounds.left, bounds.top, bounds.left + bounds.width, bounds.top + bounds.height, paint);
        }
        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setTextSize(textSize);

        formatter = new DecimalFormat("##0.00");
        float length = getLength();
        // Weight in grams is linear in the length in cm and is shown only when positive, which
        // needs more than about 29.87 mm. Example: 40 mm gives 747.42 × 4 − 2232.56 = 757.12,
        // shown as 757.12g; otherwise the row reads --.
        float efw = (float) 747.42 * (length / 10) - (float) 2232.56;

        String efw_string;
        efw_string = Shape.appContext.getResources().getString(R.string.human_fl1) + ":" + formatter.format(length);
        if (efw > 0) {
            efw_string = Shape.appContext.getResources().getString(R.string.human_efw) + ": " + formatter.format(efw) + "g";

        } else {
            efw_string = "--";
        }

        // The weight goes on a fourth row, one labelOffset below the date.
        canvas.drawText(efw_string, leftBase + bounds.left, bounds.top + Measurement.labelOffset * 4, paint);
    }

    @Override
    public final int kindCode() {
        return 4;
    }
}
