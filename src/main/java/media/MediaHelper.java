package media;

import android.content.ContentValues;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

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
        values.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000L);
        values.put(MediaStore.MediaColumns.SIZE, new File(path).length());
        values.put(MediaStore.MediaColumns.DATA, path);
        Uri uri = null;
        try {
            uri = context.getContentResolver().insert(collection, values);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The scan also covers devices where the insert with a file path is refused.
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
        return uri;
    }
}
