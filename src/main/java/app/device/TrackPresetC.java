/*
 * Sets up a profile whose tables are applied only when the name starts with the prefix it checks.
 * It uses two range columns per level, five passes and five window offsets, and it leaves the
 * profile frozen after the reset. createRenderer builds a chart from per-level shutter speeds read
 * back through getShutterSpeed, and getLevel pulls a level out of a packed cell byte. The other
 * overrides return fixed values or objects sized from the table width.
 */
package app.device;

import app.util.DrawUtil;

public final class TrackPresetC extends BaseProfile {

    public TrackPresetC(String name) {
        super(name);
        if (name.startsWith("KW-1C ")) {
            setName("KWA");
            ExposureTable exposureTable = this.exposureTable;
            exposureTable.maxDensity = 100000.0F;
            // The angle is computed by DeviceSettings.angleFromSize rather than given as a
            // literal.
            exposureTable.angle = DeviceSettings.angleFromSize(76.8F);
            // exposureTable2 is the same object as exposureTable; it is only a second name for it.
            ExposureTable exposureTable2 = this.exposureTable;
            exposureTable2.invertFlag = true;
            exposureTable2.width = 256;
            exposureTable2.height = 512;
            exposureTable2.densityLevels[0] = 512;
            exposureTable2.densityLevels[1] = 512;
            exposureTable2.densityLevels[2] = 512;
            exposureTable2.densityLevels[3] = 512;
            exposureTable2.thresholds[0] = 20;
            exposureTable2.thresholds[1] = 40;
            exposureTable2.thresholds[2] = 60;
            exposureTable2.thresholds[3] = 100;
            exposureTable2.lookup = Calibration.buildTable(4);
            this.exposureTable.numerator = 4.0E7F;
            this.exposureTable.divisors[0] = 2;
            this.exposureTable.divisors[1] = 4;
            this.exposureTable.divisors[2] = 6;
            this.exposureTable.divisors[3] = 10;
            this.autoParams.minCount = 1;
            // maxCount is 2, so both columns 0 and 1 are filled in each of the four low and high
            // range rows.
            this.autoParams.maxCount = 2;
            this.autoParams.lowRanges[0][0] = 10.0F;
            this.autoParams.lowRanges[0][1] = 20.0F;
            this.autoParams.lowRanges[1][0] = 10.0F;
            this.autoParams.lowRanges[1][1] = 25.0F;
            this.autoParams.lowRanges[2][0] = 15.0F;
            this.autoParams.lowRanges[2][1] = 30.0F;
            this.autoParams.lowRanges[3][0] = 15.0F;
            this.autoParams.lowRanges[3][1] = 40.0F;
            this.autoParams.highRanges[0][0] = 10.0F;
            this.autoParams.highRanges[0][1] = 20.0F;
            this.autoParams.highRanges[1][0] = 10.0F;
            this.autoParams.highRanges[1][1] = 25.0F;
            this.autoParams.highRanges[2][0] = 15.0F;
            this.autoParams.highRanges[2][1] = 30.0F;
            this.autoParams.highRanges[3][0] = 15.0F;
            this.autoParams.highRanges[3][1] = 35.0F;
            this.autoParams.offsetCount = 3;
            this.autoParams.offsets[0] = 0;
            this.autoParams.offsets[1] = 7;
            this.autoParams.offsets[2] = -7;
            this.autoParams.lowGain = 7.5F;
            this.autoParams.highGain = 10.0F;
            ProfileSettings settings = this.profileSettings;
            settings.sampleCount = 4;
            settings.levelValues[0] = 10.0F;
            this.profileSettings.levelValues[1] = 20.0F;
            this.profileSettings.levelValues[2] = 30.0F;
            this.profileSettings.levelValues[3] = 40.0F;
            this.profileSettings.frameRate = 20;
            this.profileSettings.blockSize = 16;
            // Integer arithmetic: (512 * 2) / 5 = 204.
            this.profileSettings.bufferSize = (this.exposureTable.height * 2) / 5;
            this.profileSettings.alignment = 16;
            this.profileSettings.maxBlocks = 64;
            this.profileSettings.channelCount = 4;
            this.profileSettings.exposureTimes[0] = 1250;
            this.profileSettings.exposureTimes[1] = 2000;
            this.profileSettings.exposureTimes[2] = 3200;
            this.profileSettings.exposureTimes[3] = 4000;
            this.profileSettings.gainStep = 6.666667F;
            this.profileSettings.historyLength = 16;
            ProfileSettings settings2 = this.profileSettings;
            // passes is 5, matching the five offsetTable entries 0, 7, 12, -7 and -12. Raising the
            // count needs matching entries.
            settings2.passes = 5;
            settings2.offsetTable[0] = 0;
            this.profileSettings.offsetTable[1] = 7;
            this.profileSettings.offsetTable[2] = 12;
            this.profileSettings.offsetTable[3] = -7;
            this.profileSettings.offsetTable[4] = -12;
            this.profileSettings.dualMode = false;
            this.profileSettings.lanes = 4;
            this.profileSettings.densities[0] = 10;
            this.profileSettings.densities[1] = 20;
            this.profileSettings.densities[2] = 30;
            this.profileSettings.densities[3] = 40;
            this.profileSettings.bins = 4;
            this.profileSettings.shutterTimes[0] = 1250;
            this.profileSettings.shutterTimes[1] = 2000;
            this.profileSettings.shutterTimes[2] = 3200;
            this.profileSettings.shutterTimes[3] = 4000;
            this.profileSettings.holdFrames = 8;
            this.profileSettings.stepRatio = 6.666667F;
            ProfileSettings settings3 = this.profileSettings;
            // repeats is 5, matching the five windowOffsets entries written below.
            settings3.repeats = 5;
            settings3.windowOffsets[0] = 0;
            this.profileSettings.windowOffsets[1] = 7;
            this.profileSettings.windowOffsets[2] = 12;
            this.profileSettings.windowOffsets[3] = -7;
            this.profileSettings.windowOffsets[4] = -12;
            this.profileSettings.filterOrder = 3;
            this.profileSettings.brightness[0] = 255;
            this.profileSettings.brightness[1] = 128;
            this.profileSettings.brightness[2] = 64;
            this.profileSettings.fastPath = false;
            synchronized (this) {
            }
            super.reset();
            setTimeout(40);
            // The profile is left frozen after the reset; the other presets in this package set it
            // to false.
            setFrozen(true);
        }
    }

