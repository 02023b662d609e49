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
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.TITLE, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000L);
        values.put(MediaStore.Images.Media.SIZE, new File(path).length());
        values.put(MediaStore.MediaColumns.DATA, path);
        return insert(context, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values, path);
    }

    public static Uri addVideo(Context context, String path, String name) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Video.Media.TITLE, name);
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000L);
        values.put(MediaStore.Video.Media.SIZE, new File(path).length());
        values.put(MediaStore.MediaColumns.DATA, path);
        return insert(context, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values, path);
    }

    private static Uri insert(Context context, Uri collection, ContentValues values, String path) {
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
