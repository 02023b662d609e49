package media;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * Registers an exported file in the MediaStore, so that the gallery shows it.
 */
public final class MediaHelper {

    public static Uri addImage(Context context, String path, String name) {
        return add(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, path, name, "image/jpeg");
    }

    public static Uri addVideo(Context context, String path, String name) {
        return add(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, path, name, "video/mp4");
    }

    private static Uri add(Context context, Uri collection, String path, String name, String mimeType) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.TITLE, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/NORTHWAVE");
        Uri uri = context.getApplicationContext().getContentResolver().insert(collection, values);
        // As ImageUtils.saveToGallery: the file's bytes are written through the new entry.
        if (uri != null) {
            try (OutputStream out = context.getApplicationContext().getContentResolver().openOutputStream(uri)) {
                Files.copy(new File(path).toPath(), out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return uri;
    }
}
