/*
 * Presents one device that switches among three fixed mode profiles and forwards work to whichever
 * one is active. setState picks the delegate: any nonzero state uses the B mode, while state 0
 * uses the on or off mode according to the flag. It then adopts that delegate's exposure table,
 * auto parameters and profile settings. defaultLimit, modelId and createSession all read the
 * current delegate, so their results change after each setState. The nested classes hold constants
 * plus small overrides for charts, filters and limits.
 */
package app.device;

import app.util.DrawUtil;

public final class UxScene extends ModemDelegate {

    /**
     * The three mode profiles are created only when the model name carries the expected prefix;
     * otherwise all three stay null.
     */
    public PaonOffMode paonOffMode = null;
    public PaonOnMode paonOnMode = null;
    public UxBMode uxBMode = null;

    public UxScene(String modelName) {
        super(modelName);
        // Without the prefix, the constructor never calls setState either.
        if (!modelName.startsWith("UX-8C ")) {
            return;
        }

        setTypeCode("UXC");
        this.paonOffMode = new PaonOffMode(modelName);
        this.paonOnMode = new PaonOnMode(modelName);
        this.uxBMode = new UxBMode(modelName);
        // Starts in state 0 with the flag off, so the off mode is the first delegate and its
        // tables are adopted.
        this.setState(0, false);
    }

    @Override
    public int defaultLimit(int idx, boolean decode) {
        return this.delegate.defaultLimit(idx, decode);
    }

    @Override
    public BaseProfile copy() {
        UxScene copy = new UxScene(this.modelName);
        // Rebuilding from modelName recreates the mode profiles, and replaying mode and enabled
        // then selects the same kind of delegate as this instance.
        copy.setState(this.mode, this.enabled);
        return copy;
    }

    @Override
    public String modelId() {
        return this.delegate.modelId();
    }

    @Override
    public void setState(int state, boolean paonOn) {
        this.mode = state;
        this.enabled = paonOn;
        // For example, state 2 with either flag picks uxBMode, state 0 with false picks
        // paonOffMode, and state 0 with true picks paonOnMode.
        DefaultProfile2 baseMode = state != 0 ? this.uxBMode : (!paonOn ? this.paonOffMode : this.paonOnMode);
        this.delegate = baseMode;
        // The null check covers names without the prefix, where every mode is null; mode, enabled
        // and delegate are still updated above.
        if(baseMode != null) {
            useExposure(baseMode.exposure);
            useAutoParams(baseMode.autoParams);
            useProfileSettings(baseMode.profileSettings);
        }
    }

    @Override
    public boolean hasFlash() {
        return true;
    }

    @Override
    public BaseDevice createSession() {
        BaseDevice settings = new BaseDevice();
        // The delegate builds the real session, and its fields are then moved onto a fresh
        // BaseDevice.
        BaseDevice info = (BaseDevice)this.delegate.createSession();
        settings.details = info.details;
        settings.rangeStart = info.rangeStart;
        settings.rangeEnd = info.rangeEnd;
        settings.calibration = info.calibration;
        // The session names this scene as its profile instead of the delegate, and its state comes
        // from copyState().
        settings.state = info.copyState();
        settings.profile = this;
        // Every mode sets width 128, so the center is 64 whichever mode is active.
        settings.setCenter(this.delegate.exposure.width / 2);
        return settings;
    }

    /**
     * The mode used when state is 0 and the flag is true. It fills its own exposure, auto and
     * profile tables and builds neither a chart nor a request.
     */
    public static final class PaonOnMode extends DefaultProfile2 {

