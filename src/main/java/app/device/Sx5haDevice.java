/*
 * Configures the profile tagged WCP, but only when the config string begins with "SX-5HA ".
 * Otherwise the constructor stops after the base constructor. On a match it fills the exposure
 * tables, two-step auto tables and profile tables, applies the base defaults, rate 40 and no
 * reversal, then loads two labels and a sample value from the preference store. The overrides
 * provide a frame reorder with block and slice reversal but no row flip, a filter with offset and
 * scale of 2, and fast-mode support.
 */
package app.device;

import app.util.DrawUtil;

public final class Sx5haDevice extends BaseProfile {

    public Sx5haDevice(String config) {
        super(config);
        // The trailing space is part of the prefix, and a null config throws on startsWith.
        if (!config.startsWith("SX-5HA ")) return;
        setTag("WCP");

        exposure.maxDensity = 20f;
        exposure.numerator = 4e7f;
        exposure.angle = 1.7453293f;               // 100 deg
        exposure.invertFlag = false;
        exposure.width = 160;
        exposure.height = 512;
        exposure.densityLevels[0] = 512;
        exposure.densityLevels[1] = 512;
        exposure.densityLevels[2] = 512;
        exposure.densityLevels[3] = 512;
        exposure.thresholds[0] = 60;
        exposure.thresholds[1] = 90;
        exposure.thresholds[2] = 120;
        exposure.thresholds[3] = 160;
        exposure.lookup = Calibration.holder.createLookup(4);
        exposure.divisors[0] = 6;
        exposure.divisors[1] = 9;
        exposure.divisors[2] = 12;
        exposure.divisors[3] = 16;

        // With two steps, each tableA and tableB row holds columns 0 and 1, the second double the
        // first: 20 and 40, up to 50 and 100.
        autoParams.stepCount = 2;
        autoParams.tableA[0][0] = 20f;
        autoParams.tableA[0][1] = 40f;
        autoParams.tableA[1][0] = 30f;
        autoParams.tableA[1][1] = 60f;
        autoParams.tableA[2][0] = 40f;
        autoParams.tableA[2][1] = 80f;
        autoParams.tableA[3][0] = 50f;
        autoParams.tableA[3][1] = 100f;
        autoParams.tableB[0][0] = 20f;
        autoParams.tableB[0][1] = 40f;
        autoParams.tableB[1][0] = 30f;
        autoParams.tableB[1][1] = 60f;
        autoParams.tableB[2][0] = 40f;
        autoParams.tableB[2][1] = 80f;
        autoParams.tableB[3][0] = 50f;
        autoParams.tableB[3][1] = 100f;
        autoParams.gainLow = 5.0f;
        autoParams.gainHigh = 7.0f;

        profileSettings.channels = 4;
        // levelValues and gainTable hold the same four steps, 20 to 80, once as float and once as
        // int.
        profileSettings.levelValues[0] = 20f;
        profileSettings.levelValues[1] = 40f;
        profileSettings.levelValues[2] = 60f;
        profileSettings.levelValues[3] = 80f;
        profileSettings.blockSize = 10;
        profileSettings.rowCount = 16;
        // 512 / 3 truncates to 170.
        profileSettings.stripeHeight = exposure.height / 3;
        profileSettings.bufferSlots = 4;
        profileSettings.rateTable[0] = 1000;
        profileSettings.rateTable[1] = 1250;
        profileSettings.rateTable[2] = 1600;
        profileSettings.rateTable[3] = 2000;
        // rateScale and scaleFactor share 4.0.
        profileSettings.rateScale = 4.0f;
        profileSettings.frameLimit = 16;

        profileSettings.startIndex = 1;
        profileSettings.offsetTable[0] = 0;
        profileSettings.reversed = false;
        profileSettings.pointCount = 4;
        profileSettings.gainTable[0] = 20;
        profileSettings.gainTable[1] = 40;
        profileSettings.gainTable[2] = 60;
        profileSettings.gainTable[3] = 80;
        profileSettings.gainCount = 4;
        // shutterTable is rateTable moved up one step: 1250 to 2500 against 1000 to 2000.
        profileSettings.shutterTable[0] = 1250;
        profileSettings.shutterTable[1] = 1600;
        profileSettings.shutterTable[2] = 2000;
        profileSettings.shutterTable[3] = 2500;
        profileSettings.slotCount = 8;
        profileSettings.scaleFactor = 4.0f;

        // A single burst with offset 0, matching startIndex 1 and the one offsetTable entry.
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
        // Label width follows the 160 exposure width; the two labels differ only in the -30 and
        // +30 offsets.
        labelA = DrawUtil.createLabel(exposure.width, 2, -30, store, key);
        key = buildLabelTwo();
        labelB = DrawUtil.createLabel(exposure.width, 2, +30, store, key);
        key = buildLabelThree();
        // 160 / 2 = 80 is passed as the first argument.
        sampleValue = store.readInt(exposure.width / 2, key);
    }

    @Override
    public FrameReorder createSettings() {
        FrameReorder dataMapper = new FrameReorder();
        dataMapper.fullHeight = exposure.height;
        // 256 for the 512 height set in the constructor.
        dataMapper.halfHeight = exposure.height / 2;
        // Unlike the SX-1CA reorder, flipRows is left at its default.
        dataMapper.reverseBlocks = true;
        dataMapper.sliceReverse = true;
        return dataMapper;
    }

    @Override
    public SignalFilter createOptions() {
        SignalFilter dataFilter = new SignalFilter();
        // Smoothing keeps its default; only offset and scale are set.
        dataFilter.offset = 2;
        dataFilter.scale = 2;
        return dataFilter;
    }

    @Override
    public boolean supportsFastMode() {
        return true;
    }
}
