/*
 * Configures a dual-scan, two-channel profile with the same layout as WapRadar but a lower density
 * range. It uses maxDensity 20, an angle of about 100 degrees, lower thresholds and divisors, gain
 * levels of 20 to 80 and higher gain limits. Its factories build an ImageProcessor from the table
 * size, fixed constants and four densities read through densityAt, and a FrameDecoder from the
 * table width and 40. Every table and settings field is written before initDefaults; the labels
 * and both factories read the table afterwards.
 */
package app.device;

import app.util.DrawUtil;

/**
 * Device profile "WCP".
 */
public final class WcpRadar extends BaseProfile {

    /**
     * Constructs the profile and initializes all configuration parameters.
     *
     * @param settings Profile identifier string
     */
    public WcpRadar(String settings) {
        super(settings);

        // Set profile display name
        setName("WCP");

        // === Exposure Table Configuration ===
        DeviceSettings.ExposureTable table = exposureTable;
        table.maxDensity = 20.0f;
        table.angle = 1.7435839f;        // about 100 degrees in radians
        table.invertFlag = false;
        table.width = 160;
        table.height = 512;

        int[] densityLevels = table.densityLevels;
        densityLevels[0] = 512;
        densityLevels[1] = 512;
        densityLevels[2] = 512;
        densityLevels[3] = 512;

        int[] thresholds = table.thresholds;
        // Thresholds step from 60 to 160, below WapRadar's 90 to 305.
        thresholds[0] = 60;
        thresholds[1] = 90;
        thresholds[2] = 120;
        thresholds[3] = 160;

        table.lookup = Calibration.buildLookup(4);

        table.numerator = 40000000.0f;

        int[] divisors = table.divisors;
        // Divisors 6 to 16 here, against 9 to 31 in WapRadar.
        divisors[0] = 6;
        divisors[1] = 9;
        divisors[2] = 12;
        divisors[3] = 16;

        // === Auto-Control Configuration ===
        AutoControl.AutoParams controlParams = autoControl;
        controlParams.minCount = 1;
        controlParams.maxCount = 1;

        float[][] gainA = controlParams.gainTableA;
        // Both gain tables use 20 to 80, the same four values as levels and limits below.
        gainA[0][0] = 20.0f;
        gainA[1][0] = 40.0f;
        gainA[2][0] = 60.0f;
        gainA[3][0] = 80.0f;

        float[][] gainB = controlParams.gainTableB;
        gainB[0][0] = 20.0f;
        gainB[1][0] = 40.0f;
        gainB[2][0] = 60.0f;
        gainB[3][0] = 80.0f;

        // stepCount 3 matches the three offsets 0, 7 and -7, repeated in the profile settings with
        // passes = 3.
        controlParams.stepCount = 3;
        int[] offsets = controlParams.offsets;
        offsets[0] = 0;
        offsets[1] = 7;
        offsets[2] = -7;

        // The gain range is 5 to 7, above WapRadar's 3.2 to 5.
        controlParams.minGain = 5.0f;
        controlParams.maxGain = 7.0f;

        // === Profile Settings ===
        ProfileSettings config = profileSettings;

        config.blockCount = 4;

        float[] levels = config.levels;
        levels[0] = 20.0f;
        levels[1] = 40.0f;
        levels[2] = 60.0f;
        levels[3] = 80.0f;

        config.lineCount = 20;
        config.columnCount = 16;
        // (512 * 2) / 5 = 1024 / 5 = 204 with the remainder dropped; doing 2 / 5 first would give
        // 0.
        config.rowCount = table.height * 2 / 5;        // 40% of height
        config.stride = 16;

        // A larger step limit of 80, compared with WapRadar's 64.
        config.maxStep = 80;
        config.depthBits = 4;

        int[] frequencies = config.frequencies;
        // Frequencies start one step higher than WapRadar, from 1250 up to 2500.
        frequencies[0] = 1250;
        frequencies[1] = 1600;
        frequencies[2] = 2000;
        frequencies[3] = 2500;

        // The gain of 5.0 equals scale below, as with 2.5 and 2.5 in WapRadar.
        config.gain = 5.0f;

        config.phaseCount = 16;
        config.passes = 3;

        int[] txOffsets = config.offsets;
        txOffsets[0] = 0;
        txOffsets[1] = 7;
        txOffsets[2] = -7;

        config.invert = false;

        config.sampleCount = 4;

        int[] thresh = config.limits;
        thresh[0] = 20;
        thresh[1] = 40;
        thresh[2] = 60;
        thresh[3] = 80;

        config.repeats = 4;

        int[] spinCounts = config.rates;
        spinCounts[0] = 1250;
        spinCounts[1] = 1600;
        spinCounts[2] = 2000;
        spinCounts[3] = 2500;

        config.limit = 8;
        config.scale = 5.0f;

        config.mode = 1;
        config.floors[0] = 0;
        config.cycles = 3;

        int[] mux = config.levelCodes;
        mux[0] = 0xFF;
        mux[1] = 0x80;
        mux[2] = 0x40;

        config.reversed = false;

        // === Complete Base Initialization ===
        synchronized (this) {}
        super.initDefaults();

        // === Profile-Specific Settings ===
        setDepth(40);
        // Dual scan is on, consistent with getChannelCount returning 2.
        setDualScan(true);

        // === UI Labels ===
        PrefStore session = PrefStore.getInstance(null);

        String leftLabelText = getLeftLabelText();
        leftLabel = DrawUtil.createLabel(exposureTable.width, 2, -30, session, leftLabelText);

        String rightLabelText = getRightLabelText();
        rightLabel = DrawUtil.createLabel(exposureTable.width, 2, 30, session, rightLabelText);

        String centerLabelText = getCenterLabelText();
        centerLabel = session.readInt(exposureTable.width / 2, centerLabelText);

    }