        public PaonOnMode(String modelName) {
            super(modelName);
            // A name without the prefix skips all the table setup and finishSetup.
            if (!modelName.startsWith("UX-8C ")) {
                return;
            }

            setTypeCode("UXC");

            DeviceSettings.ExposureTable cfg = this.exposure;
            cfg.maxDensity = 0f;
            cfg.angle = 0.83775806f;
            cfg.invertFlag = false;
            cfg.width = 128;
            cfg.height = 512;
            cfg.densityLevels[0] = 512;
            cfg.densityLevels[1] = 512;
            cfg.densityLevels[2] = 512;
            cfg.densityLevels[3] = 512;
            cfg.thresholds[0] = 90;
            cfg.thresholds[1] = 120;
            cfg.thresholds[2] = 140;
            cfg.thresholds[3] = 160;

            cfg.lookup = Calibration.lookupFromSteps(4);

            cfg.numerator = 40000000f;
            cfg.divisors[0] = 9;
            cfg.divisors[1] = 12;
            cfg.divisors[2] = 14;
            cfg.divisors[3] = 16;

            AutoParams eng = engineSettings;
            // One row and one column, so each of the four levels has a single entry, [i][0], in
            // levelsLow and levelsHigh.
            eng.rowCount = 1;
            eng.colCount = 1;
            eng.levelsLow[0][0] = 50;
            eng.levelsLow[1][0] = 50;
            eng.levelsLow[2][0] = 80;
            eng.levelsLow[3][0] = 80;
            eng.levelsHigh[0][0] = 50;
            eng.levelsHigh[1][0] = 50;
            eng.levelsHigh[2][0] = 80;
            eng.levelsHigh[3][0] = 80;
            eng.defaultIndex = 0;
            eng.offsets[0] = 0;
            eng.lowLimit = 2.5f;
            eng.highLimit = 5f;

            ProfileSettings profile = profileData;
            profile.levelCount = 4;
            profile.levels[0] = 50;
            profile.levels[1] = 50;
            profile.levels[2] = 80;
            profile.levels[3] = 80;
            profile.minLevel = 20;
            profile.maxLevel = 16;
            // 512 * 2 / 5 truncates 204.8 to 204.
            profile.window = cfg.height * 2 / 5;
            profile.lowLimit = 16;
            profile.highLimit = 64;
            profile.sampleCount = 4;
            profile.shutters[0] = 2500;
            profile.shutters[1] = 3200;
            profile.shutters[2] = 4000;
            profile.shutters[3] = 5000;
            profile.gain = 2.5f;
            profile.gainLimit = 16;
            profile.modeIndex = 1;
            profile.offsets[0] = 0;
            profile.enabled = false;
            profile.passes = 4;
            profile.values[0] = 50;
            profile.values[1] = 50;
            profile.values[2] = 80;
            profile.values[3] = 80;
            profile.valueCount = 4;
            profile.shutterTable[0] = 2000;
            profile.shutterTable[1] = 2500;
            profile.shutterTable[2] = 3200;
            profile.shutterTable[3] = 4000;
            profile.echoStep = 8;
            profile.scale = 2.5f;
            profile.altMode = 1;
            profile.steps[0] = 0;
            profile.bandCount = 3;
            profile.masks[0] = 255;
            profile.masks[1] = 128;
            profile.masks[2] = 64;
            profile.ready = false;

            super.finishSetup();
            setDefaultLevel(40);
            setInverted(false);
        }

        @Override
        public String modelId() {
            // Reported through the scene's modelId while this mode is the delegate.
            return "UX-8CA_PAON";
        }

        @Override
        public int variantIndex() {
            return 0;
        }

        @Override
        public int defaultLimit(int idx, boolean decode) {
            // Indexes 0 and 1 give 68 when decode is true and 47 otherwise; any other index gives
            // 137.
            if(idx != 0) {
                if (idx != 1) {
                    return 137;
                }
            }

            if(decode) {
                return 68;
            }
            return 47;
        }

        @Override
        public boolean isAdjustable() {
            return false;
        }

        @Override
        public boolean hasFixedLens() {
            return true;
        }

        @Override
        public ImageProcessor createChart() {
            // Callers must handle null from this mode, unlike the off and B modes, which build a
            // chart.
            return null;
        }

        @Override
        public FrameDecoder createCurve() {
            return (FrameDecoder) super.createCurve();
        }

        @Override
        public SignalFilter createFilter() {
            SignalFilter filter = new SignalFilter();
            filter.offset = 2;
            filter.scale = 3;
            filter.level = 1;
            // Of the three modes, only this filter sets level and auto gain; offset 2 is common to
            // all three.
            filter.setAutoGain(48, true);
            filter.flipped = true;
            filter.phase = 6;
            return filter;
        }

