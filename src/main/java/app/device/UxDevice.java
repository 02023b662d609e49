/*
 * Describes a device family whose name starts with "UX-1C " as one profile that forwards to one of
 * three nested profiles. Each nested constructor fills its exposure table, auto parameters and
 * profile settings in a fixed order. It then calls initialize, sets rate and mirroring, and builds
 * the label images. pulseSpan and the label images read the exposure height and width, so those
 * two are assigned first. setState picks the active nested profile from the mode and enabled flag
 * and hands its three tables to the wrapper, while name, limits and sessions come from whichever
 * profile is active.
 */
package app.device;

import app.util.DrawUtil;

public final class UxDevice extends ModemDelegate {
    /**
     * Profile that setState picks for mode 0 with enabled false; it builds a focused geometry and
     * supplies no reorder filter.
     */
    public static final class UxAPaOff extends DefaultProfile2 {

        /**
         * Modes 0 and 1 give 111 and every other mode gives 200; the enabled flag does not change
         * the result.
         */
        @Override
        public final int defaultLimit(final int mode, final boolean enabled) {
            if (mode != 0 && mode != 1) {
                return 200;
            }
            return 111;
        }

        /**
         * Reads four levels through getLevel(0..3) and passes them along with the table's width
         * and height; 45.0 and 0.8709192967451703 match, to float precision, the maxDensity and
         * angle that the constructor stores.
         */
        @Override
        public final ImageProcessor getGeometry() {
            final float[] array = new float[4];
            for (int i = 0; i < 4; ++i) {
                array[i] = super.getLevel(i);
            }
            final ImageProcessor imageProcessor = new ImageProcessor();
            final DeviceSettings.ExposureTable exposure = super.exposure;
            imageProcessor.setupFocused(exposure.width, exposure.height, 45.0, 0.8709192967451703, array);
            return imageProcessor;
        }

        @Override
        public final FrameReorder getFilter() {
            return null;
        }

        @Override
        public final int getType() {
            return 1;
        }

        /**
         * A fresh filter on each call with offset 2 and scale 2; every other field keeps what
         * SignalFilter's constructor sets.
         */
        @Override
        public final SignalFilter makeOptions() {
            final SignalFilter signalFilter = new SignalFilter();
            signalFilter.offset = 2;
            signalFilter.scale = 2;
            return signalFilter;
        }

        @Override
        public final String getName() {
            return "UX-1CA_PAOFF";
        }

        @Override
        public final FrameDecoder getFrameBuffer() {
            return super.getFrameBuffer();
        }

