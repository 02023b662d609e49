/*
 * Draws the label block for a circumference mark: an optional selection shade, the scaled mark
 * bitmap, and the circumference itself. It then draws the gestational age, due date and estimated
 * fetal weight derived from that circumference. The age and due-date strings are also stored in
 * primaryText and secondaryText. Every string lookup goes through the static appContext, which
 * must be set before drawing.
 */
package app.zalretec.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import app.util.DrawUtil;
import com.bodygen.bodygen.R;
import com.mimero.pvus_android.measure.USMarkView;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class EddGaMark extends LabeledTextNode
{
   public EddGaMark()
   {
   }

   @Override
   public final int kindCode()
   {
      return 4;
   }

   @Override
   public final void drawLabels(Canvas canvas)
   {
      if (selected == true)
      {
         Paint bkgPaint = new Paint();

         // fill box area
         bkgPaint.setStyle(Paint.Style.FILL);
         bkgPaint.setColor(0x70000000);

         canvas.drawRect(bounds.left, bounds.top, bounds.left + bounds.width,
                 bounds.top + bounds.height, bkgPaint);
      }

      Bitmap bitmap = USMarkView.getMarkBitmap(markType, false);
      float bmWidth = bitmap.getWidth();
      float bmHeight = bitmap.getHeight();

      Matrix matrix = new Matrix();
      DrawUtil.configureMatrix(handleSize, bmHeight, 2.0f, matrix, handleSize / bmWidth / (float) 2.0);

      Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0, (int) bmWidth,
              (int) bmHeight, matrix, true);

      Paint paint_small = DrawUtil.drawBitmap(canvas, resizedBitmap, bounds.left, bounds.top, null);
      paint_small.setColor(Color.WHITE);
      paint_small.setStrokeWidth(2);

      float defTextSize = Measurement.textSize;
      DecimalFormat df_small = DrawUtil.createFormat(paint_small, defTextSize, "##0.00");
      // The circumference is taken in mm and divided by 10 for the formula. For example, 200 mm
      // gives 20, so weeks = 8.96 + 10.8 + 2.4 = 22.16, and the whole-week part is 22.
      float fDistance = getCircumference();
      float fHC = fDistance / 10;
      float fWeeks = 8.96f + 0.54f * fHC + 0.0003f * fHC * fHC * fHC;
      String strGA = "";
      String strEDD = "";

      // Weeks fall below zero only for a negative circumference, because every term is
      // non-negative otherwise; both lines then show a dash.
      if (fWeeks < 0) {
         strEDD = appContext.getResources().getString(R.string.human_edd) + ": " + "-";
         strGA = appContext.getResources().getString(R.string.human_ga) + ": -";
      } else {
         int nWeeks = (int) fWeeks;
         int nDays = (int) DrawUtil.computeDays(fWeeks, nWeeks, 7.0f, 0.5f);

         strGA = nWeeks + "w+" + nDays + "d";		// weeks + days

         long curTime = new Date().getTime();
         // Days remaining to a 280-day term: with 22 weeks and d extra days this is 126 - d. It
         // goes negative past 40 weeks, which gives a past date.
         int days = 280 - nWeeks * 7 - nDays;
         // Long arithmetic keeps the millisecond offset from overflowing int.
         curTime += days * 60L * 60L * 1000L * 24L;

         Date dueDate = new Date();
         dueDate.setTime(curTime);

         // Formats in the device's default time zone and locale.
         SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
         String strENADD = formatter.format(dueDate);

         strEDD = DrawUtil.formatResource(appContext, R.string.human_edd, new StringBuilder(), ": ", strENADD);
         strGA = appContext.getResources().getString(R.string.human_ga) + ": " + strGA;
      }

      // These node fields are overwritten on every draw.
      primaryText = strGA;
      secondaryText = strEDD;

      StringBuilder hcSB = new StringBuilder();
      DrawUtil.appendResource(appContext, R.string.human_hc1, hcSB, ": ");
      String strHCInfo = DrawUtil.formatValue(df_small, fDistance, hcSB, "mm");
      float xStartPos = handleSize / 2f;

      canvas.drawText(strHCInfo, bounds.left + xStartPos, bounds.top
              + Measurement.labelOffset, paint_small);

      float xDelta = handleSize / 2f;

      DrawUtil.drawLabelLine(Measurement.labelOffset, 2.0f, bounds.top, canvas, primaryText, bounds.left + xDelta, paint_small);

      canvas.drawText(secondaryText, bounds.left + xDelta, bounds.top
              + 3.0f * Measurement.labelOffset, paint_small);

      if (selected == true)
      {
         Paint bkgPaint = new Paint();

         // fill box area
         bkgPaint.setStyle(Paint.Style.FILL);
         bkgPaint.setColor(0x70000000);

         canvas.drawRect(bounds.left, bounds.top, bounds.left + bounds.width,
                 bounds.top + bounds.height, bkgPaint);
      }

      Paint paint = new Paint();
      paint.setColor(Color.WHITE);
      paint.setStrokeWidth(2);
      paint.setTextSize(textSize);
      DecimalFormat df = new DecimalFormat("##0.00");

      float length = getCircumference();
      appContext.getResources().getString(R.string.human_hc1);
      df.format(length);

      // Weight is linear in the circumference in cm and is positive only above about 19.08 cm. For
      // example, 200 mm gives 20 × 260.69 − 4973.72 ≈ 240.08 g, while smaller values show --.
      float fWeight = length / 10.0f;
      // estimated fetal weight (g)
      float efw = fWeight * 260.69f - 4973.72f;

      String strWeight;
      if (efw > 0) {
         StringBuilder strValSB = new StringBuilder();
         DrawUtil.appendResource(appContext, R.string.human_efw, strValSB, ": ");
         strWeight = DrawUtil.formatValue(df, efw, strValSB, "g");
      } else {
         strWeight = "--";
      }

      DrawUtil.drawLabelLine(labelOffset, 4.0f, bounds.top, canvas, strWeight, bounds.left + handleSize / 2f, paint);

   }
}
