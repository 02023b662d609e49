/* Stand-in for androidx.renderscript.RSRuntimeException. */
package androidx.renderscript;

public class RSRuntimeException extends RuntimeException {
    public RSRuntimeException(String string) {
        super(string);
    }
}
