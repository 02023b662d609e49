/*
 * Drives a RenderScript BlurScript over byte tiles, keeping every allocation and parameter in one
 * RadialBlur state object. The constructor sizes a crop of about 307200 pixels from the sector
 * geometry, fills the state, uploads the 256-word palette and waits for ParamsTask. filterRows and
 * filterColumns size a frame widened by the shear angle, rebuild buffers only when the angle or
 * stride changes, upload the data and block on a horizontal or vertical blur task, returning
 * state.resultBytes. packBytes uploads one tile and blocks on CopyTask, returning state.copyBytes.
 * appContext must be set before any instance is built, since RenderScript.create reads it.
 */
package app.curl;

import android.content.Context;
import android.os.AsyncTask;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RenderScript;
import androidx.renderscript.Type;

import app.device.ScriptField_DSC_INDEX_TAG;
import app.device.BlurScript;

public final class RenderScriptFilter extends ImageFilter {
    /**
     * Read by RenderScript.create in the constructor, so it must be non-null before construction.
     */
    public static Context appContext;
    public final float radiusX;
    public final float spanAngle;
    public final int sampleCount;
    public final RadialBlur state;
    public final float scale;
    /**
     * Stored height; it is also passed to the state as padding.
     */
    public final int height;
    /**
     * Crop width, always even.
     */
    public final int width;
    /**
     * Crop height in rows, chosen so that columns × width stays near 307200.
     */
    public final int columns;