        public UxAPaOff(final String s) {
            super(s);
            // Any name with the two-space prefix also has the one-space prefix, so this accepts
            // exactly the names that UxB and UxDevice accept; other names leave the profile as
            // super built it.
            if (!s.startsWith("UX-1C  ") && !s.startsWith("UX-1C ")) {
                return;
            }
            this.setSeries("UXC");
            final DeviceSettings.ExposureTable exposure = super.exposure;
            exposure.maxDensity = 45.0f;
            exposure.angle = 0.8709193f;
            exposure.invertFlag = false;
            // Width 160 and height 512 feed getGeometry, pulseSpan, the label images and the
            // session level.
            exposure.width = 160;
            exposure.height = 512;
            final int[] densityLevels = exposure.densityLevels;
            densityLevels[0] = 512;
            densityLevels[1] = 512;
            densityLevels[2] = 512;
            densityLevels[3] = 512;
            final int[] thresholds = exposure.thresholds;
            thresholds[0] = 90;
            thresholds[1] = 160;
            thresholds[2] = 220;
            thresholds[3] = 305;
            // Calling getClass() on the static holder throws NullPointerException if the holder is
            // null, before any lookup is built.
            Calibration.CalibrationHolder.getClass();
            exposure.lookup = Calibration.createLookup(4);
            final DeviceSettings.ExposureTable exposure2 = super.exposure;
            exposure2.numerator = 40000000.0f;
            final int[] divisors = exposure2.divisors;
            divisors[0] = 9;
            divisors[1] = 16;
            divisors[2] = 22;
            divisors[3] = 31;
            final AutoParams autoParams = super.autoParams;
            // Only column 0 of each range row is filled here, next to endMode 1; UxB fills two
            // columns and uses endMode 2.
            autoParams.startMode = 1;
            autoParams.endMode = 1;
            final float[][] lowRanges = autoParams.lowRanges;
            lowRanges[0][0] = 40.0f;
            lowRanges[1][0] = 60.0f;
            lowRanges[2][0] = 80.0f;
            lowRanges[3][0] = 100.0f;
            final float[][] highRanges = autoParams.highRanges;
            highRanges[0][0] = 40.0f;
            highRanges[1][0] = 60.0f;
            highRanges[2][0] = 80.0f;
            highRanges[3][0] = 100.0f;
            // Three offsets, 0, -7 and 7, matching offsetCount.
            autoParams.offsetCount = 3;
            final int[] offsets = autoParams.offsets;
            offsets[0] = 0;
            offsets[1] = -7;
            offsets[2] = 7;
            autoParams.lowGain = 3.2f;
            autoParams.highGain = 5.0f;
            // Throws NullPointerException here if the settings object is absent, before any field
            // is written.
            super.profileSettings.getClass();
            final BaseProfile.ProfileSettings profileSettings = super.profileSettings;
            profileSettings.sectionCount = 4;
            final float[] sectionLimits = profileSettings.sectionLimits;
            sectionLimits[0] = 40.0f;
            sectionLimits[1] = 60.0f;
            sectionLimits[2] = 80.0f;
            sectionLimits[3] = 100.0f;
            profileSettings.pulseWidth = 20;
            profileSettings.pulseCount = 16;
            // In integer math with height 512, 512 * 2 / 5 = 204, and minus 12 gives 192.
            profileSettings.pulseSpan = super.exposure.height * 2 / 5 - 12;
            profileSettings.pulseGap = 16;
            profileSettings.pulseLength = 64;
            profileSettings.pulseRepeat = 4;
            final int[] frequencies = profileSettings.frequencies;
            // These frequencies repeat in isoValues below, as sectionLimits repeat in
            // shutterSteps.
            frequencies[0] = 1250;
            frequencies[1] = 1600;
            frequencies[2] = 2000;
            frequencies[3] = 2500;
            profileSettings.frequencyScale = 2.5f;
            profileSettings.gainStepCount = 16;
            profileSettings.gainStep = 1;
            // Only the first gain offset is set, with step 1; exposureOffsets below likewise sets
            // only index 0.
            profileSettings.gainOffsets[0] = 0;
            profileSettings.invertEnabled = false;
            profileSettings.shutterIndex = 4;
            final int[] shutterSteps = profileSettings.shutterSteps;
            shutterSteps[0] = 40;
            shutterSteps[1] = 60;
            shutterSteps[2] = 80;
            shutterSteps[3] = 100;
            profileSettings.isoIndex = 4;
            final int[] isoValues = profileSettings.isoValues;
            isoValues[0] = 1250;
            isoValues[1] = 1600;
            isoValues[2] = 2000;
            isoValues[3] = 2500;
            profileSettings.isoSteps = 8;
            profileSettings.isoScale = 2.5f;
            profileSettings.isoStep = 1;
            profileSettings.exposureOffsets[0] = 0;
            profileSettings.exposureIndex = 3;
            final int[] brightness = profileSettings.brightness;
            brightness[0] = 255;
            brightness[1] = 128;
            brightness[2] = 64;
            profileSettings.useBrightness = false;
            // Runs after every table above is filled and before rate, mirroring and labels are
            // set.
            super.initialize();
            this.setRate(40);
            this.setMirrored(false);
            final PrefStore instance = PrefStore.getInstance(null);
            final String leftLabel = this.getLeftLabel();
            // The left and right labels are drawn across the full width at offsets -30 and 30, and
            // the center image is read at width / 2, which is 80 here.
            super.leftImage = DrawUtil.drawText(super.exposure.width, 2, -30, instance, leftLabel);
            final String rightLabel = this.getRightLabel();
            super.rightImage = DrawUtil.drawText(super.exposure.width, 2, 30, instance, rightLabel);
            final String centerLabel = this.getCenterLabel();
            super.centerImage = instance.readInt(super.exposure.width / 2, centerLabel);
        }
    }

