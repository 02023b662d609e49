package app.device;

import androidx.renderscript.Script;

import java.lang.ref.WeakReference;

public final class RenderScriptConstants extends Script.FieldBase {

    /**
     * Always 0; assigned once in the static initializer.
     */
    public static final int VALUE;

    static {
        VALUE = 0;
        // created during class initialization and not kept
        new WeakReference<>(null);
    }
}
