package app.device;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.FieldPacker;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Script;

import java.nio.ByteBuffer;

/**
 * Digital scan conversion script of RadialBlur/RenderScriptFilter, in Java. Invoke 1 takes the fan
 * geometry and kernel 1 fills the index tags (source line/sample of each output pixel); kernel 4
 * maps the B lines (slot 7) through the 256-entry palette (slot 8) to RGBA; kernels 11 and 12
 * draw the signed colour (slot 10) and the power (slot 13) box, sheared by the steer angle, as
 * RGBA whose red channel holds the value for ColorLut (alpha 0 where there is no flow).
 */
public class BlurScript extends Script {
    public final Element elementU8;
    public final Element elementI8;
    public final Element elementU8x4;
    public final Element elementIndexTag;
    public Allocation rgbaIn;
    public Allocation rgbaOut;
    public Allocation alphaMask;
    public Allocation alphaIn;
    public Allocation intensityIn;
    public Allocation intensityOut;
    public Allocation maskBlurA;
    public Allocation maskBlurB;
    public int stride;
    public float shearAngle;
    public int firstLine;
    public int lastLine;
    public int firstSample;
    public int lastSample;
    public int tileHeight;
    public float boundsAngle;
    public int boxLeft, boxRight = Integer.MAX_VALUE, boxTop, boxBottom = Integer.MAX_VALUE;

    public long tileW;
    public long tileH;
    public double offset;
    public double spread;
    public double maxRadius;
    public double radiusStep;
    public double centerX;
    public double centerY;

    public BlurScript(RenderScript rs) {
        super(rs);
        elementU8 = Element.U8(rs);
        elementI8 = Element.I8(rs);
        elementU8x4 = Element.U8_4(rs);
        elementIndexTag = ScriptField_DSC_INDEX_TAG.createElement(rs);
    }

    public void bindPair(Allocation first, Allocation second) {
        bindAllocation(first, 18);
        bindAllocation(second, 19);
    }

    public synchronized void setStride(int stride) {
        setVar(4, stride);
    }

    public synchronized void setBounds(int firstSample, int lastSample, int firstLine, int lastLine, int tileHeight, float angle) {
        this.firstSample = firstSample;
        this.lastSample = lastSample;
        this.firstLine = firstLine;
        this.lastLine = lastLine;
        this.tileHeight = tileHeight;
        this.boundsAngle = angle;
    }

    public synchronized void invoke_setShearAngle(float angle) {
        shearAngle = angle;
    }

    @Override
    public void invoke(int slot, FieldPacker v) {
        if (slot == 1 && v != null) {
            ByteBuffer b = v.reader();
            tileW = b.getInt() & 0xFFFFFFFFL;
            tileH = b.getInt() & 0xFFFFFFFFL;
            offset = b.getFloat();
            spread = b.getFloat();
            maxRadius = b.getFloat();
            radiusStep = b.getFloat();
            centerX = b.getFloat();
            centerY = b.getFloat();
        } else if ((slot == 6 || slot == 8) && v != null) {
            // the blur bounds of the colour (6) or power (8) box: left, right, top, bottom
            ByteBuffer b = v.reader();
            boxLeft = b.getInt();
            boxRight = b.getInt();
            boxTop = b.getInt();
            boxBottom = b.getInt();
        }
    }

    /** Output pixel to {line, sample} of the tile (unrotated geometry of RadialBlur.projectPoint). */
    public double[] unproject(double px, double py) {
        double dx = px - centerX;
        double dy = offset < 0.0 ? centerY - py : py - centerY;
        double r = Math.sqrt(dx * dx + dy * dy) * maxRadius;
        double theta = Math.atan2(dx, dy);
        double sample = offset < 0.0 ? (-r - offset) / radiusStep : (r - offset) / radiusStep;
        double steps = tileW - 1;
        double line = theta * steps / spread + steps / 2.0;
        return new double[] {line, sample};
    }

    private double[] project(double line, double sample) {
        double radius = (sample * radiusStep + offset) / maxRadius;
        if (offset < 0.0) {
            radius = -radius;
        }
        double steps = tileW - 1;
        double twist = (line - steps / 2.0) * (spread / steps);
        double x = Math.sin(twist) * radius + centerX;
        double y = offset < 0.0 ? -Math.cos(twist) * radius + centerY : Math.cos(twist) * radius + centerY;
        return new double[] {x, y};
    }

    /** Inverse of RadialBlur.projectRotated. */
    public double[] unprojectRotated(double px, double py, float angleDeg) {
        if (angleDeg == 0.0f) {
            return unproject(px, py);
        }
        double a = angleDeg / 180.0 * Math.PI;
        if (offset >= 99999.0) {
            double y = py / Math.cos(a);
            return unproject(px + Math.sin(a) * y, y);
        }
        double[] guess = unproject(px, py);
        for (int k = 0; k < 4; k++) {
            double[] p0 = project(guess[0], 0.0);
            double dx = px - p0[0];
            double dy = py - p0[1];
            double rx = p0[0] + dx * Math.cos(a) + dy * Math.sin(a);
            double ry = p0[1] + dy * Math.cos(a) - dx * Math.sin(a);
            guess = unproject(rx, ry);
        }
        return guess;
    }

