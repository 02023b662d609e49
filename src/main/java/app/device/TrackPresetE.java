/*
 * Sets up a fixed profile in an instance initializer, which runs after super(name) and replaces
 * what the superclass constructor set. Its exposure and per-level values match TrackPresetB's, but
 * the name, mode and filter differ. After filling the tables it resets and builds three labels
 * positioned from the table width. createPanel returns a FrameReorder sized from the table height,
 * and newSession returns a smoothing filter.
 */
package app.device;

import app.util.DrawUtil;

public final class TrackPresetE extends BaseProfile {
    {
        this.setName("WAP");
        this.exposureTable.maxDensity = 60.0f;
        this.exposureTable.angle = 1.0471976f;
        this.exposureTable.invertFlag = false;
        this.exposureTable.width = 160;
        this.exposureTable.height = 512;
        this.exposureTable.densityLevels[0] = 512;
        this.exposureTable.densityLevels[1] = 512;
        this.exposureTable.densityLevels[2] = 512;
        this.exposureTable.densityLevels[3] = 512;
        this.exposureTable.thresholds[0] = 90;
        this.exposureTable.thresholds[1] = 160;
        this.exposureTable.thresholds[2] = 220;
        this.exposureTable.thresholds[3] = 305;
        this.exposureTable.lookup = Calibration.buildTable(4);
        this.exposureTable.numerator = 4.0E7f;
        this.exposureTable.divisors[0] = 9;
        this.exposureTable.divisors[1] = 16;
        this.exposureTable.divisors[2] = 22;
        this.exposureTable.divisors[3] = 31;
        // minCount, offsetCount, offsets, alignment and maxBlocks are not written here, so they
        // keep whatever values the superclass gives them.
        this.autoParams.maxCount = 1;
        this.autoParams.highRanges[0][0] = 40.0f;
        this.autoParams.lowRanges[0][0] = 40.0f;
        this.autoParams.lowRanges[1][0] = 60.0f;
        this.autoParams.lowRanges[2][0] = 80.0f;
        this.autoParams.lowRanges[3][0] = 100.0f;
        this.autoParams.highRanges[1][0] = 60.0f;
        this.autoParams.highRanges[2][0] = 80.0f;
        this.autoParams.highRanges[3][0] = 100.0f;
        this.autoParams.lowGain = 3.2f;
        this.autoParams.highGain = 5.0f;
        this.profileSettings.sampleCount = 4;
        this.profileSettings.levelValues[0] = 40.0f;
        this.profileSettings.levelValues[1] = 60.0f;
        this.profileSettings.levelValues[2] = 80.0f;
        this.profileSettings.levelValues[3] = 100.0f;
        this.profileSettings.frameRate = 10;
        this.profileSettings.blockSize = 16;
        // Integer division gives 512 / 3 = 170.
        this.profileSettings.bufferSize = this.exposureTable.height / 3;
        this.profileSettings.channelCount = 4;
        this.profileSettings.exposureTimes[0] = 1000;
        this.profileSettings.exposureTimes[1] = 1250;
        this.profileSettings.exposureTimes[2] = 1600;
        this.profileSettings.exposureTimes[3] = 2000;
        this.profileSettings.gainStep = 2.5f;
        this.profileSettings.historyLength = 16;
        this.profileSettings.passes = 1;
        this.profileSettings.offsetTable[0] = 0;
        this.profileSettings.dualMode = false;
        this.profileSettings.lanes = 4;
        this.profileSettings.densities[0] = 40;
        this.profileSettings.densities[1] = 60;
        this.profileSettings.densities[2] = 80;
        this.profileSettings.densities[3] = 100;
        this.profileSettings.bins = 4;
        this.profileSettings.shutterTimes[0] = 1250;
        this.profileSettings.shutterTimes[1] = 1600;
        this.profileSettings.shutterTimes[2] = 2000;
        this.profileSettings.shutterTimes[3] = 2500;
        this.profileSettings.holdFrames = 8;
        this.profileSettings.stepRatio = 2.5f;
        this.profileSettings.repeats = 1;
        this.profileSettings.windowOffsets[0] = 0;
        this.profileSettings.filterOrder = 3;
        this.profileSettings.brightness[0] = 255;
        this.profileSettings.brightness[1] = 128;
        this.profileSettings.brightness[2] = 64;
        this.profileSettings.fastPath = false;
        synchronized (this) {
        }
        // The labels are built only after this reset, and they use the width of 160 set above.
        super.reset();
        this.setTimeout(40);
        this.setFrozen(false);
        PrefStore session = PrefStore.getInstance(null);
        this.leftLabel = DrawUtil.createLabel(this.exposureTable.width, 2, -30, session, this.getLeftText());
        this.rightLabel = DrawUtil.createLabel(this.exposureTable.width, 2, 30, session, this.getRightText());
        // The centre position is 160 / 2 = 80.
        this.centerLabel = session.readInt(this.exposureTable.width / 2, this.getCenterText());
    }

    public TrackPresetE(String name) {
        super(name);
    }

    @Override
    public final int getMode() {
        // Returns the constant 1, whatever the settings hold.
        return 1;
    }

    /**
     * The panel width follows exposureTable.height: fullWidth = 512 and halfWidth = 256. halfWidth
     * is derived from fullWidth, so fullWidth must be set first.
     */
    @Override
    public final FrameReorder createPanel() {
        final FrameReorder surface = new FrameReorder();
        surface.fullWidth = this.exposureTable.height;
        surface.halfWidth = surface.fullWidth / 2;
        surface.reverseBlocks = true;
        surface.sliceReverse = true;
        surface.interpolated = true;
        return surface;
    }

    /**
     * Only smoothing is set. Unlike TrackPresetB and TrackPresetC, no offset is assigned, so it
     * keeps SignalFilter's default.
     */
    @Override
    public final SignalFilter newSession() {
        final SignalFilter digitizer = new SignalFilter();
        digitizer.smoothing = true;
        return digitizer;
    }

    @Override
    public final boolean isRunnable() {
        return true;
    }
}
