/*
 * Configures the device profile labelled "WRP", filling the inherited exposure, auto-parameter and
 * profile-settings objects with fixed values and two gain columns, then running base defaults with
 * sync disabled and building icons and a center value from PrefStore. Instead of overriding
 * createRenderer, it extends createSession: the session BaseProfile creates is given a fresh
 * SignalFilter and a chart built from the four band levels. Only color support is overridden among
 * the feature queries.
 */
package app.device;

import app.util.DrawUtil;

public final class WrpMode extends BaseProfile {

    public WrpMode(String id) {
        super(id);
        setLabel("WRP");
        ExposureTable exp = exposure;
        exp.maxDensity = 100000f;
        // Angle is derived by DeviceSettings from a size of 64.128.
        exp.angle = DeviceSettings.angleFromSize(64.128f);
        exp.invertFlag = true;
        exp.width = 128;
        exp.height = 512;
        exp.densityLevels[0] = 502;
        exp.densityLevels[1] = 502;
        exp.densityLevels[2] = 502;
        exp.densityLevels[3] = 502;
        exp.thresholds[0] = 40;
        exp.thresholds[1] = 60;
        exp.thresholds[2] = 80;
        exp.thresholds[3] = 100;
        exp.lookup = Calibration.createLookup(4);
        exp.numerator = 4e7f;
        exp.divisors[0] = 4;
        exp.divisors[1] = 6;
        exp.divisors[2] = 8;
        exp.divisors[3] = 10;
        AutoParams ap = autoParams;
        // startIndex is set to 0 explicitly; gain and limit rows each hold two columns for
        // stepCount 2.
        ap.startIndex = 0;
        ap.stepCount = 2;
        ap.gainTable[0][0] = 10f;
        ap.gainTable[0][1] = 20f;
        ap.gainTable[1][0] = 10f;
        ap.gainTable[1][1] = 30f;
        ap.gainTable[2][0] = 15f;
        ap.gainTable[2][1] = 40f;
        ap.gainTable[3][0] = 15f;
        ap.gainTable[3][1] = 70f;
        ap.limitTable[0][0] = 10f;
        ap.limitTable[0][1] = 20f;
        ap.limitTable[1][0] = 10f;
        ap.limitTable[1][1] = 25f;
        ap.limitTable[2][0] = 15f;
        ap.limitTable[2][1] = 30f;
        ap.limitTable[3][0] = 15f;
        ap.limitTable[3][1] = 40f;
        ap.lowLimit = 6.5f;
        ap.highLimit = 8f;
        ProfileSettings ss = profileSettings;
        ss.bandCount = 4;
        ss.bandLevels[0] = 10f;
        ss.bandLevels[1] = 20f;
        ss.bandLevels[2] = 30f;
        ss.bandLevels[3] = 50f;
        ss.lowGain = 10;
        ss.tapCount = 16;
        ss.sliceWidth = exp.height / 2;
        ss.slots = 4;
        ss.pulseWidths[0] = 1250;
        ss.pulseWidths[1] = 2000;
        ss.pulseWidths[2] = 3200;
        ss.pulseWidths[3] = 4000;
        // 20f / 3f is about 6.667, used for both pulseScale and sampleScale.
        ss.pulseScale = 20f / 3f;
        ss.pulseTaps = 16;
        ss.offsetCount = 5;
        ss.offsets[0] = 0;
        ss.offsets[1] = 7;
        ss.offsets[2] = 12;
        ss.offsets[3] = -7;
        ss.offsets[4] = -12;
        ss.useSwap = true;
        ss.groupCount = 4;
        ss.groupLevels[0] = 10;
        ss.groupLevels[1] = 20;
        ss.groupLevels[2] = 30;
        ss.groupLevels[3] = 50;
        ss.groupSize = 4;
        ss.groupFreqs[0] = 1250;
        ss.groupFreqs[1] = 2000;
        ss.groupFreqs[2] = 3200;
        ss.groupFreqs[3] = 4000;
        ss.sampleDepth = 8;
        ss.sampleScale = 20f / 3f;
        ss.sampleOffset = 5;
        // sampleOffsets hold 0, 7, 7, -7, -7, unlike the 0, 7, 12, -7, -12 in offsets.
        ss.sampleOffsets[0] = 0;
        ss.sampleOffsets[1] = 7;
        ss.sampleOffsets[2] = 7;
        ss.sampleOffsets[3] = -7;
        ss.sampleOffsets[4] = -7;
        ss.passes = 3;
        ss.levelThresholds[0] = 255;
        ss.levelThresholds[1] = 128;
        ss.levelThresholds[2] = 64;
        ss.enhanced = true;
        synchronized (this) {
        }
        super.setupDefaults();
        setSampleRate(40);
        // Sync is disabled here, while the sample rate stays at 40.
        setSyncEnabled(false);
        PrefStore ps = PrefStore.getInstance(null);
        String pk = getLeftKey();
        leftIcon = DrawUtil.createIcon(exposure.width, 2, -30, ps, pk);
        String bk = getRightKey();
        rightIcon = DrawUtil.createIcon(exposure.width, 2, 30, ps, bk);
        String wk = getCenterKey();
        centerValue = ps.readInt(exposure.width / 2, wk);
    }

    @Override
    public final boolean isColorSupported() {
        return true;
    }

    @Override
    public final BaseDevice createSession() {
        // The base session is cast to BaseDevice, so a different runtime type would throw
        // ClassCastException.
        BaseDevice mode = (BaseDevice) super.createSession();
        // Any filter the base session already held is replaced by a new default SignalFilter.
        mode.filter = new SignalFilter();
        float[] levels = new float[4];
        for (int k = 0; k < 4; k++) {
            levels[k] = getBandLevel(k);
        }
        ExposureTable ep = exposure;
        // The chart uses 0.501 with width 128, height 512 and the band levels just copied.
        mode.chart = DrawUtil.createChart(0.501f, ep.width, ep.height, levels);
        return mode;
    }

    @Override
    public final SignalFilter createStyleSettings() {
        // Returns a SignalFilter with no fields changed from its defaults.
        return new SignalFilter();
    }

}
