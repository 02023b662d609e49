package androidx.appcompat.widget;

import android.content.Context;

/**
 * The app's own context holder (not an appcompat class): created by MainActivity's onCreate,
 * dropped by its onDestroy.
 */
public final class AppContextHolder {
    public static AppContextHolder instance;

    public final Context context;

    public AppContextHolder(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Creates the instance on the first call with a context; a null context only returns it.
     */
    public static synchronized AppContextHolder getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new AppContextHolder(context);
        }
        return instance;
    }
}
