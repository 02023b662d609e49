/*
 * Draws white text wrapped to the width of its bounds, and selects itself when a touched point
 * falls inside those bounds. While selected it is not drawn. hitTest sets selected and reset
 * clears it.
 */
package app.zalretec.draw;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.mimero.pvus_android.MyApplication;

public class TextAnnotation extends Shape {
   public String text;
   public Measurement.Bounds bounds;
   public boolean selected;
   public float textSize;

   public TextAnnotation() {
      bounds = null;
      selected = false;
      // Scaled by density, so a scaledDensity of 2 gives 28 px.
      textSize = 14 * MyApplication.scaledDensity;
   }

   // 重置选中状态
   @Override
   public void reset() {
      selected = false;
   }

   @Override
   public void draw(Canvas canvas) {
      if (bounds == null) return;

      if (selected) return;

      // Placeholder shown when text is null or empty.
      String strText = "ANNOTATE";

      if (text != null && text.length() > 0) strText = text;

      TextPaint paint_small = new TextPaint();
      paint_small.setARGB(255, 255, 255, 255);
      paint_small.setTextSize(textSize);
      paint_small.setAntiAlias(true);

      // The width is truncated to int, and wrapping uses normal alignment with no extra line
      // spacing.
      Layout myText = new StaticLayout(strText, paint_small, (int) bounds.width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);

      // Save and restore keep the translation from affecting later drawing on the canvas.
      canvas.save();
      canvas.translate(bounds.left, bounds.top);
      myText.draw(canvas);
      canvas.restore();


   }

   @Override
   public final int getType() {
      return 2;
   }

   // 点落在边界内时选中该标注
   public Shape hitTest(PointF pt)
   {
      if (bounds != null && bounds.contains(pt.x, pt.y))
      {
         selected = true;
         return this;
      }

      return null;
   }

   public boolean hasBounds()
   {
      return bounds != null;
   }
}