    public RenderScriptFilter(float radiusX, float spanAngle, float weight, int tileWidth, int tileHeight, int height, CurlCallback callback) {
        this.radiusX = radiusX;
        this.spanAngle = spanAngle;
        this.sampleCount = tileWidth;
        double weightValue = weight;
        // The sector's depth is this scale times height; a weight of 0 makes the scale infinite.
        double scaleValue = 770000.0d / weightValue;
        this.scale = (float) scaleValue;
        this.height = height;
        double paddingSize = scaleValue * height;
        double offset = radiusX;
        double outer = offset + paddingSize;
        double inner;
        // For a non-negative radiusX the sector runs outward from radiusX, for a negative one
        // inward from -radiusX. Example: weight 770000, height 100 and radiusX 500 give depth 100,
        // inner 500 and outer 600.
        if (radiusX < 0.0f) {
            outer = -radiusX;
            inner = outer - paddingSize;
        } else {
            inner = offset;
        }
        double spread = spanAngle;
        double halfSpread = spread / 2.0d;
        // Width-to-height ratio of the box around the annular sector: the outer chord 2 × outer ×
        // sin(half) over the depth from the inner chord's ends to the outer apex; spanAngle is in
        // radians here.
        double ratio = Math.sin(halfSpread) * (outer * 2.0d) / (outer - Math.cos(halfSpread) * inner);
        // Rows are picked so that rows × rows × ratio ≈ 307200; a ratio of 4/3 gives 480 rows and,
        // on the next line, a width of 640.
        this.columns = (int) (((float) Math.sqrt(307200.0d / ratio)) + 0.5f);
        // The crop width is rounded down to an even number of pixels.
        int width = (int) (this.columns * ratio + 0.5d) / 2 * 2;
        this.width = width;
        int[] levels = callback.levels;
        RenderScript renderScript = RenderScript.create(appContext);
        BlurScript blurScript = new BlurScript(renderScript);
        this.state = new RadialBlur();
        // Positional mapping: width becomes cropWidth, columns becomes cropHeight and the height
        // argument becomes padding.
        initState(renderScript, blurScript, radiusX, spanAngle, weight, tileWidth, tileHeight, width, this.columns, height);
        synchronized (blurScript) {
            // Each setVar is done while holding the script's monitor, as everywhere in this class.
            blurScript.setVar(0, width);
        }
        BlurScript heightScript = this.state.script;
        int cropHeight = this.state.cropHeight;
        synchronized (heightScript) {
            heightScript.setVar(1, cropHeight);
        }
        this.state.radiusStep = 780000.0d / this.state.weight;
        double edge = (1.0d - Math.cos(this.state.spread / 2.0d)) * this.state.offset;
        double step = this.state.radiusStep * this.state.padding;
        // The numerator is the sector box height, inner × (1 − cos(half)) + depth with depth =
        // radiusStep × padding, and dividing by cropHeight gives units per row; for a negative
        // offset, inner is -offset − depth.
        this.state.maxRadius = (this.state.offset < 0.0d ? (1.0d - Math.cos(this.state.spread / 2.0d)) * ((-this.state.offset) - step) + step : edge + step) / this.state.cropHeight;
        // Middle column of the crop, for example 319.5 when cropWidth is 640.
        this.state.center.posX = (this.state.cropWidth - 1) / 2.0d;
        // Row of the circle's center: for a non-negative offset it lies offset × cos(half) units
        // before the box's first row, so the value is negative; a negative offset instead places
        // it -offset/maxRadius rows after the first row.
        this.state.center.posY = ((-this.state.offset) * Math.cos(this.state.spread / 2.0d)) / this.state.maxRadius;
        if (this.state.offset < 0.0d) {
            this.state.center.posY = (-this.state.offset) / this.state.maxRadius;
        }
        try {
            // rgbaBuffer and copyBytes are rebuilt only when their byte count no longer matches
            // cropWidth × cropHeight × 4, so one is never resized without the other.
            if (this.state.copyBytes == null) {
                this.state.rgbaBuffer = Allocation.createTyped(this.state.renderScript, Type.createXY(this.state.renderScript, Element.U8_4(this.state.renderScript), this.state.cropWidth, this.state.cropHeight));
                this.state.copyBytes = new byte[this.state.cropWidth * this.state.cropHeight * 4];
            } else if (this.state.copyBytes.length != this.state.cropWidth * this.state.cropHeight * 4) {
                this.state.rgbaBuffer = Allocation.createTyped(this.state.renderScript, Type.createXY(this.state.renderScript, Element.U8_4(this.state.renderScript), this.state.cropWidth, this.state.cropHeight));
                this.state.copyBytes = new byte[this.state.cropWidth * this.state.cropHeight * 4];
            }
            // Holds one byte per element for a single tile; packBytes accepts only data of exactly
            // this length.
            this.state.rgbaIn = Allocation.createSized(this.state.renderScript, Element.U8(this.state.renderScript), this.state.tileWidth * this.state.tileHeight);
            this.state.script.rgbaIn = this.state.rgbaIn;
            BlurScript inputScript = this.state.script;
            Allocation input = this.state.rgbaIn;
            inputScript.bindAllocation(input == null ? null : input, 7);
            // Holds exactly 256 palette words, so levels must have at least 256 entries or the
            // copy throws.
            this.state.rgbaOut = Allocation.createSized(this.state.renderScript, Element.U32(this.state.renderScript), 256);
            this.state.rgbaOut.copy1DRangeFrom(0, 256, levels);
            this.state.script.rgbaOut = this.state.rgbaOut;
            BlurScript paletteScript = this.state.script;
            Allocation palette = this.state.rgbaOut;
            paletteScript.bindAllocation(palette == null ? null : palette, 8);
            // One tag per pair of crop pixels; cropWidth is even, so 640 × 480 gives exactly
            // 153600 tags.
            this.state.indexParams = ScriptField_DSC_INDEX_TAG.create(this.state.renderScript, (this.state.cropWidth / 2) * this.state.cropHeight);
            this.state.script.bindAllocation(this.state.indexParams.getAllocation(), 17);
            this.state.paramsTask = this.state.new ParamsTask();
            this.state.paramsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            // get() blocks until ParamsTask finishes, so construction completes only after it, and
            // any failure in this block surfaces as a RuntimeException.
            this.state.paramsTask.get();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies the arguments into the shared state; nothing is derived here.
     */
    private void initState(RenderScript renderScript, BlurScript blurScript, float offset, float spread, float weight, int tileWidth, int tileHeight, int cropWidth, int cropHeight, int padding) {
        this.state.renderScript = renderScript;
        this.state.script = blurScript;
        this.state.offset = offset;
        this.state.spread = spread;
        this.state.weight = weight;
        this.state.tileWidth = tileWidth;
        this.state.tileHeight = tileHeight;
        this.state.cropWidth = cropWidth;
        this.state.cropHeight = cropHeight;
        this.state.padding = padding;
    }

    /**
     * Blurs the rows of data: it updates the shared state, sizes buffers for the sheared frame,
     * uploads data and runs HorizontalBlurTask to completion.
     */
    @Override
    public final byte[] filterRows(byte[] data, float angle, int endX, int endY, int originX, int originY) {
        this.state.originX = originX;
        this.state.originY = originY;
        this.state.endX = endX;
        this.state.endY = endY;
        // The shear widens each side by height × sin(|angle|) rounded; for example 480 rows at 30°
        // add 240 on each side, giving +480. The box's bounds are placed in that width.
        this.state.width = angle == 0.0f ? this.state.cropWidth : (this.state.cropWidth + (((int) ((this.state.cropHeight * Math.sin((Math.abs(angle) / 180.0d) * 3.141592653589793d)) + 0.5d)) * 2));
        this.state.height = this.state.cropHeight;
        // The script receives the angle on every call, even when no buffer is rebuilt.
        this.state.script.invoke_setShearAngle(angle);
        // The buffers are rebuilt when the shear angle changes or the stored stride no longer
        // matches the expanded width; otherwise the buffers already bound are reused.
        if (angle != 0.0f && (angle != this.state.startAngle || this.state.width != this.state.script.stride)) {
            // Caching the angle lets a repeat call with the same angle and stride skip this block.
            this.state.startAngle = angle;
            BlurScript blurScript = this.state.script;
            int expandedWidth = this.state.width;
            synchronized (blurScript) {
                blurScript.setVar(2, expandedWidth);
                blurScript.stride = expandedWidth;
            }
            BlurScript heightScript = this.state.script;
            int frameHeight = this.state.height;
            synchronized (heightScript) {
                heightScript.setVar(3, frameHeight);
            }
            // One index tag per pixel of the widened frame, bound both to slot 16 and as a pair.
            this.state.indexTags = ScriptField_DSC_INDEX_TAG.create(this.state.renderScript, this.state.width * this.state.height);
            this.state.script.bindAllocation(this.state.indexTags.getAllocation(), 16);
            this.state.script.bindPair(this.state.indexTags.getAllocation(), this.state.indexTags.getAllocation());
            Type rgbaType = Type.createXY(this.state.renderScript, Element.U8_4(this.state.renderScript), this.state.width, this.state.height);
            this.state.resultBytes = new byte[this.state.width * this.state.height * 4];
            this.state.blurOut = Allocation.createTyped(this.state.renderScript, rgbaType);
            Type maskType = Type.createXY(this.state.renderScript, Element.I8(this.state.renderScript), this.state.width, this.state.height);
            this.state.alphaIn = Allocation.createTyped(this.state.renderScript, maskType);
            // The script's stride is taken from the allocation's own row stride rather than from
            // width.
            this.state.script.setStride((int) this.state.alphaIn.getStride());
            this.state.intensityIn = Allocation.createTyped(this.state.renderScript, maskType);
        }
        if (angle == 0.0f) {
            // Resetting the cached angle makes the next sheared call rebuild even if it repeats
            // the earlier angle.
            this.state.startAngle = 0.0f;
            // The stride differs here when an earlier sheared call left it at the widened width.
            if (this.state.width != this.state.script.stride) {
                Type rgbaType = Type.createXY(this.state.renderScript, Element.U8_4(this.state.renderScript), this.state.width, this.state.height);
                this.state.resultBytes = new byte[this.state.width * this.state.height * 4];
                this.state.blurOut = Allocation.createTyped(this.state.renderScript, rgbaType);
                Type maskType = Type.createXY(this.state.renderScript, Element.I8(this.state.renderScript), this.state.width, this.state.height);
                this.state.alphaIn = Allocation.createTyped(this.state.renderScript, maskType);
                this.state.script.setStride((int) this.state.alphaIn.getStride());
                this.state.intensityIn = Allocation.createTyped(this.state.renderScript, maskType);
                BlurScript blurScript = this.state.script;
                int frameWidth = this.state.width;
                synchronized (blurScript) {
                    blurScript.setVar(2, frameWidth);
                    blurScript.stride = frameWidth;
                }
                BlurScript heightScript = this.state.script;
                int frameHeight = this.state.height;
                synchronized (heightScript) {
                    heightScript.setVar(3, frameHeight);
                }
            }
        }
        // alphaMask is created only on the first call, sized to that call's frame, and reused
        // after that; alphaIn and intensityIn are recreated alongside it.
        if (this.state.alphaMask == null) {
            Type maskType = Type.createXY(this.state.renderScript, Element.I8(this.state.renderScript), this.state.width, this.state.height);
            this.state.alphaIn = Allocation.createTyped(this.state.renderScript, maskType);
            this.state.script.setStride((int) this.state.alphaIn.getStride());
            this.state.intensityIn = Allocation.createTyped(this.state.renderScript, maskType);
            this.state.alphaMask = Allocation.createTyped(this.state.renderScript, maskType);
        }
        // Copies (endY − endX + 1) × tileHeight bytes from data; endX 0, endY 9 and tileHeight 64
        // copy 640 bytes, which both data and alphaMask must hold.
        this.state.alphaMask.copy1DRangeFrom(0, (endY - endX + 1) * this.state.tileHeight, data);
        BlurScript alphaMaskScript = this.state.script;
        Allocation alphaMask = this.state.alphaMask;
        alphaMaskScript.alphaMask = alphaMask;
        // Slots 10, 11 and 12 are rebound on every call, so the script sees the current
        // allocations.
        alphaMaskScript.bindAllocation(alphaMask == null ? null : alphaMask, 10);
        BlurScript alphaInScript = this.state.script;
        Allocation alphaIn = this.state.alphaIn;
        alphaInScript.alphaIn = alphaIn;
        alphaInScript.bindAllocation(alphaIn == null ? null : alphaIn, 11);
        BlurScript intensityInScript = this.state.script;
        Allocation intensityIn = this.state.intensityIn;
        intensityInScript.intensityIn = intensityIn;
        intensityInScript.bindAllocation(intensityIn == null ? null : intensityIn, 12);
        try {
            RadialBlur.HorizontalBlurTask task = this.state.new HorizontalBlurTask();
            task.radiusX = 1;
            task.radiusY = 1;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            // get() blocks until the blur finishes; a failure is printed but not rethrown, so
            // resultBytes is returned as it stands.
            task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the state's own array, not a copy.
        return this.state.resultBytes;
    }

    /**
     * Column counterpart of filterRows: it sizes the frame the same way but caches the angle in
     * startAngleMirror, uses the unsigned buffers maskBlurA and maskBlurB, uploads into
     * intensityOut and runs VerticalBlurTask.
     */
    @Override
    public final byte[] filterColumns(byte[] data, float angle, int endX, int endY, int originX, int originY) {
        this.state.originX = originX;
        this.state.originY = originY;
        this.state.endX = endX;
        this.state.endY = endY;
        this.state.width = angle == 0.0f ? this.state.cropWidth : (this.state.cropWidth + (((int) ((this.state.cropHeight * Math.sin((Math.abs(angle) / 180.0d) * 3.141592653589793d)) + 0.5d)) * 2));
        this.state.height = this.state.cropHeight;
        this.state.script.invoke_setShearAngle(angle);
        // Both passes compare against the same script.stride and share resultBytes, blurOut and
        // indexTags, so alternating rows and columns at different widths rebuilds these each time.
        if (angle != 0.0f && (angle != this.state.startAngleMirror || this.state.width != this.state.script.stride)) {
            this.state.startAngleMirror = angle;
            BlurScript blurScript = this.state.script;
            int expandedWidth = this.state.width;
            synchronized (blurScript) {
                blurScript.setVar(2, expandedWidth);
                blurScript.stride = expandedWidth;
            }
            BlurScript heightScript = this.state.script;
            int frameHeight = this.state.height;
            synchronized (heightScript) {
                heightScript.setVar(3, frameHeight);
            }
            this.state.indexTags = ScriptField_DSC_INDEX_TAG.create(this.state.renderScript, this.state.width * this.state.height);
            this.state.script.bindAllocation(this.state.indexTags.getAllocation(), 16);
            this.state.script.bindPair(this.state.indexTags.getAllocation(), this.state.indexTags.getAllocation());
            Type rgbaType = Type.createXY(this.state.renderScript, Element.U8_4(this.state.renderScript), this.state.width, this.state.height);
            this.state.resultBytes = new byte[this.state.width * this.state.height * 4];
            this.state.blurOut = Allocation.createTyped(this.state.renderScript, rgbaType);
            Type maskType = Type.createXY(this.state.renderScript, Element.U8(this.state.renderScript), this.state.width, this.state.height);
            this.state.maskBlurA = Allocation.createTyped(this.state.renderScript, maskType);
            this.state.script.setStride((int) this.state.maskBlurA.getStride());
            this.state.maskBlurB = Allocation.createTyped(this.state.renderScript, maskType);
        }
        if (angle == 0.0f) {
            this.state.startAngleMirror = 0.0f;
            if (this.state.width != this.state.script.stride) {
                Type rgbaType = Type.createXY(this.state.renderScript, Element.U8_4(this.state.renderScript), this.state.width, this.state.height);
                this.state.resultBytes = new byte[this.state.width * this.state.height * 4];
                this.state.blurOut = Allocation.createTyped(this.state.renderScript, rgbaType);
                Type maskType = Type.createXY(this.state.renderScript, Element.U8(this.state.renderScript), this.state.width, this.state.height);
                this.state.maskBlurA = Allocation.createTyped(this.state.renderScript, maskType);
                this.state.script.setStride((int) this.state.maskBlurA.getStride());
                this.state.maskBlurB = Allocation.createTyped(this.state.renderScript, maskType);
                BlurScript blurScript = this.state.script;
                int frameWidth = this.state.width;
                synchronized (blurScript) {
                    blurScript.setVar(2, frameWidth);
                    blurScript.stride = frameWidth;
                }
                BlurScript heightScript = this.state.script;
                int frameHeight = this.state.height;
                synchronized (heightScript) {
                    heightScript.setVar(3, frameHeight);
                }
            }
        }
        // intensityOut is created once, on the first column call, and reused afterwards.
        if (this.state.intensityOut == null) {
            Type maskType = Type.createXY(this.state.renderScript, Element.U8(this.state.renderScript), this.state.width, this.state.height);
            this.state.maskBlurA = Allocation.createTyped(this.state.renderScript, maskType);
            this.state.script.setStride((int) this.state.maskBlurA.getStride());
            this.state.maskBlurB = Allocation.createTyped(this.state.renderScript, maskType);
            this.state.intensityOut = Allocation.createTyped(this.state.renderScript, maskType);
        }
        // Same byte count as in filterRows, so data must hold at least this many bytes.
        this.state.intensityOut.copy1DRangeFrom(0, (endY - endX + 1) * this.state.tileHeight, data);
        BlurScript intensityOutScript = this.state.script;
        Allocation intensityOut = this.state.intensityOut;
        intensityOutScript.intensityOut = intensityOut;
        intensityOutScript.bindAllocation(intensityOut == null ? null : intensityOut, 13);
        BlurScript maskBlurAScript = this.state.script;
        Allocation maskBlurA = this.state.maskBlurA;
        maskBlurAScript.maskBlurA = maskBlurA;
        maskBlurAScript.bindAllocation(maskBlurA == null ? null : maskBlurA, 14);
        BlurScript maskBlurBScript = this.state.script;
        Allocation maskBlurB = this.state.maskBlurB;
        maskBlurBScript.maskBlurB = maskBlurB;
        // Slots 13, 14 and 15 carry the column-pass buffers.
        maskBlurBScript.bindAllocation(maskBlurB == null ? null : maskBlurB, 15);
        try {
            RadialBlur.VerticalBlurTask task = this.state.new VerticalBlurTask();
            task.radiusX = 1;
            task.radiusY = 1;
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
            // Failures are printed only, as in filterRows.
            task.get();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this.state.resultBytes;
    }

    /**
     * Uploads one tile and runs CopyTask; returns null unless data is non-null and exactly
     * tileWidth × tileHeight bytes long.
     */
    @Override
    public final byte[] packBytes(byte[] data) {
        byte[] result = null;
        if (data != null && data.length == this.state.tileWidth * this.state.tileHeight) {
            try {
                this.state.rgbaIn.copy1DRangeFrom(0, this.state.tileWidth * this.state.tileHeight, data);
                BlurScript blurScript = this.state.script;
                Allocation allocation = this.state.rgbaIn;
                blurScript.rgbaIn = allocation;
                blurScript.bindAllocation(allocation == null ? null : allocation, 7);
                // Tile width and height go to script globals 5 and 6 before the copy runs.
                BlurScript widthScript = this.state.script;
                int tileWidth = this.state.tileWidth;
                synchronized (widthScript) {
                    widthScript.setVar(5, tileWidth);
                }
                BlurScript heightScript = this.state.script;
                int tileHeight = this.state.tileHeight;
                synchronized (heightScript) {
                    heightScript.setVar(6, tileHeight);
                }
                RadialBlur.CopyTask task = this.state.new CopyTask();
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                task.get();
            } catch (Exception e) {
            }
            // Returned even if the task threw; it is the state's own cropWidth × cropHeight × 4
            // byte array.
            result = this.state.copyBytes;
        }
        return result;
    }

    @Override
    public final void setCoord(CurlCallback callback) {
        // The palette is uploaded once, in the constructor.
    }
}
