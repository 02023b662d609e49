/*
 * Copies font bytes from a raw resource or a stream into a fresh temporary file in the app cache
 * directory, and maps a content URI into a read-only buffer. The temporary file is reserved first
 * with createTempFontFile and then filled by copyResourceToFile or copyStreamToFile. The caller
 * owns the file and deletes it.
 */
package app.font;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.StrictMode;
import android.util.Log;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

/**
 * Utility methods involving files.
 */
public final class FontFileUtils
{
   /**
    * Tries to close a closeable without throwing any exceptions.
    */
   public static void closeQuietly(Closeable c)
   {
      // A null argument is ignored, and an IOException thrown by close is dropped.
      if (c != null) {
         try {
            c.close();
         } catch (IOException ignore) {
         }
      }
   }

   /**
    * Copies a resource font entry into a file.
    */
   public static boolean copyResourceToFile(File file, Resources res, int id)
   {
      InputStream is = null;
      try {
         is = res.openRawResource(id);
         return copyStreamToFile(file, is);
      } finally {
         closeQuietly(is);
      }
   }

   /**
    * Copies the contents of an input stream into a file.
    */
   public static boolean copyStreamToFile(File file, InputStream in)
   {
      // Lifts the StrictMode disk-write checks for this thread during the copy; the previous
      // policy is restored in the finally block.
      StrictMode.ThreadPolicy diskPolicy = StrictMode.allowThreadDiskWrites();

      FileOutputStream out = null;
      try {
         out = new FileOutputStream(file, false);
         byte[] buffer = new byte[1024];
         int readLen;
         // Copies in 1024-byte chunks until read returns -1, and leaves the input stream open for
         // its owner.
         while ((readLen = in.read(buffer)) != -1) {
            out.write(buffer, 0, readLen);
         }
         return true;
      } catch (IOException e) {
         Log.e("TypefaceCompatUtil",
               "Error copying resource contents to temp file: " + e.getMessage());
         return false;
      } finally {
         closeQuietly(out);
         StrictMode.setThreadPolicy(diskPolicy);
      }
   }

   /**
    * Creates a temporary file in the cache directory.
    */
   public static File createTempFontFile(Context context)
   {
      File cacheDir = context.getCacheDir();
      if (cacheDir == null) {
         return null;
      }
      // Names embed the process and thread ids, so pid 1234 and tid 56 give .font1234-56-0 through
      // .font1234-56-99. createNewFile fails on an existing name, so the next suffix is tried, and
      // null is returned once all 100 are taken.
      String prefix = ".font" + android.os.Process.myPid() + "-" + android.os.Process.myTid() + "-";

      // Check 100 times.
      for (int i = 0; i < 100; ++i) {
         File file = new File(cacheDir, prefix + i);
         try {
            if (file.createNewFile()) {
               return file;
            }
         } catch (IOException e) {
            // Ignore exceptions and continue.
         }
      }
      return null;
   }

   public static MappedByteBuffer mapUriToBuffer(Context context, Uri uri)
   {
      ContentResolver resolver = context.getContentResolver();
      try (ParcelFileDescriptor pfd = resolver.openFileDescriptor(uri, "r", null)) {
         if (pfd == null) {
            return null;
         }
         try (FileInputStream fis = new FileInputStream(pfd.getFileDescriptor())) {
            FileChannel channel = fis.getChannel();
            final long size = channel.size();
            // The mapping stays valid after the try-with-resources blocks close the channel and
            // the descriptor. A missing descriptor or any IOException gives null.
            return channel.map(FileChannel.MapMode.READ_ONLY, 0, size);
         }
      } catch (IOException e) {
         return null;
      }
   }
}
