package app.device;

import app.util.DrawUtil;

/**
 * "UX-8C" scene that forwards to one of three modes. setState chooses the delegate and shares its
 * tables, so exposure, engineSettings and profileData always belong to the current delegate.
 */
public final class UxScene extends ModemDelegate {

    public PaonOffMode paonOffMode = null;
    public PaonOnMode paonOnMode = null;
    public UxBMode uxBMode = null;

    public UxScene(String modelName) {
        super(modelName);
        // Names without the "UX-8C " prefix return here. All three modes and the delegate then
        // stay null.
        if (!modelName.startsWith("UX-8C ")) {
            return;
        }

        setTypeCode("UXC");
        this.paonOffMode = new PaonOffMode(modelName);
        this.paonOnMode = new PaonOnMode(modelName);
        this.uxBMode = new UxBMode(modelName);
        this.setState(0, false);
    }

    @Override
    public int defaultLimit(int idx, boolean decode) {
        // This needs a delegate, which exists only for prefixed names.
        return this.delegate.defaultLimit(idx, decode);
    }

    @Override
    public BaseProfile copy() {
        // The copy builds fresh modes from the name, then restores the mode index and flag, which
        // re-points the delegate.
        UxScene copy = new UxScene(this.modelName);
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
        // Any nonzero state selects the B mode and ignores paonOn. State 0 picks on or off by the
        // flag.
        DefaultProfile2 baseMode = state != 0 ? this.uxBMode : (!paonOn ? this.paonOffMode : this.paonOnMode);
        this.delegate = baseMode;
        // With null modes the delegate is set to null and the old tables are left in place.
        if(baseMode != null) {
            this.exposure = baseMode.exposure;
            this.engineSettings = baseMode.engineSettings;
            this.profileData = baseMode.profileData;
        }
    }

    @Override
    public boolean hasFlash() {
        return true;
    }

    @Override
    public CameraMode createSession() {
        ImageSettings settings = new ImageSettings();
        CameraInfo info = (CameraInfo)this.delegate.createSession();
        settings.details = info.details;
        settings.rangeStart = info.rangeStart;
        settings.rangeEnd = info.rangeEnd;
        settings.calibration = info.calibration;
        settings.state = info.copyState();
        settings.profile = this;
        // The centre is half the delegate's width: 128 / 2 gives 64.
        settings.setCenter(this.delegate.exposure.width / 2);
        return settings;
    }

    /**
     * Mode used when state is 0 and the flag is on. Its maxDensity is 0, and it creates no chart
     * and no request.
     */
    public static final class PaonOnMode extends DefaultProfile2 {

        public PaonOnMode(String modelName) {
            super(modelName);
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
            eng.stageCount = 1;
            eng.valuesPerLevel = 1;
            eng.primaryLevels[0][0] = 50;
            eng.primaryLevels[1][0] = 50;
            eng.primaryLevels[2][0] = 80;
            eng.primaryLevels[3][0] = 80;
            eng.secondaryLevels[0][0] = 50;
            eng.secondaryLevels[1][0] = 50;
            eng.secondaryLevels[2][0] = 80;
            eng.secondaryLevels[3][0] = 80;
            // offsetCount 0 means offsets[0] is set but counts as no entries.
            eng.offsetCount = 0;
            eng.offsets[0] = 0;
            eng.minRatio = 2.5f;
            eng.maxRatio = 5f;

            ProfileSettings profile = profileData;
            profile.levelCount = 4;
            profile.levels[0] = 50;
            profile.levels[1] = 50;
            profile.levels[2] = 80;
            profile.levels[3] = 80;
            profile.baseStep = 20;
            profile.stepSize = 16;
            // 512 * 2 / 5 gives 204 in integer math. The multiply comes first; writing 2 / 5 first
            // would give 0.
            profile.span = cfg.height * 2 / 5;
            profile.margin = 16;
            profile.blockSize = 64;
            profile.rateCount = 4;
            profile.rates[0] = 2500;
            profile.rates[1] = 3200;
            profile.rates[2] = 4000;
            profile.rates[3] = 5000;
            profile.rateFactor = 2.5f;
            profile.rateStep = 16;
            profile.shiftCount = 1;
            profile.shifts[0] = 0;
            profile.shiftsEnabled = false;
            profile.altLevelCount = 4;
            profile.altLevels[0] = 50;
            profile.altLevels[1] = 50;
            profile.altLevels[2] = 80;
            profile.altLevels[3] = 80;
            profile.altRateCount = 4;
            profile.altRates[0] = 2000;
            profile.altRates[1] = 2500;
            profile.altRates[2] = 3200;
            profile.altRates[3] = 4000;
            profile.altRateStep = 8;
            profile.altRateFactor = 2.5f;
            profile.altShiftCount = 1;
            profile.altShifts[0] = 0;
            profile.intensityCount = 3;
            profile.intensities[0] = 255;
            profile.intensities[1] = 128;
            profile.intensities[2] = 64;
            profile.altShiftsEnabled = false;

            super.finishSetup();
            // Level 40 is not in this mode's levels list, which holds 50 and 80.
            setDefaultLevel(40);
            setInverted(false);
        }

