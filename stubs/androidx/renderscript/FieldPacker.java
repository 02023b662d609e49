/* Stand-in for androidx.renderscript.FieldPacker: packs script arguments little-endian into a byte array. */
package androidx.renderscript;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FieldPacker {
    private final ByteBuffer buffer;

    public FieldPacker(int len) {
        buffer = ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
    }

    public void addI32(int v) {
        buffer.putInt(v);
    }

    public void addU32(long v) {
        buffer.putInt((int) v);
    }

    public void addF32(float v) {
        buffer.putFloat(v);
    }

    /** The packed bytes for reading back in order (used by the Java scripts). */
    public final ByteBuffer reader() {
        return ByteBuffer.wrap(buffer.array()).order(ByteOrder.LITTLE_ENDIAN);
    }
}
