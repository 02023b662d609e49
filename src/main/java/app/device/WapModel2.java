/*
 * Configures a profile for names starting with "SS-5HS " that has two modes, selected by the mode
 * flag. setMode rewrites the exposure, autoParams and settings tables for the chosen mode and
 * reinitializes. createSettings, createGeometry and getModeIndex read the flag on every call. The
 * constructor writes the same values as setMode(false), which matches the flag's default of false.
 * initialize is overridden so that each initialization, whether from the constructor or from
 * setMode, also sets rate 40 and turns dual mode off.
 */
package app.device;

public final class WapModel2 extends BaseProfile {
    /**
     * The field is public, so assigning it directly changes the filter, geometry and mode index at
     * once but leaves the tables as they were; setMode changes both.
     */
    public boolean mode;

    public WapModel2(String name) {
        super(name);

        // Other names stop after super(name), with no name, no tables and no initialize call; mode
        // stays false.
        if (name.startsWith("SS-5HS ") == false)
            return;

        setName("WAP");

        DeviceSettings.ExposureTable par = this.exposure;

        par.maxDensity = 60;
        par.angle = 1.0471976f;
        par.invertFlag = false;
        par.width = 128;
        par.height = 512;
        par.densityLevels[0] = 0x0200;
        par.densityLevels[1] = 0x0200;
        par.densityLevels[2] = 0x0200;
        par.densityLevels[3] = 0x0200;
        par.thresholds[0] = 90;
        par.thresholds[1] = 160;
        par.thresholds[2] = 220;
        par.thresholds[3] = 305;
        par.lookup = Calibration.getProfile(4);
        par.numerator = 40000000f;
        par.divisors[0] = 9;
        par.divisors[1] = 16;
        par.divisors[2] = 22;
        par.divisors[3] = 31;

        AutoParams auto = autoParams;

        auto.groupCount = 1;
        auto.cycleCount = 1;
        auto.rangeTable[0][0] = 40;
        auto.rangeTable[1][0] = 60;
        auto.rangeTable[2][0] = 80;
        auto.rangeTable[3][0] = 100;
        auto.gainTable[0][0] = 40;
        auto.gainTable[1][0] = 60;
        auto.gainTable[2][0] = 80;
        auto.gainTable[3][0] = 100;
        auto.pointCount = 3;
        auto.offsetTable[0] = 0;
        auto.offsetTable[1] = -7;
        auto.offsetTable[2] = 7;
        auto.floorValue = 3.2f;
        auto.ceilValue = 5;

        ProfileSettings ps = this.settings;

        ps.lineCount = 4;
        ps.thresholdTable[0] = 40;
        ps.thresholdTable[1] = 60;
        ps.thresholdTable[2] = 80;
        ps.thresholdTable[3] = 100;
        ps.histogramSize = 20;
        ps.tapCount = 16;
        // Integer math: 512 * 2 / 5 is 1024 / 5, which truncates to 204.
        ps.segmentLength = par.height * 2 / 5;
        ps.groupSize = 16;
        ps.bufferSize = 64;
        ps.repeatCount = 4;
        ps.frequencyTable[0] = 1250;
        ps.frequencyTable[1] = 1600;
        ps.frequencyTable[2] = 2000;
        ps.frequencyTable[3] = 2500;
        ps.gainScale = 2.5f;
        ps.sampleCount = 16;
        // passCount 1 goes with the single settings offsetTable entry written here; the autoParams
        // offsetTable above has three.
        ps.passCount = 1;
        ps.offsetTable[0] = 0;
        ps.flagEnabled = false;

        ps.rangeSteps = 4;
        ps.levelTable[0] = 40;
        ps.levelTable[1] = 60;
        ps.levelTable[2] = 80;
        ps.levelTable[3] = 100;
        ps.levelCount = 4;
        ps.stepTable[0] = 1250;
        ps.stepTable[1] = 1600;
        ps.stepTable[2] = 2000;
        ps.stepTable[3] = 2500;
        ps.holdCount = 8;
        ps.scaleFactor = 2.5f;
        ps.tapLimit = 1;
        ps.shiftTable[0] = 0;
        ps.shiftCount = 3;
        ps.colorTable[0] = 255;
        ps.colorTable[1] = 128;
        ps.colorTable[2] = 64;
        ps.reverseFlag = false;

        // acquire and release this object's monitor before initializing
        synchronized (this) {}

        // This call dispatches to the override below, so the constructor also ends with rate 40
        // and dual mode off.
        initialize();
    }