        @Override
        public String modelId() {
            return "UX-8CA_PAON";
        }

        @Override
        public int variantIndex() {
            return 0;
        }

        @Override
        public int defaultLimit(int idx, boolean decode) {
            // Indexes 0 and 1 return 68 when decoding and 47 otherwise. Any other index gets 137.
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
            return null;
        }

        @Override
        public FrameDecoder createCurve() {
            return super.createCurve();
        }

        @Override
        public SignalFilter createFilter() {
            SignalFilter filter = new SignalFilter();
            filter.offset = 2;
            filter.scale = 3;
            filter.level = 1;
            // This is the only mode that turns on auto gain, with 48 and true.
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
     * Mode used when state is 0 and the flag is off. It reports variant index 1, while the other
     * two report 0.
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
            eng.stageCount = 1;
            eng.valuesPerLevel = 1;
            eng.primaryLevels[0][0] = 30;
            eng.primaryLevels[1][0] = 50;
            eng.primaryLevels[2][0] = 70;
            eng.primaryLevels[3][0] = 100;
            eng.secondaryLevels[0][0] = 40;
            eng.secondaryLevels[1][0] = 60;
            eng.secondaryLevels[2][0] = 80;
            eng.secondaryLevels[3][0] = 100;
            // Three engine offsets: 0, then -7 and +7, in that order.
            eng.offsetCount = 3;
            eng.offsets[0] = 0;
            eng.offsets[1] = -7;
            eng.offsets[2] = 7;
            eng.minRatio = 3.2f;
            eng.maxRatio = 5f;

            ProfileSettings profile = profileData;
            profile.levelCount = 4;
            profile.levels[0] = 40;
            profile.levels[1] = 60;
            profile.levels[2] = 80;
            profile.levels[3] = 100;
            profile.baseStep = 20;
            profile.stepSize = 16;
            // Same as the on mode: 512 * 2 / 5 gives 204.
            profile.span = this.exposure.height * 2 / 5;
            profile.margin = 16;
            profile.blockSize = 64;
            profile.rateCount = 4;
            profile.rates[0] = 1250;
            profile.rates[1] = 1600;
            profile.rates[2] = 2500;
            profile.rates[3] = 3200;
            profile.rateFactor = 2.5f;
            profile.rateStep = 16;
            profile.shiftCount = 1;
            profile.shifts[0] = 0;
            profile.shiftsEnabled = false;
            profile.altLevelCount = 4;
            profile.altLevels[0] = 30;
            profile.altLevels[1] = 50;
            profile.altLevels[2] = 80;
            profile.altLevels[3] = 100;
            profile.altRateCount = 4;
            profile.altRates[0] = 1250;
            profile.altRates[1] = 1600;
            profile.altRates[2] = 2000;
            profile.altRates[3] = 2500;
            profile.altRateStep = 8;
            profile.altRateFactor = 2.5f;
            profile.altShiftCount = 1;
            profile.altShifts[0] = 0;
            profile.intensityCount = 3;
            profile.intensities[0] = 255;
            profile.intensities[1] = 128;
            profile.intensities[2] = 64;
            profile.altShiftsEnabled = false;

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
            // The chart takes the four current levels from levelAt, so it reflects levels as they
            // stand after setup.
            float[] levels = new float[4];
            for(int i = 0; i < 4; ++i) {
                levels[i] = this.levelAt(i);
            }

            int width = this.exposure.width;
            int height = this.exposure.height;
            ImageProcessor chart = new ImageProcessor();
            // The literals 45.0 and 0.853466... are the same values as maxDensity and the angle
            // set above. Changing only one side makes the chart disagree with the exposure
            // settings.
            chart.setup(width, height, 45.0, 0.8534660042252271, levels);
            return chart;
        }

