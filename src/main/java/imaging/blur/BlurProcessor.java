/*
 * Turns an 8-bit single-channel frame of width * height bytes into a processed frame, either
 * through the CPU SmoothingFilter or through a chain of RenderScript kernels that the inner
 * BlurTask runs on a pool thread. processFrame is the entry point. It returns the cached result
 * for an identical repeat frame and passes frames through untouched at level 0. Otherwise it uses
 * the CPU result or runs the GPU task, and it times the CPU path when adaptive is set. The GPU
 * task sizes the Allocation fields on the outer object and reuses them, blurs the input at four
 * radii, then runs runBlurPyramid, runWindowPass, runModePass, runStrengthPass and runContrastPass
 * in that order. Each of these binds buffers into script slots and launches kernels whose outputs
 * feed the next pass. Tuning values come from loadPreset, which fills four Settings entries that
 * applySettings copies into fields for the current level.
 */
package imaging.blur;

import app.util.DrawUtil;

import app.device.RenderScriptKernels;

import android.os.AsyncTask;

import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import androidx.renderscript.RSRuntimeException;
import androidx.renderscript.RenderScript;
import androidx.renderscript.ScriptIntrinsicBlur;
import androidx.renderscript.Type;

/**
 * renderScript and script start unset and are used by BlurTask without a check, so the caller must
 * assign both before any frame reaches the GPU task.
 */
public final class BlurProcessor {
    /**
     * Holds one level's tuning values. loadPreset fills four of these, and storeSettings keeps
     * copies, so one instance can be edited and stored again without changing earlier entries.
     */
    public final class Settings {
        public int windowSize;
        public float midpoint;
        public float slope;
        public int mode;
        public float strength;
        public float radius;
        public float contrastLow;
        public float contrastHigh;
    }

    public RenderScript renderScript;
    public ScriptIntrinsicBlur blurKernel;
    public RenderScriptKernels script;
    public final SmoothingFilter tonemapper;
    /**
     * When true, the async branch of processFrame times the CPU filter and clears this flag once
     * the filter uses over 80% of a two-second window.
     */
    public boolean adaptive;
    public boolean asyncMode;
    /**
     * Working values for the current level, copied from settingsCache by applySettings before each
     * GPU task and written into script globals by the passes.
     */
    public int windowSize;
    public float midpoint;
    public float slope;
    public int mode;
    public float strength;
    public float blurRadius;
    public double contrastLow;
    public double contrastHigh;
    /**
     * Size factor for the lookup table; the task sets it to 7 and builds the table only while it
     * differs or the table is missing.
     */
    public int scale;
    /**
     * Four entries, indexed by level - 1 for levels 1 to 4; each loadPreset call overwrites all
     * four.
     */
    public final Settings[] settingsCache;
    /**
     * Midpoint and slope the level curves were last built from; starting at -1 makes the first
     * processed frame build them for every preset defined here.
     */
    public float cachedMidpoint;
    public float cachedSlope;
    /**
     * Dimensions the GPU buffers were last sized for; a different frame size makes the task
     * reallocate them.
     */
    public int width;
    public int height;
    /**
     * 0 passes frames through, and 1 to 4 select a settings entry; setLevel clamps to 0..4.
     */
    public int level;
    public int quality;
    /**
     * Level and quality of the frame behind lastOutput; starting at -1, together with a null
     * lastInput, keeps the first frame from matching.
     */
    public int lastLevel;
    public int lastQuality;
    /**
     * Returned as-is for a repeat frame, so successive callers share this array.
     */
    public byte[] lastOutput;
    public byte[] lastInput;
    public static BlurProcessor instance;
    /**
     * Adaptive timing state: frames seen, CPU filter time in the current window, and the window's
     * start, where 0 means no window is open.
     */
    public int frameCount;
    public long totalElapsed;
    public long windowStart;
    /**
     * Set after the first GPU task succeeds; from then on a non-null CPU result is used instead of
     * running the task.
     */
    public boolean taskDone;

    /**
     * GPU buffers created together by BlurTask when the frame size changes; the U8 ones hold the
     * image and its blurred versions, and the I32 ones are bound into script slots by the passes.
     */
    public Allocation inputImage;
    public Allocation workImage;
    public Allocation intermediateA;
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
    public Allocation spareA;
    public Allocation spareB;
    public Allocation spareC;
    public Allocation halfScaleA;
    public Allocation halfScaleB;
    public Allocation halfScaleC;
    public Allocation levelLut;
    public Allocation levelLutScaled;
    public Allocation ringBuffer;
    public Allocation spareD;
    public Allocation spareE;
    public Allocation zeroPassB;
    public Allocation zeroPassA;
    public Allocation zeroPassC;
    public Allocation inputI32;
    public Allocation halfInput;
    public Allocation scratchBuffer;
    public Allocation spareBuffer;
    public Allocation spareInt;
    public Allocation toneOutput;
    public Allocation mapped;
    public Allocation tonemapped;
    /**
     * 1D I32 table of 256 * 3 * scale * scale entries, built by BlurTask independently of the
     * frame size.
     */
    public Allocation lookupTable;

