package androidx.appcompat.app;

/** Holder of the current scan geometry (the app.curl.Effect the last drawn frame installed). */
public final class ScanGeometryHolder {
    public static ScanGeometryHolder instance = new ScanGeometryHolder();
    public Object effect;

    public static synchronized ScanGeometryHolder getInstance() {
        if (instance == null) {
            instance = new ScanGeometryHolder();
        }
        return instance;
    }
}
