/*
 * Stand-in for androidx.renderscript.Script (the library is not served): keeps the global
 * variables and bound allocations by slot; the app's script classes override invoke/forEach with
 * their kernels in Java.
 */
package androidx.renderscript;

import java.util.HashMap;

public class Script extends BaseObj {
    public final HashMap<Integer, Object> vars = new HashMap<>();
    public final HashMap<Integer, Allocation> bound = new HashMap<>();

    protected Script(RenderScript rs) {
        super(rs);
    }

    public void setVar(int index, int v) {
        vars.put(index, v);
    }

    public void setVar(int index, long v) {
        vars.put(index, v);
    }

    public void setVar(int index, float v) {
        vars.put(index, v);
    }

    public void setVar(int index, double v) {
        vars.put(index, v);
    }

    public void setVar(int index, boolean v) {
        vars.put(index, v);
    }

    public void setVar(int index, BaseObj o) {
        vars.put(index, o);
    }

    public int intVar(int index) {
        Object v = vars.get(index);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public double doubleVar(int index) {
        Object v = vars.get(index);
        return v instanceof Number ? ((Number) v).doubleValue() : 0.0;
    }

    public void bindAllocation(Allocation va, int slot) {
        bound.put(slot, va);
    }

    public void invoke(int slot) {
        invoke(slot, null);
    }

    public void invoke(int slot, FieldPacker v) {
    }

    public void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v) {
        forEach(slot, ain, aout, v, null);
    }

    public void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, LaunchOptions sc) {
    }

    public static final class LaunchOptions {
    }

    public static class FieldBase {
        protected Element mElement;
        protected Allocation mAllocation;

        protected FieldBase() {
        }

        protected void init(RenderScript rs, int dimx) {
            mAllocation = Allocation.createSized(rs, mElement, dimx);
        }

        public Element getElement() {
            return mElement;
        }

        public Type getType() {
            return mAllocation.getType();
        }

        public Allocation getAllocation() {
            return mAllocation;
        }
    }
}
