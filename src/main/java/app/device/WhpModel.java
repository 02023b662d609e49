/*
 * Sets up one fixed device profile by writing constant exposure, autoParams and settings values.
 * It then initializes the profile with rate 40 and dual mode on, and loads two marker lines and a
 * center offset from preferences. It reports dual frequency and range gating, and builds its
 * geometry from the four getValueAt values over the 128 by 512 exposure.
 */
package app.device;

import app.util.DrawUtil;

public final class WhpModel extends BaseProfile {
    public WhpModel(String name) {
        super(name);

        setName("WHP");

        DeviceSettings.ExposureTable par = exposure;

        par.maxDensity = 100000;
        par.angle = DeviceSettings.angleFromSize(25.6f);
        par.invertFlag = true;
        par.width = 128;
        par.height = 512;
        par.densityLevels[0] = 0x01f6;
        par.densityLevels[1] = 0x01f6;
        par.densityLevels[2] = 0x01f6;
        par.densityLevels[3] = 0x01f6;
        par.thresholds[0] = 20;
        par.thresholds[1] = 30;
        par.thresholds[2] = 40;
        par.thresholds[3] = 55;
        par.lookup = Calibration.getProfile(1);
        par.numerator = 50000000f;
        par.divisors[0] = 3;
        par.divisors[1] = 4;
        par.divisors[2] = 5;
        par.divisors[3] = 7;

        AutoParams auto = autoParams;

        // Only cycleCount is set here; groupCount, pointCount and the autoParams offsetTable keep
        // the values they had after super(name).
        auto.cycleCount = 2;
        auto.rangeTable[0][0] = 6;
        auto.rangeTable[0][1] = 12;
        auto.rangeTable[1][0] = 9;
        auto.rangeTable[1][1] = 15;
        auto.rangeTable[2][0] = 9;
        auto.rangeTable[2][1] = 20;
        auto.rangeTable[3][0] = 9;
        auto.rangeTable[3][1] = 25;
        auto.gainTable[0][0] = 4;
        auto.gainTable[0][1] = 9;
        auto.gainTable[1][0] = 6;
        auto.gainTable[1][1] = 12;
        auto.gainTable[2][0] = 9;
        auto.gainTable[2][1] = 15;
        auto.gainTable[3][0] = 9;
        auto.gainTable[3][1] = 20;
        auto.floorValue = 10;
        auto.ceilValue = 14;

        ProfileSettings ps = settings;

        ps.lineCount = 4;
        ps.thresholdTable[0] = 6;
        ps.thresholdTable[1] = 12;
        ps.thresholdTable[2] = 20;
        ps.thresholdTable[3] = 30;
        ps.histogramSize = 10;
        ps.tapCount = 16;
        // 512 / 2 gives a segment length of 256.
        ps.segmentLength = par.height / 2;
        ps.repeatCount = 4;
        ps.frequencyTable[0] = 1000;
        ps.frequencyTable[1] = 2000;
        ps.frequencyTable[2] = 4000;
        ps.frequencyTable[3] = 8000;
        ps.gainScale = 7.142857f;
        ps.sampleCount = 16;
        // passCount 5 matches the five offsetTable entries set below.
        ps.passCount = 5;
        ps.offsetTable[0] = 0;
        ps.offsetTable[1] = 7;
        ps.offsetTable[2] = 12;
        ps.offsetTable[3] = -7;
        ps.offsetTable[4] = -12;
        ps.flagEnabled = true;

        ps.rangeSteps = 4;
        ps.levelTable[0] = 6;
        ps.levelTable[1] = 12;
        ps.levelTable[2] = 20;
        ps.levelTable[3] = 30;
        // levelCount is 3 and only the first three stepTable entries are written, while levelTable
        // gets four.
        ps.levelCount = 3;
        ps.stepTable[0] = 1000;
        ps.stepTable[1] = 2000;
        ps.stepTable[2] = 4000;
        ps.holdCount = 8;
        ps.scaleFactor = 7.142857f;
        // tapLimit 5 matches the five shiftTable entries, while shiftCount is 3.
        ps.tapLimit = 5;
        ps.shiftTable[0] = 0;
        ps.shiftTable[1] = 7;
        ps.shiftTable[2] = 12;
        ps.shiftTable[3] = -7;
        ps.shiftTable[4] = -12;
        ps.shiftCount = 3;
        ps.colorTable[0] = 255;
        ps.colorTable[1] = 128;
        ps.colorTable[2] = 64;
        ps.reverseFlag = true;

        // acquire and release this object's monitor before initializing
        synchronized (this) {}

        initialize();
        setRate(40);
        // Dual mode is on for this profile and is set after initialize, so it is the last value
        // written.
        setDualMode(true);

        PrefStore prefs = PrefStore.getInstance(null);
        String key = getLabelA();

        // The markers span width 128 at offsets -30 and 30, and the center read below is given 128
        // / 2, which is 64.
        lineA = DrawUtil.createMarker(par.width, 2, -30, prefs, key);
        key = getLabelB();
        lineB = DrawUtil.createMarker(par.width, 2, 30, prefs, key);
        key = getLabelC();
        centerOffset = prefs.readInt(par.width / 2, key);
    }

    @Override
    public SignalFilter createSettings() {
        // Each call returns a new filter with smoothing off and offset 2.
        SignalFilter sig = new SignalFilter();

        sig.smoothing = false;
        sig.offset = 2;

        return sig;
    }
    @Override public boolean isDualFrequency() { return true; }
    @Override public boolean isRangeGated() { return true; }

    @Override
    public ImageProcessor createGeometry() {
        float[] angles = new float[4];

        // The four values are read at call time, so each processor uses the current ones; 0.2f is
        // passed where EqcModel passes 0.4f.
        for (int i = 0; i < 4; ++i)
            angles[i] = getValueAt(i);

        DeviceSettings.ExposureTable par = exposure;

        return DrawUtil.createProcessor(0.2f, par.width, par.height, angles);
    }
}