    /**
     * Profile that setState picks for mode 0 with enabled true; it returns neither a geometry nor
     * a reorder filter.
     */
    public static final class UxAPaOn extends DefaultProfile2 {

        /**
         * Modes 0 and 1 give 66 when enabled and 51 otherwise; other modes give 95 either way.
         */
        @Override
        public final int defaultLimit(final int mode, final boolean enabled) {
            if (mode == 0 || mode == 1) {
                if (enabled) {
                    return 66;
                }
                return 51;
            }
            else {
                return 95;
            }
        }

        @Override
        public final FrameReorder getFilter() {
            return null;
        }

        @Override
        public final ImageProcessor getGeometry() {
            return null;
        }

        /**
         * Type 0, where UxAPaOff reports 1.
         */
        @Override
        public final int getType() {
            return 0;
        }

        @Override
        public final boolean isFlagged() {
            return false;
        }

        @Override
        public final String getName() {
            return "UX-1CA_PAON";
        }

        /**
         * Offset 2, scale 3 and level 1, plus auto gain at 48 with its flag on; of the three
         * profiles, only this one calls setAutoGain.
         */
        @Override
        public final SignalFilter makeOptions() {
            final SignalFilter signalFilter = new SignalFilter();
            signalFilter.offset = 2;
            signalFilter.scale = 3;
            signalFilter.level = 1;
            signalFilter.setAutoGain(48, true);
            return signalFilter;
        }

        @Override
        public final FrameDecoder getFrameBuffer() {
            return super.getFrameBuffer();
        }

