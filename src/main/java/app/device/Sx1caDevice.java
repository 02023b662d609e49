/*
 * Configures the profile tagged WAP, but only when the config string begins with "SX-1CA ". For
 * any other string the constructor returns right after the base constructor, leaving tag, tables,
 * defaults and labels as the base set them. On a match it fills the exposure, single-step auto and
 * profile tables, applies the base defaults, rate 40 and no reversal, then loads labels and a
 * sample value from the preference store. The overrides supply a frame reorder that also flips
 * rows, a smoothing filter, a channel count of one and fast-mode support.
 */
package app.device;

import app.util.DrawUtil;

public final class Sx1caDevice extends BaseProfile {

    public Sx1caDevice(String config) {
        super(config);
        // The prefix includes a trailing space, so "SX-1CA" on its own does not match. A null
        // config throws here because startsWith is called on it.
        if (!config.startsWith("SX-1CA ")) return;
        setTag("WAP");

        exposure.maxDensity = 60f;
        exposure.numerator = 4e7f;
        exposure.angle = 1.0471976f;                // 60 deg
        exposure.invertFlag = false;
        exposure.width = 160;
        exposure.height = 512;
        exposure.densityLevels[0] = 512;
        exposure.densityLevels[1] = 512;
        exposure.densityLevels[2] = 512;
        exposure.densityLevels[3] = 512;
        exposure.thresholds[0] = 90;
        exposure.thresholds[1] = 160;
        exposure.thresholds[2] = 220;
        exposure.thresholds[3] = 305;
        exposure.lookup = Calibration.holder.createLookup(4);
        exposure.divisors[0] = 9;
        exposure.divisors[1] = 16;
        exposure.divisors[2] = 22;
        exposure.divisors[3] = 31;

        // With one step, only column 0 of each tableA and tableB row is set.
        autoParams.stepCount = 1;
        autoParams.tableA[0][0] = 40f;
        autoParams.tableA[1][0] = 60f;
        autoParams.tableA[2][0] = 80f;
        autoParams.tableA[3][0] = 100f;
        autoParams.tableB[0][0] = 40f;
        autoParams.tableB[1][0] = 60f;
        autoParams.tableB[2][0] = 80f;
        autoParams.tableB[3][0] = 100f;
        autoParams.gainLow = 3.2f;
        autoParams.gainHigh = 5.0f;

        profileSettings.channels = 4;
        profileSettings.levelValues[0] = 40f;
        profileSettings.levelValues[1] = 60f;
        profileSettings.levelValues[2] = 80f;
        profileSettings.levelValues[3] = 100f;
        profileSettings.blockSize = 10;
        profileSettings.rowCount = 16;
        // Integer division gives 512 / 3 = 170.
        profileSettings.stripeHeight = exposure.height / 3;
        profileSettings.bufferSlots = 4;
        profileSettings.rateTable[0] = 1000;
        profileSettings.rateTable[1] = 1250;
        profileSettings.rateTable[2] = 1600;
        profileSettings.rateTable[3] = 2000;
        // 3.3333333f is the float nearest 10 / 3; scaleFactor repeats it.
        profileSettings.rateScale = 3.3333333f;
        profileSettings.frameLimit = 16;

        // startIndex 1 goes with the single zero offset here and burstCount 1 below.
        profileSettings.startIndex = 1;
        profileSettings.offsetTable[0] = 0;
        profileSettings.reversed = false;
        profileSettings.pointCount = 4;
        profileSettings.gainTable[0] = 40;
        profileSettings.gainTable[1] = 60;
        profileSettings.gainTable[2] = 80;
        profileSettings.gainTable[3] = 100;
        profileSettings.gainCount = 4;
        // shutterTable runs one step above rateTable: 1250 to 2500 against 1000 to 2000.
        profileSettings.shutterTable[0] = 1250;
        profileSettings.shutterTable[1] = 1600;
        profileSettings.shutterTable[2] = 2000;
        profileSettings.shutterTable[3] = 2500;
        profileSettings.slotCount = 8;
        profileSettings.scaleFactor = 3.3333333f;

        profileSettings.burstCount = 1;
        profileSettings.burstOffsets[0] = 0;

        profileSettings.phaseCount = 3;
        profileSettings.phaseTable[0] = 255;
        profileSettings.phaseTable[1] = 128;
        profileSettings.phaseTable[2] = 64;
        profileSettings.phaseInverted = false;

        // enter and leave the monitor once before initialization
        synchronized (this) {}
        super.initDefaults();
        setRate(40);
        setReversed(false);
        PrefStore store = PrefStore.getInstance(null);
        String key = buildLabelOne();
        // The label is as wide as the 160 exposure; labelB uses the same call with +30 instead of
        // -30.
        labelA = DrawUtil.createLabel(exposure.width, 2, -30, store, key);
        key = buildLabelTwo();
        labelB = DrawUtil.createLabel(exposure.width, 2, +30, store, key);
        key = buildLabelThree();
        sampleValue = store.readInt(exposure.width / 2, key);
    }

    @Override
    public FrameReorder createSettings() {
        FrameReorder dataMapper = new FrameReorder();
        dataMapper.fullHeight = exposure.height;
        // 512 / 2 = 256. If the constructor returned early, both heights come from whatever
        // exposure.height the base left.
        dataMapper.halfHeight = exposure.height / 2;
        dataMapper.reverseBlocks = true;
        dataMapper.sliceReverse = true;
        dataMapper.flipRows = true;
        return dataMapper;
    }


    /**
     * Returns 1 whatever profileSettings.channels holds, and it is set to 4 above.
     */
    @Override
    public int getChannelCount() {
        return 1;
    }

    @Override
    public SignalFilter createOptions() {
        SignalFilter dataFilter = new SignalFilter();
        // Smoothing is the only filter field set.
        dataFilter.smoothing = true;
        return dataFilter;
    }

    @Override
    public boolean supportsFastMode() {
        return true;
    }
}
