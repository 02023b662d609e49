package androidx.appcompat.app;

/** Holder of the current scan geometry (the app.curl.Effect the last drawn frame installed). */
public final class m_2 {
    public static m_2 b = new m_2();
    public Object a;

    public static synchronized m_2 c() {
        if (b == null) {
            b = new m_2();
        }
        return b;
    }
}
