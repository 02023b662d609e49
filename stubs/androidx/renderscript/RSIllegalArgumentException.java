/* Stand-in for androidx.renderscript.RSIllegalArgumentException. */
package androidx.renderscript;

public class RSIllegalArgumentException extends RSRuntimeException {
    public RSIllegalArgumentException(String string) {
        super(string);
    }
}
