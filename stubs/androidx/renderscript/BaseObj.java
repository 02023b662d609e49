/* Stand-in for androidx.renderscript.BaseObj: the owner context of a RenderScript object. */
package androidx.renderscript;

public class BaseObj {
    protected final RenderScript mRS;

    BaseObj(RenderScript rs) {
        mRS = rs;
    }
}
