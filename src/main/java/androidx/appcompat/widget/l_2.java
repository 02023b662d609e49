package androidx.appcompat.widget;

import android.content.Context;

/**
 * The app's own context holder (not an appcompat class): created by MainActivity's onCreate,
 * dropped by its onDestroy.
 */
public final class l_2 {
    public static l_2 c;

    public final Context context;

    public l_2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Creates the instance on the first call with a context; a null context only returns it.
     */
    public static synchronized l_2 a(Context context) {
        if (c == null && context != null) {
            c = new l_2(context);
        }
        return c;
    }
}
