/*
 * Joins two LengthMeasure children into one measurement, with the second drawn 40 units below the
 * first and in the next row. hitTest decides which child a touch belongs to and stores that child
 * in hitChild. getSelectedHandle, setBitmap and moveSelected then act on that child only, so they
 * do nothing until a hit has been recorded. Scale, drawing and finishing always go to both
 * children.
 */
package app.zalretec.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;

public final class DualMeasureShape extends Measurement
{
   public final LengthMeasure firstMeasure;
   public final LengthMeasure secondMeasure;

   /**
    * Null after a miss; only hitTest writes it.
    */
   public Measurement hitChild;

   public DualMeasureShape()
   {
      firstMeasure = new LengthMeasure();
      secondMeasure = new LengthMeasure();
      hitChild = null;
   }

   @Override
   public final int kindCode()
   {
      return 3;
   }

   @Override
   public final int anchorCount()
   {
      return 2;
   }

   @Override
   public final Handle getSelectedHandle()
   {
      if (hitChild == null)
         return null;

      return hitChild.getSelectedHandle();
   }

   @Override
   public final void setBitmap(Bitmap bitmap)
   {
      if (hitChild != null)
         hitChild.setBitmap(bitmap);
   }

   @Override
   public final void setMarkType(int markType)
   {
      firstMeasure.markType = markType;
      // The second child gets the next lower mark type, so 5 gives 5 and 4.
      secondMeasure.markType = markType - 1;
   }

   @Override
   public final boolean isSelected()
   {
      return firstMeasure.selected || secondMeasure.selected;
   }

   @Override
   public final void setBounds(Bounds bounds, int freeRow)
   {
      this.bounds = bounds;
      this.row = freeRow;

      firstMeasure.bounds = bounds;
      firstMeasure.row = freeRow;

      // The first child shares the caller's Bounds object, while the second gets a new one. For
      // example, top 100 in row r places the second child at top 140 in row r + 1.
      bounds = new Bounds(bounds.left, bounds.top + 40, bounds.width, bounds.height);

      secondMeasure.bounds = bounds;
      secondMeasure.row = freeRow + 1;
   }

   @Override
   public final void setScale(float scale)
   {
      firstMeasure.scale = scale;
      secondMeasure.scale = scale;
   }

   @Override
   public final void draw(Canvas canvas)
   {
      firstMeasure.draw(canvas);
      secondMeasure.draw(canvas);
   }

   @Override
   public final void finish()
   {
      firstMeasure.finish();
      secondMeasure.finish();
   }

   @Override
   public final Shape hitTest(PointF eventPoint)
   {
      Shape shape = firstMeasure.hitTest(eventPoint);

      if (shape == null)
      {
         shape = secondMeasure.hitTest(eventPoint);
         // 第二个已处于选中状态时，重置它并视为未命中
         if (shape != null && ((LengthMeasure)shape).selected)
         {
            shape.reset();
            shape = null;
         }
      }

      hitChild = (Measurement)shape;

      // Returns the pair rather than the child, so callers treat both measures as one shape.
      return (hitChild != null) ? this : null;
   }

   @Override
   public final void moveSelected(float dx, float dy)
   {
      if (hitChild != null)
         hitChild.moveSelected(dx, dy);
   }
}
