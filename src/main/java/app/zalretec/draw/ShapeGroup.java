/*
 * Passes reset, drawing, hit testing and the bounds check on to its TextAnnotation children in
 * list order, treating a null list as empty.
 */
package app.zalretec.draw;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;

/**
 * 由{@link TextAnnotation}文本标注构成的列表容器
 */
public final class ShapeGroup extends TextAnnotation
{
   /**
    * The constructor does not create this list, so it stays null until assigned.
    */
   public ArrayList<TextAnnotation> children;

   public ShapeGroup()
   {
   }

   @Override
   public final void reset()
   {
      if (children != null)
      {
         for (int i = 0; i < children.size(); i += 1)
         {
            Shape shape = children.get(i);

            shape.reset();
         }
      }
   }

   @Override
   public final void draw(Canvas canvas)
   {
      if (children != null)
      {
         for (int i = 0; i < children.size(); i += 1)
         {
            Shape shape = children.get(i);

            // List order is paint order, so later children draw over earlier ones.
            shape.draw(canvas);
         }
      }
   }

   @Override
   public final Shape hitTest(PointF pt)
   {
      if (children != null)
      {
         for (int i = 0; i < children.size(); i += 1)
         {
            TextAnnotation child = children.get(i);

            // The first child that reports a hit wins, and its own result is returned rather than
            // the group. Later children are not tested, so this call does not select them.
            Shape shape = child.hitTest(pt);

            if (shape != null)
               return shape;
         }
      }

      return null;
   }

   // 没有子项或所有子项都有边界时返回true
   @Override
   public final boolean hasBounds()
   {
      if (children != null)
      {
         for (int i = 0; i < children.size(); i += 1)
         {
            TextAnnotation child = children.get(i);

            if (child.hasBounds() == false)
               return false;
         }
      }

      return true;
   }
}
