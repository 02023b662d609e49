/*
 * Groups three per-mode profiles for models whose name starts with "UX-8P " behind one device
 * object. The constructor builds all three modes once. setState then picks one of them as the
 * current delegate from the mode number and the enabled flag, and points the base class at that
 * mode's exposure, auto and profile settings. Limits, names and settings objects are answered by
 * the current delegate, so their results change whenever setState picks another mode. Each nested
 * mode fills its exposure, engine and profile tables with fixed values in its constructor, then
 * runs the base setup steps.
 */
package app.device;

import app.util.DrawUtil;

public final class DualModeDevice extends ModemDelegate {
    /**
     * The three candidate delegates; they stay null for models without the prefix.
     */
    public WapMode wapMode = null;
    public UxcMode uxcMode = null;
    public WlpMode wlpMode = null;

    public DualModeDevice(String model) {
        super(model);
        // Models without the "UX-8P " prefix return here. The three mode fields stay null, no code
        // is set and setState is not called.
        if (!model.startsWith("UX-8P "))
            return;
        setCode("UXC");
        this.wapMode = new WapMode(model);
        this.uxcMode = new UxcMode(model);
        this.wlpMode = new WlpMode(model);
        // Starts on mode 0 with the flag off, which selects the WAP mode as delegate.
        setState(0, false);
    }

    @Override
    public final void setState(int mode, boolean enabled) {
        this.mode = mode;
        this.enabled = enabled;
        // Mode 0 with the flag off picks WAP, mode 0 with the flag on picks UXC, and any other
        // mode number picks WLP. For example, setState(2, true) and setState(2, false) both land
        // on WLP; the flag only matters in mode 0.
        this.delegate = mode == 0 ? (!enabled ? this.wapMode : this.uxcMode) : this.wlpMode;
        // The chosen field is null when the constructor returned early, so the base settings are
        // only rewired when a mode object exists.
        if (this.delegate != null) {
            useExposure(this.delegate.exposure);
            useAutoParams(this.delegate.autoParams);
            useProfileSettings(this.delegate.profileSettings);
        }
    }

    @Override
    public final int defaultLimit(int limitType, boolean extra) {
        // Forwards to the current mode, so the same limit type gives different numbers per mode.
        // For example, type 0 gives 90 under WAP and 66 under UXC.
        return this.delegate.defaultLimit(limitType, extra);
    }

    @Override
    public final BaseDevice createSettings() {
        BaseDevice result = new BaseDevice();
        // The cast assumes every mode's createSettings returns a BaseDevice. A different
        // BaseDevice would throw ClassCastException here.
        BaseDevice info = (BaseDevice) this.delegate.createSettings();
        result.gain = info.gain;
        result.width = info.width;
        result.height = info.height;
        result.flags = info.flags;
        result.format = info.getOffset();
        // owner points back at this device, not at the mode that produced the copied values.
        result.owner = this;
        // Center is half the current mode's exposure width. All three modes set width 128, giving
        // 64.
        result.setCenter(this.delegate.exposure.width / 2);
        return result;
    }

    @Override
    public final boolean isEnabled() {
        // Reports true whatever enabled value setState stored.
        return true;
    }

    @Override
    public final BaseProfile copy() {
        // Builds a new device from the stored name, which creates fresh mode objects. It then
        // replays mode and flag so the copy selects the matching delegate; only those two values
        // carry over.
        DualModeDevice other = new DualModeDevice(this.name);
        other.setState(this.mode, this.enabled);
        return other;
    }

    @Override
    public final String getName() {
        // The name comes from the current mode, for example "UX-8PA_PAOFF" right after
        // construction, since WAP is chosen first.
        return this.delegate.getName();
    }