        @Override
        public FrameDecoder createCurve() {
            return super.createCurve();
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
            // Indexes 0 and 1 return 110 when displaying and 109 otherwise. Any other index gets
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
     * Mode chosen for any nonzero state. It registers as "WLP", is inverted, and uses two values
     * per engine level plus enabled shift tables.
     */
    public static final class UxBMode extends DefaultProfile2 {

        public UxBMode(String modelName) {
            super(modelName);
            if (!modelName.startsWith("UX-8C ")) {
                return;
            }

            setTypeCode("WLP");

            DeviceSettings.ExposureTable cfg = this.exposure;
            cfg.maxDensity = 100000.0f;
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
            eng.stageCount = 1;
            // With two values per level, each primaryLevels and secondaryLevels row fills both
            // index 0 and index 1.
            eng.valuesPerLevel = 2;
            eng.primaryLevels[0][0] = 6;
            eng.primaryLevels[0][1] = 15;
            eng.primaryLevels[1][0] = 10;
            eng.primaryLevels[1][1] = 20;
            eng.primaryLevels[2][0] = 15;
            eng.primaryLevels[2][1] = 30;
            eng.primaryLevels[3][0] = 20;
            eng.primaryLevels[3][1] = 40;
            eng.secondaryLevels[0][0] = 6;
            eng.secondaryLevels[0][1] = 10;
            eng.secondaryLevels[1][0] = 10;
            eng.secondaryLevels[1][1] = 20;
            eng.secondaryLevels[2][0] = 15;
            eng.secondaryLevels[2][1] = 25;
            eng.secondaryLevels[3][0] = 15;
            eng.secondaryLevels[3][1] = 30;
            eng.minRatio = 7.5f;
            eng.maxRatio = 10f;
            eng.offsetCount = 3;
            eng.offsets[0] = 0;
            eng.offsets[1] = 7;
            eng.offsets[2] = -7;

            ProfileSettings profile = profileData;
            profile.levelCount = 4;
            profile.levels[0] = 10;
            profile.levels[1] = 15;
            profile.levels[2] = 25;
            profile.levels[3] = 35;
            profile.baseStep = 10;
            profile.stepSize = 16;
            // 512 / 2 gives 256.
            profile.span = cfg.height / 2;
            profile.rateCount = 4;
            profile.rates[0] = 1250;
            profile.rates[1] = 2000;
            profile.rates[2] = 3200;
            profile.rates[3] = 4000;
            profile.rateFactor = 5f;
            profile.rateStep = 16;
            // Five shifts: 0, ±7 and ±12. shiftsEnabled below makes them take effect.
            profile.shiftCount = 5;
            profile.shifts[0] = 0;
            profile.shifts[1] = 7;
            profile.shifts[2] = 12;
            profile.shifts[3] = -7;
            profile.shifts[4] = -12;
            profile.shiftsEnabled = true;
            profile.altLevelCount = 4;
            profile.altLevels[0] = 10;
            profile.altLevels[1] = 15;
            profile.altLevels[2] = 25;
            profile.altLevels[3] = 35;
            // Eight alternate rates: the last four are a second, higher set after the first four.
            profile.altRateCount = 8;
            profile.altRates[0] = 1250;
            profile.altRates[1] = 2000;
            profile.altRates[2] = 3200;
            profile.altRates[3] = 4000;
            profile.altRates[4] = 2500;
            profile.altRates[5] = 4000;
            profile.altRates[6] = 6400;
            profile.altRates[7] = 8000;
            profile.altRateStep = 8;
            profile.altRateFactor = 5f;
            profile.altShiftCount = 5;
            profile.altShifts[0] = 0;
            profile.altShifts[1] = 7;
            profile.altShifts[2] = 12;
            profile.altShifts[3] = -7;
            profile.altShifts[4] = -12;
            profile.intensityCount = 3;
            profile.intensities[0] = 255;
            profile.intensities[1] = 128;
            profile.intensities[2] = 64;
            profile.altShiftsEnabled = true;

            synchronized (this) {
            }
            super.finishSetup();
            setDefaultLevel(40);
            // Unlike the other modes this one is inverted, matching invertFlag above.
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
            // The chart is built from the fixed factor 0.2, the exposure size and the four current
            // levels.
            return DrawUtil.buildChart(0.2f, width, this.exposure.height, values);
        }

        @Override
        public int defaultLimit(int step, boolean isUp) {
            // Steps 0 and 1 give 79. Step 7 depends on the active session, and every other step
            // gives 120. isUp is never read.
            if(step != 0) {
                if (step != 1) {
                    if (step == 7) {
                        // The active info must be a CameraInfo2 here, or the cast throws.
                        CameraInfo2 cameraInfo2 = (CameraInfo2)DeviceManager.getInstance(null).activeInfo;
                        // Past sequence number 3 the step-7 limit drops from 120 to 80.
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
