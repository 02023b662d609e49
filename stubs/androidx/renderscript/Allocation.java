/*
 * Stand-in for androidx.renderscript.Allocation (the library is not served): holds its cells in a
 * Java array (bytes for U8/I8/U8_4, 32-bit words for the others), cell (x, y) at y * X + x; the
 * copy methods copy.
 */
package androidx.renderscript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Allocation extends BaseObj {
    final Type type;
    /** Cells of byte elements, size * count bytes; null for word elements. */
    public final byte[] bytes;
    /** Cells of 32-bit elements, size / 4 words each; null for byte elements. */
    public final int[] words;

    Allocation(RenderScript rs, Type type) {
        super(rs);
        this.type = type;
        Element e = type.getElement();
        int count = type.getCount();
        if (e.isByteData()) {
            bytes = new byte[count * e.size];
            words = null;
        } else {
            bytes = null;
            words = new int[count * Math.max(1, e.size / 4)];
        }
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(rs, type);
    }

    public static Allocation createSized(RenderScript rs, Element e, int count) {
        return new Allocation(rs, Type.createX(rs, e, count));
    }

    public Type getType() {
        return type;
    }

    public Element getElement() {
        return type.getElement();
    }

    /** Bytes per row. */
    public long getStride() {
        return (long) type.getX() * type.getElement().size;
    }

    private int cellWords() {
        return Math.max(1, type.getElement().size / 4);
    }

    public void copy1DRangeFrom(int off, int count, byte[] d) {
        if (bytes != null) {
            int size = type.getElement().size;
            System.arraycopy(d, 0, bytes, off * size, count * size);
        } else {
            ByteBuffer b = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
            int n = count * cellWords();
            for (int i = 0; i < n; i++) {
                words[off * cellWords() + i] = b.getInt();
            }
        }
    }

    public void copy1DRangeFrom(int off, int count, int[] d) {
        if (words != null) {
            System.arraycopy(d, 0, words, off * cellWords(), count * cellWords());
        } else {
            int size = type.getElement().size;
            for (int i = 0; i < count * size; i++) {
                bytes[off * size + i] = (byte) d[i];
            }
        }
    }

    public void copy2DRangeFrom(int xoff, int yoff, int w, int h, byte[] data) {
        int size = type.getElement().size;
        int dimX = type.getX();
        for (int j = 0; j < h; j++) {
            System.arraycopy(data, j * w * size, bytes, ((yoff + j) * dimX + xoff) * size, w * size);
        }
    }

    public void copy2DRangeFrom(int xoff, int yoff, int w, int h, int[] data) {
        int n = cellWords();
        int dimX = type.getX();
        for (int j = 0; j < h; j++) {
            System.arraycopy(data, j * w * n, words, ((yoff + j) * dimX + xoff) * n, w * n);
        }
    }

    public void copy2DRangeTo(int xoff, int yoff, int w, int h, byte[] data) {
        int size = type.getElement().size;
        int dimX = type.getX();
        for (int j = 0; j < h; j++) {
            System.arraycopy(bytes, ((yoff + j) * dimX + xoff) * size, data, j * w * size, w * size);
        }
    }

    public void copy2DRangeTo(int xoff, int yoff, int w, int h, int[] data) {
        int n = cellWords();
        int dimX = type.getX();
        for (int j = 0; j < h; j++) {
            System.arraycopy(words, ((yoff + j) * dimX + xoff) * n, data, j * w * n, w * n);
        }
    }

    public void copyTo(byte[] d) {
        if (bytes != null) {
            System.arraycopy(bytes, 0, d, 0, Math.min(bytes.length, d.length));
        } else {
            ByteBuffer b = ByteBuffer.wrap(d).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < words.length && b.remaining() >= 4; i++) {
                b.putInt(words[i]);
            }
        }
    }

    public void copyTo(int[] d) {
        if (words != null) {
            System.arraycopy(words, 0, d, 0, Math.min(words.length, d.length));
        } else {
            for (int i = 0; i < Math.min(bytes.length, d.length); i++) {
                d[i] = bytes[i];
            }
        }
    }
}
