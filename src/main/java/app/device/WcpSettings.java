/*
 * Builds the "WCP" settings profile, but only for names that start with "SX-5CA ". For any other
 * name the constructor returns right after super(name) and writes nothing of its own. For a
 * matching name it fills exposure, auto-control and profile settings, runs super.init(), sets the
 * frame rate and enabled state, and reads three labels. The capture and focus configs it returns
 * are fresh objects with fixed flags.
 */
package app.device;

import app.util.DrawUtil;

public final class WcpSettings extends BaseProfile {

    public WcpSettings(String name) {
        super(name);
        // The prefix test is case-sensitive and includes the trailing space. A null name throws
        // NullPointerException here.
        if (!name.startsWith("SX-5CA ")) {
            return;
        }
        this.setName("WCP");
        
        ExposureTable exposureTable = this.exposure;
        exposureTable.maxDensity = 20;
        exposureTable.angle = 1.7453293f;
        exposureTable.invertFlag = false;
        exposureTable.width = 160;
        exposureTable.height = 512;
        exposureTable.densityLevels[0] = 512;
        exposureTable.densityLevels[1] = 512;
        exposureTable.densityLevels[2] = 512;
        exposureTable.densityLevels[3] = 512;
        exposureTable.thresholds[0] = 60;
        exposureTable.thresholds[1] = 90;
        exposureTable.thresholds[2] = 120;
        exposureTable.thresholds[3] = 160;
        exposureTable.lookup = Calibration.holder.load(4);
        exposureTable.numerator = 40000000L;
        exposureTable.divisors[0] = 6;
        exposureTable.divisors[1] = 9;
        exposureTable.divisors[2] = 12;
        exposureTable.divisors[3] = 16;
        
        AutoControl.AutoParams params = this.autoParams;
        params.count = 2;
        params.levelsA[0][0] = 20.0f;
        params.levelsA[0][1] = 40.0f;
        params.levelsA[1][0] = 30.0f;
        params.levelsA[1][1] = 60.0f;
        params.levelsA[2][0] = 40.0f;
        params.levelsA[2][1] = 80.0f;
        params.levelsA[3][0] = 50.0f;
        params.levelsA[3][1] = 100.0f;
        params.levelsB[0][0] = 20.0f;
        params.levelsB[0][1] = 40.0f;
        params.levelsB[1][0] = 30.0f;
        params.levelsB[1][1] = 60.0f;
        params.levelsB[2][0] = 40.0f;
        params.levelsB[2][1] = 80.0f;
        params.levelsB[3][0] = 50.0f;
        params.levelsB[3][1] = 100.0f;
        params.gainA = 5.0f;
        params.gainB = 7.0f;
        
        ProfileSettings settings = this.settings;
        settings.levelCount = 4;
        settings.levels[0] = 20.0f;
        settings.levels[1] = 40.0f;
        settings.levels[2] = 60.0f;
        settings.levels[3] = 80.0f;
        settings.gainStep = 10;
        settings.windowSize = 16;
        // Reads the height through the local alias of this.exposure; 512 / 3 truncates to 170.
        settings.windowLength = exposureTable.height / 3;
        settings.blockCount = 4;
        settings.blockSizes[0] = 1000;
        settings.blockSizes[1] = 1250;
        settings.blockSizes[2] = 1600;
        settings.blockSizes[3] = 2000;
        settings.blockScale = 5.0f;
        settings.historyLength = 16;
        settings.historyStep = 1;
        settings.historyMask[0] = 0;
        settings.reversed = false;
        settings.sliceCount = 4;
        settings.sliceSizes[0] = 20;
        settings.sliceSizes[1] = 40;
        settings.sliceSizes[2] = 60;
        settings.sliceSizes[3] = 80;
        settings.sliceRate = 4;
        settings.sliceLimits[0] = 1250;
        settings.sliceLimits[1] = 1600;
        settings.sliceLimits[2] = 2000;
        settings.sliceLimits[3] = 2500;
        settings.ringSize = 8;
        settings.ringScale = 5.0f;
        settings.ringStep = 1;
        settings.ringMask[0] = 0;
        settings.tapCount = 3;
        settings.tapWeights[0] = 255;
        settings.tapWeights[1] = 128;
        settings.tapWeights[2] = 64;
        settings.clamped = false;
        
        BaseProfile baseDevice = this;
        // Acquires and releases the monitor; the block itself is empty.
        synchronized (baseDevice) {
        }
        // Runs only after every setting above is written. The frame rate, enabled state and labels
        // follow it.
        super.init();
        this.setFrameRate(40);
        this.setEnabled(false);
        PrefStore prefStore = PrefStore.getInstance(null);
        String primaryKey = this.getPrimaryKey();
        // The label offsets -30 and +30 apply to width 160, and the tertiary read below passes 160
        // / 2 = 80.
        this.primaryLabel = DrawUtil.drawLabel(this.exposure.width, 2, -30, prefStore, primaryKey);
        String secondaryKey = this.getSecondaryKey();
        this.secondaryLabel = DrawUtil.drawLabel(this.exposure.width, 2, 30, prefStore, secondaryKey);
        String tertiaryKey = this.getTertiaryKey();
        this.tertiaryLabel = prefStore.readInt(this.exposure.width / 2, tertiaryKey);
    }

    /**
     * Returns a new FrameReorder on each call with halfHeight 512 / 2 = 256 and all three flags
     * true.
     */
    @Override
    public final FrameReorder createCaptureConfig() {
        FrameReorder config = new FrameReorder();
        config.height = this.exposure.height;
        config.halfHeight = config.height / 2;
        config.flagA = true;
        config.flagB = true;
        config.flagC = true;
        return config;
    }

    /**
     * Turns smoothing on in a fresh SignalFilter on each call.
     */
    @Override
    public final SignalFilter createFocusConfig() {
        SignalFilter config = new SignalFilter();
        config.smoothing = true;
        return config;
    }

    /**
     * Returns true without reading any field.
     */
    @Override
    public final boolean isEnabled() {
        return true;
    }
}