        @Override
        public FrameReorder createRequest() {
            return null;
        }
    }

    /**
     * The mode used when state is 0 and the flag is false. Besides its own tables, it builds a
     * focused chart and reports variant 1.
     */
    public static final class PaonOffMode extends DefaultProfile2 {

        public PaonOffMode(String modelName) {
            super(modelName);
            if (!modelName.startsWith("UX-8C ")) {
                return;
            }
            setTypeCode("UXC");
            DeviceSettings.ExposureTable cfg = this.exposure;
            cfg.maxDensity = 45;
            cfg.angle = 0.85346603f;
            cfg.invertFlag = false;
            cfg.width = 128;
            cfg.height = 512;

            cfg.densityLevels[0] = 512;
            cfg.densityLevels[1] = 512;
            cfg.densityLevels[2] = 512;
            cfg.densityLevels[3] = 512;
            cfg.thresholds[0] = 90;
            cfg.thresholds[1] = 160;
            cfg.thresholds[2] = 220;
            cfg.thresholds[3] = 305;

            cfg.lookup = Calibration.lookupFromSteps(4);
            cfg.numerator = 40000000f;
            cfg.divisors[0] = 9;
            cfg.divisors[1] = 16;
            cfg.divisors[2] = 22;
            cfg.divisors[3] = 31;

            AutoParams eng = engineSettings;
            eng.rowCount = 1;
            eng.colCount = 1;
            eng.levelsLow[0][0] = 30;
            eng.levelsLow[1][0] = 50;
            eng.levelsLow[2][0] = 70;
            eng.levelsLow[3][0] = 100;
            eng.levelsHigh[0][0] = 40;
            eng.levelsHigh[1][0] = 60;
            eng.levelsHigh[2][0] = 80;
            eng.levelsHigh[3][0] = 100;
            eng.defaultIndex = 3;
            eng.offsets[0] = 0;
            // This mode has three auto offsets, 0, -7 and 7, where the on mode has one; the B mode
            // uses the same sizes with the signs swapped.
            eng.offsets[1] = -7;
            eng.offsets[2] = 7;
            eng.lowLimit = 3.2f;
            eng.highLimit = 5f;

            ProfileSettings profile = profileData;
            profile.levelCount = 4;
            profile.levels[0] = 40;
            profile.levels[1] = 60;
            profile.levels[2] = 80;
            profile.levels[3] = 100;
            profile.minLevel = 20;
            profile.maxLevel = 16;
            // Gives the same 204 as the on mode; exposure.height and cfg.height are the same
            // table.
            profile.window = this.exposure.height * 2 / 5;
            profile.lowLimit = 16;
            profile.highLimit = 64;
            profile.sampleCount = 4;
            profile.shutters[0] = 1250;
            profile.shutters[1] = 1600;
            profile.shutters[2] = 2500;
            profile.shutters[3] = 3200;
            profile.gain = 2.5f;
            profile.gainLimit = 16;
            profile.modeIndex = 1;
            profile.offsets[0] = 0;
            profile.enabled = false;
            profile.passes = 4;
            profile.values[0] = 30;
            profile.values[1] = 50;
            profile.values[2] = 80;
            profile.values[3] = 100;
            profile.valueCount = 4;
            profile.shutterTable[0] = 1250;
            profile.shutterTable[1] = 1600;
            profile.shutterTable[2] = 2000;
            profile.shutterTable[3] = 2500;
            profile.echoStep = 8;
            profile.scale = 2.5f;
            profile.altMode = 1;
            profile.steps[0] = 0;
            profile.bandCount = 3;
            profile.masks[0] = 255;
            profile.masks[1] = 128;
            profile.masks[2] = 64;
            profile.ready = false;

            synchronized (this) {
            }
            super.finishSetup();
            setDefaultLevel(40);
            setInverted(false);
        }

        @Override
        public String modelId() {
            return "UX-8CA_PAOFF";
        }

