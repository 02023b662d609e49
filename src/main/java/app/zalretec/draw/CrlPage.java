/*
 * Labels a length measurement with its length plus an age estimate and a projected date, both
 * derived from getLength(). drawLabel shades the bounds when selected and draws the scaled mark
 * bitmap at the top-left. It then picks one of four formulas by mode, and that formula fills
 * gaText and eddText. These are drawn on the second and third text rows under the length row. Both
 * fields are public and keep their last values between draws.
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

public final class CrlPage extends LengthMeasure {
    /**
     * 57 rows, sorted ascending by the first column from 50 to 800. Mode 0 in drawLabel finds the
     * row whose first column is nearest to ten times the length, and its range check relies on
     * rows 0 and 56 being the ends.
     */
    public static final int[][] crlTable = {
            {50, -1},
            {55, 62},
            {60, 63},
            {65, 64},
            {75, 65},
            {80, 66},
            {90, 70},
            {95, 71},
            {100, 72},
            {110, 73},
            {120, 74},
            {130, 75},
            {140, 76},
            {150, 80},
            {160, 81},
            {170, 82},
            {180, 83},
            {190, 84},
            {200, 85},
            {210, 86},
            {220, 90},
            {230, 91},
            {240, 92},
            {250, 93},
            {260, 94},
            {280, 95},
            {290, 96},
            {300, 100},
            {320, 101},
            {330, 102},
            {340, 103},
            {360, 104},
            {370, 105},
            {390, 106},
            {400, 110},
            {420, 111},
            {430, 112},
            {450, 113},
            {460, 114},
            {480, 115},
            {500, 116},
            {510, 120},
            {530, 121},
            {550, 122},
            {570, 123},
            {590, 124},
            {610, 125},
            {630, 126},
            {640, 130},
            {660, 131},
            {680, 132},
            {700, 133},
            {720, 134},
            {740, 135},
            {760, 136},
            {780, 140},
            {800, -1},
    };


    // selects the formula used to estimate GA and EDD from the length
    public int mode = 0;
    public String gaText;
    public String eddText;

    @Override
    public final int kindCode() {
        return 3;
    }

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
        // For a square mark bitmap both factors equal handleSize / 2 divided by its side, so the
        // copy drawn below is handleSize / 2 pixels on each side.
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

        String clString;

        float cl = 0;
        float ga = 0;
        // All four modes work from this one length in millimetres; the centimetre formulas divide
        // it by 10 first.
        cl = getLength();
        // A mode outside 0..3 matches no case, so gaText and eddText keep whatever they held from
        // an earlier draw.
        switch (mode) {
            case 0:
                float scaledCl = cl * 10;
                // Outside 50..800 after scaling the table is skipped. Otherwise a linear scan
                // keeps the row with the smallest absolute difference, and ties keep the earlier
                // row because only a strictly smaller delta replaces it.
                if (scaledCl < crlTable[0][0] || scaledCl > crlTable[56][0]) {
                    ga = -1;
                } else {
                    float minCL = crlTable[0][0];
                    int index = 0;
                    float delta = Math.abs(minCL - scaledCl);
                    for (int i = 1; i < 57; i++) {
                        if (Math.abs(crlTable[i][0] - scaledCl) < delta) {
                            index = i;
                            delta = Math.abs(crlTable[i][0] - scaledCl);
                        }
                    }
                    ga = (float) crlTable[index][1];
                }
                float clCm = cl / 10;
                // Mode 0 accepts 0.5 to 8.4 cm, and its GA is the length in cm plus 6.5 weeks,
                // split into whole weeks and rounded days. Example: 32 mm gives 9.7, so 9 weeks
                // and 0.7 × 7 + 0.5 = 5.4, truncated to 5 days, shown as 9w+5d. A fraction above
                // about 0.93 gives 7 days.
                if (clCm < ((float) 0.5) || clCm > 8.4) {
                    gaText = Shape.appContext.getResources().getString(R.string.human_ga) + ": -";
                    eddText = Shape.appContext.getResources().getString(R.string.human_edd) + ": -";
                } else {
                    ga = clCm + (float) 6.5;
                    int weeks = (int) ga;
                    int days = (int) ((ga - weeks) * 7 + (float) 0.5);

                    String ga_text = weeks + "w+" + days + "d";
                    long curT = new Date().getTime();
                    // The date is today plus the days left to 280; for 9w+5d that is 280 − 63 − 5
                    // = 212 days ahead. The offset is added in milliseconds to the current time.
                    curT = curT + (long) (((double) 280 - 7 * weeks - days) * 24 * 60 * 60 * 1000);

                    Date dt = new Date();
                    dt.setTime(curT);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String edd_text = dateFormat.format(dt);
                    eddText = Shape.appContext.getResources().getString(R.string.human_edd) + ": " + edd_text;
                    gaText = Shape.appContext.getResources().getString(R.string.human_ga) + ": " + ga_text;
                }
                break;
            case 1:
                // Modes 1 to 3 give GA directly in days, and the date is today plus that many
                // days, with the fraction kept as milliseconds. Mode 1: 20 mm gives 27 + 3 × 2 =
                // 33 days, shown as 33d. From about 43.3 mm up GA reaches 40, and both texts
                // become --.
                ga = (float) 27 + 3 * (cl / 10);
                if (ga >= 40) {
                    ga = -1;
                }
                if (ga > 0) {
                    long curT = (long) (ga * 24 * 60 * 60 * 1000 + new Date().getTime());
                    Date dt = new Date();
                    dt.setTime(curT);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String edd_text = dateFormat.format(dt);
                    eddText = Shape.appContext.getResources().getString(R.string.human_edd) + ": " + edd_text;

                    // Adding 0.5 before truncating rounds a positive value to the nearest whole
                    // number.
                    int ga_weeks = (int) (ga + (float) 0.5);

                    String ga_weeksTxt = Integer.toString(ga_weeks);
                    gaText = Shape.appContext.getResources().getString(R.string.human_ga) + ": " + ga_weeksTxt + "d";
                } else {
                    eddText = "--";
                    gaText = "--";

                }
                break;
            case 2:
                // Mode 2 caps at 50: 10 mm gives 27.5 + 16.73 = 44.23, shown as 44d, and the cap
                // is reached near 13.45 mm.
                ga = (float) 27.5 + ((float) 16.73 * cl) / 10;
                if (ga >= 50) {
                    ga = -1;
                }
                if (ga > 0) {
                    long curT = (long) (ga * 24 * 60 * 60 * 1000 + new Date().getTime());
                    Date dt = new Date();
                    dt.setTime(curT);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String edd_text = dateFormat.format(dt);
                    eddText = Shape.appContext.getResources().getString(R.string.human_edd) + ": " + edd_text;

                    int ga_weeks = (int) (ga + (float) 0.5);

                    String ga_weeksTxt = Integer.toString(ga_weeks);
                    gaText = Shape.appContext.getResources().getString(R.string.human_ga) + ": " + ga_weeksTxt + "d";
                } else {
                    eddText = "--";
                    gaText = "--";
                }
                break;
            case 3:
                // Mode 3 tries the first form and recomputes with the second when the result is
                // below 30, and the final value must lie in 20..40. Example: 10 mm gives 28.32, so
                // it becomes 11.6 + 14.05 − 0.12 = 25.53, shown as 26d. 20 mm gives 32.22, shown
                // as 32d.
                ga = (float) 0.39 * cl + (float) 24.42;
                if (ga < 30) {
                    ga = (float) 1.16 * cl + (float) 14.05 - (float) 0.012 * cl;
                }
                if (ga < 20 || ga >= 40) {
                    ga = -1;
                }
                if (ga > 0) {
                    long curT = (long) (ga * 24 * 60 * 60 * 1000 + new Date().getTime());
                    Date dt = new Date();
                    dt.setTime(curT);
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    String edd_text = dateFormat.format(dt);
                    eddText = Shape.appContext.getResources().getString(R.string.human_edd) + ": " + edd_text;

                    int ga_weeks = (int) (ga + (float) 0.5);

                    String ga_weeksTxt = Integer.toString(ga_weeks);
                    gaText = Shape.appContext.getResources().getString(R.string.human_ga) + ": " + ga_weeksTxt + "d";
                } else {
                    eddText = "--";
                    gaText = "--";
                }
                break;
        }

        // The three rows sit one labelOffset apart below the top of the bounds, indented by half a
        // handle, which for a square mark puts them at the bitmap's right edge.
        clString = Shape.appContext.getResources().getString(R.string.human_crl1) + ": " + formatter.format(cl) + "mm";
        canvas.drawText(clString, leftBase + bounds.left, bounds.top + Measurement.labelOffset, paint);
        canvas.drawText(gaText, leftBase + bounds.left, bounds.top + Measurement.labelOffset * 2, paint);
        canvas.drawText(eddText, leftBase + bounds.left, bounds.top + Measurement.labelOffset * 3, paint);
    }


}
