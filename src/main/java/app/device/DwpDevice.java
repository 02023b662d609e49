/*
 * Configures a fixed profile tagged DWP. The constructor fills the exposure, auto-parameter and
 * profile tables with constants, then runs the base defaults, sets rate 40 and reversal, and loads
 * two labels and a sample value from the preference store under keys built by the base class. The
 * tables are filled before initDefaults, and the store reads after it use the 128-wide exposure.
 * The overrides supply a filter with offset 2, a chart sized from the current levels, and fast and
 * dual-scan support.
 */
package app.device;

import app.util.DrawUtil;

public final class DwpDevice extends BaseProfile {

    public DwpDevice(String config) {
        super(config);
        setTag("DWP");

        exposure.maxDensity = 100000.0f;
        exposure.numerator = 4e7f;
        exposure.angle = DeviceSettings.angleFromSize(38.4f);
        exposure.invertFlag = true;
        exposure.width = 128;
        exposure.height = 512;
        exposure.densityLevels[0] = 502;
        exposure.densityLevels[1] = 502;
        exposure.densityLevels[2] = 502;
        exposure.densityLevels[3] = 502;
        exposure.thresholds[0] = 20;
        exposure.thresholds[1] = 40;
        exposure.thresholds[2] = 60;
        exposure.thresholds[3] = 100;
        // The count of 4 matches the four entries filled in each exposure table around it.
        exposure.lookup = Calibration.holder.createLookup(4);
        exposure.divisors[0] = 2;
        exposure.divisors[1] = 4;
        exposure.divisors[2] = 6;
        exposure.divisors[3] = 10;

        // stepCount 2 matches the two columns filled in each row of tableA and tableB below.
        autoParams.stepCount = 2;
        autoParams.tableA[0][0] = 6f;
        autoParams.tableA[0][1] = 15f;
        autoParams.tableA[1][0] = 9f;
        autoParams.tableA[1][1] = 20f;
        autoParams.tableA[2][0] = 12f;
        autoParams.tableA[2][1] = 25f;
        autoParams.tableA[3][0] = 15f;
        autoParams.tableA[3][1] = 30f;
        autoParams.tableB[0][0] = 4f;
        autoParams.tableB[0][1] = 9f;
        autoParams.tableB[1][0] = 9f;
        autoParams.tableB[1][1] = 15f;
        autoParams.tableB[2][0] = 9f;
        autoParams.tableB[2][1] = 20f;
        autoParams.tableB[3][0] = 12f;
        autoParams.tableB[3][1] = 25f;
        autoParams.gainLow = 7.5f;
        autoParams.gainHigh = 10.0f;

        profileSettings.channels = 4;
        profileSettings.levelValues[0] = 6f;
        profileSettings.levelValues[1] = 12f;
        profileSettings.levelValues[2] = 20f;
        profileSettings.levelValues[3] = 25f;
        profileSettings.blockSize = 10;
        profileSettings.rowCount = 16;
        // Derived from the height set above, 512 / 2 = 256, so height must be assigned first.
        profileSettings.stripeHeight = exposure.height / 2;
        profileSettings.bufferSlots = 4;
        profileSettings.rateTable[0] = 1250;
        profileSettings.rateTable[1] = 2000;
        profileSettings.rateTable[2] = 3200;
        profileSettings.rateTable[3] = 4000;
        // 20 / 3 is evaluated in float, about 6.667; scaleFactor below repeats the same value.
        profileSettings.rateScale = 20f / 3.0f;
        profileSettings.frameLimit = 16;

        // startIndex 5 matches the five offsets filled in offsetTable, which burstOffsets repeats
        // with burstCount 5.
        profileSettings.startIndex = 5;
        profileSettings.offsetTable[0] = 0;
        profileSettings.offsetTable[1] = 7;
        profileSettings.offsetTable[2] = 12;
        profileSettings.offsetTable[3] = -7;
        profileSettings.offsetTable[4] = -12;
        profileSettings.reversed = true;
        profileSettings.pointCount = 4;
        profileSettings.gainTable[0] = 6;
        profileSettings.gainTable[1] = 12;
        profileSettings.gainTable[2] = 20;
        profileSettings.gainTable[3] = 25;
        profileSettings.gainCount = 4;
        profileSettings.shutterTable[0] = 1250;
        profileSettings.shutterTable[1] = 2000;
        profileSettings.shutterTable[2] = 3200;
        profileSettings.shutterTable[3] = 4000;
        profileSettings.slotCount = 8;
        profileSettings.scaleFactor = 20f / 3.0f;

        profileSettings.burstCount = 5;
        profileSettings.burstOffsets[0] = 0;
        profileSettings.burstOffsets[1] = 7;
        profileSettings.burstOffsets[2] = 12;
        profileSettings.burstOffsets[3] = -7;
        profileSettings.burstOffsets[4] = -12;

        // Three phase entries, each about half the one before: 255, 128, 64.
        profileSettings.phaseCount = 3;
        profileSettings.phaseTable[0] = 255;
        profileSettings.phaseTable[1] = 128;
        profileSettings.phaseTable[2] = 64;
        profileSettings.phaseInverted = true;

        // enter and leave the monitor once before initialization
        synchronized (this) {}
        super.initDefaults();
        setRate(40);
        setReversed(true);
        PrefStore store = PrefStore.getInstance(null);
        String key = buildLabelOne();
        // Both labels span the 128-wide exposure and differ only in the offset argument, -30 here
        // and +30 for labelB.
        labelA = DrawUtil.createLabel(exposure.width, 2, -30, store, key);
        key = buildLabelTwo();
        labelB = DrawUtil.createLabel(exposure.width, 2, +30, store, key);
        key = buildLabelThree();
        // The first argument is 128 / 2 = 64, half the exposure width.
        sampleValue = store.readInt(exposure.width / 2, key);
    }

    @Override
    public SignalFilter createOptions() {
        SignalFilter dataFilter = new SignalFilter();
        // Only smoothing and offset are set; the other filter fields keep their defaults.
        dataFilter.smoothing = false;
        dataFilter.offset = 2;
        return dataFilter;
    }

    @Override
    public ImageProcessor createCurve() {
        float[] maxValues = new float[4];

        // The four chart maxima come from readLevel for channels 0 to 3 and are passed with the
        // exposure size and the fixed 0.3 factor.
        for (int i = 0; i < 4; i++) maxValues[i] = readLevel(i);
        return DrawUtil.createChart(0.3f, exposure.width, exposure.height, maxValues);
    }

    @Override
    public boolean supportsFastMode() {
        return true;
    }

    @Override
    public boolean supportsDualScan() {
        return true;
    }
}
