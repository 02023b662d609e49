/*
 * Sets up a fixed scan profile from hard-coded tables, with a day variant and a night variant. The
 * constructor fills a day-like table only when the given name starts with the prefix it checks.
 * applyMode rewrites the whole table for the chosen mode and ends with reset(), so the timeout and
 * frozen state are restored after every mode switch. getMode and newSession read the shared
 * nightMode flag, so they reflect the last applyMode call. copy relies on that order: it builds a
 * fresh instance and then replays the current mode onto it.
 */
package app.device;

public final class TrackPresetA extends BaseProfile {

    /**
     * This constructor fills the table only for a matching name. For any other name it applies no
     * table, reset, timeout or frozen state of its own, and every field keeps whatever BaseProfile
     * gives it.
     */
    public TrackPresetA(String name) {
        super(name);
        if (name.startsWith("UX-8PA ")) {
            setName("WAP");
            ExposureTable exposureTable = this.exposureTable;
            exposureTable.maxDensity = 0.0F;
            exposureTable.angle = 1.3962634F;
            exposureTable.invertFlag = false;
            exposureTable.width = 128;
            exposureTable.height = 512;
            exposureTable.densityLevels[0] = 512;
            exposureTable.densityLevels[1] = 512;
            exposureTable.densityLevels[2] = 512;
            exposureTable.densityLevels[3] = 512;
            exposureTable.thresholds[0] = 90;
            exposureTable.thresholds[1] = 160;
            exposureTable.thresholds[2] = 200;
            exposureTable.thresholds[3] = 240;
            exposureTable.lookup = Calibration.buildTable(4);
            this.exposureTable.numerator = 4.0E7F;
            this.exposureTable.divisors[0] = 9;
            this.exposureTable.divisors[1] = 16;
            this.exposureTable.divisors[2] = 20;
            this.exposureTable.divisors[3] = 25;
            // minCount and maxCount are both 1, so only column 0 of each of the four range rows is
            // filled.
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
            // offsetCount is 1 and exactly one offsets entry is written; keep the count and the
            // filled entries in step.
            this.autoParams.offsetCount = 1;
            this.autoParams.offsets[0] = 0;
            this.autoParams.lowGain = 2.2F;
            this.autoParams.highGain = 5.0F;
            // settings, settings2 and settings3 all alias this.profileSettings, so writes through
            // any of them land in the same object.
            ProfileSettings settings = this.profileSettings;
            settings.sampleCount = 4;
            settings.levelValues[0] = 40.0F;
            this.profileSettings.levelValues[1] = 60.0F;
            this.profileSettings.levelValues[2] = 80.0F;
            this.profileSettings.levelValues[3] = 100.0F;
            this.profileSettings.frameRate = 20;
            this.profileSettings.blockSize = 16;
            this.profileSettings.bufferSize = (this.exposureTable.height * 2) / 5;
            this.profileSettings.alignment = 16;
            this.profileSettings.maxBlocks = 64;
            this.profileSettings.channelCount = 4;
            // Exposure times run from 1000 to 2000 here. The night branch of applyMode uses 2000
            // to 4000, the same values as shutterTimes.
            this.profileSettings.exposureTimes[0] = 1000;
            this.profileSettings.exposureTimes[1] = 1250;
            this.profileSettings.exposureTimes[2] = 1600;
            this.profileSettings.exposureTimes[3] = 2000;
            this.profileSettings.gainStep = 2.5F;
            this.profileSettings.historyLength = 16;
            ProfileSettings settings2 = this.profileSettings;
            // passes and repeats are 1, matching the single offsetTable and windowOffsets entries
            // written next to them.
            settings2.passes = 1;
            settings2.offsetTable[0] = 0;
            this.profileSettings.dualMode = true;
            this.profileSettings.lanes = 4;
            this.profileSettings.densities[0] = 40;
            this.profileSettings.densities[1] = 60;
            this.profileSettings.densities[2] = 80;
            this.profileSettings.densities[3] = 100;
            this.profileSettings.bins = 4;
            this.profileSettings.shutterTimes[0] = 2000;
            this.profileSettings.shutterTimes[1] = 2500;
            this.profileSettings.shutterTimes[2] = 3200;
            this.profileSettings.shutterTimes[3] = 4000;
            this.profileSettings.holdFrames = 8;
            this.profileSettings.stepRatio = 2.5F;
            ProfileSettings settings3 = this.profileSettings;
            settings3.repeats = 1;
            settings3.windowOffsets[0] = 0;
            this.profileSettings.filterOrder = 3;
            this.profileSettings.brightness[0] = 255;
            this.profileSettings.brightness[1] = 128;
            this.profileSettings.brightness[2] = 64;
            this.profileSettings.fastPath = true;
            synchronized (this) {
            }
            // These are the same three steps as the reset() override. The timeout and frozen state
            // come after super.reset(), so they are the values left in place when the constructor
            // returns.
            super.reset();
            setTimeout(40);
            setFrozen(false);
        }
    }