    /**
     * Leaves renderScript null and settingsCache empty; applySettings reads the cache, so
     * loadPreset must run before a non-zero level is processed, as getInstance ensures.
     */
    public BlurProcessor() {
        renderScript = null;
        tonemapper = new SmoothingFilter();
        adaptive = false;
        asyncMode = false;
        settingsCache = new Settings[4];
        cachedMidpoint = -1.0F;
        cachedSlope = -1.0F;
        lastInput = null;
        lastOutput = null;
        lastLevel = -1;
        lastQuality = -1;
        frameCount = 0;
        totalElapsed = 0L;
        windowStart = 0L;
        taskDone = false;
    }

    /**
     * Runs after runModePass, which last wrote inputI32 in place. It runs a stage from inputI32
     * into the U8 scratchBuffer, blurs that by blurRadius into workImage, runs a stage from
     * workImage into toneOutput, binds toneOutput and mapped to slots 37 and 38, and then runs
     * kernel 12 from inputI32 into mapped, which runContrastPass reads next. workImage is
     * overwritten here.
     */
    public static void runStrengthPass(BlurProcessor p) {
        RenderScriptKernels sv = p.script;
        float strength = p.strength;
        // Locking the kernel object serializes this global write with any other code holding the
        // same monitor.
        synchronized (sv) {
            sv.setVar(7, strength);
        }
        p.script.runStage(p.inputI32, p.scratchBuffer);
        p.applyBlur(p.scratchBuffer, p.workImage, p.blurRadius);
        p.script.runStageTo(p.workImage, p.toneOutput);
        RenderScriptKernels s = p.script;
        Allocation alloc1 = p.toneOutput;
        s.toneOut = alloc1;
        s.bindAllocation(alloc1 == null ? null : alloc1, 37);
        RenderScriptKernels s2 = p.script;
        Allocation alloc2 = p.mapped;
        s2.mappedOut = alloc2;
        s2.bindAllocation(alloc2 != null ? alloc2 : null, 38);

        // kernel 12: inputI32 -> mapped, both must be I32 of the same shape
        RenderScriptKernels s3 = p.script;
        Allocation in3 = p.inputI32;
        Allocation out3 = p.mapped;
        // The input element must be I32-compatible, and DrawUtil must confirm the output is I32;
        // either failure throws before the kernel launches.
        Element inElement = in3.getType().getElement();
        Element i32 = s3.elementI32;
        if (!inElement.isCompatible(i32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        if (!DrawUtil.hasElement(out3, i32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        Type inType = in3.getType();
        Type outType = out3.getType();
        // Count, X, Y, Z, faces and mipmaps must all match or the launch is refused; inputI32 and
        // mapped are both made from the full-size I32 type, so they pass under BlurTask's sizing.
        if (inType.getCount() != outType.getCount() || inType.getX() != outType.getX() || inType.getY() != outType.getY()
                || inType.getZ() != outType.getZ() || inType.hasFaces() != outType.hasFaces()
                || inType.hasMipmaps() != outType.hasMipmaps()) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        s3.forEach(12, in3, out3, null, null);
    }

    /**
     * Final pass. It writes contrastLow and contrastHigh as doubles into globals 39 and 40, calls
     * invokable 8, binds tonemapped to slot 41, and runs kernel 13 from mapped into tonemapped.
     * runStrengthPass must have filled mapped first, and BlurTask turns tonemapped back into U8
     * right after this pass.
     */
    public static void runContrastPass(BlurProcessor p) {
        RenderScriptKernels sv1 = p.script;
        double low = p.contrastLow;
        synchronized (sv1) {
            sv1.setVar(39, low);
        }
        RenderScriptKernels sv2 = p.script;
        double high = p.contrastHigh;
        synchronized (sv2) {
            sv2.setVar(40, high);
        }
        // Both globals are written before this call, so it runs with this frame's contrast values.
        p.script.invoke(8);
        RenderScriptKernels s = p.script;
        Allocation alloc1 = p.tonemapped;
        s.tonemappedOut = alloc1;
        s.bindAllocation(alloc1 == null ? null : alloc1, 41);

        // kernel 13: mapped -> tonemapped, both must be I32 of the same shape
        RenderScriptKernels s2 = p.script;
        Allocation in2 = p.mapped;
        Allocation out2 = p.tonemapped;
        Element inElement = in2.getType().getElement();
        Element i32 = s2.elementI32;
        if (!inElement.isCompatible(i32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        if (!DrawUtil.hasElement(out2, i32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        Type inType = in2.getType();
        Type outType = out2.getType();
        // mapped and tonemapped share the full-size I32 type, so this comparison passes for
        // buffers BlurTask created.
        if (inType.getCount() != outType.getCount() || inType.getX() != outType.getX() || inType.getY() != outType.getY()
                || inType.getZ() != outType.getZ() || inType.hasFaces() != outType.hasFaces()
                || inType.hasMipmaps() != outType.hasMipmaps()) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        s2.forEach(13, in2, out2, null, null);
    }

    /**
     * Binds six quarter buffers to slots 14 to 19, three halfScale buffers to 23 to 25 and two
     * downscale buffers to 12 and 13, sets global 42 to 2 and calls invokable 0. It then runs
     * in-place kernels 3 and 4 on downscaleA and downscaleB, 5 on quarterA and 6 on quarterD, and
     * finally invokables 1 to 3, each followed by an in-place run. Bindings come first because the
     * script reaches these buffers only through the slots; runModePass later reads downscaleB.
     */
    public static void runBlurPyramid(BlurProcessor p) {
        RenderScriptKernels s1 = p.script;
        Allocation alloc1 = p.quarterA;
        s1.quarterA = alloc1;
        s1.bindAllocation(alloc1 == null ? null : alloc1, 14);
        RenderScriptKernels s2 = p.script;
        Allocation alloc2 = p.quarterB;
        s2.quarterB = alloc2;
        s2.bindAllocation(alloc2 == null ? null : alloc2, 15);
        RenderScriptKernels s3 = p.script;
        Allocation alloc3 = p.quarterC;
        s3.quarterC = alloc3;
        s3.bindAllocation(alloc3 == null ? null : alloc3, 16);
        RenderScriptKernels s4 = p.script;
        Allocation alloc4 = p.quarterD;
        s4.quarterD = alloc4;
        s4.bindAllocation(alloc4 == null ? null : alloc4, 17);
        RenderScriptKernels s5 = p.script;
        Allocation alloc5 = p.quarterE;
        s5.quarterE = alloc5;
        s5.bindAllocation(alloc5 == null ? null : alloc5, 18);
        RenderScriptKernels s6 = p.script;
        Allocation alloc6 = p.quarterF;
        s6.quarterF = alloc6;
        s6.bindAllocation(alloc6 == null ? null : alloc6, 19);
        RenderScriptKernels s7 = p.script;
        Allocation alloc7 = p.halfScaleA;
        s7.halfScaleA = alloc7;
        s7.bindAllocation(alloc7 == null ? null : alloc7, 23);
        RenderScriptKernels s8 = p.script;
        Allocation alloc8 = p.halfScaleB;
        s8.halfScaleB = alloc8;
        s8.bindAllocation(alloc8 == null ? null : alloc8, 24);
        RenderScriptKernels s9 = p.script;
        Allocation alloc9 = p.halfScaleC;
        s9.halfScaleC = alloc9;
        s9.bindAllocation(alloc9 == null ? null : alloc9, 25);
        RenderScriptKernels s10 = p.script;
        Allocation alloc10 = p.downscaleA;
        s10.downscaleA = alloc10;
        s10.bindAllocation(alloc10 == null ? null : alloc10, 12);
        RenderScriptKernels s11 = p.script;
        Allocation alloc11 = p.downscaleB;
        s11.downscaleB = alloc11;
        s11.bindAllocation(alloc11 != null ? alloc11 : null, 13);
        RenderScriptKernels sv = p.script;
        synchronized (sv) {
            sv.setVar(42, 2);
        }
        p.script.invoke(0);

        // in-place kernels 3..6 on the downscaled and quarter buffers
        RenderScriptKernels kernel3 = p.script;
        Allocation target3 = p.downscaleA;
        Element element3 = target3.getType().getElement();
        Element i32For3 = kernel3.elementI32;
        if (!element3.isCompatible(i32For3)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        if (!DrawUtil.hasElement(target3, i32For3)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        // target3 is both input and output, so the shape comparison is against itself and only the
        // element checks can throw; the same holds for kernels 4 to 6 below.
        Type inType3 = target3.getType();
        Type outType3 = target3.getType();
        if (inType3.getCount() != outType3.getCount() || inType3.getX() != outType3.getX() || inType3.getY() != outType3.getY()
                || inType3.getZ() != outType3.getZ() || inType3.hasFaces() != outType3.hasFaces()
                || inType3.hasMipmaps() != outType3.hasMipmaps()) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        kernel3.forEach(3, target3, target3, null, null);

        RenderScriptKernels kernel4 = p.script;
        Allocation target4 = p.downscaleB;
        Element element4 = target4.getType().getElement();
        Element i32For4 = kernel4.elementI32;
        if (!element4.isCompatible(i32For4)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        if (!DrawUtil.hasElement(target4, i32For4)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        Type inType4 = target4.getType();
        Type outType4 = target4.getType();
        if (inType4.getCount() != outType4.getCount() || inType4.getX() != outType4.getX() || inType4.getY() != outType4.getY()
                || inType4.getZ() != outType4.getZ() || inType4.hasFaces() != outType4.hasFaces()
                || inType4.hasMipmaps() != outType4.hasMipmaps()) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        kernel4.forEach(4, target4, target4, null, null);

        RenderScriptKernels kernel5 = p.script;
        Allocation target5 = p.quarterA;
        Element element5 = target5.getType().getElement();
        Element i32For5 = kernel5.elementI32;
        if (!element5.isCompatible(i32For5)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        if (!DrawUtil.hasElement(target5, i32For5)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        Type inType5 = target5.getType();
        Type outType5 = target5.getType();
        if (inType5.getCount() != outType5.getCount() || inType5.getX() != outType5.getX() || inType5.getY() != outType5.getY()
                || inType5.getZ() != outType5.getZ() || inType5.hasFaces() != outType5.hasFaces()
                || inType5.hasMipmaps() != outType5.hasMipmaps()) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        kernel5.forEach(5, target5, target5, null, null);

        RenderScriptKernels kernel6 = p.script;
        Allocation target6 = p.quarterD;
        Element element6 = target6.getType().getElement();
        Element i32For6 = kernel6.elementI32;
        if (!element6.isCompatible(i32For6)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        if (!DrawUtil.hasElement(target6, i32For6)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        Type inType6 = target6.getType();
        Type outType6 = target6.getType();
        if (inType6.getCount() != outType6.getCount() || inType6.getX() != outType6.getX() || inType6.getY() != outType6.getY()
                || inType6.getZ() != outType6.getZ() || inType6.hasFaces() != outType6.hasFaces()
                || inType6.hasMipmaps() != outType6.hasMipmaps()) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        kernel6.forEach(6, target6, target6, null, null);

        // Invokables 1, 2 and 3 each precede the in-place run on quarterD, quarterE and quarterF
        // respectively, in that sequence.
        p.script.invoke(1);
        RenderScriptKernels s12 = p.script;
        Allocation alloc12 = p.quarterD;
        s12.runInPlace(alloc12, alloc12);
        p.script.invoke(2);
        RenderScriptKernels s13 = p.script;
        Allocation alloc13 = p.quarterE;
        s13.runInPlace(alloc13, alloc13);
        p.script.invoke(3);
        RenderScriptKernels s14 = p.script;
        Allocation alloc14 = p.quarterF;
        s14.runInPlace(alloc14, alloc14);
    }

    /**
     * Writes windowSize into global 6, binds levelLut and levelLutScaled to slots 26 and 27,
     * ringBuffer to 28 and the three zeroPass buffers to 29, 32 and 33. It then runs kernel 9 from
     * halfScaleA into zeroPassB, calls invokable 4 and runs ringBuffer in place. The two level
     * tables hold the curve BlurTask builds from midpoint and slope.
     */
    public static void runWindowPass(BlurProcessor p) {
        RenderScriptKernels sv = p.script;
        int windowSize = p.windowSize;
        synchronized (sv) {
            sv.setVar(6, windowSize);
        }
        RenderScriptKernels s1 = p.script;
        Allocation alloc1 = p.levelLut;
        s1.levelLut = alloc1;
        s1.bindAllocation(alloc1 == null ? null : alloc1, 26);
        RenderScriptKernels s2 = p.script;
        Allocation alloc2 = p.levelLutScaled;
        s2.levelLutScaled = alloc2;
        s2.bindAllocation(alloc2 == null ? null : alloc2, 27);
        RenderScriptKernels s3 = p.script;
        Allocation alloc3 = p.ringBuffer;
        s3.ringBuffer = alloc3;
        s3.bindAllocation(alloc3 == null ? null : alloc3, 28);
        RenderScriptKernels s4 = p.script;
        Allocation alloc4 = p.zeroPassB;
        s4.zeroPassB = alloc4;
        s4.bindAllocation(alloc4 == null ? null : alloc4, 29);
        RenderScriptKernels s5 = p.script;
        Allocation alloc5 = p.zeroPassA;
        s5.zeroPassA = alloc5;
        s5.bindAllocation(alloc5 == null ? null : alloc5, 32);
        RenderScriptKernels s6 = p.script;
        Allocation alloc6 = p.zeroPassC;
        s6.zeroPassC = alloc6;
        s6.bindAllocation(alloc6 != null ? alloc6 : null, 33);

        // kernel 9: halfScaleA -> zeroPassB, both must be I32 of the same shape
        RenderScriptKernels s8 = p.script;
        Allocation in8 = p.halfScaleA;
        Allocation out8 = p.zeroPassB;
        Element inElement = in8.getType().getElement();
        Element i32 = s8.elementI32;
        if (!inElement.isCompatible(i32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        if (!DrawUtil.hasElement(out8, i32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        Type inType = in8.getType();
        Type outType = out8.getType();
        // halfScaleA and zeroPassB are both made from the height / 2 by width / 2 type, so their
        // shapes match.
        if (inType.getCount() != outType.getCount() || inType.getX() != outType.getX() || inType.getY() != outType.getY()
                || inType.getZ() != outType.getZ() || inType.hasFaces() != outType.hasFaces()
                || inType.hasMipmaps() != outType.hasMipmaps()) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        s8.forEach(9, in8, out8, null, null);

        p.script.invoke(4);
        RenderScriptKernels s7 = p.script;
        Allocation alloc7 = p.ringBuffer;
        s7.runInPlaceAlt(alloc7, alloc7);
    }

    /**
     * Writes mode into global 5, binds halfInput to slot 35 and inputI32 to slot 34, and runs
     * kernel 10 from downscaleB, left by runBlurPyramid's kernel 4, into halfInput. It then calls
     * invokable 5 and runs inputI32 in place. runStrengthPass reads the resulting inputI32, so
     * this pass must come first.
     */
    public static void runModePass(BlurProcessor p) {
        RenderScriptKernels sv = p.script;
        int mode = p.mode;
        synchronized (sv) {
            sv.setVar(5, mode);
        }
        RenderScriptKernels s1 = p.script;
        Allocation alloc1 = p.halfInput;
        s1.halfInput = alloc1;
        s1.bindAllocation(alloc1 == null ? null : alloc1, 35);
        RenderScriptKernels s2 = p.script;
        Allocation alloc2 = p.inputI32;
        s2.inputI32 = alloc2;
        s2.bindAllocation(alloc2 != null ? alloc2 : null, 34);

        // kernel 10: downscaleB -> halfInput, both must be I32 of the same shape
        RenderScriptKernels s4 = p.script;
        Allocation in4 = p.downscaleB;
        Allocation out4 = p.halfInput;
        Element inElement = in4.getType().getElement();
        Element i32 = s4.elementI32;
        if (!inElement.isCompatible(i32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        if (!DrawUtil.hasElement(out4, i32)) {
            throw new RSRuntimeException("Type mismatch with I32!");
        }
        Type inType = in4.getType();
        Type outType = out4.getType();
        // downscaleB and halfInput share the height / 2 by width / 2 type.
        if (inType.getCount() != outType.getCount() || inType.getX() != outType.getX() || inType.getY() != outType.getY()
                || inType.getZ() != outType.getZ() || inType.hasFaces() != outType.hasFaces()
                || inType.hasMipmaps() != outType.hasMipmaps()) {
            throw new RSRuntimeException("Dimension mismatch between parameters ain and aout!");
        }
        s4.forEach(10, in4, out4, null, null);

        p.script.invoke(5);
        RenderScriptKernels s3 = p.script;
        Allocation alloc3 = p.inputI32;
        s3.runInPlaceAlt(alloc3, alloc3);
    }

    /**
     * Returns null when input.length is not width * height. Otherwise the result is one of: the
     * cached previous array, the input itself, a CPU filter result, or a GPU task output.
     */
    public final byte[] processFrame(int width, int height, byte[] input) {
        if (input.length != width * height)
            return null;

        byte[] smoothed;

        // One pass over the frame can save a full filter run when a caller resubmits unchanged
        // data at the same level and quality.
        if (lastInput != null && lastInput.length == input.length && lastLevel == level && lastQuality == quality) {
            boolean same = true;

            for (int i = 0; i < lastInput.length; i++) {
                if (lastInput[i] != input[i]) {
                    same = false;
                    break;
                }
            }

            if (same) {
                return lastOutput;
            }
        }

        lastQuality = quality;
        lastLevel = level;
        // A copy is kept, so the next comparison is made against the contents the caller passed,
        // even when the caller fills the same array again.
        lastInput = input.clone();

        // Any non-zero level relies on applySettings indexing settingsCache[level - 1].
        if (level != 0) {
            if (asyncMode) {
                smoothed = null;

                // The first 11 calls only count frames. On the 12th call, with frameCount at 11, a
                // window opens, and every later frame adds its filter time to totalElapsed.
                if (adaptive) {
                    if (windowStart == 0L && frameCount > 10) {
                        windowStart = System.currentTimeMillis();
                    }

                    long t0 = System.currentTimeMillis();
                    smoothed = tonemapper.blur(input, width, height, quality, level);
                    long t1 = System.currentTimeMillis();
                    frameCount++;

                    if (windowStart > 0L) {
                        totalElapsed += (t1 - t0);
                        long elapsed = System.currentTimeMillis() - windowStart;

                        // after two seconds, stop the CPU path if it used more than 80% of the time
                        if (elapsed >= 2000.0F) {
                            // Example: 1700 ms of filter time in a 2000 ms window gives 0.85,
                            // which clears adaptive; 1500 ms gives 0.75 and keeps it set.
                            float ratio = (float) totalElapsed / elapsed;

                            if (ratio > 0.8F) {
                                adaptive = false;
                            }

                            // After resetting to 10, the next frame only raises frameCount to 11,
                            // and the frame after that opens a fresh window.
                            frameCount = 10;
                            totalElapsed = 0L;
                            windowStart = 0L;
                        }
                    }
                }

                // Without a CPU result, or before any GPU task has finished, the frame goes to
                // BlurTask; once taskDone is set, a non-null CPU result is used directly.
                if (smoothed == null || !taskDone) {
                    // The current level's settings are copied into fields now, before the task
                    // thread reads them.
                    applySettings();
                    BlurTask task = new BlurTask();

                    if (input.length == width * height) {
                        task.input = input;
                        task.width = width;
                        task.height = height;
                        // The output array starts zeroed; on a frame where the task only allocates
                        // buffers, it is returned as zeros.
                        task.output = new byte[width * height];
                    }

                    try {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        // Blocks until the background pass finishes, so task.output is complete
                        // before it is returned. If the pass fails, nothing is cached.
                        task.get();
                    } catch (Exception e) {
                        lastInput = null;
                        // smoothed is null here unless the CPU filter produced a result, so the
                        // caller can receive null.
                        return smoothed;
                    }

                    smoothed = task.output;
                    taskDone = true;
                }

                lastOutput = smoothed;
                return smoothed;
            } else {
                // lastQuality was set to quality just above, so this passes the current quality.
                smoothed = tonemapper.blur(input, width, height, lastQuality, level);

                if (smoothed == null || !taskDone) {
                    applySettings();
                    BlurTask task = new BlurTask();

                    if (input.length == width * height) {
                        task.input = input;
                        task.width = width;
                        task.height = height;
                        task.output = new byte[width * height];
                    }

                    try {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        task.get();
                    } catch (Exception e) {
                        lastInput = null;
                        return smoothed;
                    }

                    smoothed = task.output;
                    taskDone = true;
                }

                lastOutput = smoothed;
                return smoothed;
            }
        } else {
            // The caller's own array, not the copy, is cached and returned.
            lastOutput = input;
            return input;
        }
    }

    /**
     * Synchronized so only one instance is created. It starts at level 0, which passes frames
     * through, with preset 0 loaded so that a later setLevel finds all four settings entries
     * filled.
     */
    public static synchronized BlurProcessor getInstance() {
        if (instance == null) {
            instance = new BlurProcessor();
            instance.setLevel(0);
            instance.loadPreset(0);
        }

        return instance;
    }

    /**
     * Clamps the radius to 1..25 because ScriptIntrinsicBlur accepts only radii above 0 and up to
     * 25; 0.5 becomes 1 and 30 becomes 25. blurKernel is created with a U8 element in BlurTask's
     * first allocation, so this needs U8 buffers and must run after that allocation.
     */
    public final void applyBlur(Allocation input, Allocation output, float radius) {
        if (radius < 1.0F) radius = 1.0F;
        if (radius > 25.0F) radius = 25.0F;

        blurKernel.setRadius(radius);
        blurKernel.setInput(input);
        blurKernel.forEach(output);
    }

    /**
     * Preset 1 uses window 5, midpoint 0.1, slope 3.5 and mode 1; preset 2 keeps these values with
     * mode 2 and stronger strengths. Preset 0 and any other value use window 15, midpoint 0.2,
     * slope 1.5 and mode 0. Every preset gives levels 1 to 4 contrastLow 1.8, 1.6, 1.3 and 1.15,
     * contrastHigh 1.0 and radius 5.
     */
    public final void loadPreset(int preset) {
        Settings s;

        if (preset == 1) {
            s = new Settings();
            s.windowSize = 5;
            s.midpoint = 0.1F;
            s.slope = 3.5F;
            s.mode = 1;
        } else if (preset == 2) {
            s = new Settings();
            s.windowSize = 5;
            s.midpoint = 0.1F;
            s.slope = 3.5F;
            s.mode = 2;
            s.strength = 1.2F;
            s.radius = 5.0F;
            s.contrastLow = 1.8F;
            s.contrastHigh = 1.0F;
            // One Settings object is mutated and stored four times; storeSettings copies it, so
            // each entry keeps the values it had when stored.
            storeSettings(0, s);
            s.strength = 1.4F;
            s.contrastLow = 1.6F;
            storeSettings(1, s);
            s.strength = 1.6F;
            s.contrastLow = 1.3F;
            storeSettings(2, s);
            s.strength = 1.8F;
            s.contrastLow = 1.15F;
            storeSettings(3, s);
            // Returns early because preset 2 has stored its own strengths, 1.2 to 1.8; falling
            // through would overwrite them with the shared ones below.
            return;
        } else {
            s = new Settings();
            s.windowSize = 15;
            s.midpoint = 0.2F;
            s.slope = 1.5F;
            s.mode = 0;
        }

        // Presets 0 and 1 share these per-level strengths, 1.0 to 1.3.
        s.strength = 1.0F;
        s.radius = 5.0F;
        s.contrastLow = 1.8F;
        s.contrastHigh = 1.0F;
        storeSettings(0, s);
        s.strength = 1.1F;
        s.contrastLow = 1.6F;
        storeSettings(1, s);
        s.strength = 1.2F;
        s.contrastLow = 1.3F;
        storeSettings(2, s);
        s.strength = 1.3F;
        s.contrastLow = 1.15F;
        storeSettings(3, s);
    }

    /**
     * Clamps to 0..4, so -2 becomes 0 and 7 becomes 4, keeping level - 1 a valid index into
     * settingsCache for non-zero levels.
     */
    public final void setLevel(int level) {
        this.level = level;
        if (level < 0) this.level = 0;
        else if (level > 4) this.level = 4;
    }

    /**
     * Out-of-range values fall back to 0. The preset is reloaded only when the value changes;
     * since quality starts at 0 and getInstance loads preset 0, setting 0 again does nothing.
     */
    public final void setQuality(int quality) {
        if (quality < 0 || quality > 3) quality = 0;

        if (quality != this.quality) {
            this.quality = quality;
            loadPreset(quality);
        }
    }

    /**
     * Indexes outside 0..3 are ignored without error, and the stored copy does not follow later
     * edits to s.
     */
    public final void storeSettings(int index, Settings s) {
        if (index < 0 || index >= 4) return;

        Settings copy = new Settings();
        copy.windowSize = s.windowSize;
        copy.midpoint = s.midpoint;
        copy.slope = s.slope;
        copy.mode = s.mode;
        copy.strength = s.strength;
        copy.radius = s.radius;
        copy.contrastLow = s.contrastLow;
        copy.contrastHigh = s.contrastHigh;
        settingsCache[index] = copy;
    }

    /**
     * Reads entry level - 1, so it must not run at level 0, which would be index -1, or before
     * loadPreset has filled the cache; the contrast values widen from float to double here.
     */
    public final void applySettings() {
        Settings s = settingsCache[level - 1];
        windowSize = s.windowSize;
        midpoint = s.midpoint;
        slope = s.slope;
        mode = s.mode;
        strength = s.strength;
        blurRadius = s.radius;
        contrastLow = s.contrastLow;
        contrastHigh = s.contrastHigh;
    }

    /**
     * Runs the GPU chain on an AsyncTask pool thread while processFrame waits in get(). The fields
     * set before execution supply the frame, its size and a zeroed output; the work reads and
     * writes the outer processor's buffers and settings.
     */
    public final class BlurTask extends AsyncTask<Integer, Void, Object> {
        public byte[] input;
        public int width;
        public int height;
        public byte[] output;

        @Override
        public final Object doInBackground(Integer... params) {
            // The table depends only on scale, so it is built on the first task and not again
            // while scale stays 7.
            if (scale != 7 || lookupTable == null) {
                scale = 7;
                RenderScriptKernels sv = script;
                synchronized (sv) {
                    sv.setVar(4, 7);
                }
                // 256 * 3 * 7 * 7 = 37632 entries, the same length as the kernels array filled
                // below, so the copy covers it exactly.
                Type t = Type.createX(renderScript,
                        Element.I32(renderScript), 256 * 3 * scale * scale);
                lookupTable = Allocation.createTyped(renderScript, t);
                LookupTables tables;
                // build the shared lookup tables once, one pass per channel
                synchronized (LookupTables.class) {
                    // The class monitor ensures one thread creates and fills the shared tables;
                    // other threads wait, then reuse them.
                    if (LookupTables.instance == null) {
                        LookupTables created = new LookupTables();
                        LookupTables.instance = created;
                        if (created.kernels == null) {
                            created.kernels = new int[37632];
                            created.scales = new int[768];
                            // Each of the three channels is initialized, then filled for all 16 by
                            // 16 row and column pairs.
                            created.init(0);
                            for (int row = 0; row < 16; row++) {
                                for (int col = 0; col < 16; col++) {
                                    created.computeKernel(row, col, 0);
                                }
                            }
                            created.init(1);
                            for (int row = 0; row < 16; row++) {
                                for (int col = 0; col < 16; col++) {
                                    created.computeKernel(row, col, 1);
                                }
                            }
                            created.init(2);
                            for (int row = 0; row < 16; row++) {
                                for (int col = 0; col < 16; col++) {
                                    created.computeKernel(row, col, 2);
                                }
                            }
                        }
                    }
                    tables = LookupTables.instance;
                }
                int[] table = tables.kernels;
                lookupTable.copy1DRangeFrom(0, 256 * 3 * scale * scale, table);
                RenderScriptKernels s = script;
                Allocation alloc = lookupTable;
                s.lookupTable = alloc;
                // The script reads the table through slot 3.
                s.bindAllocation(alloc, 3);
            }

            // Buffers are reallocated when none exist yet or the task's frame size differs from
            // the one they were made for.
            boolean needsInit = inputImage == null || BlurProcessor.this.width != width
                    || BlurProcessor.this.height != height;

            if (needsInit) {
                if (blurKernel == null) {
                    // The blur intrinsic is created once and reused across size changes.
                    blurKernel = ScriptIntrinsicBlur.create(renderScript,
                            Element.U8(renderScript));
                }

                BlurProcessor.this.width = width;
                BlurProcessor.this.height = height;
                RenderScriptKernels sv1 = script;
                synchronized (sv1) {
                    sv1.setVar(1, width);
                }
                RenderScriptKernels sv2 = script;
                int scriptHeight = BlurProcessor.this.height;
                synchronized (sv2) {
                    sv2.setVar(2, scriptHeight);
                }
                // Type.createXY takes X then Y, so these buffers run height along X and width
                // along Y, matching the order in the copy2DRange calls. For width 640 and height
                // 480, the full types are 480 by 640, the Quarter-named type is 240 by 320 and the
                // Half-named type is 120 by 320; integer division drops odd remainders.
                Type u8Type = Type.createXY(renderScript,
                        Element.U8(renderScript), BlurProcessor.this.height, BlurProcessor.this.width);
                Type i32Type = Type.createXY(renderScript,
                        Element.I32(renderScript), BlurProcessor.this.height, BlurProcessor.this.width);
                Type i32HalfType = Type.createXY(renderScript,
                        Element.I32(renderScript), BlurProcessor.this.height / 4, BlurProcessor.this.width / 2);
                Type i32QuarterType = Type.createXY(renderScript,
                        Element.I32(renderScript), BlurProcessor.this.height / 2, BlurProcessor.this.width / 2);
                inputImage = Allocation.createTyped(renderScript, u8Type);
                workImage = Allocation.createTyped(renderScript, u8Type);
                intermediateA = Allocation.createTyped(renderScript, i32Type);
                blurPass1 = Allocation.createTyped(renderScript, i32Type);
                blurPass2 = Allocation.createTyped(renderScript, i32Type);
                blurPass3 = Allocation.createTyped(renderScript, i32Type);
                blurPass4 = Allocation.createTyped(renderScript, i32Type);
                downscaleA = Allocation.createTyped(renderScript, i32QuarterType);
                downscaleB = Allocation.createTyped(renderScript, i32QuarterType);
                quarterA = Allocation.createTyped(renderScript, i32HalfType);
                quarterB = Allocation.createTyped(renderScript, i32HalfType);
                quarterC = Allocation.createTyped(renderScript, i32HalfType);
                quarterD = Allocation.createTyped(renderScript, i32HalfType);
                quarterE = Allocation.createTyped(renderScript, i32HalfType);
                quarterF = Allocation.createTyped(renderScript, i32HalfType);
                spareA = Allocation.createTyped(renderScript, i32Type);
                spareC = Allocation.createTyped(renderScript, i32Type);
                spareB = Allocation.createTyped(renderScript, i32Type);
                halfScaleA = Allocation.createTyped(renderScript, i32QuarterType);
                halfScaleB = Allocation.createTyped(renderScript, i32QuarterType);
                halfScaleC = Allocation.createTyped(renderScript, i32QuarterType);
                levelLut = Allocation.createTyped(renderScript, i32Type);
                levelLutScaled = Allocation.createTyped(renderScript, i32Type);
                ringBuffer = Allocation.createTyped(renderScript, i32Type);
                spareD = Allocation.createTyped(renderScript, i32Type);
                spareE = Allocation.createTyped(renderScript, i32Type);
                zeroPassB = Allocation.createTyped(renderScript, i32QuarterType);
                zeroPassA = Allocation.createTyped(renderScript, i32QuarterType);
                zeroPassC = Allocation.createTyped(renderScript, i32QuarterType);
                inputI32 = Allocation.createTyped(renderScript, i32Type);
                halfInput = Allocation.createTyped(renderScript, i32QuarterType);
                scratchBuffer = Allocation.createTyped(renderScript, u8Type);
                spareBuffer = Allocation.createTyped(renderScript, u8Type);
                spareInt = Allocation.createTyped(renderScript, i32Type);
                toneOutput = Allocation.createTyped(renderScript, i32Type);
                mapped = Allocation.createTyped(renderScript, i32Type);
                tonemapped = Allocation.createTyped(renderScript, i32Type);
            }

            // A frame that allocates does no processing, so output keeps its zeros for that frame.
            if (!needsInit) {
                // The level curves are rebuilt only when midpoint or slope differ from the values
                // they were last built with.
                if (midpoint != cachedMidpoint || slope != cachedSlope) {
                    cachedMidpoint = midpoint;
                    cachedSlope = slope;
                    double m = cachedMidpoint;
                    double s = cachedSlope;
                    // 136 evenly spaced samples from 0 to 1, with both end points set exactly.
                    double step = 1.0 / 135.0;
                    double[] xValues = new double[136];
                    xValues[0] = 0.0;
                    xValues[135] = 1.0;

                    for (int k = 1; k < 135; k++) {
                        xValues[k] = step * (double) k + 0.0;
                    }

                    // logistic curve around the midpoint, rescaled to 0..1
                    for (int k = 0; k < 136; k++) {
                        double v = xValues[k] - m;
                        // Steepness is 4 * slope. With midpoint 0.2 and slope 1.5, x = 0 gives 1 /
                        // (1 + e^1.2) ≈ 0.2315, x = 1 gives ≈ 0.9918, and x = 0.2 gives 0.5.
                        double ex = Math.exp(-s * 4.0 * v);
                        xValues[k] = 0.0 + (1.0 / (ex + 1.0));
                    }

                    double xMin = xValues[0];
                    double xMax = xValues[135];

                    for (int k = 0; k < 136; k++) {
                        // Rescaling makes the first sample 0 and the last 1; the x = 0.2 sample (k
                        // = 27) becomes (0.5 - 0.2315) / 0.7603 ≈ 0.353.
                        xValues[k] = 0.0 + 1.0 * (xValues[k] - xMin) / (xMax - xMin);
                    }

                    int[] lut15 = new int[136];
                    int[] lut256 = new int[136];

                    for (int k = 0; k < 136; k++) {
                        double x = xValues[k];
                        // Rounding to the nearest integer gives 0.353 → 5 on the 0..15 scale and
                        // 90 on the 0..256 scale; the last sample maps to 15 and 256.
                        lut15[k] = (int) (x * 15.0 + 0.5);
                        lut256[k] = (int) (x * 256.0 + 0.5);
                    }

                    levelLut.copy1DRangeFrom(0, 136, lut15);
                    levelLutScaled.copy1DRangeFrom(0, 136, lut256);
                }

                inputImage.copy2DRangeFrom(0, 0, height, width, input);

                // blurPass1 receives the stage run on the unblurred frame, and blurPass2 to
                // blurPass4 receive it for increasing blur radii.
                script.runStageTo(inputImage, blurPass1);

                // workImage is reused for each blur, so each result goes through its stage before
                // the next blur overwrites it.
                applyBlur(inputImage, workImage, 4.515F);
                script.runStageTo(workImage, blurPass2);

                applyBlur(inputImage, workImage, 12.495F);
                script.runStageTo(workImage, blurPass3);

                applyBlur(inputImage, workImage, 20.66F);
                script.runStageTo(workImage, blurPass4);

                // The four results are bound to slots 8 to 11 before the passes, which reach them
                // only through the script.
                RenderScriptKernels s = script;
                Allocation alloc = blurPass1;
                s.blurPass1 = alloc;
                s.bindAllocation(alloc, 8);

                s = script;
                alloc = blurPass2;
                s.blurPass2 = alloc;
                s.bindAllocation(alloc, 9);

                s = script;
                alloc = blurPass3;
                s.blurPass3 = alloc;
                s.bindAllocation(alloc, 10);

                s = script;
                alloc = blurPass4;
                s.blurPass4 = alloc;
                s.bindAllocation(alloc, 11);

                // The order matters: the mode pass reads downscaleB from the pyramid, the strength
                // pass reads inputI32 from the mode pass, and the contrast pass reads mapped from
                // the strength pass.
                runBlurPyramid(BlurProcessor.this);
                runWindowPass(BlurProcessor.this);
                runModePass(BlurProcessor.this);
                runStrengthPass(BlurProcessor.this);
                runContrastPass(BlurProcessor.this);

                // A final stage writes the I32 result into the U8 workImage, which is copied out
                // in the same height, width order used for the input.
                script.runStage(tonemapped, workImage);
                workImage.copy2DRangeTo(0, 0, height, width, output);
            }

            return 0;
        }
    }
}
