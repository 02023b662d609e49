/*
 * Holds a pixel byte array that PixelFrame and PixelTask extend.
 */
package app.curl;

public class PixelBuffer {
    public byte[] pixels;
}
