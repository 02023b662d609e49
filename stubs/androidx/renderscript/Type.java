/* Stand-in for androidx.renderscript.Type: element and 1-3 dimensions. */
package androidx.renderscript;

public class Type extends BaseObj {
    final Element element;
    final int x;
    final int y;
    final int z;

    Type(RenderScript rs, Element element, int x, int y, int z) {
        super(rs);
        this.element = element;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static Type createX(RenderScript rs, Element e, int dimX) {
        return new Type(rs, e, dimX, 0, 0);
    }

    public static Type createXY(RenderScript rs, Element e, int dimX, int dimY) {
        return new Type(rs, e, dimX, dimY, 0);
    }

    public Element getElement() {
        return element;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public boolean hasFaces() {
        return false;
    }

    public boolean hasMipmaps() {
        return false;
    }

    public int getCount() {
        return x * Math.max(y, 1) * Math.max(z, 1);
    }
}