    /**
     * The mode selected by mode 0 with the flag on. Compared with WapMode it uses lower thresholds
     * and divisors, offsetMode 0, gainHigh 3.6, limit 48 and doubled exposure times, and lower
     * limits in defaultLimit.
     */
    public static final class UxcMode extends DefaultProfile2 {
        public UxcMode(String model) {
            super(model);
            // Without the prefix, the mode keeps its superclass defaults and no code is set.
            if (!model.startsWith("UX-8P "))
                return;

            setCode("UXC");
            this.exposure.maxDensity = 0.0F;
            this.exposure.angle = 1.3962634F;
            this.exposure.invertFlag = false;
            this.exposure.width = 128;
            this.exposure.height = 512;
            this.exposure.densityLevels[0] = 512;
            this.exposure.densityLevels[1] = 512;
            this.exposure.densityLevels[2] = 512;
            this.exposure.densityLevels[3] = 512;
            this.exposure.thresholds[0] = 90;
            this.exposure.thresholds[1] = 130;
            this.exposure.thresholds[2] = 160;
            this.exposure.thresholds[3] = 200;
            this.exposure.lookup = Calibration.buildLookup(4);
            this.exposure.numerator = 4.0E7F;
            this.exposure.divisors[0] = 9;
            this.exposure.divisors[1] = 13;
            this.exposure.divisors[2] = 16;
            this.exposure.divisors[3] = 20;
            // Both rate tables get one column per row, matching countA and countB of 1, across
            // four rows from 40 to 100.
            this.engineValues.countA = 1;
            this.engineValues.countB = 1;
            this.engineValues.ratesA[0][0] = 40.0F;
            this.engineValues.ratesA[1][0] = 60.0F;
            this.engineValues.ratesA[2][0] = 80.0F;
            this.engineValues.ratesA[3][0] = 100.0F;
            this.engineValues.ratesB[0][0] = 40.0F;
            this.engineValues.ratesB[1][0] = 60.0F;
            this.engineValues.ratesB[2][0] = 80.0F;
            this.engineValues.ratesB[3][0] = 100.0F;
            this.engineValues.offsetMode = 0;
            this.engineValues.offsets[0] = 0;
            this.engineValues.gainLow = 2.2F;
            this.engineValues.gainHigh = 3.6F;
            // sampleCount 4 pairs with the four levels set below.
            this.profileData.sampleCount = 4;
            this.profileData.levels[0] = 40.0F;
            this.profileData.levels[1] = 60.0F;
            this.profileData.levels[2] = 80.0F;
            this.profileData.levels[3] = 100.0F;
            this.profileData.minDensity = 20;
            this.profileData.blockSize = 16;
            // Integer arithmetic: 512 * 2 / 5 = 1024 / 5 = 204, with the remainder dropped.
            this.profileData.frameWidth = this.exposure.height * 2 / 5;
            this.profileData.padding = 16;
            this.profileData.limit = 48;
            this.profileData.channels = 4;
            // Four exposure entries, one per channel.
            this.profileData.exposures[0] = 2000;
            this.profileData.exposures[1] = 2500;
            this.profileData.exposures[2] = 3200;
            this.profileData.exposures[3] = 4000;
            this.profileData.scaleFactor = 2.5F;
            this.profileData.gridSize = 16;
            // pulseCount 1 pairs with the single offset entry below. Likewise passes 1 pairs with
            // one weight, and stages 3 with three threshold entries.
            this.profileData.pulseCount = 1;
            this.profileData.offsets[0] = 0;
            this.profileData.enabledFlag = true;
            this.profileData.rounds = 4;
            // rounds 4 pairs with four sweep levels, and repeats 4 with four sweep times.
            this.profileData.sweepLevels[0] = 40;
            this.profileData.sweepLevels[1] = 60;
            this.profileData.sweepLevels[2] = 80;
            this.profileData.sweepLevels[3] = 100;
            this.profileData.repeats = 4;
            this.profileData.sweepTimes[0] = 2000;
            this.profileData.sweepTimes[1] = 2500;
            this.profileData.sweepTimes[2] = 3200;
            this.profileData.sweepTimes[3] = 4000;
            this.profileData.historySize = 8;
            this.profileData.gainScale = 2.5F;
            this.profileData.passes = 1;
            this.profileData.weights[0] = 0;
            this.profileData.stages = 3;
            this.profileData.thresholdTable[0] = 255;
            this.profileData.thresholdTable[1] = 128;
            this.profileData.thresholdTable[2] = 64;
            this.profileData.active = true;
            // Runs only after every table above is filled, followed by a rate of 40 and a
            // non-inverted setting.
            applyDefaults();
            setRate(40);
            setInverted(false);
        }

        @Override
        public final String getName() {
            return "UX-8PA_PAON";
        }

        @Override
        public final int defaultLimit(int limitType, boolean extra) {
            // Limit types 0 and 1 share the value 66, and every other type falls through to 111.
            // The extra flag is not read.
            switch (limitType) {
                case 0:
                case 1:
                    return 66;
            }
            return 111;
        }

        @Override
        public final boolean isReady() {
            return true;
        }

        /**
         * This mode supplies no request object; callers receive null.
         */
        @Override
        public final FrameReorder createRequest() {
            return null;
        }

