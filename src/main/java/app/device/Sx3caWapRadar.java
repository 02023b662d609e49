/*
 * Applies the same single-channel setup as KcbRadar, but only to settings strings that start with
 * "SX-3CA ". The one difference is gain and scale, which are 10/3 instead of 2.5. For any other
 * string the constructor returns right after the base constructor and writes nothing more. The
 * overrides match KcbRadar: a reorder with all flip flags on, smoothing on, high resolution and
 * one channel.
 */
package app.device;

import app.util.DrawUtil;

/**
 * Device profile "WAP" for settings starting with "SX-3CA ".
 */
public final class Sx3caWapRadar extends BaseProfile {

    /**
     * Constructs the profile and initializes all configuration parameters.
     * Executes only when settings start with "SX-3CA " prefix.
     *
     * @param settings Profile identifier string
     */
    public Sx3caWapRadar(String settings) {
        super(settings);

        // Early exit if settings don't match this profile
        if (settings.startsWith("SX-3CA ") == false) {
            // This return also skips initDefaults, setDepth, setDualScan and the labels, so such
            // an object keeps only what the base constructor set, with no name assigned here.
            return;
        }

        // Set profile display name
        setName("WAP");

        // === Exposure Table Configuration ===
        DeviceSettings.ExposureTable table = exposureTable;
        table.maxDensity = 60.0f;
        table.angle = 1.0471976f;
        table.invertFlag = false;
        table.width = 160;
        table.height = 512;

        int[] densityLevels = table.densityLevels;
        densityLevels[0] = 512;
        densityLevels[1] = 512;
        densityLevels[2] = 512;
        densityLevels[3] = 512;

        int[] thresholds = table.thresholds;
        thresholds[0] = 90;
        thresholds[1] = 160;
        thresholds[2] = 220;
        thresholds[3] = 305;

        table.lookup = Calibration.buildLookup(4);

        table.numerator = 40000000.0f;

        int[] divisors = table.divisors;
        divisors[0] = 9;
        divisors[1] = 16;
        divisors[2] = 22;
        divisors[3] = 31;

        // Auto-control gain tables
        AutoControl.AutoParams controlParams = autoControl;
        controlParams.maxCount = 1;
        float[][] gainA = controlParams.gainTableA;
        gainA[0][0] = 40.0f;
        gainA[1][0] = 60.0f;
        gainA[2][0] = 80.0f;
        gainA[3][0] = 100.0f;

        float[][] gainB = controlParams.gainTableB;
        gainB[0][0] = 40.0f;
        gainB[1][0] = 60.0f;
        gainB[2][0] = 80.0f;
        gainB[3][0] = 100.0f;

        controlParams.minGain = 3.2f;
        controlParams.maxGain = 5.0f;

        // Profile settings
        ProfileSettings config = profileSettings;

        config.blockCount = 4;

        float[] levels = config.levels;
        levels[0] = 40.0f;
        levels[1] = 60.0f;
        levels[2] = 80.0f;
        levels[3] = 100.0f;

        config.lineCount = 10;
        config.columnCount = 16;
        // 512 / 3 gives 170 in integer division.
        config.rowCount = table.height / 3;
        config.depthBits = 4;

        int[] frequencies = config.frequencies;
        frequencies[0] = 1000;
        frequencies[1] = 1250;
        frequencies[2] = 1600;
        frequencies[3] = 2000;

        // Both operands are float, so this is about 3.3333, not the 3 that integer division 10 / 3
        // would give.
        config.gain = 10.0f / 3.0f;
        config.phaseCount = 16;
        config.passes = 1;
        config.offsets[0] = 0;

        config.invert = false;
        config.sampleCount = 4;

        int[] thresh = config.limits;
        thresh[0] = 40;
        thresh[1] = 60;
        thresh[2] = 80;
        thresh[3] = 100;

        config.repeats = 4;

        int[] spinCounts = config.rates;
        spinCounts[0] = 1250;
        spinCounts[1] = 1600;
        spinCounts[2] = 2000;
        spinCounts[3] = 2500;

        config.limit = 8;
        // The same 10/3 as gain, about 3.3333.
        config.scale = 10.0f / 3.0f;

        config.mode = 1;
        config.floors[0] = 0;
        config.cycles = 3;

        int[] mux = config.levelCodes;
        mux[0] = 0xFF;
        mux[1] = 0x80;
        mux[2] = 0x40;

        config.reversed = false;

        // Complete base initialization
        synchronized (this) {}
        // Reached only on the matching-prefix path, and only after every field above is written,
        // so the base defaults see this profile's values.
        super.initDefaults();

        // Profile-specific settings
        setDepth(40);
        // Single scan, in line with getChannelCount returning 1.
        setDualScan(false);

        // UI Labels
        PrefStore session = PrefStore.getInstance(null);

        String leftLabelText = getLeftLabelText();
        // Labels use the 160-pixel width; the left and right ones differ only in the -30 and 30
        // arguments.
        leftLabel = DrawUtil.createLabel(exposureTable.width, 2, -30, session, leftLabelText);

        String rightLabelText = getRightLabelText();
        rightLabel = DrawUtil.createLabel(exposureTable.width, 2, 30, session, rightLabelText);

        String centerLabelText = getCenterLabelText();
        // Reads the centre value from the session with 80, half of 160, as the first argument.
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
        // 512 / 2 gives 256.
        reorder.halfHeight = reorder.height / 2;

        // Block arrangement and orientation flags
        reorder.reverseBlocks = true;
        reorder.sliceReverse = true;
        reorder.mirror = true;

        return reorder;
    }

    /**
     * Creates a protocol configuration with smoothing enabled.
     *
     * @return New SignalFilter
     */
    @Override
    public SignalFilter newProtocolConfig() {
        SignalFilter config = new SignalFilter();
        // Only smoothing is set; offset is not touched here, unlike the WapRadar and WcpRadar
        // filters.
        config.smoothing = true;
        return config;
    }

    @Override
    public boolean supportsHighResolution() {
        return true;
    }

    /**
     * @return 1
     */
    @Override
    public int getChannelCount() {
        // One channel, matching setDualScan(false).
        return 1;
    }
}
