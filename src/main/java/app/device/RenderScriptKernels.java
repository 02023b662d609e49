package app.device;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.FieldPacker;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;

/**
 * Enhancement script of BlurProcessor, in Java. The U8/I32 stages widen and narrow; the mode pass
 * (invoke 5 + runInPlaceAlt on inputI32) blends the unblurred pass into the 4.5 blur by the
 * level curve of the local edge strength (speckle reduction keeping edges); kernel 12 sharpens
 * by strength against toneOut; kernel 13 applies the contrast gain. The pyramid and window
 * passes leave their buffers as they are.
 */
public class RenderScriptKernels extends Script {
    public final Element elementI32;
    public Allocation lookupTable;
    public Allocation blurPass1;
    public Allocation blurPass2;
    public Allocation blurPass3;
    public Allocation blurPass4;
    public Allocation downscaleA;
    public Allocation downscaleB;
    public Allocation quarterA;
    public Allocation quarterB;
    public Allocation quarterC;
    public Allocation quarterD;
    public Allocation quarterE;
    public Allocation quarterF;
    public Allocation halfScaleA;
    public Allocation halfScaleB;
    public Allocation halfScaleC;
    public Allocation levelLut;
    public Allocation levelLutScaled;
    public Allocation ringBuffer;
    public Allocation zeroPassA;
    public Allocation zeroPassB;
    public Allocation zeroPassC;
    public Allocation inputI32;
    public Allocation halfInput;
    public Allocation toneOut;
    public Allocation mappedOut;
    public Allocation tonemappedOut;

    public RenderScriptKernels(RenderScript rs) {
        super(rs);
        elementI32 = Element.I32(rs);
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(255, v);
    }

    /** I32 to U8, clamped. */
    public void runStage(Allocation in, Allocation out) {
        int n = Math.min(in.words.length, out.bytes.length);
        for (int i = 0; i < n; i++) {
            out.bytes[i] = (byte) clamp(in.words[i]);
        }
    }

    /** U8 to I32. */
    public void runStageTo(Allocation in, Allocation out) {
        int n = Math.min(in.bytes.length, out.words.length);
        for (int i = 0; i < n; i++) {
            out.words[i] = in.bytes[i] & 0xFF;
        }
    }

    public void runInPlace(Allocation in, Allocation out) {
    }

    public void runInPlaceAlt(Allocation in, Allocation out) {
        Allocation target = bound.get(34);
        if (out != target || out == null) {
            return;
        }
        Allocation p1 = bound.get(8);
        Allocation p2 = bound.get(9);
        Allocation p3 = bound.get(10);
        Allocation p4 = bound.get(11);
        Allocation lut = bound.get(27);
        if (p1 == null || p2 == null || p3 == null || p4 == null || lut == null) {
            return;
        }
        int mode = intVar(5);
        int n = out.words.length;
        for (int i = 0; i < n; i++) {
            int a = p1.words[i];
            int b = p2.words[i];
            int c = p3.words[i];
            int d = p4.words[i];
            int base = mode >= 2 ? (b + c) / 2 : b;
            int edge = Math.abs(b - c) + Math.abs(c - d);
            int weight = lut.words[Math.min(135, edge * 135 / 96)];
            out.words[i] = base + (a - base) * weight / 256;
        }
    }

    @Override
    public void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, LaunchOptions sc) {
        if (slot == 12) {
            Allocation tone = bound.get(37);
            double strength = doubleVar(7);
            for (int i = 0; i < aout.words.length; i++) {
                int t = tone == null ? ain.words[i] : tone.words[i];
                aout.words[i] = clamp((int) Math.round(t + strength * (ain.words[i] - t)));
            }
        } else if (slot == 13) {
            double gain = vars.containsKey(40) ? doubleVar(40) : 1.0;
            for (int i = 0; i < aout.words.length; i++) {
                aout.words[i] = clamp((int) Math.round(ain.words[i] * gain));
            }
        } else if (ain != aout && ain != null && aout != null && ain.words != null && aout.words != null) {
            System.arraycopy(ain.words, 0, aout.words, 0, Math.min(ain.words.length, aout.words.length));
        }
    }
}
