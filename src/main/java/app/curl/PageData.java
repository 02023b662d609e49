package app.curl;

/**
 * Mutable holder for frames of page pixel data and the curl parameters that go with them.
 */
public final class PageData {

    public float curlStep;

    // Total number of frames in the data
    public int frameCount;

    public int rowCount;
    public int columnCount;
    public int stride;

    public int pageTotal;

    public int[] palette;

    public boolean dirty;

    public int pageIndex;

    public float curlStart;
    public float curlEnd;
    public float progress;

    public boolean loaded;

    // Size in bytes of a single frame in the `pixels` array
    public int frameSize;

    public float[] weights;

    // Raw pixel data of all frames, one after another
    public byte[] pixels;

    // Alternative frame data; read instead of `pixels` when present
    public byte[] overlayPixels;

    public int version;
}
