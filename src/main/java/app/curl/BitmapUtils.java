package app.curl;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

/**
 * Utility class for {@link Bitmap}-related operations.
 */
public final class BitmapUtils {

    /**
     * Creates a new {@link Bitmap} with the specified dimensions and pixel data.
     *
     * @param width         the width of the bitmap in pixels
     * @param height        the height of the bitmap in pixels
     * @param pixelBuffer   the raw pixel data in ARGB_8888 format
     * @return a new {@link Bitmap} constructed from the provided data
     */
    public static Bitmap createBitmap(int width, int height, byte[] pixelBuffer) {
        // The buffer must hold at least width * height * 4 bytes, or copyPixelsFromBuffer throws.
        final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(pixelBuffer));
        return bitmap;
    }
}
