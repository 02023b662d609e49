/*
 * Picks the font entry closest to a requested style and builds Typeface objects from raw resources
 * or streams. Loading goes through FontFileUtils. A temporary file is made in the cache directory
 * and filled with the font bytes. It is then handed to Typeface.createFromFile, and its deletion
 * is attempted in a finally block whether loading worked or not. Failures while creating, copying
 * or loading give null rather than an exception.
 */
package app.font;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;

import java.io.File;
import java.io.InputStream;
import java.util.concurrent.ConcurrentHashMap;

import androidx.core.content.res.FontResourcesParserCompat.FontFamilyFilesResourceEntry;
import androidx.core.provider.FontsContractCompat.FontInfo;

public class FontCompat
{
   public FontCompat()
   {
      new ConcurrentHashMap<>();
   }

   /**
    * Scores each candidate as twice its distance from the target weight, plus one if its italic
    * flag differs, and keeps the lowest score. For example, with BOLD|ITALIC (target 700, italic)
    * a weight-600 upright font scores 201 and a weight-700 italic one scores 0. Doubling the
    * weight distance makes any weight gap outweigh an italic mismatch. An empty array returns
    * null.
    */
   public static <T> T bestMatch(T[] anArray, int style, FontAttributes<T> attributes)
   {
      T bestMatch = null;
      boolean isItalic = ((style & Typeface.ITALIC) != 0);
      int bestScore = Integer.MAX_VALUE;
      int targetWeight = ((style & Typeface.BOLD) == 0) ? 400 : 700;

      for (T anAnArray : anArray) {
         int score = (Math.abs(attributes.getWeight(anAnArray) - targetWeight) * 2)
            + (attributes.isItalic(anAnArray) == isItalic ? 0 : 1);

         // The strict comparison keeps the earliest candidate when scores tie.
         if (bestMatch == null || bestScore > score) {
            bestMatch = anAnArray;
            bestScore = score;
         }
      }
      return bestMatch;
   }

   public Typeface createFromFontInfo(Context context, FontInfo[] families, int style)
   {
      throw new NullPointerException();
   }

   public FontInfo findBestFont(int style, FontInfo[] families)
   {
      return bestMatch(families, style,
                       new FontWeightComparator());
   }

   public Typeface createFromFamilyEntry(Context context, FontFamilyFilesResourceEntry entry, Resources resources, int style)
   {
      throw new NullPointerException();
   }

   public Typeface createFromResource(Context context, Resources resources, int id, String path, int style)
   {
      // Copy the font into a temp file so that Typeface can load it from a path.
      File file = FontFileUtils.createTempFontFile(context);
      if (file == null) {
         return null;
      }
      try {
         if (!FontFileUtils.copyResourceToFile(file, resources, id)) {
            return null;
         }
         return Typeface.createFromFile(file.getPath());
      } catch (RuntimeException e) {
         return null;
      }
      finally {
         file.delete();
      }
   }

   public Typeface createFromStream(Context context, InputStream is)
   {
      File file = FontFileUtils.createTempFontFile(context);
      if (file == null) {
         return null;
      }

      try {
         if (!FontFileUtils.copyStreamToFile(file, is)) {
            return null;
         }
         return Typeface.createFromFile(file.getPath());
      } catch (RuntimeException e) {
         return null;
      }
      finally {
         file.delete();
      }
   }

   /**
    * Supplies the weight and italic flag used to match a font against a requested style.
    */
   public interface FontAttributes<T>
   {
      int getWeight(T family);

      boolean isItalic(T family);
   }
}