    @Override
    public final int getMode() {
        return 2;
    }

    @Override
    public final SignalFilter newSession() {
        SignalFilter digitizer = new SignalFilter();
        digitizer.offset = 2;
        return digitizer;
    }

    /**
     * Reads getShutterSpeed for levels 0 to 3 into a four-element array. It then builds a new
     * chart with threshold 0.3 and the table's size, 256 by 512.
     */
    @Override
    public final ImageProcessor createRenderer() {
        final float[] intervalData = new float[4];
        for (int i = 0; i < 4; i++) {
            intervalData[i] = this.getShutterSpeed(i);
        }
        final float threshold = 0.3f;
        return DrawUtil.createChart(threshold, this.exposureTable.width, this.exposureTable.height, intervalData);
    }

    @Override
    public final FrameDecoder newBuffer() {
        // The decoder width follows exposureTable.width (256).
        return new FrameDecoder(this.exposureTable.width, 32, 0);
    }

    @Override
    public final boolean isRunnable() {
        return true;
    }

    /**
     * The byte is promoted to a sign-extended int, but the mask drops the high bits, so the result
     * is always 0 to 7. For example, 0x5A & 0x70 = 0x50, and shifting right by 4 gives 5. For
     * (byte) 0xF0, 0xFFFFFFF0 & 0x70 = 0x70, which gives 7.
     */
    @Override
    public final int getLevel(final byte cellData) {
        // the level sits in bits 4 to 6 of the cell byte
        return (cellData & 0x70) >> 4;
    }

    @Override
    public final boolean hasCurve() {
        return true;
    }
}
