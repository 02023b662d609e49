/*
 * Draws the label block for a length mark and estimates gestational age in days from the length.
 * One of three linear formulas is used, chosen by measureType. An age outside the chosen formula's
 * accepted range becomes -1, which leaves both the age and due-date lines as --. The resulting
 * strings are kept in gaLabel and eddLabel and drawn below the length line.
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

public final class FetalGaMark extends LengthMeasure
{
   /**
    * A value of 0, 1 or 2 selects a formula; any other value never yields an age.
    */
   public int measureType;
   public String gaLabel;
   public String eddLabel;

   public FetalGaMark()
   {
      measureType = 0;
   }

   @Override
   public final int kindCode()
   {
      return 3;
   }

   @Override
   public final void drawLabel(Canvas canvas)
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

      // The mark bitmap is rescaled with a new Matrix on every draw.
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

      DecimalFormat df_small = DrawUtil.createFormat(paint_small, textSize, "##0.00");
      float fDistance = getLength();

      float fGA;
      switch (measureType)
      {
         case 0:// GA(days) = 25 x d(cm) + 3
            fGA = 25.0f * fDistance / 10.0f + 3;
            // Accepts lengths up to 22 mm; for example, 20 mm gives 53 days.
            if (fGA <= 0 || fGA > 58) fGA = -1;
            break;
         case 1:// GA(days) = 15 x d(cm) + 20
            fGA = 15.0f * fDistance / 10.0f + 20;
            // Accepts lengths of about 13.3 to 29.3 mm; for example, 20 mm gives 50 days.
            if (fGA < 40 || fGA > 64) fGA = -1;
            break;
         case 2:// GA(days) = 45.23 x d(cm) + 37.7
            fGA = (float) 45.23 * fDistance / 10.0f + 37.7f;
            // Has no upper limit; lengths from about 2.72 mm give 50 days or more.
            if (fGA < 50) fGA = -1;
            break;
         default:
            fGA = -1;
            break;
      }

      String strGA = "--";
      String strEDD = "--";

      // Ages are rounded half up to whole days, so 52.6 becomes 53, and the same rounded value
      // feeds the due date.
      if (fGA > 0) {
         long curTime = new Date().getTime();

         // Adds the remaining term (280 days less the GA shown, in whole days) to now in
         // milliseconds; e.g. 53 days adds 227 days.
         curTime += (280L - (int) (fGA + 0.5f)) * 24L * 60L * 60L * 1000L;
         Date dueDate = new Date();
         dueDate.setTime(curTime);

         // Formats in the device's default time zone and locale.
         SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
         String strENADD = formatter.format(dueDate);

         strEDD = appContext.getResources().getString(R.string.human_edd) + ": " + strENADD;

         strGA = appContext.getResources().getString(R.string.human_ga) + ": "
                 + (int) (fGA + 0.5f)
                 + "d";
      }

      // Overwritten on every draw.
      gaLabel = strGA;
      eddLabel = strEDD;

      StringBuilder hcSB = new StringBuilder();
      DrawUtil.appendResource(appContext, R.string.human_hd, hcSB, ": ");
      String strHCInfo = DrawUtil.formatValue(df_small, fDistance, hcSB, "mm");
      float xStartPos = handleSize / 2f;

      canvas.drawText(strHCInfo, bounds.left + xStartPos, bounds.top
              + Measurement.labelOffset, paint_small);
      float xDelta = handleSize / 2f;
      DrawUtil.drawLabelLine(Measurement.labelOffset, 2.0f, bounds.top, canvas, gaLabel, bounds.left + xDelta, paint_small);
      DrawUtil.drawLabelLine(Measurement.labelOffset, 3.0f, bounds.top, canvas, eddLabel, bounds.left + xDelta, paint_small);
   }
}