    /**
     * Leaves every setting as the superclass constructor sets it.
     */
    public TrackPresetA() {
    }

    /**
     * Maps the flag to a number: night gives 0 and day gives 1. For example, after applyMode(true)
     * this returns 0.
     */
    @Override
    public final int getMode() {
        return nightMode ? 0 : 1;
    }

    @Override
    public final boolean isNightMode() {
        return nightMode;
    }

    /**
     * Builds a new filter on every call. The night filter adds scale 3, level 1 and auto gain with
     * (48, true). The day filter sets only offset 2 and scale 2, leaving its other fields at
     * SignalFilter's defaults.
     */
    @Override
    public final SignalFilter newSession() {
        SignalFilter digitizer;
        if (nightMode) {
            digitizer = new SignalFilter();
            digitizer.offset = 2;
            digitizer.scale = 3;
            digitizer.level = 1;
            digitizer.setAutoGain(48, true);
        } else {
            digitizer = new SignalFilter();
            digitizer.offset = 2;
            digitizer.scale = 2;
        }
        return digitizer;
    }

    /**
     * The flag is stored first, so getMode and newSession match the tables written below. The two
     * branches differ only in four places. Thresholds are 90/160/200/240 for day and
     * 90/130/160/200 for night. Divisors are 9/16/20/24 for day and 9/13/16/20 for night.
     * lowRanges[1][0] is 50 for day and 60 for night. Exposure times are 1000–2000 for day and
     * 2000–4000 for night.
     */
    @Override
    public final void applyMode(boolean nightMode) {
        this.nightMode = nightMode;
        // The day values differ from the constructor's in five places: divisors[3] is 24 rather
        // than 25, lowRanges[1][0] is 50 rather than 60, offsetCount is 0 rather than 1, highGain
        // is 3.6 rather than 5.0, and maxBlocks is 48 rather than 64. An instance that has been
        // through applyMode(false) therefore does not hold the constructor's table.
        if (!nightMode) {
            this.exposureTable.maxDensity = 0.0F;
            this.exposureTable.angle = 1.3962634F;
            this.exposureTable.invertFlag = false;
            this.exposureTable.width = 128;
            this.exposureTable.height = 512;
            this.exposureTable.densityLevels[0] = 512;
            this.exposureTable.densityLevels[1] = 512;
            this.exposureTable.densityLevels[2] = 512;
            this.exposureTable.densityLevels[3] = 512;
            this.exposureTable.thresholds[0] = 90;
            this.exposureTable.thresholds[1] = 160;
            this.exposureTable.thresholds[2] = 200;
            this.exposureTable.thresholds[3] = 240;
            this.exposureTable.lookup = Calibration.buildTable(4);
            this.exposureTable.numerator = 4.0E7F;
            this.exposureTable.divisors[0] = 9;
            this.exposureTable.divisors[1] = 16;
            this.exposureTable.divisors[2] = 20;
            this.exposureTable.divisors[3] = 24;
            this.autoParams.minCount = 1;
            this.autoParams.maxCount = 1;
            this.autoParams.lowRanges[0][0] = 40.0F;
            this.autoParams.lowRanges[1][0] = 50.0F;
            this.autoParams.lowRanges[2][0] = 80.0F;
            this.autoParams.lowRanges[3][0] = 100.0F;
            this.autoParams.highRanges[0][0] = 40.0F;
            this.autoParams.highRanges[1][0] = 60.0F;
            this.autoParams.highRanges[2][0] = 80.0F;
            this.autoParams.highRanges[3][0] = 100.0F;
            this.autoParams.offsetCount = 0;
            this.autoParams.offsets[0] = 0;
            this.autoParams.lowGain = 2.2F;
            this.autoParams.highGain = 3.6F;
            ProfileSettings settings = this.profileSettings;
            settings.sampleCount = 4;
            settings.levelValues[0] = 40.0F;
            this.profileSettings.levelValues[1] = 60.0F;
            this.profileSettings.levelValues[2] = 80.0F;
            this.profileSettings.levelValues[3] = 100.0F;
            this.profileSettings.frameRate = 20;
            this.profileSettings.blockSize = 16;
            // Same derivation as in the constructor: 1024 / 5 = 204.
            this.profileSettings.bufferSize = (this.exposureTable.height * 2) / 5;
            this.profileSettings.alignment = 16;
            this.profileSettings.maxBlocks = 48;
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
            this.profileSettings.dualMode = true;
            this.profileSettings.lanes = 4;
            this.profileSettings.densities[0] = 40;
            this.profileSettings.densities[1] = 60;
            this.profileSettings.densities[2] = 80;
            this.profileSettings.densities[3] = 100;
            this.profileSettings.bins = 4;
            this.profileSettings.shutterTimes[0] = 2000;
            this.profileSettings.shutterTimes[1] = 2500;
            this.profileSettings.shutterTimes[2] = 3200;
            this.profileSettings.shutterTimes[3] = 4000;
            this.profileSettings.holdFrames = 8;
            this.profileSettings.stepRatio = 2.5F;
            ProfileSettings settings3 = this.profileSettings;
            settings3.repeats = 1;
            settings3.windowOffsets[0] = 0;
            this.profileSettings.filterOrder = 3;
            this.profileSettings.brightness[0] = 255;
            this.profileSettings.brightness[1] = 128;
            this.profileSettings.brightness[2] = 64;
        } else {
            this.exposureTable.maxDensity = 0.0F;
            this.exposureTable.angle = 1.3962634F;
            this.exposureTable.invertFlag = false;
            this.exposureTable.width = 128;
            this.exposureTable.height = 512;
            this.exposureTable.densityLevels[0] = 512;
            this.exposureTable.densityLevels[1] = 512;
            this.exposureTable.densityLevels[2] = 512;
            this.exposureTable.densityLevels[3] = 512;
            this.exposureTable.thresholds[0] = 90;
            this.exposureTable.thresholds[1] = 130;
            this.exposureTable.thresholds[2] = 160;
            this.exposureTable.thresholds[3] = 200;
            this.exposureTable.lookup = Calibration.buildTable(4);
            this.exposureTable.numerator = 4.0E7F;
            this.exposureTable.divisors[0] = 9;
            this.exposureTable.divisors[1] = 13;
            this.exposureTable.divisors[2] = 16;
            this.exposureTable.divisors[3] = 20;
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
            this.autoParams.offsetCount = 0;
            this.autoParams.offsets[0] = 0;
            this.autoParams.lowGain = 2.2F;
            this.autoParams.highGain = 3.6F;
            ProfileSettings settings = this.profileSettings;
            settings.sampleCount = 4;
            settings.levelValues[0] = 40.0F;
            this.profileSettings.levelValues[1] = 60.0F;
            this.profileSettings.levelValues[2] = 80.0F;
            this.profileSettings.levelValues[3] = 100.0F;
            this.profileSettings.frameRate = 20;
            this.profileSettings.blockSize = 16;
            this.profileSettings.bufferSize = (this.exposureTable.height * 2) / 5;
            this.profileSettings.alignment = 16;
            this.profileSettings.maxBlocks = 48;
            this.profileSettings.channelCount = 4;
            // Night exposure times equal the shutterTimes set below, 2000 to 4000.
            this.profileSettings.exposureTimes[0] = 2000;
            this.profileSettings.exposureTimes[1] = 2500;
            this.profileSettings.exposureTimes[2] = 3200;
            this.profileSettings.exposureTimes[3] = 4000;
            this.profileSettings.gainStep = 2.5F;
            this.profileSettings.historyLength = 16;
            ProfileSettings settings2 = this.profileSettings;
            settings2.passes = 1;
            settings2.offsetTable[0] = 0;
            this.profileSettings.dualMode = true;
            this.profileSettings.lanes = 4;
            this.profileSettings.densities[0] = 40;
            this.profileSettings.densities[1] = 60;
            this.profileSettings.densities[2] = 80;
            this.profileSettings.densities[3] = 100;
            this.profileSettings.bins = 4;
            this.profileSettings.shutterTimes[0] = 2000;
            this.profileSettings.shutterTimes[1] = 2500;
            this.profileSettings.shutterTimes[2] = 3200;
            this.profileSettings.shutterTimes[3] = 4000;
            this.profileSettings.holdFrames = 8;
            this.profileSettings.stepRatio = 2.5F;
            ProfileSettings settings3 = this.profileSettings;
            settings3.repeats = 1;
            settings3.windowOffsets[0] = 0;
            this.profileSettings.filterOrder = 3;
            this.profileSettings.brightness[0] = 255;
            this.profileSettings.brightness[1] = 128;
            this.profileSettings.brightness[2] = 64;
        }
        // Set after either branch, so both modes end with fastPath true.
        this.profileSettings.fastPath = true;
        // Calls the override below, so every mode switch ends with timeout 40 and frozen set to
        // false.
        reset();
    }

    @Override
    public final FrameReorder createPanel() {
        return null;
    }

    @Override
    public final ImageProcessor createRenderer() {
        return null;
    }

    @Override
    public final boolean isRunnable() {
        return true;
    }

    /**
     * The constructor runs first and applyMode then overwrites every table field it writes. The
     * copy therefore carries this instance's mode tables rather than the constructor's. Fields
     * applyMode does not write, such as the name, come from the constructor call.
     */
    @Override
    public final BaseProfile copy() {
        TrackPresetA copy = new TrackPresetA(this.name);
        copy.applyMode(this.nightMode);
        return copy;
    }

    /**
     * super.reset() runs first, then the timeout and frozen state are set. The constructor and
     * applyMode both depend on ending in this state.
     */
    @Override
    public final void reset() {
        super.reset();
        setTimeout(40);
        setFrozen(false);
    }
}
