/*
 * Supplies default bitmaps for an effect: a signed grey ramp, a 256-step grey palette and an
 * unsigned grey ramp, each one pixel wide.
 */
package app.curl;

import android.graphics.Bitmap;

public class DefaultEffects extends Effect {

    public DefaultEffects() {
        super();
    }

    @Override
    public final Bitmap createPrimaryBitmap() {
        // Rows 0..63 hold 63 down to 0 and rows 64..127 hold 0 down to -63, so the top half is
        // non-negative and the bottom half negative; alpha -1 is 0xFF.
        byte[] pixels = new byte[512];
        for (int i = 0; i < 64; i++) {
            int index = i * 4;
            byte val = (byte) (63 - i);
            pixels[index] = val;
            pixels[index + 1] = val;
            pixels[index + 2] = val;
            pixels[index + 3] = -1;
        }
        for (int i = 64; i < 128; i++) {
            int index = i * 4;
            byte val = (byte) (64 - i);
            pixels[index] = val;
            pixels[index + 1] = val;
            pixels[index + 2] = val;
            pixels[index + 3] = -1;
        }
        return BitmapUtils.createBitmap(1, 128, pixels);
    }

    @Override
    public final Bitmap createPaletteBitmap() {
        CurlCallback callback = new CurlCallback();
        int[] levels = callback.levels;
        int[] colors = new int[256];
        if (levels == null) {
            for (int i = 0; i < 256; i++) {
                int val = i;
                // Subtracting 16777216 sets alpha to 0xFF, so val 128 gives 0xFF808080; filling
                // from index 255 downward puts white at index 0 and black at 255.
                colors[255 - i] = (val << 16) - 16777216 + (val << 8) + val;
            }
        } else {
            for (int i = 0; i < 256; i++) {
                // levels must hold 256 entries below 65536 so that val stays within one byte.
                int val = levels[i] / 256;
                colors[255 - i] = (val << 16) - 16777216 + (val << 8) + val;
            }
        }
        return Bitmap.createBitmap(colors, 1, 256, Bitmap.Config.ARGB_8888);
    }

    @Override
    public final Bitmap createRampBitmap() {
        byte[] pixels = new byte[512];
        for (int i = 0; i < 128; i++) {
            int index = i * 4;
            // Rows run from 127 at the top down to 0, all opaque.
            byte val = (byte) ((127 - i) & 255);
            pixels[index] = val;
            pixels[index + 1] = val;
            pixels[index + 2] = val;
            pixels[index + 3] = (byte) 255;
        }
        return BitmapUtils.createBitmap(1, 128, pixels);
    }
}
