/*
 * Sets up a fixed profile entirely in an instance initializer. The initializer runs after
 * super(name) returns and before the constructor body, so its name and tables replace anything the
 * superclass constructor set. It fills the exposure, auto and per-level settings, resets, and then
 * builds three labels positioned from the table width. getMode, newSession and newBuffer return
 * fixed values, and the buffer width is tied to the table width.
 */
package app.device;

import app.util.DrawUtil;

public final class TrackPresetB extends BaseProfile {
    {
        setName("DWP");
        ExposureTable exposureTable = this.exposureTable;
        exposureTable.maxDensity = 60.0F;
        exposureTable.angle = 1.0471976F;
        exposureTable.invertFlag = false;
        exposureTable.width = 160;
        exposureTable.height = 512;
        exposureTable.densityLevels[0] = 512;
        exposureTable.densityLevels[1] = 512;
        exposureTable.densityLevels[2] = 512;
        exposureTable.densityLevels[3] = 512;
        exposureTable.thresholds[0] = 90;
        exposureTable.thresholds[1] = 160;
        exposureTable.thresholds[2] = 220;
        exposureTable.thresholds[3] = 305;
        exposureTable.lookup = Calibration.buildTable(4);
        this.exposureTable.numerator = 4.0E7F;
        this.exposureTable.divisors[0] = 9;
        this.exposureTable.divisors[1] = 16;
        this.exposureTable.divisors[2] = 22;
        this.exposureTable.divisors[3] = 31;
        this.autoParams.minCount = 1;
        this.autoParams.maxCount = 1;
        this.autoParams.lowRanges[0][0] = 40.0F;
        this.autoParams.lowRanges[1][0] = 60.0F;
        this.autoParams.lowRanges[2][0] = 80.0F;
        this.autoParams.lowRanges[3][0] = 100.0F;
        this.autoParams.highRanges[0][0] = 40.0F;
        this.autoParams.highRanges[1][0] = 60.0F;
        this.autoParams.highRanges[2][0] = 80.0F;
        this.autoParams.highRanges[3][0] = 100.0F;
        // offsetCount 3 matches the three offsets written: 0, 7 and -7.
        this.autoParams.offsetCount = 3;
        this.autoParams.offsets[0] = 0;
        this.autoParams.offsets[1] = 7;
        this.autoParams.offsets[2] = -7;
        this.autoParams.lowGain = 3.2F;
        this.autoParams.highGain = 5.0F;
        ProfileSettings settings = this.profileSettings;
        settings.sampleCount = 4;
        settings.levelValues[0] = 40.0F;
        this.profileSettings.levelValues[1] = 60.0F;
        this.profileSettings.levelValues[2] = 80.0F;
        this.profileSettings.levelValues[3] = 100.0F;
        this.profileSettings.frameRate = 10;
        this.profileSettings.blockSize = 16;
        // Integer division gives 512 / 3 = 170.
        this.profileSettings.bufferSize = this.exposureTable.height / 3;
        this.profileSettings.alignment = 16;
        this.profileSettings.maxBlocks = 64;
        this.profileSettings.channelCount = 4;
        this.profileSettings.exposureTimes[0] = 1000;
        this.profileSettings.exposureTimes[1] = 1250;
        this.profileSettings.exposureTimes[2] = 1600;
        this.profileSettings.exposureTimes[3] = 2000;
        this.profileSettings.gainStep = 2.5F;
        this.profileSettings.historyLength = 16;
        ProfileSettings settings2 = this.profileSettings;
        settings2.passes = 1;
        settings2.offsetTable[0] = 0;
        this.profileSettings.dualMode = false;
        this.profileSettings.lanes = 4;
        this.profileSettings.densities[0] = 40;
        this.profileSettings.densities[1] = 60;
        this.profileSettings.densities[2] = 80;
        this.profileSettings.densities[3] = 100;
        this.profileSettings.bins = 4;
        // Shutter times here run from 1250 to 2500, one step above the exposure times.
        this.profileSettings.shutterTimes[0] = 1250;
        this.profileSettings.shutterTimes[1] = 1600;
        this.profileSettings.shutterTimes[2] = 2000;
        this.profileSettings.shutterTimes[3] = 2500;
        this.profileSettings.holdFrames = 8;
        this.profileSettings.stepRatio = 2.5F;
        ProfileSettings settings3 = this.profileSettings;
        settings3.repeats = 1;
        settings3.windowOffsets[0] = 0;
        this.profileSettings.filterOrder = 3;
        this.profileSettings.brightness[0] = 255;
        this.profileSettings.brightness[1] = 128;
        this.profileSettings.brightness[2] = 64;
        this.profileSettings.fastPath = false;
        synchronized (this) {
        }
        super.reset();
        setTimeout(40);
        setFrozen(false);
        // A single PrefStore instance is shared by all three label calls.
        PrefStore session = PrefStore.getInstance(null);
        // The left and right labels differ only in the signed offset, -30 and 30, and in their
        // text.
        this.leftLabel = DrawUtil.createLabel(this.exposureTable.width, 2, -30, session, getLeftText());
        this.rightLabel = DrawUtil.createLabel(this.exposureTable.width, 2, 30, session, getRightText());
        // The centre position is width / 2 = 160 / 2 = 80.
        this.centerLabel = session.readInt(this.exposureTable.width / 2, getCenterText());
    }

    public TrackPresetB(String name) {
        super(name);
    }

    @Override
    public final int getMode() {
        // Returns the constant 2, whatever the settings hold.
        return 2;
    }

    @Override
    public final SignalFilter newSession() {
        // Smoothing is switched off and the offset is 2; a new filter is built on every call.
        SignalFilter digitizer = new SignalFilter();
        digitizer.smoothing = false;
        digitizer.offset = 2;
        return digitizer;
    }

    @Override
    public final FrameDecoder newBuffer() {
        return new FrameDecoder(this.exposureTable.width, 32);
    }

    @Override
    public final boolean isRunnable() {
        return true;
    }
}
