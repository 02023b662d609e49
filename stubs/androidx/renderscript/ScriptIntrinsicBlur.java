/*
 * Stand-in for androidx.renderscript.ScriptIntrinsicBlur (the library is not served): a separable
 * Gaussian blur in Java (sigma = 0.4 * radius + 0.6, as the intrinsic), of U8 or U8_4 2D
 * allocations, edges clamped.
 */
package androidx.renderscript;

public final class ScriptIntrinsicBlur extends ScriptIntrinsic {
    private float radius = 5.0f;
    private Allocation input;

    private ScriptIntrinsicBlur(RenderScript rs) {
        super(rs);
    }

    public static ScriptIntrinsicBlur create(RenderScript rs, Element e) {
        if (!e.isCompatible(Element.U8(rs)) && !e.isCompatible(Element.U8_4(rs))) {
            throw new RSIllegalArgumentException("Unsupported element type.");
        }
        return new ScriptIntrinsicBlur(rs);
    }

    public void setRadius(float radius) {
        if (radius <= 0 || radius > 25) {
            throw new RSIllegalArgumentException("Radius out of range (0 < r <= 25).");
        }
        this.radius = radius;
    }

    public void setInput(Allocation ain) {
        input = ain;
    }

    public void forEach(Allocation aout) {
        Type t = input.getType();
        int w = t.getX();
        int h = Math.max(1, t.getY());
        int channels = input.getType().getElement().size;
        float sigma = 0.4f * radius + 0.6f;
        int r = (int) Math.ceil(radius);
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-(i * i) / (2.0 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        byte[] src = input.bytes;
        float[] tmp = new float[w * h * channels];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                for (int c = 0; c < channels; c++) {
                    float acc = 0;
                    for (int k = -r; k <= r; k++) {
                        int xx = Math.min(w - 1, Math.max(0, x + k));
                        acc += kernel[k + r] * (src[(y * w + xx) * channels + c] & 0xFF);
                    }
                    tmp[(y * w + x) * channels + c] = acc;
                }
            }
        }
        byte[] dst = aout.bytes;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                for (int c = 0; c < channels; c++) {
                    float acc = 0;
                    for (int k = -r; k <= r; k++) {
                        int yy = Math.min(h - 1, Math.max(0, y + k));
                        acc += kernel[k + r] * tmp[(yy * w + x) * channels + c];
                    }
                    dst[(y * w + x) * channels + c] = (byte) Math.min(255, Math.max(0, Math.round(acc)));
                }
            }
        }
    }
}