        /**
         * Filter with depth 2, count 3 and step 1, plus auto gain set with 48 and true. WapMode's
         * filter uses count 2 and sets neither step nor auto gain.
         */
        @Override
        public final SignalFilter createConfig() {
            SignalFilter result = new SignalFilter();
            result.depth = 2;
            result.count = 3;
            result.step = 1;
            result.setAutoGain(48, true);
            return result;
        }

        @Override
        public final ImageProcessor createChart() {
            // No chart in this mode, unlike WlpMode.
            return null;
        }

        @Override
        public final int getMode() {
            // Mode number 0 here, 1 in WapMode.
            return 0;
        }

        @Override
        public final boolean usesBuffer() {
            return false;
        }

        @Override
        public final FrameDecoder createCurve() {
            // Only narrows the inherited result to FrameDecoder.
            return (FrameDecoder) super.createCurve();
        }
    }

    /**
     * The mode selected by mode 0 with the flag off, and the initial delegate. Its tables match
     * UxcMode except for higher thresholds and divisors, offsetMode 1, gainHigh 5.0, limit 64 and
     * halved exposure times. Its sweep times stay the same as UxcMode's.
     */
    public static final class WapMode extends DefaultProfile2 {
        public WapMode(String model) {
            super(model);
            if (!model.startsWith("UX-8P "))
                return;

            setCode("WAP");
            this.exposure.maxDensity = 0.0F;
            this.exposure.angle = 1.3962634F;
            this.exposure.invertFlag = false;
            this.exposure.width = 128;
            this.exposure.height = 512;
            this.exposure.densityLevels[0] = 512;
            this.exposure.densityLevels[1] = 512;
            this.exposure.densityLevels[2] = 512;
            this.exposure.densityLevels[3] = 512;
            this.exposure.thresholds[0] = 90;
            this.exposure.thresholds[1] = 160;
            this.exposure.thresholds[2] = 200;
            this.exposure.thresholds[3] = 240;
            this.exposure.lookup = Calibration.buildLookup(4);
            this.exposure.numerator = 4.0E7F;
            this.exposure.divisors[0] = 9;
            this.exposure.divisors[1] = 16;
            this.exposure.divisors[2] = 20;
            this.exposure.divisors[3] = 25;
            this.engineValues.countA = 1;
            this.engineValues.countB = 1;
            this.engineValues.ratesA[0][0] = 40.0F;
            this.engineValues.ratesA[1][0] = 60.0F;
            this.engineValues.ratesA[2][0] = 80.0F;
            this.engineValues.ratesA[3][0] = 100.0F;
            this.engineValues.ratesB[0][0] = 40.0F;
            this.engineValues.ratesB[1][0] = 60.0F;
            this.engineValues.ratesB[2][0] = 80.0F;
            this.engineValues.ratesB[3][0] = 100.0F;
            this.engineValues.offsetMode = 1;
            this.engineValues.offsets[0] = 0;
            this.engineValues.gainLow = 2.2F;
            this.engineValues.gainHigh = 5.0F;
            this.profileData.sampleCount = 4;
            this.profileData.levels[0] = 40.0F;
            this.profileData.levels[1] = 60.0F;
            this.profileData.levels[2] = 80.0F;
            this.profileData.levels[3] = 100.0F;
            this.profileData.minDensity = 20;
            this.profileData.blockSize = 16;
            this.profileData.frameWidth = this.exposure.height * 2 / 5;
            this.profileData.padding = 16;
            this.profileData.limit = 64;
            this.profileData.channels = 4;
            this.profileData.exposures[0] = 1000;
            this.profileData.exposures[1] = 1250;
            this.profileData.exposures[2] = 1600;
            this.profileData.exposures[3] = 2000;
            this.profileData.scaleFactor = 2.5F;
            this.profileData.gridSize = 16;
            this.profileData.pulseCount = 1;
            this.profileData.offsets[0] = 0;
            this.profileData.enabledFlag = true;
            this.profileData.rounds = 4;
            this.profileData.sweepLevels[0] = 40;
            this.profileData.sweepLevels[1] = 60;
            this.profileData.sweepLevels[2] = 80;
            this.profileData.sweepLevels[3] = 100;
            this.profileData.repeats = 4;
            this.profileData.sweepTimes[0] = 2000;
            this.profileData.sweepTimes[1] = 2500;
            this.profileData.sweepTimes[2] = 3200;
            this.profileData.sweepTimes[3] = 4000;
            this.profileData.historySize = 8;
            this.profileData.gainScale = 2.5F;
            this.profileData.passes = 1;
            this.profileData.weights[0] = 0;
            this.profileData.stages = 3;
            this.profileData.thresholdTable[0] = 255;
            this.profileData.thresholdTable[1] = 128;
            this.profileData.thresholdTable[2] = 64;
            this.profileData.active = true;
            // monitor enter/exit only
            synchronized (this) {}
            applyDefaults();
            setRate(40);
            setInverted(false);
        }