        @Override
        public int variantIndex() {
            return 1;
        }

        @Override
        public boolean isAdjustable() {
            return false;
        }

        @Override
        public boolean hasFixedLens() {
            return true;
        }

        @Override
        public ImageProcessor createChart() {
            // Samples levelAt for indexes 0 to 3 into the chart's level array.
            float[] levels = new float[4];
            for(int i = 0; i < 4; ++i) {
                levels[i] = this.levelAt(i);
            }

            int width = this.exposure.width;
            int height = this.exposure.height;
            ImageProcessor chart = new ImageProcessor();
            // 45.0 and this angle repeat cfg.maxDensity and cfg.angle set above, so the chart
            // matches the table only while both places are changed together.
            chart.setupFocused(width, height, 45.0, 0.8534660042252271, levels);
            return chart;
        }

        @Override
        public FrameDecoder createCurve() {
            return (FrameDecoder) super.createCurve();
        }

        @Override
        public SignalFilter createFilter() {
            SignalFilter filter = new SignalFilter();
            filter.offset = 2;
            filter.scale = 2;
            filter.flipped = true;
            filter.phase = 6;
            return filter;
        }

        @Override
        public FrameReorder createRequest() {
            return null;
        }

        @Override
        public int defaultLimit(int idx, boolean displaying) {
            // Indexes 0 and 1 give 110 when displaying and 109 otherwise; any other index gives
            // 141.
            if(idx != 0) {
                if(idx != 1) {
                    return 141;
                }
            }

            if(displaying) {
                return 110;
            }
            return 109;
        }
    }

    /**
     * The mode used for any nonzero state. Unlike the other two, it marks its output inverted,
     * uses two columns per level, five offsets and an eight-entry shutter table, and reports a
     * wide lens.
     */
    public static final class UxBMode extends DefaultProfile2 {