        public UxAPaOn(final String s) {
            super(s);
            if (!s.startsWith("UX-1C  ") && !s.startsWith("UX-1C ")) {
                return;
            }
            this.setSeries("UXC");
            final DeviceSettings.ExposureTable exposure = super.exposure;
            // maxDensity 0 and angle 1.1868238 differ from the 45 and 0.8709193 used by the other
            // two profiles.
            exposure.maxDensity = 0.0f;
            exposure.angle = 1.1868238f;
            exposure.invertFlag = false;
            // Width 128 gives a center image and session level of 64.
            exposure.width = 128;
            exposure.height = 512;
            final int[] densityLevels = exposure.densityLevels;
            densityLevels[0] = 512;
            densityLevels[1] = 512;
            densityLevels[2] = 512;
            densityLevels[3] = 512;
            final int[] thresholds = exposure.thresholds;
            thresholds[0] = 90;
            thresholds[1] = 120;
            thresholds[2] = 140;
            thresholds[3] = 160;
            Calibration.CalibrationHolder.getClass();
            exposure.lookup = Calibration.createLookup(4);
            final DeviceSettings.ExposureTable exposure2 = super.exposure;
            exposure2.numerator = 40000000.0f;
            final int[] divisors = exposure2.divisors;
            divisors[0] = 9;
            divisors[1] = 12;
            divisors[2] = 14;
            divisors[3] = 16;
            final AutoParams autoParams = super.autoParams;
            autoParams.startMode = 1;
            autoParams.endMode = 1;
            final float[][] lowRanges = autoParams.lowRanges;
            lowRanges[0][0] = 50.0f;
            lowRanges[1][0] = 50.0f;
            lowRanges[2][0] = 80.0f;
            lowRanges[3][0] = 80.0f;
            final float[][] highRanges = autoParams.highRanges;
            highRanges[0][0] = 50.0f;
            highRanges[1][0] = 50.0f;
            highRanges[2][0] = 80.0f;
            highRanges[3][0] = 80.0f;
            autoParams.offsetCount = 3;
            final int[] offsets = autoParams.offsets;
            offsets[0] = 0;
            offsets[1] = -7;
            offsets[2] = 7;
            autoParams.lowGain = 2.5f;
            autoParams.highGain = 5.0f;
            super.profileSettings.getClass();
            final BaseProfile.ProfileSettings profileSettings = super.profileSettings;
            profileSettings.sectionCount = 4;
            final float[] sectionLimits = profileSettings.sectionLimits;
            sectionLimits[0] = 50.0f;
            sectionLimits[1] = 50.0f;
            sectionLimits[2] = 80.0f;
            sectionLimits[3] = 80.0f;
            profileSettings.pulseWidth = 20;
            profileSettings.pulseCount = 16;
            // 512 * 2 / 5 = 204, without the 12 that UxAPaOff subtracts.
            profileSettings.pulseSpan = super.exposure.height * 2 / 5;
            profileSettings.pulseGap = 16;
            profileSettings.pulseLength = 64;
            profileSettings.pulseRepeat = 4;
            final int[] frequencies = profileSettings.frequencies;
            // Each frequency is twice UxAPaOff's, and isoValues here run 2000..4000 instead of
            // repeating them.
            frequencies[0] = 2500;
            frequencies[1] = 3200;
            frequencies[2] = 4000;
            frequencies[3] = 5000;
            profileSettings.frequencyScale = 2.5f;
            profileSettings.gainStepCount = 16;
            profileSettings.gainStep = 1;
            profileSettings.gainOffsets[0] = 0;
            profileSettings.invertEnabled = false;
            profileSettings.shutterIndex = 4;
            final int[] shutterSteps = profileSettings.shutterSteps;
            // Shutter steps repeat sectionLimits, in pairs of 50 and 80.
            shutterSteps[0] = 50;
            shutterSteps[1] = 50;
            shutterSteps[2] = 80;
            shutterSteps[3] = 80;
            profileSettings.isoIndex = 4;
            final int[] isoValues = profileSettings.isoValues;
            isoValues[0] = 2000;
            isoValues[1] = 2500;
            isoValues[2] = 3200;
            isoValues[3] = 4000;
            profileSettings.isoSteps = 8;
            profileSettings.isoScale = 2.5f;
            profileSettings.isoStep = 1;
            profileSettings.exposureOffsets[0] = 0;
            profileSettings.exposureIndex = 3;
            final int[] brightness = profileSettings.brightness;
            brightness[0] = 255;
            brightness[1] = 128;
            brightness[2] = 64;
            profileSettings.useBrightness = false;
            // Same order as UxAPaOff: initialize first, then rate 40, mirroring off, then the
            // labels.
            super.initialize();
            this.setRate(40);
            this.setMirrored(false);
            final PrefStore instance = PrefStore.getInstance(null);
            final String leftLabel = this.getLeftLabel();
            super.leftImage = DrawUtil.drawText(super.exposure.width, 2, -30, instance, leftLabel);
            final String rightLabel = this.getRightLabel();
            super.rightImage = DrawUtil.drawText(super.exposure.width, 2, 30, instance, rightLabel);
            final String centerLabel = this.getCenterLabel();
            super.centerImage = instance.readInt(super.exposure.width / 2, centerLabel);
        }
    }

    /**
     * Profile that setState picks for any mode other than 0, whatever the enabled flag. Of the
     * three, only this one supplies a reorder filter, reports both active and flagged, and turns
     * mirroring on.
     */
    public static final class UxB extends DefaultProfile2 {

        /**
         * Modes 0 and 1 give 81 and the others give 142; the enabled flag does not change the
         * result.
         */
        @Override
        public final int defaultLimit(final int mode, final boolean enabled) {
            if (mode == 0 || mode == 1) {
                return 81;
            }
            return 142;
        }

