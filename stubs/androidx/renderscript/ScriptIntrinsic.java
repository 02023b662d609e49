/* Stand-in for androidx.renderscript.ScriptIntrinsic. */
package androidx.renderscript;

public class ScriptIntrinsic extends Script {
    ScriptIntrinsic(RenderScript rs) {
        super(rs);
    }
}