        public UxBMode(String modelName) {
            super(modelName);
            if (!modelName.startsWith("UX-8C ")) {
                return;
            }

            // This mode sets its own type code, where both PAON modes set the same code as the
            // scene.
            setTypeCode("WLP");

            DeviceSettings.ExposureTable cfg = this.exposure;
            cfg.maxDensity = 100000.0f;
            // The angle is computed from a size instead of given as a literal, as the other modes
            // do.
            cfg.angle = DeviceSettings.angleFromSize(25.6f);
            cfg.invertFlag = true;
            cfg.width = 128;
            cfg.height = 512;
            cfg.densityLevels[0] = 502;
            cfg.densityLevels[1] = 502;
            cfg.densityLevels[2] = 502;
            cfg.densityLevels[3] = 502;
            cfg.thresholds[0] = 20;
            cfg.thresholds[1] = 40;
            cfg.thresholds[2] = 60;
            cfg.thresholds[3] = 100;

            cfg.lookup = Calibration.lookupFromSteps(4);

            cfg.numerator = 40000000f;
            cfg.divisors[0] = 2;
            cfg.divisors[1] = 4;
            cfg.divisors[2] = 6;
            cfg.divisors[3] = 10;

            AutoParams eng = engineSettings;
            eng.rowCount = 1;
            // Two columns, so each level index fills both [i][0] and [i][1] in levelsLow and
            // levelsHigh.
            eng.colCount = 2;
            eng.levelsLow[0][0] = 6;
            eng.levelsLow[0][1] = 15;
            eng.levelsLow[1][0] = 10;
            eng.levelsLow[1][1] = 20;
            eng.levelsLow[2][0] = 15;
            eng.levelsLow[2][1] = 30;
            eng.levelsLow[3][0] = 20;
            eng.levelsLow[3][1] = 40;
            eng.levelsHigh[0][0] = 6;
            eng.levelsHigh[0][1] = 10;
            eng.levelsHigh[1][0] = 10;
            eng.levelsHigh[1][1] = 20;
            eng.levelsHigh[2][0] = 15;
            eng.levelsHigh[2][1] = 25;
            eng.levelsHigh[3][0] = 15;
            eng.levelsHigh[3][1] = 30;
            eng.lowLimit = 7.5f;
            eng.highLimit = 10f;
            eng.defaultIndex = 3;
            eng.offsets[0] = 0;
            eng.offsets[1] = 7;
            eng.offsets[2] = -7;

            ProfileSettings profile = profileData;
            profile.levelCount = 4;
            profile.levels[0] = 10;
            profile.levels[1] = 15;
            profile.levels[2] = 25;
            profile.levels[3] = 35;
            profile.minLevel = 10;
            profile.maxLevel = 16;
            // 512 / 2 gives 256, wider than the 204 window of the other two modes.
            profile.window = cfg.height / 2;
            profile.sampleCount = 4;
            profile.shutters[0] = 1250;
            profile.shutters[1] = 2000;
            profile.shutters[2] = 3200;
            profile.shutters[3] = 4000;
            profile.gain = 5f;
            profile.gainLimit = 16;
            // modeIndex 5 matches the five entries offsets[0] to offsets[4], and altMode 5
            // likewise pairs with steps[0] to steps[4].
            profile.modeIndex = 5;
            profile.offsets[0] = 0;
            profile.offsets[1] = 7;
            profile.offsets[2] = 12;
            profile.offsets[3] = -7;
            profile.offsets[4] = -12;
            profile.enabled = true;
            profile.passes = 4;
            profile.values[0] = 10;
            profile.values[1] = 15;
            profile.values[2] = 25;
            profile.values[3] = 35;
            // Eight shutter entries follow: the first four repeat shutters, and the last four
            // double them (1250 to 2500, up to 4000 to 8000).
            profile.valueCount = 8;
            profile.shutterTable[0] = 1250;
            profile.shutterTable[1] = 2000;
            profile.shutterTable[2] = 3200;
            profile.shutterTable[3] = 4000;
            profile.shutterTable[4] = 2500;
            profile.shutterTable[5] = 4000;
            profile.shutterTable[6] = 6400;
            profile.shutterTable[7] = 8000;
            profile.echoStep = 8;
            profile.scale = 5f;
            profile.altMode = 5;
            profile.steps[0] = 0;
            profile.steps[1] = 7;
            profile.steps[2] = 12;
            profile.steps[3] = -7;
            profile.steps[4] = -12;
            profile.bandCount = 3;
            profile.masks[0] = 255;
            profile.masks[1] = 128;
            profile.masks[2] = 64;
            // Only this mode sets ready to true, and its constructor ends with setInverted(true),
            // in line with invertFlag above.
            profile.ready = true;

            synchronized (this) {
            }
            super.finishSetup();
            setDefaultLevel(40);
            setInverted(true);
        }

        @Override
        public boolean hasWideLens() {
            return true;
        }

        @Override
        public String modelId() {
            return "UX-8CB";
        }

        @Override
        public SignalFilter createFilter() {
            SignalFilter filter = new SignalFilter();
            // This filter sets only offset 2 and leaves every other setting as a new SignalFilter
            // has it.
            filter.offset = 2;
            return filter;
        }

        @Override
        public ImageProcessor createChart() {
            float[] values = new float[4];
            for (int i = 0; i < 4; i++) {
                values[i] = this.levelAt(i);
            }
            int width = this.exposure.width;
            return DrawUtil.buildChart(0.2f, width, this.exposure.height, values);
        }

        @Override
        public int defaultLimit(int step, boolean isUp) {
            // Steps 0 and 1 give 79. Step 7 gives 80 once the active session's sequenceNumber
            // exceeds 3, so 4 gives 80 and 3 gives 120. Every other step gives 120.
            if(step != 0) {
                if (step != 1) {
                    if (step == 7) {
                        // The active session must be a BaseDevice here, or the cast throws.
                        BaseDevice cameraInfo2 = (BaseDevice)DeviceManager.getInstance(null).session;
                        if(cameraInfo2.sequenceNumber() > 3) {
                            return 80;
                        }

                    }

                    return 120;
                }
            }
            return 79;
        }

        @Override
        public boolean hasFlash() {
            return true;
        }
    }
}
