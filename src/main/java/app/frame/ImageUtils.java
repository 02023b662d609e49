/*
 * Bitmap helpers for screenshots and thumbnails. captureLayout renders a layout, with the current
 * image view and its mark overlay, into one ARGB bitmap. scaleBitmap resizes one uniformly, and
 * DicomConfig uses it for thumbnails. saveToGallery writes a JPEG through the MediaStore.
 */
package app.frame;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.LinearLayout;

import com.mimero.pvus_android.MyApplication;
import com.mimero.pvus_android.view.BaseView;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

public final class ImageUtils {
    public static final int DEFAULT_FLAG;

    /**
     * The result is exactly the layout's size; a layout not yet measured has width or height 0 and
     * Bitmap.createBitmap then throws.
     */
    public static Bitmap captureLayout(LinearLayout linearLayout) {
        Bitmap bitmap;
        Canvas canvas = new Canvas(bitmap = Bitmap.createBitmap((int)linearLayout.getWidth(), (int)linearLayout.getHeight(), (Bitmap.Config)Bitmap.Config.ARGB_8888));
        Drawable background = linearLayout.getBackground();
        if (background != null) {
            background.draw(canvas);
        } else {
            // Without a background drawable the canvas is filled opaque black first, so
            // transparent parts of the layout do not come out transparent.
            canvas.drawColor(0xFF000000);
        }
        linearLayout.draw(canvas);
        View imageView = BaseView.current.imageView;
        // The image view is drawn into its own bitmap, with markView drawn over it, only if it has
        // been laid out (width > 0).
        if (imageView != null && imageView.getWidth() > 0) {
            Bitmap bitmap2 = Bitmap.createBitmap((int)imageView.getWidth(), (int)imageView.getHeight(), (Bitmap.Config)Bitmap.Config.ARGB_8888);
            Canvas canvas2 = new Canvas(bitmap2);
            imageView.draw(canvas2);
            BaseView.current.markView.draw(canvas2);
            // Paint flags 3 are ANTI_ALIAS_FLAG | FILTER_BITMAP_FLAG.
            Paint paint = new Paint(3);
            // The image layer is placed 63 dp from the left edge; at density 2.0 that is 126 px.
            canvas.drawBitmap(bitmap2, 63.0f * MyApplication.density, 0.0f, paint);
        }
        return bitmap;
    }

    /**
     * Uniform scale by f with filtering; for example, f = 0.5 turns 640×480 into 320×240.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float f) {
        Matrix matrix = new Matrix();
        matrix.setScale(f, f);
        return Bitmap.createBitmap((Bitmap)bitmap, (int)0, (int)0, (int)bitmap.getWidth(), (int)bitmap.getHeight(), (Matrix)matrix, (boolean)true);
    }

    /**
     * Inserts a MediaStore image entry named displayName under the given relative path, then
     * streams the JPEG (quality 100) into it.
     */
    public static void saveToGallery(Context context, Bitmap bitmap, String displayName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("_display_name", displayName);
        contentValues.put("relative_path", "DCIM/NORTHWAVE");
        Uri uri = context.getApplicationContext().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        // If the content resolver refuses the insert, the method returns without writing anything.
        if (uri == null) {
            return;
        }
        try {
            // Stream failures are only printed, so a row inserted above can remain without image
            // data.
            OutputStream outputStream = context.getApplicationContext().getContentResolver().openOutputStream(uri);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        }
        catch (FileNotFoundException fileNotFoundException) {
            fileNotFoundException.printStackTrace();
        }
        catch (IOException iOException) {
            iOException.printStackTrace();
        }
        uri.toString();
    }

    static {
        DEFAULT_FLAG = 0;
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath();
    }
}
