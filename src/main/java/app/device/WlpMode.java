/*
 * Configures the device profile labelled "WLP", filling the inherited exposure, auto-parameter and
 * profile-settings objects with values that use two gain columns, five offsets and eight group
 * frequencies, then running the base defaults and building icons and a center value from
 * PrefStore. The renderer comes from DrawUtil.createChart instead of a focused ImageProcessor, and
 * the frame decoder and pass count are not overridden, so BaseProfile supplies them.
 */
package app.device;

import app.util.DrawUtil;

public final class WlpMode extends BaseProfile {

    public WlpMode(String id) {
        super(id);
        setLabel("WLP");
        ExposureTable exp = exposure;
        exp.maxDensity = 100000f;
        // The angle is computed by DeviceSettings from a size of 25.6 instead of being set as a
        // fixed fraction of PI.
        exp.angle = DeviceSettings.angleFromSize(25.6f);
        exp.invertFlag = true;
        // Width 128 also sets the icon width and the center value input of 64.
        exp.width = 128;
        exp.height = 512;
        exp.densityLevels[0] = 502;
        exp.densityLevels[1] = 502;
        exp.densityLevels[2] = 502;
        exp.densityLevels[3] = 502;
        exp.thresholds[0] = 20;
        exp.thresholds[1] = 40;
        exp.thresholds[2] = 60;
        exp.thresholds[3] = 100;
        exp.lookup = Calibration.createLookup(4);
        exp.numerator = 4e7f;
        exp.divisors[0] = 2;
        exp.divisors[1] = 4;
        exp.divisors[2] = 6;
        exp.divisors[3] = 10;
        AutoParams ap = autoParams;
        // Each gain and limit row gets two columns to match stepCount 2; startIndex is not set, so
        // it keeps its inherited value.
        ap.stepCount = 2;
        ap.gainTable[0][0] = 6f;
        ap.gainTable[0][1] = 15f;
        ap.gainTable[1][0] = 10f;
        ap.gainTable[1][1] = 20f;
        ap.gainTable[2][0] = 15f;
        ap.gainTable[2][1] = 30f;
        ap.gainTable[3][0] = 20f;
        ap.gainTable[3][1] = 40f;
        ap.limitTable[0][0] = 6f;
        ap.limitTable[0][1] = 10f;
        ap.limitTable[1][0] = 10f;
        ap.limitTable[1][1] = 20f;
        ap.limitTable[2][0] = 15f;
        ap.limitTable[2][1] = 25f;
        ap.limitTable[3][0] = 15f;
        ap.limitTable[3][1] = 30f;
        ap.lowLimit = 7.5f;
        ap.highLimit = 10f;
        ProfileSettings ss = profileSettings;
        ss.bandCount = 4;
        ss.bandLevels[0] = 10f;
        ss.bandLevels[1] = 15f;
        ss.bandLevels[2] = 25f;
        ss.bandLevels[3] = 35f;
        ss.lowGain = 10;
        ss.tapCount = 16;
        // 512 / 2 gives a slice width of 256.
        ss.sliceWidth = exp.height / 2;
        ss.slots = 4;
        ss.pulseWidths[0] = 1250;
        ss.pulseWidths[1] = 2000;
        ss.pulseWidths[2] = 3200;
        ss.pulseWidths[3] = 4000;
        ss.pulseScale = 5f;
        ss.pulseTaps = 16;
        // offsetCount 5 covers exactly the five entries written next, and sampleOffset 5 below
        // likewise covers five sampleOffsets.
        ss.offsetCount = 5;
        ss.offsets[0] = 0;
        ss.offsets[1] = 7;
        ss.offsets[2] = 12;
        ss.offsets[3] = -7;
        ss.offsets[4] = -12;
        ss.useSwap = true;
        ss.groupCount = 4;
        ss.groupLevels[0] = 10;
        ss.groupLevels[1] = 15;
        ss.groupLevels[2] = 25;
        ss.groupLevels[3] = 35;
        // groupSize 8 matches the eight groupFreqs written, while groupCount and groupLevels stay
        // at four.
        ss.groupSize = 8;
        ss.groupFreqs[0] = 1250;
        ss.groupFreqs[1] = 2000;
        ss.groupFreqs[2] = 3200;
        ss.groupFreqs[3] = 4000;
        ss.groupFreqs[4] = 2500;
        ss.groupFreqs[5] = 4000;
        ss.groupFreqs[6] = 6400;
        ss.groupFreqs[7] = 8000;
        ss.sampleDepth = 8;
        ss.sampleScale = 5f;
        ss.sampleOffset = 5;
        ss.sampleOffsets[0] = 0;
        ss.sampleOffsets[1] = 7;
        ss.sampleOffsets[2] = 12;
        ss.sampleOffsets[3] = -7;
        ss.sampleOffsets[4] = -12;
        ss.passes = 3;
        ss.levelThresholds[0] = 255;
        ss.levelThresholds[1] = 128;
        ss.levelThresholds[2] = 64;
        ss.enhanced = true;
        synchronized (this) {
        }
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
    public final ImageProcessor createRenderer() {
        float[] levels = new float[4];
        for (int k = 0; k < 4; k++) {
            levels[k] = getBandLevel(k);
        }
        ExposureTable ep = exposure;
        // 0.2 is passed as given to createChart together with width, height and the four band
        // levels.
        return DrawUtil.createChart(0.2f, ep.width, ep.height, levels);
    }

    @Override
    public final SignalFilter createStyleSettings() {
        SignalFilter rs = new SignalFilter();
        // smoothing is left at SignalFilter's own initial value.
        rs.offset = 2;
        return rs;
    }

}