    @Override
    public SignalFilter createSettings() {
        SignalFilter sig;

        // Mode true adds level 1, scale 3 and auto gain, while mode false keeps only offset 2 and
        // scale 2. A new filter is returned on each call.
        if (mode) {
            sig = new SignalFilter();

            sig.offset = 2;
            sig.scale = 3;
            sig.level = 1;
            sig.setAutoGain(24, true);
        }
        else {
            sig = new SignalFilter();

            sig.offset = 2;
            sig.scale = 2;
        }

        return sig;
    }

    @Override
    public boolean isRangeGated() {
        return true;
    }

    @Override
    public ImageProcessor createGeometry() {
        // Mode true has no geometry, and callers get null.
        if (mode)
            return null;

        float[] angles = new float[4];

        // Four values from getValueAt are read at call time and handed to setupFocused with the
        // exposure size, which is 128 by 512 after either setMode branch.
        for (int i = 0; i < 4; ++i)
            angles[i] = getValueAt(i);

        DeviceSettings.ExposureTable par = this.exposure;

        ImageProcessor processor = new ImageProcessor();

        processor.setupFocused(par.width, par.height, 60.0, 1.0471975511965976, angles);

        return processor;
    }

    @Override
    public FrameReorder getSecondaryView() {
        return null;
    }

