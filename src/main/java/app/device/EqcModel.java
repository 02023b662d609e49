/*
 * Sets up one fixed device profile by filling the inherited exposure, autoParams and settings
 * tables with constants. It then initializes the profile, sets rate 40 with dual mode off, and
 * loads two marker lines and a center offset from preferences. The filter and geometry objects are
 * rebuilt on each call, with the geometry taken from four getValueAt values and the 160 by 512
 * exposure.
 */
package app.device;

import app.util.DrawUtil;

public final class EqcModel extends BaseProfile {
    public EqcModel(String name) {
        super(name);

        setName("EQC");

        DeviceSettings.ExposureTable par = exposure;

        par.maxDensity = 100000;
        par.angle = DeviceSettings.angleFromSize(64);
        par.invertFlag = true;
        par.width = 160;
        par.height = 512;

        par.densityLevels[0] = 0x01f6;
        par.densityLevels[1] = 0x01f6;
        par.densityLevels[2] = 0x01f6;
        par.densityLevels[3] = 0x01f6;

        par.thresholds[0] = 40;
        par.thresholds[1] = 60;
        par.thresholds[2] = 80;
        par.thresholds[3] = 100;

        par.lookup = Calibration.getProfile(4);
        par.numerator = 40000000f;

        par.divisors[0] = 4;
        par.divisors[1] = 6;
        par.divisors[2] = 8;
        par.divisors[3] = 10;

        AutoParams auto = autoParams;

        // cycleCount 2 matches the two columns filled in each row of rangeTable and gainTable
        // below, and pointCount 3 matches the three offsetTable entries.
        auto.groupCount = 1;
        auto.cycleCount = 2;

        auto.rangeTable[0][0] = 10;
        auto.rangeTable[0][1] = 20;
        auto.rangeTable[1][0] = 10;
        auto.rangeTable[1][1] = 30;
        auto.rangeTable[2][0] = 15;
        auto.rangeTable[2][1] = 40;
        auto.rangeTable[3][0] = 15;
        auto.rangeTable[3][1] = 70;
        auto.gainTable[0][0] = 10;
        auto.gainTable[0][1] = 20;
        auto.gainTable[1][0] = 10;
        auto.gainTable[1][1] = 25;
        auto.gainTable[2][0] = 15;
        auto.gainTable[2][1] = 30;
        auto.gainTable[3][0] = 15;
        auto.gainTable[3][1] = 40;
        auto.pointCount = 3;
        auto.offsetTable[0] = 0;
        auto.offsetTable[1] = 7;
        auto.offsetTable[2] = -7;
        auto.floorValue = 6.5f;
        auto.ceilValue = 8;

        ProfileSettings ps = settings;

        ps.lineCount = 4;
        ps.thresholdTable[0] = 10;
        ps.thresholdTable[1] = 20;
        ps.thresholdTable[2] = 30;
        ps.thresholdTable[3] = 50;
        ps.histogramSize = 10;
        ps.tapCount = 16;
        // Half the exposure height, so 512 / 2 gives 256; changing height above also changes this.
        ps.segmentLength = par.height / 2;
        ps.repeatCount = 4;
        ps.frequencyTable[0] = 1250;
        ps.frequencyTable[1] = 2000;
        ps.frequencyTable[2] = 3200;
        ps.frequencyTable[3] = 4000;
        ps.gainScale = 5;
        ps.sampleCount = 16;
        // passCount 3 matches the three offsetTable entries set just below.
        ps.passCount = 3;
        ps.offsetTable[0] = 0;
        ps.offsetTable[1] = 7;
        ps.offsetTable[2] = -7;
        ps.flagEnabled = true;

        ps.rangeSteps = 4;
        ps.levelTable[0] = 10;
        ps.levelTable[1] = 20;
        ps.levelTable[2] = 30;
        ps.levelTable[3] = 50;
        ps.levelCount = 4;
        ps.stepTable[0] = 1250;
        ps.stepTable[1] = 2000;
        ps.stepTable[2] = 3200;
        ps.stepTable[3] = 4000;
        ps.holdCount = 8;
        ps.scaleFactor = 5;
        ps.tapLimit = 3;
        ps.shiftTable[0] = 0;
        ps.shiftTable[1] = 7;
        ps.shiftTable[2] = -7;
        // shiftCount 3, like tapLimit, matches the three shiftTable entries set above.
        ps.shiftCount = 3;
        ps.colorTable[0] = 255;
        ps.colorTable[1] = 128;
        ps.colorTable[2] = 64;
        ps.reverseFlag = true;

        // acquire and release this object's monitor before initializing
        synchronized (this) {}

        // initialize runs only after every table is filled, and setRate and setDualMode come after
        // it, so their values are applied last.
        initialize();
        setRate(40);
        setDualMode(false);

        // Each marker and the center are looked up under a separate label key in the shared
        // PrefStore instance.
        PrefStore prefs = PrefStore.getInstance(null);
        String key = getLabelA();

        // The markers span the exposure width of 160, with an offset of -30 for lineA and 30 for
        // lineB.
        lineA = DrawUtil.createMarker(par.width, 2, -30, prefs, key);
        key = getLabelB();
        lineB = DrawUtil.createMarker(par.width, 2, 30, prefs, key);
        key = getLabelC();
        // The value passed along with the key is par.width / 2, which is 80 here.
        centerOffset = prefs.readInt(par.width / 2, key);
    }

    @Override
    public SignalFilter createSettings() {
        // Returns a new filter on each call, with only offset set to 2.
        SignalFilter sig = new SignalFilter();

        sig.offset = 2;

        return sig;
    }
    @Override public boolean isRangeGated() { return true; }
    @Override public boolean isContinuous() { return false; }
    @Override public boolean isAdaptive() { return false; }

    @Override
    public ImageProcessor createGeometry() {
        float[] angles = new float[4];

        // getValueAt is read for indexes 0 to 3 at call time, so the processor reflects the
        // current values.
        for (int i = 0; i < 4; ++i)
            angles[i] = getValueAt(i);

        DeviceSettings.ExposureTable par = exposure;

        return DrawUtil.createProcessor(0.4f, par.width, par.height, angles);
    }
}
