/*
 * Stand-in for androidx.renderscript.Element (the library is not served): a named element kind and
 * its size in bytes; structs are built with Element.Builder.
 */
package androidx.renderscript;

import java.util.ArrayList;

public class Element extends BaseObj {
    public final String kind;
    public final int size;
    public final int vectorSize;

    Element(RenderScript rs, String kind, int size, int vectorSize) {
        super(rs);
        this.kind = kind;
        this.size = size;
        this.vectorSize = vectorSize;
    }

    public static Element U8(RenderScript rs) {
        return new Element(rs, "U8", 1, 1);
    }

    public static Element I8(RenderScript rs) {
        return new Element(rs, "I8", 1, 1);
    }

    public static Element U8_4(RenderScript rs) {
        return new Element(rs, "U8_4", 4, 4);
    }

    public static Element U32(RenderScript rs) {
        return new Element(rs, "U32", 4, 1);
    }

    public static Element I32(RenderScript rs) {
        return new Element(rs, "I32", 4, 1);
    }

    /** True when the element holds one or more bytes per cell rather than 32-bit words. */
    boolean isByteData() {
        return size == 1 || "U8_4".equals(kind);
    }

    public boolean isCompatible(Element e) {
        if (e == null) {
            return false;
        }
        if (this == e) {
            return true;
        }
        return size == e.size && kind.equals(e.kind);
    }

    public static class Builder {
        private final RenderScript rs;
        private final ArrayList<String> names = new ArrayList<>();
        private int bytes;

        public Builder(RenderScript rs) {
            this.rs = rs;
        }

        public Builder add(Element element, String name, int arraySize) {
            names.add(name);
            bytes += element.size * arraySize;
            return this;
        }

        public Builder add(Element element, String name) {
            return add(element, name, 1);
        }

        public Element create() {
            return new Element(rs, "struct" + names, bytes, 1);
        }
    }
}