    @Override
    public void setMode(boolean flag) {
        // The flag is stored before the tables are rewritten. Both branches write the same set of
        // fields, so switching back and forth leaves no value from the other mode in them.
        mode = flag;

        DeviceSettings.ExposureTable par;
        ProfileSettings ps;

        // This branch repeats the constructor's values exactly. A change to one must be copied to
        // the other, or a round trip through setMode(true) and back will not restore the
        // constructed state.
        if (flag == false) {
            par = this.exposure;
            par.maxDensity = 60;
            par.angle = 1.0471976f;
            par.invertFlag = false;
            par.width = 128;
            par.height = 512;
            par.densityLevels[0] = 0x0200;
            par.densityLevels[1] = 0x0200;
            par.densityLevels[2] = 0x0200;
            par.densityLevels[3] = 0x0200;
            par.thresholds[0] = 90;
            par.thresholds[1] = 160;
            par.thresholds[2] = 220;
            par.thresholds[3] = 305;
            par.lookup = Calibration.getProfile(4);
            par.numerator = 40000000f;
            par.divisors[0] = 9;
            par.divisors[1] = 16;
            par.divisors[2] = 22;
            par.divisors[3] = 31;

            AutoParams auto = this.autoParams;

            auto.groupCount = 1;
            auto.cycleCount = 1;
            auto.rangeTable[0][0] = 40;
            auto.rangeTable[1][0] = 60;
            auto.rangeTable[2][0] = 80;
            auto.rangeTable[3][0] = 100;
            auto.gainTable[0][0] = 40;
            auto.gainTable[1][0] = 60;
            auto.gainTable[2][0] = 80;
            auto.gainTable[3][0] = 100;
            auto.pointCount = 3;
            auto.offsetTable[0] = 0;
            auto.offsetTable[1] = -7;
            auto.offsetTable[2] = 7;
            auto.floorValue = 3.2f;
            auto.ceilValue = 5;

            ps = this.settings;
            ps.lineCount = 4;
            ps.thresholdTable[0] = 40;
            ps.thresholdTable[1] = 60;
            ps.thresholdTable[2] = 80;
            ps.thresholdTable[3] = 100;
            ps.histogramSize = 20;
            ps.tapCount = 16;
            ps.segmentLength = par.height * 2 / 5;
            ps.groupSize = 16;
            ps.bufferSize = 64;
            ps.repeatCount = 4;
            ps.frequencyTable[0] = 1250;
            ps.frequencyTable[1] = 1600;
            ps.frequencyTable[2] = 2000;
            ps.frequencyTable[3] = 2500;
            ps.gainScale = 2.5f;
            ps.sampleCount = 16;
            ps.passCount = 1;
            ps.offsetTable[0] = 0;
            ps.flagEnabled = false;

            ps.rangeSteps = 4;
            ps.levelTable[0] = 40;
            ps.levelTable[1] = 60;
            ps.levelTable[2] = 80;
            ps.levelTable[3] = 100;
            ps.levelCount = 4;
            ps.stepTable[0] = 1250;
            ps.stepTable[1] = 1600;
            ps.stepTable[2] = 2000;
            ps.stepTable[3] = 2500;
            ps.holdCount = 8;
            ps.scaleFactor = 2.5f;
            ps.tapLimit = 1;
            ps.shiftTable[0] = 0;
            ps.shiftCount = 3;
            ps.colorTable[0] = 255;
            ps.colorTable[1] = 128;
            ps.colorTable[2] = 64;
        }
        else {
            par = this.exposure;
            // Compared with mode false, mode true changes maxDensity to 0, the angle, the upper
            // thresholds and divisors, and the paired 50 and 80 entries of rangeTable, gainTable,
            // thresholdTable and levelTable. It also raises the frequencyTable and stepTable
            // values.
            par.maxDensity = 0;
            par.angle = 1.3962634f;
            par.invertFlag = false;
            par.width = 128;
            par.height = 512;
            par.densityLevels[0] = 0x0200;
            par.densityLevels[1] = 0x0200;
            par.densityLevels[2] = 0x0200;
            par.densityLevels[3] = 0x0200;
            par.thresholds[0] = 90;
            par.thresholds[1] = 120;
            par.thresholds[2] = 140;
            par.thresholds[3] = 160;
            par.lookup = Calibration.getProfile(4);
            par.numerator = 40000000f;
            par.divisors[0] = 9;
            par.divisors[1] = 12;
            par.divisors[2] = 14;
            par.divisors[3] = 16;

            AutoParams auto = this.autoParams;

            auto.groupCount = 1;
            auto.cycleCount = 1;
            auto.rangeTable[0][0] = 50;
            auto.rangeTable[1][0] = 50;
            auto.rangeTable[2][0] = 80;
            auto.rangeTable[3][0] = 80;
            auto.gainTable[0][0] = 50;
            auto.gainTable[1][0] = 50;
            auto.gainTable[2][0] = 80;
            auto.gainTable[3][0] = 80;
            auto.pointCount = 3;
            auto.offsetTable[0] = 0;
            auto.offsetTable[1] = -7;
            auto.offsetTable[2] = 7;
            auto.floorValue = 3.2f;
            auto.ceilValue = 5;

            ps = this.settings;
            ps.lineCount = 4;
            ps.thresholdTable[0] = 50;
            ps.thresholdTable[1] = 50;
            ps.thresholdTable[2] = 80;
            ps.thresholdTable[3] = 80;
            ps.histogramSize = 20;
            ps.tapCount = 16;
            ps.segmentLength = par.height * 2 / 5;
            ps.groupSize = 16;
            ps.bufferSize = 64;
            ps.repeatCount = 4;
            ps.frequencyTable[0] = 2500;
            ps.frequencyTable[1] = 3200;
            ps.frequencyTable[2] = 4000;
            ps.frequencyTable[3] = 5000;
            ps.gainScale = 2.5f;
            ps.sampleCount = 16;
            ps.passCount = 1;
            ps.offsetTable[0] = 0;
            ps.flagEnabled = false;

            ps.rangeSteps = 4;
            ps.levelTable[0] = 50;
            ps.levelTable[1] = 50;
            ps.levelTable[2] = 80;
            ps.levelTable[3] = 80;
            ps.levelCount = 4;
            // Here stepTable starts at 2000 while frequencyTable starts at 2500, unlike mode
            // false, where both start at 1250.
            ps.stepTable[0] = 2000;
            ps.stepTable[1] = 2500;
            ps.stepTable[2] = 3200;
            ps.stepTable[3] = 4000;
            ps.holdCount = 8;
            ps.scaleFactor = 2.5f;
            ps.tapLimit = 1;
            ps.shiftTable[0] = 0;
            ps.shiftCount = 3;
            ps.colorTable[0] = 255;
            ps.colorTable[1] = 128;
            ps.colorTable[2] = 64;
        }

        // Written after the branch so it applies in both modes; the constructor sets it inline.
        ps.reverseFlag = false;

        // Reinitializes with the new tables, and through the override this also sets rate 40 and
        // dual mode off again.
        initialize();
    }

    @Override
    public int getModeIndex() {
        int result;

        // The mapping is inverted relative to the flag: true gives 0 and false gives 1.
        if (mode)
            result = 0;
        else
            result = 1;

        return result;
    }

    @Override
    public BaseProfile copy() {
        // Only the name and mode carry over. The new object is built from scratch, and setMode
        // then refills its tables and initializes again, so no other changed field on this profile
        // is copied. If the name lacks the prefix, the copy's constructor stops early, but setMode
        // still fills the tables and initializes.
        WapModel2 model = new WapModel2(name);

        model.setMode(mode);

        return model;
    }

    @Override
    public void initialize() {
        // Base initialization runs before setRate and setDualMode, so those two calls have the
        // last word over anything it sets.
        super.initialize();

        setRate(40);
        setDualMode(false);
    }
}
