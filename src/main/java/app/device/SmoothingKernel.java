package app.device;

import androidx.renderscript.Allocation;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;

/** Smoothing script of SmoothingFilter: box blur of a U8 image, repeated passes + 1 times. */
public class SmoothingKernel extends Script {
    public int radius;
    public int passes;

    public SmoothingKernel(RenderScript rs) {
        super(rs);
    }

    public synchronized void setRadius(int radius) {
        this.radius = radius;
        setVar(0, radius);
    }

    public synchronized void setPasses(int passes) {
        this.passes = passes;
        setVar(1, passes);
    }

    public void invoke_blur(Allocation in, Allocation out) {
        int w = in.getType().getX();
        int h = Math.max(1, in.getType().getY());
        int r = Math.max(1, radius);
        int[] a = new int[w * h];
        for (int i = 0; i < a.length; i++) {
            a[i] = in.bytes[i] & 0xFF;
        }
        int[] b = new int[w * h];
        for (int pass = 0; pass <= Math.max(0, passes); pass++) {
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int sum = 0;
                    for (int k = -r; k <= r; k++) {
                        sum += a[y * w + Math.min(w - 1, Math.max(0, x + k))];
                    }
                    b[y * w + x] = sum / (2 * r + 1);
                }
            }
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int sum = 0;
                    for (int k = -r; k <= r; k++) {
                        sum += b[Math.min(h - 1, Math.max(0, y + k)) * w + x];
                    }
                    a[y * w + x] = sum / (2 * r + 1);
                }
            }
        }
        for (int i = 0; i < a.length; i++) {
            out.bytes[i] = (byte) a[i];
        }
    }
}
