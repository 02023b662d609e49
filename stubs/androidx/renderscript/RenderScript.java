/* Stand-in for androidx.renderscript.RenderScript (the library is not served): a plain context object; scripts run in Java. */
package androidx.renderscript;

import android.content.Context;

public class RenderScript {
    public final Context context;

    protected RenderScript(Context context) {
        this.context = context;
    }

    public static RenderScript create(Context context) {
        return new RenderScript(context);
    }
}
