/*
 * Plain mutable holder for a page curl's front and back pixel buffers, dimensions, counts and
 * curve parameters, with public fields and no logic; enabled starts false.
 */
package app.curl;

public class CurlSettings {
    public byte[] backPixels;
    public byte[] frontPixels;
    public int width;
    public int height;
    public int columns;
    public int segments;
    public float curvature;
    public int rows;
    public float[] weights;
    public int pages;
    public float radius;
    public int stride;
    public boolean enabled = false;
    public int pageWidth;
    public int pageHeight;
    public int arcSteps;
    public int colorCount;
    public int flipCount;
}
