/*
 * Configures a "WAP" profile only for ids beginning with the prefix checked at the start of the
 * constructor; other ids leave the object as BaseProfile built it. For a matching id it fills the
 * exposure, auto-parameter and profile-settings objects, runs the base defaults, and builds icons
 * and a center value from PrefStore. The factory methods build a frame decoder, a focused
 * ImageProcessor, a FrameReorder and a SignalFilter from the exposure fields.
 */
package app.device;

import app.util.DrawUtil;

public final class WapSxMode extends BaseProfile {

    public WapSxMode(String id) {
        super(id);
        // The prefix match is exact and case-sensitive, trailing space included; on a mismatch the
        // label, tables, setupDefaults, sample rate, sync flag and icons are all skipped, yet the
        // factory methods below still read exposure. A null id reaching this line throws
        // NullPointerException.
        if (!id.startsWith("SX-1CSA ")) return;
        setLabel("WAP");
        ExposureTable exp = exposure;
        exp.maxDensity = 60f;
        exp.angle = (float) Math.PI / 3f;
        exp.invertFlag = false;
        exp.width = 160;
        exp.height = 512;
        exp.densityLevels[0] = 512;
        exp.densityLevels[1] = 512;
        exp.densityLevels[2] = 512;
        exp.densityLevels[3] = 512;
        exp.thresholds[0] = 90;
        exp.thresholds[1] = 160;
        exp.thresholds[2] = 220;
        exp.thresholds[3] = 305;
        exp.lookup = Calibration.createLookup(4);
        exp.numerator = 4e7f;
        exp.divisors[0] = 9;
        exp.divisors[1] = 16;
        exp.divisors[2] = 22;
        exp.divisors[3] = 31;
        AutoParams ap = autoParams;
        ap.startIndex = 1;
        ap.stepCount = 1;
        ap.gainTable[0][0] = 40f;
        ap.gainTable[1][0] = 60f;
        ap.gainTable[2][0] = 80f;
        ap.gainTable[3][0] = 100f;
        ap.limitTable[0][0] = 40f;
        ap.limitTable[1][0] = 60f;
        ap.limitTable[2][0] = 80f;
        ap.limitTable[3][0] = 100f;
        ap.shiftCount = 3;
        ap.shifts[0] = 0;
        // Shifts run 0, -7, 7, with shiftCount 3 covering all three.
        ap.shifts[1] = -7;
        ap.shifts[2] = 7;
        ap.lowLimit = 3.2f;
        ap.highLimit = 5f;
        ProfileSettings ss = profileSettings;
        ss.bandCount = 4;
        ss.bandLevels[0] = 40f;
        ss.bandLevels[1] = 60f;
        ss.bandLevels[2] = 80f;
        ss.bandLevels[3] = 100f;
        ss.lowGain = 20;
        ss.tapCount = 16;
        // 512 * 2 / 5 evaluates to 204 in integer arithmetic.
        ss.sliceWidth = exp.height * 2 / 5;
        ss.tapStep = 16;
        ss.cutoff = 80;
        ss.slots = 4;
        ss.pulseWidths[0] = 1000;
        ss.pulseWidths[1] = 1250;
        ss.pulseWidths[2] = 1600;
        ss.pulseWidths[3] = 2000;
        ss.pulseScale = 2.5f;
        ss.pulseTaps = 16;
        // Only one offset, 0, is used here, although three shifts are configured above.
        ss.offsetCount = 1;
        ss.offsets[0] = 0;
        ss.useSwap = false;
        ss.groupCount = 4;
        ss.groupLevels[0] = 40;
        ss.groupLevels[1] = 60;
        ss.groupLevels[2] = 80;
        ss.groupLevels[3] = 100;
        ss.groupSize = 4;
        ss.groupFreqs[0] = 1250;
        ss.groupFreqs[1] = 1600;
        ss.groupFreqs[2] = 2000;
        ss.groupFreqs[3] = 2500;
        ss.sampleDepth = 8;
        ss.sampleScale = 2.5f;
        ss.sampleOffset = 1;
        ss.sampleOffsets[0] = 0;
        ss.passes = 3;
        ss.levelThresholds[0] = 255;
        ss.levelThresholds[1] = 128;
        ss.levelThresholds[2] = 64;
        ss.enhanced = false;
        synchronized (this) {
        }
        // setupDefaults is reached only when the prefix matched and every table is filled.
        super.setupDefaults();
        setSampleRate(40);
        setSyncEnabled(true);
        PrefStore ps = PrefStore.getInstance(null);
        String pk = getLeftKey();
        leftIcon = DrawUtil.createIcon(exposure.width, 2, -30, ps, pk);
        String bk = getRightKey();
        rightIcon = DrawUtil.createIcon(exposure.width, 2, 30, ps, bk);
        String wk = getCenterKey();
        centerValue = ps.readInt(exposure.width / 2, wk);
    }

    @Override
    public final boolean isHarmonicSupported() {
        return true;
    }

    /**
     * Color is reported as supported; needle and biopsy queries are not overridden here and fall
     * through to BaseProfile.
     */
    @Override
    public final boolean isColorSupported() {
        return true;
    }

    @Override
    public final int getPassCount() {
        return 2;
    }

    @Override
    public final FrameDecoder createBuffer() {
        return new FrameDecoder(exposure.width, 40);
    }

    @Override
    public final ImageProcessor createRenderer() {
        float[] levels = new float[4];
        for (int k = 0; k < 4; k++) {
            levels[k] = getBandLevel(k);
        }
        ExposureTable ep = exposure;
        ImageProcessor chart = new ImageProcessor();
        chart.setupFocused(ep.width, ep.height, 60d, Math.PI / 3d, levels);
        return chart;
    }

    @Override
    public final FrameReorder createFrameSettings() {
        FrameReorder rs = new FrameReorder();
        // size is set to the exposure height, 512 once the constructor ran fully, and halfSize to
        // half of it, 256.
        rs.halfSize = (rs.size = exposure.height) / 2;
        rs.reverseBlocks = true;
        rs.sliceReverse = true;
        rs.mirrored = false;
        return rs;
    }

    @Override
    public final SignalFilter createStyleSettings() {
        SignalFilter rs = new SignalFilter();
        rs.offset = 2;
        return rs;
    }

}