        /**
         * Builds a new filter on each call from the current height. With 512 that is blockSize 512
         * and rowSize 256, both reversals on and flipSlices off. A 1024-byte image then has its
         * two blocks swapped, and sliceReverse(0, 3, a) returns the first four rows in reverse.
         */
        @Override
        public final FrameReorder getFilter() {
            final FrameReorder frameReorder = new FrameReorder();
            final int n = super.exposure.height;
            final FrameReorder frameReorder2 = frameReorder;
            frameReorder2.blockSize = n;
            frameReorder2.rowSize = n / 2;
            frameReorder2.reverseBlocks = true;
            frameReorder2.sliceReverse = true;
            frameReorder2.flipSlices = false;
            return frameReorder;
        }

        /**
         * Same focused geometry as UxAPaOff, built from this profile's width of 128.
         */
        @Override
        public final ImageProcessor getGeometry() {
            final float[] array = new float[4];
            for (int i = 0; i < 4; ++i) {
                array[i] = super.getLevel(i);
            }
            final ImageProcessor imageProcessor = new ImageProcessor();
            final DeviceSettings.ExposureTable exposure = super.exposure;
            imageProcessor.setupFocused(exposure.width, exposure.height, 45.0, 0.8709192967451703, array);
            return imageProcessor;
        }

        @Override
        public final int getType() {
            return 0;
        }

        @Override
        public final boolean isActive() {
            return true;
        }

        /**
         * Only offset is set; scale and level keep what SignalFilter's constructor sets.
         */
        @Override
        public final SignalFilter makeOptions() {
            final SignalFilter signalFilter = new SignalFilter();
            signalFilter.offset = 2;
            return signalFilter;
        }

        @Override
        public final String getName() {
            return "UX-1CB";
        }

        @Override
        public final boolean isFlagged() {
            return true;
        }

        @Override
        public final FrameDecoder getFrameBuffer() {
            return super.getFrameBuffer();
        }

        /**
         * The base session comes back as is; the wrapper's createSession wraps whatever this
         * returns.
         */
        @Override
        public final ProfileBase createSession() {
            return super.createSession();
        }