        @Override
        public final String getName() {
            return "UX-8PA_PAOFF";
        }

        @Override
        public final int defaultLimit(int limitType, boolean extra) {
            // Types 0 and 1 give 90 and all others 142, both above the UXC values of 66 and 111.
            switch (limitType) {
                case 0:
                case 1:
                    return 90;
            }
            return 142;
        }

        @Override
        public final boolean isReady() {
            return true;
        }

        @Override
        public final FrameReorder createRequest() {
            return null;
        }

        @Override
        public final SignalFilter createConfig() {
            // Only depth and count are set; the other filter fields keep their SignalFilter
            // defaults.
            SignalFilter result = new SignalFilter();
            result.depth = 2;
            result.count = 2;
            return result;
        }

        @Override
        public final ImageProcessor createChart() {
            return null;
        }

        @Override
        public final int getMode() {
            return 1;
        }

        @Override
        public final boolean usesBuffer() {
            return false;
        }

        @Override
        public final FrameDecoder createCurve() {
            return (FrameDecoder) super.createCurve();
        }
    }

    /**
     * The mode selected by any mode number other than 0. Unlike the other two it sets a nonzero
     * maxDensity, an angle derived from a size, inverted output, two-column rate tables, three
     * engine offsets, five pulses and passes, and eight sweep times. It also builds a chart and
     * reports itself active and enabled.
     */
    public static final class WlpMode extends DefaultProfile2 {
        public WlpMode(String model) {
            super(model);
            if (!model.startsWith("UX-8P "))
                return;
            setCode("WLP");
            this.exposure.maxDensity = 100000.0F;
            this.exposure.angle = DeviceSettings.angleFromSize(25.6F);
            this.exposure.invertFlag = true;
            this.exposure.width = 128;
            this.exposure.height = 512;
            // Density levels are 502 here, against 512 in the other two modes.
            this.exposure.densityLevels[0] = 502;
            this.exposure.densityLevels[1] = 502;
            this.exposure.densityLevels[2] = 502;
            this.exposure.densityLevels[3] = 502;
            this.exposure.thresholds[0] = 20;
            this.exposure.thresholds[1] = 40;
            this.exposure.thresholds[2] = 60;
            this.exposure.thresholds[3] = 100;
            this.exposure.lookup = Calibration.buildLookup(4);
            this.exposure.numerator = 4.0E7F;
            this.exposure.divisors[0] = 2;
            this.exposure.divisors[1] = 4;
            this.exposure.divisors[2] = 6;
            this.exposure.divisors[3] = 10;
            this.engineValues.countA = 1;
            // countB 2 pairs with two columns per row in both rate tables below. For example, row
            // 3 holds 20 and 40 in ratesA and 15 and 30 in ratesB.
            this.engineValues.countB = 2;
            this.engineValues.ratesA[0][0] = 6.0F;
            this.engineValues.ratesA[0][1] = 15.0F;
            this.engineValues.ratesA[1][0] = 10.0F;
            this.engineValues.ratesA[1][1] = 20.0F;
            this.engineValues.ratesA[2][0] = 15.0F;
            this.engineValues.ratesA[2][1] = 30.0F;
            this.engineValues.ratesA[3][0] = 20.0F;
            this.engineValues.ratesA[3][1] = 40.0F;
            this.engineValues.ratesB[0][0] = 6.0F;
            this.engineValues.ratesB[0][1] = 10.0F;
            this.engineValues.ratesB[1][0] = 10.0F;
            this.engineValues.ratesB[1][1] = 20.0F;
            this.engineValues.ratesB[2][0] = 15.0F;
            this.engineValues.ratesB[2][1] = 25.0F;
            this.engineValues.ratesB[3][0] = 15.0F;
            this.engineValues.ratesB[3][1] = 30.0F;
            this.engineValues.gainLow = 7.5F;
            this.engineValues.gainHigh = 10.0F;
            // offsetMode 3 comes with three engine offsets: 0, 7 and -7.
            this.engineValues.offsetMode = 3;
            this.engineValues.offsets[0] = 0;
            this.engineValues.offsets[1] = 7;
            this.engineValues.offsets[2] = -7;
            this.profileData.sampleCount = 4;
            this.profileData.levels[0] = 10.0F;
            this.profileData.levels[1] = 15.0F;
            this.profileData.levels[2] = 25.0F;
            this.profileData.levels[3] = 35.0F;
            this.profileData.minDensity = 10;
            this.profileData.blockSize = 16;
            // 512 / 2 = 256, wider than the 204 used by the other modes.
            this.profileData.frameWidth = this.exposure.height / 2;
            this.profileData.channels = 4;
            this.profileData.exposures[0] = 1250;
            this.profileData.exposures[1] = 2000;
            this.profileData.exposures[2] = 3200;
            this.profileData.exposures[3] = 4000;
            this.profileData.scaleFactor = 5.0F;
            this.profileData.gridSize = 16;
            // pulseCount 5 pairs with five offsets. passes 5 below pairs with five weights holding
            // the same values.
            this.profileData.pulseCount = 5;
            this.profileData.offsets[0] = 0;
            this.profileData.offsets[1] = 7;
            this.profileData.offsets[2] = 12;
            this.profileData.offsets[3] = -7;
            this.profileData.offsets[4] = -12;
            this.profileData.enabledFlag = true;
            this.profileData.rounds = 4;
            this.profileData.sweepLevels[0] = 10;
            this.profileData.sweepLevels[1] = 15;
            this.profileData.sweepLevels[2] = 25;
            this.profileData.sweepLevels[3] = 35;
            // repeats 8 pairs with eight sweep times, and the last four are the first four
            // doubled.
            this.profileData.repeats = 8;
            this.profileData.sweepTimes[0] = 1250;
            this.profileData.sweepTimes[1] = 2000;
            this.profileData.sweepTimes[2] = 3200;
            this.profileData.sweepTimes[3] = 4000;
            this.profileData.sweepTimes[4] = 2500;
            this.profileData.sweepTimes[5] = 4000;
            this.profileData.sweepTimes[6] = 6400;
            this.profileData.sweepTimes[7] = 8000;
            this.profileData.historySize = 8;
            this.profileData.gainScale = 5.0F;
            this.profileData.passes = 5;
            this.profileData.weights[0] = 0;
            this.profileData.weights[1] = 7;
            this.profileData.weights[2] = 12;
            this.profileData.weights[3] = -7;
            this.profileData.weights[4] = -12;
            this.profileData.stages = 3;
            this.profileData.thresholdTable[0] = 255;
            this.profileData.thresholdTable[1] = 128;
            this.profileData.thresholdTable[2] = 64;
            this.profileData.active = true;
            // monitor enter/exit only
            synchronized (this) {}
            applyDefaults();
            setRate(40);
            // Inverted, matching the invertFlag set above; the other two modes pass false.
            setInverted(true);
        }

