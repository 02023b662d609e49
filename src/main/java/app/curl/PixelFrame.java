/*
 * Adds a second byte array, one float and four ints to PixelBuffer.
 */
package app.curl;

public final class PixelFrame extends PixelBuffer {
    public byte[] pixels2;
    public float factor;
    public int frameWidth;
    public int frameHeight;
    public int startX;
    public int startY;
}