        public UxB(final String s) {
            super(s);
            // Tests only the one-space prefix, which also covers the two-space form that the other
            // profiles check.
            if (!s.startsWith("UX-1C ")) {
                return;
            }
            this.setSeries("UXC");
            final DeviceSettings.ExposureTable exposure = super.exposure;
            exposure.maxDensity = 45.0f;
            exposure.angle = 0.8709193f;
            exposure.invertFlag = false;
            exposure.width = 128;
            exposure.height = 512;
            final int[] densityLevels = exposure.densityLevels;
            // All four density levels are 502, not the 512 of the mode 0 profiles.
            densityLevels[0] = 502;
            densityLevels[1] = 502;
            densityLevels[2] = 502;
            densityLevels[3] = 502;
            final int[] thresholds = exposure.thresholds;
            thresholds[0] = 20;
            thresholds[1] = 40;
            thresholds[2] = 60;
            thresholds[3] = 80;
            Calibration.CalibrationHolder.getClass();
            exposure.lookup = Calibration.createLookup(4);
            final DeviceSettings.ExposureTable exposure2 = super.exposure;
            exposure2.numerator = 40000000.0f;
            final int[] divisors = exposure2.divisors;
            divisors[0] = 2;
            divisors[1] = 4;
            divisors[2] = 6;
            divisors[3] = 8;
            final AutoParams autoParams = super.autoParams;
            autoParams.startMode = 1;
            // endMode 2 comes with two-column rows: low ranges run from {6, 15} to {15, 30}, and
            // high ranges from {4, 9} to {12, 25}.
            autoParams.endMode = 2;
            final float[][] lowRanges = autoParams.lowRanges;
            final float[] array = lowRanges[0];
            array[0] = 6.0f;
            array[1] = 15.0f;
            final float[] array2 = lowRanges[1];
            array2[0] = 9.0f;
            array2[1] = 20.0f;
            final float[] array3 = lowRanges[2];
            array3[0] = 12.0f;
            array3[1] = 25.0f;
            final float[] array4 = lowRanges[3];
            array4[0] = 15.0f;
            array4[1] = 30.0f;
            final float[][] highRanges = autoParams.highRanges;
            final float[] array5 = highRanges[0];
            array5[0] = 4.0f;
            array5[1] = 9.0f;
            final float[] array6 = highRanges[1];
            array6[0] = 9.0f;
            array6[1] = 15.0f;
            final float[] array7 = highRanges[2];
            array7[0] = 9.0f;
            array7[1] = 20.0f;
            final float[] array8 = highRanges[3];
            array8[0] = 12.0f;
            array8[1] = 25.0f;
            // Gains of 7.5 and 10.0, above the 3.2 or 2.5 and 5.0 of the mode 0 profiles.
            autoParams.lowGain = 7.5f;
            autoParams.highGain = 10.0f;
            autoParams.offsetCount = 3;
            final int[] offsets = autoParams.offsets;
            offsets[0] = 0;
            offsets[1] = -7;
            offsets[2] = 7;
            super.profileSettings.getClass();
            final BaseProfile.ProfileSettings profileSettings = super.profileSettings;
            profileSettings.sectionCount = 4;
            final float[] sectionLimits = profileSettings.sectionLimits;
            sectionLimits[0] = 6.0f;
            sectionLimits[1] = 12.0f;
            sectionLimits[2] = 20.0f;
            sectionLimits[3] = 25.0f;
            profileSettings.pulseWidth = 10;
            profileSettings.pulseCount = 16;
            // 512 / 2 - 12 = 244; pulseWidth here is 10, against 20 in the other profiles.
            profileSettings.pulseSpan = super.exposure.height / 2 - 12;
            profileSettings.pulseRepeat = 4;
            final int[] frequencies = profileSettings.frequencies;
            frequencies[0] = 1250;
            frequencies[1] = 2000;
            frequencies[2] = 3200;
            frequencies[3] = 4000;
            profileSettings.frequencyScale = 6.6666665f;
            profileSettings.gainStepCount = 16;
            // Step 5 with five gain offsets, 0, -7, -12, 7 and 12; isoStep and exposureOffsets
            // below repeat the same step and list.
            profileSettings.gainStep = 5;
            final int[] gainOffsets = profileSettings.gainOffsets;
            gainOffsets[0] = 0;
            gainOffsets[1] = -7;
            gainOffsets[2] = -12;
            gainOffsets[3] = 7;
            gainOffsets[4] = 12;
            // invertEnabled here, and useBrightness below, are true only in this profile.
            profileSettings.invertEnabled = true;
            profileSettings.shutterIndex = 4;
            final int[] shutterSteps = profileSettings.shutterSteps;
            shutterSteps[0] = 6;
            shutterSteps[1] = 12;
            shutterSteps[2] = 20;
            shutterSteps[3] = 25;
            profileSettings.isoIndex = 4;
            final int[] isoValues = profileSettings.isoValues;
            isoValues[0] = 1250;
            isoValues[1] = 2000;
            isoValues[2] = 3200;
            isoValues[3] = 4000;
            profileSettings.isoSteps = 8;
            profileSettings.isoScale = 6.6666665f;
            profileSettings.isoStep = 5;
            final int[] exposureOffsets = profileSettings.exposureOffsets;
            exposureOffsets[0] = 0;
            exposureOffsets[1] = -7;
            exposureOffsets[2] = -12;
            exposureOffsets[3] = 7;
            exposureOffsets[4] = 12;
            profileSettings.exposureIndex = 3;
            final int[] brightness = profileSettings.brightness;
            brightness[0] = 255;
            brightness[1] = 128;
            brightness[2] = 64;
            profileSettings.useBrightness = true;
            super.initialize();
            this.setRate(40);
            // The only one of the three profiles that turns mirroring on.
            this.setMirrored(true);
            final PrefStore instance = PrefStore.getInstance(null);
            final String leftLabel = this.getLeftLabel();
            super.leftImage = DrawUtil.drawText(super.exposure.width, 2, -30, instance, leftLabel);
            final String rightLabel = this.getRightLabel();
            super.rightImage = DrawUtil.drawText(super.exposure.width, 2, 30, instance, rightLabel);
            final String centerLabel = this.getCenterLabel();
            super.centerImage = instance.readInt(super.exposure.width / 2, centerLabel);
        }
    }
    /**
     * All three nested profiles stay null unless the constructor accepts the name.
     */
    public UxAPaOff paOffMode;
    public UxAPaOn paOnMode;
    public UxB modeB;