        @Override
        public final String getName() {
            return "UX-8PB";
        }

        @Override
        public final int defaultLimit(int limitType, boolean extra) {
            // Types 0 and 1 give 79. Type 7 asks the device manager's session for its sequence
            // number: above 3 it gives 80, otherwise the switch falls through to 120. So sequence
            // 4 gives 80 and sequence 3 gives 120, and all other types give 120.
            switch (limitType) {
                case 0:
                case 1:
                    return 79;
                case 7:
                    if (((BaseDevice) (DeviceManager.getInstance(null)).session).getSequenceNumber() > 3) {
                        return 80;
                    }
            }
            return 120;
        }

        @Override
        public final boolean isActive() {
            return true;
        }

        @Override
        public final boolean isEnabled() {
            return true;
        }

        @Override
        public final SignalFilter createConfig() {
            // Only depth is set on this filter.
            SignalFilter result = new SignalFilter();
            result.depth = 2;
            return result;
        }

        @Override
        public final ImageProcessor createChart() {
            // Collects computeLevel for indexes 0 to 3 and passes them, with 0.2 and the 128 by
            // 512 exposure size, to the chart builder. KlbMode and SlpMode pass 0.3.
            float[] levels = new float[4];
            for (int i = 0; i < 4; ++i)
                levels[i] = computeLevel(i);
            return DrawUtil.createChart(0.2F, this.exposure.width, this.exposure.height, levels);
        }
    }
}
