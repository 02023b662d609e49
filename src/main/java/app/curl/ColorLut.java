/*
 * Recolors a bitmap by looking up each visible pixel's first byte in a color table and writing
 * that row's three values plus the source alpha into a new RGBA bitmap. applyBipolarLut reads the
 * byte as signed, using forward rows for 0..127 and inverse rows for negatives; applyLut reads it
 * unsigned through the final table. The tables are fetched from ConfigUtil when an instance is
 * built, and getInstance hands out one shared instance, created on first use.
 */
package app.curl;

import android.graphics.Bitmap;

import java.nio.ByteBuffer;

public final class ColorLut {
    /**
     * Null until the first getInstance call creates it.
     */
    public static ColorLut instance = null;
    public int[][] overrideLut = null;
    public int[][] lutForward = ConfigUtil.getTables().forward;
    public int[][] lutInverse = ConfigUtil.getTables().inverse;
    public final int[][] lutFinal = ConfigUtil.getTables().finalTable;

    public final Bitmap applyBipolarLut(Bitmap bitmap) {
        // The byte count must cover width × height × 4, since the loop reads four bytes per pixel
        // at the same offsets it writes.
        byte[] pixels = ByteBuffer.allocate(bitmap.getByteCount()).array();
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(pixels));
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Starts zeroed, so pixels whose alpha is 0 stay all-zero in the result.
        byte[] output = new byte[(width * height) * 4];
        for (int i = 0; i < output.length; i += 4) {
            if (pixels[i + 3] != 0) {
                byte value = pixels[i];
                // Example: byte 0x85 is -123 and selects lutInverse[123]; because -128 maps to row
                // 128, lutInverse needs 129 rows and lutForward 128.
                if (value >= 0) {
                    int[] color = this.lutForward[value];
                    output[i] = (byte) color[0];
                    output[i + 1] = (byte) color[1];
                    output[i + 2] = (byte) color[2];
                } else {
                    int[] color = this.lutInverse[-value];
                    output[i] = (byte) color[0];
                    output[i + 1] = (byte) color[1];
                    output[i + 2] = (byte) color[2];
                }
                output[i + 3] = pixels[i + 3];
            }
        }
        return BitmapUtils.createBitmap(width, height, output);
    }

    public final Bitmap applyLut(Bitmap bitmap) {
        byte[] pixels = ByteBuffer.allocate(bitmap.getByteCount()).array();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        bitmap.copyPixelsToBuffer(ByteBuffer.wrap(pixels));
        byte[] output = new byte[(width * height) * 4];
        for (int i = 0; i < output.length; i += 4) {
            if (pixels[i + 3] != 0) {
                // The byte is signed, so it is masked to 0..255 and held to the table's last row.
                int[] color = this.lutFinal[Math.min(pixels[i] & 0xFF, this.lutFinal.length - 1)];
                output[i] = (byte) color[0];
                output[i + 1] = (byte) color[1];
                output[i + 2] = (byte) color[2];
                output[i + 3] = pixels[i + 3];
            }
        }
        return BitmapUtils.createBitmap(width, height, output);
    }

    public static ColorLut getInstance() {
        if (instance == null) {
            instance = new ColorLut();
        }
        return instance;
    }
}
