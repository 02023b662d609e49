/*
 * Builds the "USC" settings profile. The constructor fills the inherited exposure table,
 * auto-control parameters and profile settings with fixed values. It then runs the superclass
 * init, sets the frame rate and enabled state, and reads three labels from the preference store.
 * The factory overrides later read the same exposure fields, so width 256 and height 512 flow into
 * the capture config, curve table, session and frame buffer.
 */
package app.device;

import app.util.DrawUtil;

public final class UscSettings extends DefaultProfile2 {

    public UscSettings(String name) {
        super(name);
        this.setName("USC");
        
        ExposureTable exposureTable = this.exposure;
        exposureTable.maxDensity = 10;
        exposureTable.angle = 2.6354473f;
        exposureTable.invertFlag = false;
        exposureTable.width = 256;
        exposureTable.height = 512;
        exposureTable.densityLevels[0] = 512;
        exposureTable.densityLevels[1] = 512;
        exposureTable.densityLevels[2] = 512;
        exposureTable.densityLevels[3] = 512;
        exposureTable.thresholds[0] = 30;
        exposureTable.thresholds[1] = 60;
        exposureTable.thresholds[2] = 90;
        exposureTable.thresholds[3] = 120;
        exposureTable.lookup = Calibration.holder.load(4);
        exposureTable.numerator = 40000000L;
        exposureTable.divisors[0] = 3;
        exposureTable.divisors[1] = 6;
        exposureTable.divisors[2] = 9;
        exposureTable.divisors[3] = 12;
        
        AutoControl.AutoParams params = this.autoParams;
        params.mode = 1;
        params.count = 2;
        params.levelsA[0][0] = 10.0f;
        params.levelsA[0][1] = 20.0f;
        params.levelsA[1][0] = 10.0f;
        params.levelsA[1][1] = 30.0f;
        params.levelsA[2][0] = 15.0f;
        params.levelsA[2][1] = 40.0f;
        params.levelsA[3][0] = 15.0f;
        params.levelsA[3][1] = 60.0f;
        params.levelsB[0][0] = 10.0f;
        params.levelsB[0][1] = 20.0f;
        params.levelsB[1][0] = 10.0f;
        params.levelsB[1][1] = 25.0f;
        params.levelsB[2][0] = 15.0f;
        params.levelsB[2][1] = 30.0f;
        params.levelsB[3][0] = 15.0f;
        params.levelsB[3][1] = 40.0f;
        params.steps = 3;
        params.offsets[0] = 0;
        params.offsets[1] = 7;
        params.offsets[2] = -7;
        params.gainA = 6.0f;
        params.gainB = 8.0f;
        
        ProfileSettings settings = this.settings;
        settings.levelCount = 4;
        settings.levels[0] = 10.0f;
        settings.levels[1] = 20.0f;
        settings.levels[2] = 30.0f;
        settings.levels[3] = 40.0f;
        settings.gainStep = 20;
        settings.windowSize = 16;
        // Integer division of the height set above: 512 / 3 truncates to 170. This line must stay
        // after the exposure height assignment.
        settings.windowLength = this.exposure.height / 3;
        settings.windowOverlap = 16;
        settings.windowHop = 64;
        settings.blockCount = 4;
        settings.blockSizes[0] = 1250;
        settings.blockSizes[1] = 2000;
        settings.blockSizes[2] = 3200;
        settings.blockSizes[3] = 4000;
        settings.blockScale = 6.6666665f;
        settings.historyLength = 16;
        settings.historyStep = 1;
        settings.historyMask[0] = 0;
        settings.reversed = false;
        settings.sliceCount = 4;
        settings.sliceSizes[0] = 10;
        settings.sliceSizes[1] = 20;
        settings.sliceSizes[2] = 30;
        settings.sliceSizes[3] = 40;
        settings.sliceRate = 4;
        settings.sliceLimits[0] = 1250;
        settings.sliceLimits[1] = 2000;
        settings.sliceLimits[2] = 3200;
        settings.sliceLimits[3] = 4000;
        settings.ringSize = 8;
        settings.ringScale = 6.6666665f;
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
        // Runs only after every field above is written. The frame rate, enabled state and labels
        // are set after it returns.
        super.init();
        this.setFrameRate(40);
        this.setEnabled(false);
        PrefStore prefStore = PrefStore.getInstance(null);
        String primaryKey = this.getPrimaryKey();
        // Both drawn labels are placed from the exposure width of 256, one with offset -30 and one
        // with offset +30.
        this.primaryLabel = DrawUtil.drawLabel(this.exposure.width, 2, -30, prefStore, primaryKey);
        String secondaryKey = this.getSecondaryKey();
        this.secondaryLabel = DrawUtil.drawLabel(this.exposure.width, 2, 30, prefStore, secondaryKey);
        String tertiaryKey = this.getTertiaryKey();
        // Passes half the width, 256 / 2 = 128, with the tertiary key.
        this.tertiaryLabel = prefStore.readInt(this.exposure.width / 2, tertiaryKey);
    }

    /**
     * Returns a fresh FrameReorder on each call with halfHeight 512 / 2 = 256. flagC stays false
     * here, while WcpSettings sets it true.
     */
    @Override
    public final FrameReorder createCaptureConfig() {
        FrameReorder config = new FrameReorder();
        config.height = this.exposure.height;
        config.halfHeight = config.height / 2;
        config.flagA = true;
        config.flagB = true;
        config.flagC = false;
        return config;
    }

    @Override
    public final SignalFilter createFocusConfig() {
        SignalFilter config = new SignalFilter();
        config.smoothing = false;
        return config;
    }

    /**
     * Gathers levelAt(0) through levelAt(3) into a four-entry array and passes it to setupFocused
     * with the exposure size. The 10.0 and the angle are literals, not read from exposure, so
     * editing maxDensity or angle in the constructor leaves them unchanged.
     */
    @Override
    public final ImageProcessor createCurveTable() {
        float[] levels = new float[4];
        for (int i = 0; i < 4; i++) {
            levels[i] = this.levelAt(i);
        }
        int width = this.exposure.width;
        int height = this.exposure.height;
        ImageProcessor table = new ImageProcessor();
        table.setupFocused(width, height, 10.0, 2.6354471705114375, levels);
        return table;
    }

    @Override
    public final ProfileBase createSession() {
        // The cast throws ClassCastException if the superclass session is not a UsbDevice2.
        UsbDevice2 camera = (UsbDevice2) super.createSession();
        // primaryBlocks and sequenceNumber both take the exposure width, 256.
        camera.primaryBlocks = this.exposure.width;
        camera.secondaryBlocks = 32;
        camera.mirrored = true;
        camera.sequenceNumber = this.exposure.width;
        return camera;
    }

    @Override
    public final FrameDecoder createBuffer() {
        return new FrameDecoder(this.exposure.width, 32, 0);
    }

    /**
     * Indexes 0 and 1 give 107 when isI2R is true and 88 otherwise. Any other index, negative ones
     * included, gives 169 whatever isI2R is.
     */
    @Override
    public final int defaultLimit(int index, boolean isI2R) {
        if (index == 0 || index == 1) {
            if (isI2R) {
                return 107;
            }
            return 88;
        }
        return 169;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    /**
     * The byte is sign-extended to int, but the 112 mask drops every other bit, so the result is
     * always 0 to 7. For example, 0x5A masks to 0x50 and shifts to 5, and 0xF0 (-16) masks to 0x70
     * and shifts to 7.
     */
    @Override
    public final int extractMode(byte registerVal) {
        // The mode sits in bits 4..6 of the register value.
        return (registerVal & 112) >> 4;
    }
}
