package app.curl;

/**
 * Scan-conversion geometry of a frame, keyed for PageCurlCache: width = probe radius (mm, >= 99999
 * linear), columns = sector angle (rad), radiusX = sample rate, spanAngle = line count,
 * sampleCount = samples per line, height = samples shown.
 */
public class CurlRequest {
    public String key;
    public float width;
    public float columns;
    public float radiusX;
    public int spanAngle;
    public int sampleCount;
    public int height;
}