    /**
     * Builds the frame reorder configuration.
     *
     * @return FrameReorder configuration
     */
    @Override
    public FrameReorder buildSettings() {
        FrameReorder reorder = new FrameReorder();

        // Image dimensions
        reorder.height = exposureTable.height;
        reorder.halfHeight = reorder.height / 2;

        // Block arrangement and orientation flags
        reorder.reverseBlocks = true;
        reorder.sliceReverse = true;
        // Mirroring is off, as in WapRadar.
        reorder.mirror = false;

        return reorder;
    }

    /**
     * Creates a protocol configuration with an offset of 2.
     *
     * @return New SignalFilter
     */
    @Override
    public SignalFilter newProtocolConfig() {
        SignalFilter config = new SignalFilter();
        // Offset of 2, the same as WapRadar, with smoothing left untouched.
        config.offset = 2;
        return config;
    }

    /**
     * Creates the image processor.
     *
     * @return Configured ImageProcessor
     */
    @Override
    public ImageProcessor createRenderer() {
        float[] scanAngles = new float[4];
        for (int i = 0; i < 4; i++) {
            // Reads densities for indices 0 to 3, the four slots the constructor fills.
            scanAngles[i] = densityAt(i);
        }

        int imageWidth = exposureTable.width;
        int imageHeight = exposureTable.height;
        // These double constants match the constructor's maxDensity of 20 and its angle, but are
        // not read from the table, so a change to either must be made in both places.
        double minDensity = 20.0;
        double beamAngle = 1.7435839227423353;

        ImageProcessor processor = new ImageProcessor();
        // Takes width 160 and height 512 from the table as the constructor left it.
        processor.setupFocused(imageWidth, imageHeight, minDensity, beamAngle, scanAngles);
        return processor;
    }

    /**
     * Creates the frame decoder.
     *
     * @return New FrameDecoder
     */
    @Override
    public FrameDecoder createSurface() {
        int imageWidth = exposureTable.width;
        // Uses the 160-pixel width with 40 as the second argument, where WapRadar passes 32.
        return new FrameDecoder(imageWidth, 40);
    }

    @Override
    public boolean supportsAngle() {
        return true;
    }

    @Override
    public boolean supportsHighResolution() {
        return true;
    }

    /**
     * @return 2
     */
    @Override
    public int getChannelCount() {
        // Two channels, matching setDualScan(true).
        return 2;
    }
}
