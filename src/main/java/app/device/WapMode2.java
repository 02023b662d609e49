/*
 * Configures the device profile labelled "WAP" by filling the inherited exposure, auto-parameter
 * and profile-settings objects with fixed values, then running the base defaults and building
 * icons and a center value from PrefStore. Feature queries report harmonic and color support but
 * not needle or biopsy. Factory methods derive a frame decoder, a focused ImageProcessor and a
 * FrameReorder from the exposure width and height, so those two fields must be set before any of
 * them is called, which happens in the constructor.
 */
package app.device;

import app.util.DrawUtil;

public final class WapMode2 extends BaseProfile {

    public WapMode2(String id) {
        super(id);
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
        // Three shifts 0, 7 and -7, the same three values the offsets array receives below with
        // offsetCount 3.
        ap.shiftCount = 3;
        ap.shifts[0] = 0;
        ap.shifts[1] = 7;
        ap.shifts[2] = -7;
        ap.lowLimit = 3.5f;
        ap.highLimit = 5f;
        ProfileSettings ss = profileSettings;
        ss.bandCount = 4;
        ss.bandLevels[0] = 40f;
        ss.bandLevels[1] = 60f;
        ss.bandLevels[2] = 80f;
        ss.bandLevels[3] = 100f;
        ss.lowGain = 20;
        ss.tapCount = 16;
        // Evaluated left to right: 512 * 2 = 1024, then 1024 / 5 = 204; writing 2 / 5 first would
        // give 0.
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
        ss.offsetCount = 3;
        ss.offsets[0] = 0;
        ss.offsets[1] = 7;
        ss.offsets[2] = -7;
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
        // setupDefaults runs only after every table is filled; the icons and center value come
        // after it.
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

    @Override
    public final boolean isColorSupported() {
        return true;
    }

    @Override
    public final boolean isNeedleSupported() {
        // Both the needle and the biopsy query answer false for this profile.
        return false;
    }

    @Override
    public final boolean isBiopsySupported() {
        return false;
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
        // Band levels are read through getBandLevel rather than from bandLevels, four entries to
        // match bandCount.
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
        // Chained assignment: size takes the exposure height 512 and halfSize becomes 256, so the
        // two stay consistent.
        rs.halfSize = (rs.size = exposure.height) / 2;
        rs.reverseBlocks = true;
        rs.sliceReverse = true;
        rs.mirrored = false;
        return rs;
    }

    @Override
    public final SignalFilter createStyleSettings() {
        SignalFilter rs = new SignalFilter();
        // Only offset is set; smoothing keeps whatever SignalFilter initializes it to.
        rs.offset = 2;
        return rs;
    }

}
