/*
 * Declares row and column filters over a rectangle of a byte array, a byte packing step and a
 * callback setter; each body returns null or does nothing.
 */
package app.curl;

public class ImageFilter
{
    public byte[] filterRows(byte[] bytes, float factor, int left, int top, int right, int bottom) {
        return null;
    }

    public byte[] filterColumns(byte[] bytes, float factor, int left, int top, int right, int bottom) {
        return null;
    }

    public byte[] packBytes(byte[] bytes) {
        return null;
    }

    public void setCoord(CurlCallback callback) {}
}
