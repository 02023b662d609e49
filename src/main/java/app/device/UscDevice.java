/*
 * Configures a profile tagged USC on top of DefaultProfile2, with no check on the config string.
 * It uses a 256-wide exposure, single-step auto tables with three auto offsets, and the usual
 * defaults, rate 40 and stored labels. Besides the filter and capability overrides, it builds a
 * focused chart, a FrameDecoder with 32 secondary blocks and a session whose UsbDevice2 block
 * counts match that decoder. defaultLimit gives per-channel limits, and decodeField pulls a
 * three-bit field out of a raw byte.
 */
package app.device;

import app.util.DrawUtil;

public final class UscDevice extends DefaultProfile2 {

    public UscDevice(String config) {
        super(config);
        setTag("USC");

        exposure.maxDensity = 20f;
        exposure.numerator = 4e7f;
        exposure.angle = 1.9050269f;               // 109.15 deg
        exposure.invertFlag = false;
        exposure.width = 256;
        exposure.height = 512;
        exposure.densityLevels[0] = 512;
        exposure.densityLevels[1] = 512;
        exposure.densityLevels[2] = 512;
        exposure.densityLevels[3] = 512;
        exposure.thresholds[0] = 30;
        exposure.thresholds[1] = 60;
        exposure.thresholds[2] = 90;
        exposure.thresholds[3] = 120;
        exposure.lookup = Calibration.holder.createLookup(4);
        exposure.divisors[0] = 3;
        exposure.divisors[1] = 6;
        exposure.divisors[2] = 9;
        exposure.divisors[3] = 12;

        // interval, offsetCount and offsets are set here but not in the DWP or SX profiles.
        autoParams.interval = 1;
        autoParams.stepCount = 1;
        autoParams.tableA[0][0] = 15f;
        autoParams.tableA[1][0] = 25f;
        autoParams.tableA[2][0] = 40f;
        autoParams.tableA[3][0] = 60f;
        autoParams.tableB[0][0] = 15f;
        autoParams.tableB[1][0] = 25f;
        autoParams.tableB[2][0] = 40f;
        autoParams.tableB[3][0] = 60f;
        // offsetCount 3 matches the three offsets 0, 7 and -7 that follow.
        autoParams.offsetCount = 3;
        autoParams.offsets[0] = 0;
        autoParams.offsets[1] = 7;
        autoParams.offsets[2] = -7;
        autoParams.gainLow = 6.0f;
        autoParams.gainHigh = 8.0f;

        profileSettings.channels = 4;
        profileSettings.levelValues[0] = 15f;
        profileSettings.levelValues[1] = 25f;
        profileSettings.levelValues[2] = 40f;
        profileSettings.levelValues[3] = 60f;
        // Twice the blockSize of 10 used by the other profiles shown.
        profileSettings.blockSize = 20;
        profileSettings.rowCount = 16;
        // 512 / 3 truncates to 170.
        profileSettings.stripeHeight = exposure.height / 3;
        profileSettings.stripeCount = 16;
        profileSettings.maxValue = 64;
        profileSettings.bufferSlots = 4;
        profileSettings.rateTable[0] = 1250;
        profileSettings.rateTable[1] = 2000;
        profileSettings.rateTable[2] = 3200;
        profileSettings.rateTable[3] = 4000;
        // rateScale and scaleFactor share 5.0.
        profileSettings.rateScale = 5.0f;
        profileSettings.frameLimit = 16;

        profileSettings.startIndex = 1;
        profileSettings.offsetTable[0] = 0;
        profileSettings.reversed = false;
        profileSettings.pointCount = 4;
        profileSettings.gainTable[0] = 15;
        profileSettings.gainTable[1] = 25;
        profileSettings.gainTable[2] = 40;
        profileSettings.gainTable[3] = 60;
        profileSettings.gainCount = 4;
        profileSettings.shutterTable[0] = 1250;
        profileSettings.shutterTable[1] = 2000;
        profileSettings.shutterTable[2] = 3200;
        profileSettings.shutterTable[3] = 4000;
        profileSettings.slotCount = 8;
        profileSettings.scaleFactor = 5.0f;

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
        // The label is as wide as the 256 exposure; labelB differs only in its +30 offset.
        labelA = DrawUtil.createLabel(exposure.width, 2, -30, store, key);
        key = buildLabelTwo();
        labelB = DrawUtil.createLabel(exposure.width, 2, +30, store, key);
        key = buildLabelThree();
        sampleValue = store.readInt(exposure.width / 2, key);
    }

    @Override
    public SignalFilter createOptions() {
        SignalFilter dataFilter = new SignalFilter();
        dataFilter.smoothing = false;
        return dataFilter;
    }

    @Override
    public ImageProcessor createCurve() {
        float[] maxValues = new float[4];

        // Collects readLevel for channels 0 to 3 as the chart maxima.
        for (int i = 0; i < 4; i++) {
            maxValues[i] = readLevel(i);
        }
        ImageProcessor chart = new ImageProcessor();
        // 20.0 matches maxDensity and the radian value agrees with exposure.angle to float
        // precision.
        chart.setupFocused(exposure.width, exposure.height, 20.0, 1.9050268785518105, maxValues);
        return chart;
    }

    @Override
    public int defaultLimit(int channel, boolean configA) {
        // Channels 0 and 1 get 107 with configA and 88 without; every other channel, negatives
        // included, gets 128.
        switch (channel) {
            case 0:
            case 1:
                return configA ? 107 : 88;
            default:
                return 128;
        }
    }

    @Override
    public FrameDecoder createFrameSource2() {
        // The 32 here matches secondaryBlocks set in createSession.
        return new FrameDecoder(exposure.width, 32, 0);
    }

    @Override
    public ProfileBase createSession() {
        // The cast requires the parent's session to be a UsbDevice2; any other type throws
        // ClassCastException.
        UsbDevice2 decoder = (UsbDevice2) super.createSession();
        decoder.primaryBlocks = exposure.width;
        decoder.secondaryBlocks = 32;
        // Level is half the primary blocks: 256 / 2 = 128.
        decoder.setLevel(decoder.primaryBlocks / 2);
        return decoder;
    }

    @Override
    public int decodeField(byte rawValue) {
        // Masks bits 4 to 6 and shifts them down, giving 0 to 7; for example 0x5A & 0x70 is 0x50,
        // which shifts to 5. Negative bytes work too, since the mask drops the sign bits.
        return (rawValue & 0x70) >> 4;
    }

    @Override
    public boolean supportsFastMode() {
        return true;
    }
}
