/*
 * Adds another byte array, one float and four ints to PixelBuffer.
 */
package app.curl;

public final class PixelTask extends PixelBuffer {
    public byte[] pixels3;
    public float strength;
    public int inWidth;
    public int inHeight;
    public int outX;
    public int outY;
}
