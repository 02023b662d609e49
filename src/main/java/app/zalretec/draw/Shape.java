/*
 * Base for drawable shapes, holding one static Context shared by every shape, which label code
 * uses to look up string resources.
 */
package app.zalretec.draw;

import android.content.Context;
import android.graphics.Canvas;

import java.io.Serializable;

/**
 * 可绘对象的基类。
 * <p>
 * 定义了空实现，结构化绘制对象时可以简化。
 */
public class Shape implements Serializable
{
   public static Context appContext;

   public Shape()
   {
   }

   // 重置内部状态
   public void reset()
   {
   }

   public void draw(Canvas canvas)
   {
   }

   public int getType()
   {
      return 0;
   }
}
