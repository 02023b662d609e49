package app.curl;

/**
 * Parameters and pixel buffers for the page curl effect.
 */
public final class CurlPixelSource {

    // --- Pixel Buffers ---
    public byte[] frontPixels;
    public byte[] backPixels;

    // --- State Flags ---
    public boolean enabled = false;

    // --- Rendering Parameters ---
    public float scale;
    public float startAngle;

    public int count;

    public int segments;

    public float[] weights;

    // --- Bitmap and Memory Dimensions ---
    public float spine;
    public int height;

    public int width;

    public int colors;

    public int stride;
}