    private void fillTags(Allocation tags) {
        int cropW = intVar(0);
        int cropH = intVar(1);
        int half = cropW / 2;
        int count = tags.getType().getCount();
        int[] w = tags.words;
        for (int t = 0; t < count; t++) {
            int y = half == 0 ? 0 : t / half;
            int x0 = half == 0 ? 0 : 2 * (t % half);
            for (int k = 0; k < 2; k++) {
                double[] ls = unproject(x0 + k, y);
                int index = -1;
                int weight = 0;
                if (y < cropH && ls[0] >= 0.0 && ls[0] <= tileW - 1 && ls[1] >= 0.0 && ls[1] <= tileH - 1) {
                    int line = (int) ls[0];
                    int sample = (int) ls[1];
                    index = (int) (line * tileH + sample);
                    weight = ((int) ((ls[0] - line) * 256.0) << 16) | (int) ((ls[1] - sample) * 256.0);
                }
                w[t * ScriptField_DSC_INDEX_TAG.WORDS + 2 * k] = index;
                w[t * ScriptField_DSC_INDEX_TAG.WORDS + 2 * k + 1] = weight;
            }
        }
    }

    private int[] grayPalette() {
        Allocation palette = bound.get(8);
        int[] out = new int[256];
        int max = 0;
        boolean argb = false;
        if (palette != null) {
            for (int i = 0; i < 256; i++) {
                int v = palette.words[i];
                if ((v & 0xFF000000) != 0) {
                    argb = true;
                }
                max = Math.max(max, v);
            }
        }
        for (int i = 0; i < 256; i++) {
            int v = palette == null ? i : palette.words[i];
            if (argb) {
                out[i] = v;
            } else {
                int g = max > 255 ? v >> 8 : v;
                g = Math.max(0, Math.min(255, g));
                out[i] = 0xFF000000 | (g << 16) | (g << 8) | g;
            }
        }
        return out;
    }

    private void convert(Allocation rgba) {
        Allocation tags = bound.get(17);
        Allocation in = bound.get(7);
        if (tags == null || in == null) {
            return;
        }
        int[] palette = grayPalette();
        int cropW = intVar(0);
        int cropH = intVar(1);
        int th = (int) tileH;
        int lines = (int) tileW;
        byte[] src = in.bytes;
        byte[] out = rgba.bytes;
        int[] tw = tags.words;
        int pairs = cropW / 2;
        for (int y = 0; y < cropH; y++) {
            for (int x = 0; x < cropW; x++) {
                int t = (y * pairs + x / 2) * ScriptField_DSC_INDEX_TAG.WORDS + 2 * (x & 1);
                int o = (y * cropW + x) * 4;
                if (t + 1 >= tw.length || tw[t] < 0) {
                    out[o] = 0;
                    out[o + 1] = 0;
                    out[o + 2] = 0;
                    out[o + 3] = 0;
                    continue;
                }
                int index = tw[t];
                int fl = tw[t + 1] >> 16;
                int fs = tw[t + 1] & 0xFFFF;
                int line = index / th;
                int sample = index % th;
                int nl = line + 1 < lines ? th : 0;
                int ns = sample + 1 < th ? 1 : 0;
                int v00 = src[index] & 0xFF;
                int v01 = src[index + ns] & 0xFF;
                int v10 = src[index + nl] & 0xFF;
                int v11 = src[index + nl + ns] & 0xFF;
                int top = v00 * (256 - fs) + v01 * fs;
                int bottom = v10 * (256 - fs) + v11 * fs;
                int v = (top * (256 - fl) + bottom * fl) >> 16;
                int c = palette[Math.max(0, Math.min(255, v))];
                out[o] = (byte) (c >> 16);
                out[o + 1] = (byte) (c >> 8);
                out[o + 2] = (byte) c;
                out[o + 3] = (byte) (c >>> 24);
            }
        }
    }

    private void box(Allocation data, Allocation rgba, boolean signed) {
        if (data == null) {
            return;
        }
        int w = rgba.getType().getX();
        int h = rgba.getType().getY();
        int cropW = intVar(0);
        int shift = shearAngle != 0.0f ? (w - cropW) / 2 : 0;
        int th = Math.max(1, tileHeight);
        byte[] src = data.bytes;
        byte[] out = rgba.bytes;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int o = (y * w + x) * 4;
                int v = 0;
                if (x < boxLeft || x > boxRight || y < boxTop || y > boxBottom) {
                    out[o] = out[o + 1] = out[o + 2] = out[o + 3] = 0;
                    continue;
                }
                double[] ls = unprojectRotated(x - shift, y, shearAngle);
                int line = (int) Math.round(ls[0]);
                int sample = (int) Math.round(ls[1]);
                if (line >= firstLine && line <= lastLine && sample >= firstSample && sample <= lastSample) {
                    int i = (line - firstLine) * th + sample;
                    if (i >= 0 && i < src.length) {
                        v = signed ? src[i] : (src[i] & 0xFF) >> 1;
                    }
                }
                out[o] = (byte) v;
                out[o + 1] = (byte) v;
                out[o + 2] = (byte) v;
                out[o + 3] = (byte) (v != 0 ? 255 : 0);
            }
        }
    }

    @Override
    public void forEach(int slot, Allocation ain, Allocation aout, FieldPacker v, LaunchOptions sc) {
        if (slot == 1) {
            fillTags(aout);
        } else if (slot == 4) {
            convert(aout);
        } else if (slot == 11) {
            box(bound.get(10), aout, true);
        } else if (slot == 12) {
            box(bound.get(13), aout, false);
        }
    }
}
