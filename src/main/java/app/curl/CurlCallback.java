package app.curl;

/** Palette of the scan converter: 256 grey levels, or null for a plain grey ramp. */
public class CurlCallback {
    public int[] levels;
}