    public UxDevice(final String s) {
        super(s);
        this.paOffMode = null;
        this.paOnMode = null;
        this.modeB = null;
        // A rejected name returns before setState is called, so the profiles stay null and the
        // delegate stays as the base constructor left it.
        if (!s.startsWith("UX-1C ")) {
            return;
        }
        this.setSeries("UXC");
        // Each nested profile receives the same name and runs its own prefix check.
        this.paOffMode = new UxAPaOff(s);
        this.paOnMode = new UxAPaOn(s);
        this.modeB = new UxB(s);
        // Starts in mode 0 with enabled false, so UxAPaOff is active.
        this.setState(0, false);
    }

    /**
     * Builds a new wrapper from the same name, which creates three new nested profiles, then
     * replays the stored mode and flag so that the copy's delegate matches.
     */
    @Override
    public final BaseProfile copy() {
        final UxDevice copy = new UxDevice(super.name);
        copy.setState(super.mode, super.enabled);
        return copy;
    }

    /**
     * Forwards to the active profile: with state (0, true), defaultLimit(0, false) reaches UxAPaOn
     * and returns 51.
     */
    @Override
    public final int defaultLimit(final int n, final boolean b) {
        return super.delegate.defaultLimit(n, b);
    }

    /**
     * The name follows the active profile, for example "UX-1CB" for any mode other than 0, rather
     * than the name passed to the constructor.
     */
    @Override
    public final String getName() {
        return super.delegate.getName();
    }

    /**
     * Wraps the active profile's session in a new AutoModeAircraft that copies its identity fields
     * and info.
     */
    @Override
    public final ProfileBase createSession() {
        final AutoModeAircraft autoModeAircraft = new AutoModeAircraft();
        final DefaultProfile2 delegate = super.delegate;
        // The cast assumes the delegate's frame source is a BaseDevice; any other type throws
        // ClassCastException.
        final BaseDevice frameSource = (BaseDevice) delegate.createSession();
        autoModeAircraft.model = frameSource.model;
        autoModeAircraft.vendor = frameSource.vendor;
        autoModeAircraft.product = frameSource.product;
        autoModeAircraft.code = frameSource.code;
        autoModeAircraft.info = frameSource.getInfo();
        // The session points back at the wrapper, not at the nested profile that built the frame
        // source.
        autoModeAircraft.profile = this;
        // Width / 2 is 80 under UxAPaOff and 64 under the other two.
        autoModeAircraft.setLevel(super.delegate.exposure.width / 2);
        return autoModeAircraft;
    }

    /**
     * Reports enabled whatever the stored enabled flag holds.
     */
    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final void setState(int mode, final boolean enabled) {
        // Stored before the delegate is chosen, so that copy can replay them.
        super.mode = mode;
        super.enabled = enabled;
        // mode 0 picks the PA on/off profile, any other mode the B profile
        super.delegate = ((mode == 0) ? (enabled ? this.paOnMode : this.paOffMode) : this.modeB);
        final DefaultProfile2 delegate = super.delegate;
        // For a rejected name all three profiles are null, and then the table handoff is skipped.
        if (delegate != null) {
            // Hands the active profile's exposure table, auto parameters and profile settings to
            // the wrapper, so a mode switch changes all three together.
            useExposure(delegate.exposure);
            useAutoParams(delegate.autoParams);
            useProfileSettings(delegate.profileSettings);
        }
    }
}
