/*
 * Describes a camera profile that holds three fixed sub-profiles and delegates limits, names and
 * sessions to whichever one is active. The constructor builds the sub-profiles only when the name
 * carries the expected prefix; otherwise all three references stay null. setState picks the active
 * sub-profile from mode and enabled, then hands that sub-profile's exposure, auto and profile
 * settings to useExposure, useAutoParams and useProfileSettings. createSession builds an
 * AutoModeAircraft from the active sub-profile's session and links it back to this profile. Each
 * nested class fills a DefaultProfile2 with its own constant tables during construction.
 */
package app.device;

import app.util.DrawUtil;

public final class DualModeCamera extends ModemDelegate {
    /**
     * These stay null unless the name matched the prefix; each is built once here and reused by
     * every later setState.
     */
    public PaoOffMode paoOffMode;
    public PaoOnMode paoOnMode;
    public ProgramModeB modeB;

    public DualModeCamera(String name) {
        super(name);
        this.paoOffMode = null;
        this.paoOnMode = null;
        this.modeB = null;
        // Any other name leaves the profile with no sub-profiles and skips the initial setState.
        if (!name.startsWith("UX-8T ")) {
            return;
        }
        // The outer profile gets its own code; ProgramModeB and PaoOnMode set their own codes,
        // while PaoOffMode calls no setCode.
        setCode("UXT");
        this.paoOffMode = new PaoOffMode(name);
        this.paoOnMode = new PaoOnMode(name);
        this.modeB = new ProgramModeB(name);
        // Starts in mode 0 with enabled false, which selects paoOffMode.
        this.setState(0, false);
    }

    @Override
    public int defaultLimit(final int index, final boolean enabled) {
        // Follows whichever sub-profile setState last chose, so the limits change with mode and
        // enabled.
        return this.delegate.defaultLimit(index, enabled);
    }

    /**
     * Returns true whichever sub-profile is active.
     */
    @Override
    public boolean supportsPreview() {
        return true;
    }

    @Override
    public BaseProfile copy() {
        // The copy builds its own sub-profiles from the same name, then takes the same mode and
        // enabled.
        final DualModeCamera dualModeCamera = new DualModeCamera(this.name);
        dualModeCamera.setState(this.mode, this.enabled);
        return dualModeCamera;
    }

    @Override
    public ProfileBase createSession() {
        final AutoModeAircraft autoModeAircraft = new AutoModeAircraft();
        // Session type, sizes, scale and settings come from the active sub-profile's session, and
        // the cast assumes that session is a BaseDevice.
        final BaseDevice baseDevice = (BaseDevice)this.delegate.createSession();
        autoModeAircraft.type = baseDevice.type;
        autoModeAircraft.lineCount = baseDevice.lineCount;
        autoModeAircraft.sampleCount = baseDevice.sampleCount;
        autoModeAircraft.scale = baseDevice.scale;
        autoModeAircraft.settings = baseDevice.getSettings();
        autoModeAircraft.profile = this;
        // Starts at half the active exposure width, which is 64 for every sub-profile here since
        // each one sets width 128.
        autoModeAircraft.setLevel(this.delegate.exposureTable.width / 2);
        return autoModeAircraft;
    }

    @Override
    public String getName() {
        // Returns the active sub-profile's fixed name, not the name given to the constructor.
        return this.delegate.getName();
    }

    @Override
    public void setState(final int mode, final boolean enabled) {
        // For example, setState(0, true) selects paoOnMode and setState(2, false) selects modeB.
        this.mode = mode;
        this.enabled = enabled;
        // mode 0 switches between the two UX-8TA profiles, any other mode uses UX-8TB
        this.delegate = ((mode == 0) ? (enabled ? this.paoOnMode : this.paoOffMode) : this.modeB);
        final DefaultProfile2 delegate = this.delegate;
        // With no sub-profiles built, delegate is null and the three use calls are skipped,
        // leaving the earlier settings in place.
        if (delegate != null) {
            useExposure(delegate.exposure);
            useAutoParams(delegate.autoParams);
            useProfileSettings(delegate.profileSettings);
        }
    }

    /**
     * Sub-profile for every mode other than 0: linear, with steering and colour enabled, four
     * depth presets and eight colour frequencies.
     */
    public static final class ProgramModeB extends DefaultProfile2
    {
        public ProgramModeB(final String name) {
            super(name);
            this.setCode("WLP");
            // Each exposure table below is filled for indices 0 to 3, the same four slots that
            // depthCount and frequencyCount declare.
            final ExposureTable exposureTable = this.exposureTable;
            exposureTable.maxDensity = 100000.0f;
            // The angle here is derived from a size through DeviceSettings.angleFromSize, while
            // the other two sub-profiles set it as a constant.
            exposureTable.angle = DeviceSettings.angleFromSize(25.6f);
            final ExposureTable exposureTable2 = this.exposureTable;
            exposureTable2.invertFlag = true;
            exposureTable2.width = 128;
            exposureTable2.height = 512;
            exposureTable2.densityLevels[0] = 502;
            exposureTable2.densityLevels[1] = 502;
            exposureTable2.densityLevels[2] = 502;
            exposureTable2.densityLevels[3] = 502;
            exposureTable2.thresholds[0] = 20;
            exposureTable2.thresholds[1] = 40;
            exposureTable2.thresholds[2] = 60;
            exposureTable2.thresholds[3] = 100;
            exposureTable2.lookup = Calibration.createCalibration(4);
            this.exposureTable.numerator = 40000000.0f;
            final ExposureTable exposureTable3 = this.exposureTable;
            exposureTable3.divisors[0] = 2;
            exposureTable3.divisors[1] = 4;
            exposureTable3.divisors[2] = 6;
            exposureTable3.divisors[3] = 10;
            final AutoParams autoParams = this.autoParams;
            autoParams.channelCount = 1;
            // valueCount is 2, and each row below fills two values, where the other sub-profiles
            // fill one.
            autoParams.valueCount = 2;
            final float[][] transmitValues = autoParams.transmitValues;
            transmitValues[0][0] = 6.0f;
            transmitValues[0][1] = 15.0f;
            transmitValues[1][0] = 10.0f;
            transmitValues[1][1] = 20.0f;
            transmitValues[2][0] = 15.0f;
            transmitValues[2][1] = 30.0f;
            transmitValues[3][0] = 20.0f;
            transmitValues[3][1] = 40.0f;
            final float[][] receiveValues = autoParams.receiveValues;
            receiveValues[0][0] = 6.0f;
            receiveValues[0][1] = 10.0f;
            receiveValues[1][0] = 10.0f;
            receiveValues[1][1] = 20.0f;
            receiveValues[2][0] = 15.0f;
            receiveValues[2][1] = 25.0f;
            receiveValues[3][0] = 15.0f;
            receiveValues[3][1] = 30.0f;
            autoParams.minScale = 7.5f;
            autoParams.maxScale = 10.0f;
            // steerCount 3 matches the three angles set: 0, 7 and -7.
            autoParams.steerCount = 3;
            autoParams.steerAngles[0] = 0;
            autoParams.steerAngles[1] = 7;
            autoParams.steerAngles[2] = -7;
            final ProfileSettings profileSettings = this.profileSettings;
            profileSettings.depthCount = 4;
            profileSettings.depths[0] = 10.0f;
            profileSettings.depths[1] = 15.0f;
            profileSettings.depths[2] = 25.0f;
            profileSettings.depths[3] = 35.0f;
            profileSettings.stepSize = 10;
            profileSettings.lineCount = 16;
            // Focus sits at half the exposure height: 512 / 2 = 256.
            profileSettings.focusPosition = this.exposureTable.height / 2;
            profileSettings.frequencyCount = 4;
            profileSettings.frequencies[0] = 1250;
            profileSettings.frequencies[1] = 2000;
            profileSettings.frequencies[2] = 3200;
            profileSettings.frequencies[3] = 4000;
            profileSettings.frequencyStep = 5.0f;
            profileSettings.sampleCount = 16;
            // Five steering angles are set here, against three in autoParams; each count matches
            // the number of entries filled.
            profileSettings.steerCount = 5;
            profileSettings.steerAngles[0] = 0;
            profileSettings.steerAngles[1] = 7;
            profileSettings.steerAngles[2] = 12;
            profileSettings.steerAngles[3] = -7;
            profileSettings.steerAngles[4] = -12;
            profileSettings.steerEnabled = true;
            profileSettings.colorDepthCount = 4;
            profileSettings.colorDepths[0] = 10;
            profileSettings.colorDepths[1] = 15;
            profileSettings.colorDepths[2] = 25;
            profileSettings.colorDepths[3] = 35;
            // Eight colour frequencies are filled, and the last four are the first four doubled.
            profileSettings.colorFrequencyCount = 8;
            profileSettings.colorFrequencies[0] = 1250;
            profileSettings.colorFrequencies[1] = 2000;
            profileSettings.colorFrequencies[2] = 3200;
            profileSettings.colorFrequencies[3] = 4000;
            profileSettings.colorFrequencies[4] = 2500;
            profileSettings.colorFrequencies[5] = 4000;
            profileSettings.colorFrequencies[6] = 6400;
            profileSettings.colorFrequencies[7] = 8000;
            profileSettings.colorSampleCount = 8;
            profileSettings.colorFrequencyStep = 5.0f;
            profileSettings.colorSteerCount = 5;
            profileSettings.colorSteerAngles[0] = 0;
            profileSettings.colorSteerAngles[1] = 7;
            profileSettings.colorSteerAngles[2] = 12;
            profileSettings.colorSteerAngles[3] = -7;
            profileSettings.colorSteerAngles[4] = -12;
            profileSettings.paletteCount = 3;
            profileSettings.palette[0] = 255;
            profileSettings.palette[1] = 128;
            profileSettings.palette[2] = 64;
            profileSettings.colorEnabled = true;
            synchronized (this) {}
            // Setup is finished only after every table is filled; rate 40 and linear mode are
            // applied after it.
            this.finishSetup();
            this.setRate(40);
            this.setLinear(true);
        }
        
        @Override
        public boolean supportsPreview() {
            return true;
        }
        
        @Override
        public int defaultLimit(final int index, final boolean enabled) {
            // Indices 0 and 1 give 79 whatever enabled is, index 7 gives 80 once the session's
            // sequence number exceeds 3, and any other index gives 120.
            if (index == 0 || index == 1) {
                return 79;
            }
            // The session is cast to UsbDevice2 only when index is 7; because of the
            // short-circuit, other indices never touch the session.
            if (index == 7 && ((UsbDevice2)DeviceManager.getInstance(null).session).sequenceNumber() > 3) {
                return 80;
            }
            return 120;
        }
        
        @Override
        public boolean isFlashCapable() {
            return true;
        }
        
        @Override
        public SignalFilter createOptions() {
            final SignalFilter signalFilter = new SignalFilter();
            // Only offset is set; the other fields keep their SignalFilter defaults.
            signalFilter.offset = 2;
            return signalFilter;
        }
        
        @Override
        public String getName() {
            return "UX-8TB";
        }
        
        @Override
        public ImageProcessor getImageBuffer() {
            // Reads one level for each index 0 to 3 and passes them, with the 128 by 512 exposure
            // size, to DrawUtil.
            final float[] levels = new float[4];
            for (int i = 0; i < 4; ++i) {
                levels[i] = this.getLevel(i);
            }
            return DrawUtil.createProcessor(0.2f, this.exposureTable.width, this.exposureTable.height, levels);
        }
    }
    
    /**
     * Sub-profile for mode 0 while enabled is false: convex and non-linear, with a single steering
     * angle and colour off.
     */
    public static final class PaoOffMode extends DefaultProfile2
    {
        public PaoOffMode(final String name) {
            super(name);
            this.exposureTable.maxDensity = 45.0f;
            final ExposureTable exposureTable = this.exposureTable;
            exposureTable.angle = 0.85346603f;
            exposureTable.invertFlag = false;
            exposureTable.width = 128;
            exposureTable.height = 512;
            exposureTable.densityLevels[0] = 512;
            exposureTable.densityLevels[1] = 512;
            exposureTable.densityLevels[2] = 512;
            exposureTable.densityLevels[3] = 512;
            exposureTable.thresholds[0] = 90;
            exposureTable.thresholds[1] = 160;
            exposureTable.thresholds[2] = 220;
            exposureTable.thresholds[3] = 305;
            exposureTable.lookup = Calibration.createCalibration(4);
            this.exposureTable.numerator = 40000000.0f;
            final ExposureTable exposureTable2 = this.exposureTable;
            exposureTable2.divisors[0] = 9;
            exposureTable2.divisors[1] = 16;
            exposureTable2.divisors[2] = 22;
            exposureTable2.divisors[3] = 31;
            final AutoParams autoParams = this.autoParams;
            autoParams.channelCount = 1;
            // One value per row: only column 0 of each transmit and receive row is filled.
            autoParams.valueCount = 1;
            final float[][] transmitValues = autoParams.transmitValues;
            transmitValues[0][0] = 30.0f;
            transmitValues[1][0] = 50.0f;
            transmitValues[2][0] = 70.0f;
            transmitValues[3][0] = 100.0f;
            final float[][] receiveValues = autoParams.receiveValues;
            receiveValues[0][0] = 40.0f;
            receiveValues[1][0] = 60.0f;
            receiveValues[2][0] = 80.0f;
            receiveValues[3][0] = 100.0f;
            autoParams.steerCount = 3;
            autoParams.steerAngles[0] = 0;
            autoParams.steerAngles[1] = -7;
            autoParams.steerAngles[2] = 7;
            autoParams.minScale = 3.2f;
            autoParams.maxScale = 5.0f;
            final ProfileSettings profileSettings = this.profileSettings;
            profileSettings.depthCount = 4;
            profileSettings.depths[0] = 40.0f;
            profileSettings.depths[1] = 60.0f;
            profileSettings.depths[2] = 80.0f;
            profileSettings.depths[3] = 100.0f;
            profileSettings.stepSize = 20;
            profileSettings.lineCount = 16;
            // Focus at two fifths of the height: 512 * 2 / 5 = 1024 / 5 = 204 with integer
            // division.
            profileSettings.focusPosition = this.exposureTable.height * 2 / 5;
            // Line-count bounds of 16 to 64 are set here and in PaoOnMode, but not in
            // ProgramModeB.
            profileSettings.minLines = 16;
            profileSettings.maxLines = 64;
            profileSettings.frequencyCount = 4;
            profileSettings.frequencies[0] = 1250;
            profileSettings.frequencies[1] = 1600;
            profileSettings.frequencies[2] = 2500;
            profileSettings.frequencies[3] = 3200;
            profileSettings.frequencyStep = 2.5f;
            profileSettings.sampleCount = 16;
            // Steering is off, with a single angle of 0 and steerEnabled false.
            profileSettings.steerCount = 1;
            profileSettings.steerAngles[0] = 0;
            profileSettings.steerEnabled = false;
            profileSettings.colorDepthCount = 4;
            profileSettings.colorDepths[0] = 30;
            profileSettings.colorDepths[1] = 50;
            profileSettings.colorDepths[2] = 80;
            profileSettings.colorDepths[3] = 100;
            profileSettings.colorFrequencyCount = 4;
            profileSettings.colorFrequencies[0] = 1250;
            profileSettings.colorFrequencies[1] = 1600;
            profileSettings.colorFrequencies[2] = 2000;
            profileSettings.colorFrequencies[3] = 2500;
            profileSettings.colorSampleCount = 8;
            profileSettings.colorFrequencyStep = 2.5f;
            profileSettings.colorSteerCount = 1;
            profileSettings.colorSteerAngles[0] = 0;
            profileSettings.paletteCount = 3;
            profileSettings.palette[0] = 255;
            profileSettings.palette[1] = 128;
            profileSettings.palette[2] = 64;
            profileSettings.colorEnabled = false;
            synchronized (this) {}
            this.finishSetup();
            this.setRate(40);
            this.setLinear(false);
        }
        
        @Override
        public int defaultLimit(final int index, final boolean enabled) {
            if (index == 0 || index == 1) {
                // Indices 0 and 1 give 110 when enabled and 109 otherwise; every other index gives
                // 141.
                return enabled ? 110 : 109;
            }
            return 141;
        }
        
        @Override
        public SignalFilter createOptions() {
            final SignalFilter signalFilter = new SignalFilter();
            // Beyond the offset that ProgramModeB also sets, this filter adds scale 2, a flip and
            // phase 6.
            signalFilter.offset = 2;
            signalFilter.scale = 2;
            signalFilter.flipped = true;
            signalFilter.phase = 6;
            return signalFilter;
        }

        @Override
        public final ImageProcessor getImageBuffer()
        {
            final ImageProcessor imgProcessor = new ImageProcessor();
            float[] levels = new float[4];
            int i;
            for(i = 0; i < 4; i++)
                levels[i] = getLevel(i);

            int width = exposureTable.width;
            int height = exposureTable.height;
            // The constants 45.0 and 0.8534660042252271 repeat maxDensity and angle from the
            // constructor, so a change to either there needs the same change here.
            imgProcessor.setupFocused(width, height, 45.0, 0.8534660042252271, levels);
            return imgProcessor;
        }

        @Override
        public ProbeExtension getExtension() {
            // No extension and no extended mode; layout is left to the base class.
            return null;
        }

        @Override
        public ProbeLayout getLayout() {
            return super.getLayout();
        }

        @Override
        public boolean hasExtendedMode() {
            return false;
        }

        @Override
        public boolean isConvex() {
            return true;
        }

        @Override
        public String getName() {
            return "UX-8TA_PAOFF";
        }

        @Override
        public int getIndex() {
            // Index 1 here and 0 in PaoOnMode.
            return 1;
        }
    }
    
    /**
     * Sub-profile for mode 0 while enabled is true: convex and non-linear, with steering and
     * colour enabled.
     */
    public static final class PaoOnMode extends DefaultProfile2
    {
        public PaoOnMode(final String name) {
            super(name);
            this.setCode("UXC");
            this.exposureTable.maxDensity = 0.0f;
            final ExposureTable exposureTable = this.exposureTable;
            exposureTable.angle = 1.3962634f;
            exposureTable.invertFlag = false;
            exposureTable.width = 128;
            exposureTable.height = 512;
            exposureTable.densityLevels[0] = 512;
            exposureTable.densityLevels[1] = 512;
            exposureTable.densityLevels[2] = 512;
            exposureTable.densityLevels[3] = 512;
            exposureTable.thresholds[0] = 90;
            exposureTable.thresholds[1] = 120;
            exposureTable.thresholds[2] = 140;
            exposureTable.thresholds[3] = 160;
            exposureTable.lookup = Calibration.createCalibration(4);
            this.exposureTable.numerator = 40000000.0f;
            final ExposureTable exposureTable2 = this.exposureTable;
            exposureTable2.divisors[0] = 9;
            exposureTable2.divisors[1] = 12;
            exposureTable2.divisors[2] = 14;
            exposureTable2.divisors[3] = 16;
            final AutoParams autoParams = this.autoParams;
            autoParams.channelCount = 1;
            autoParams.valueCount = 1;
            final float[][] transmitValues = autoParams.transmitValues;
            // Values come in equal pairs of 50, 50, 80, 80, and receive values, depths and colour
            // depths repeat the same pairs.
            transmitValues[0][0] = 50.0f;
            transmitValues[1][0] = 50.0f;
            transmitValues[2][0] = 80.0f;
            transmitValues[3][0] = 80.0f;
            final float[][] receiveValues = autoParams.receiveValues;
            receiveValues[0][0] = 50.0f;
            receiveValues[1][0] = 50.0f;
            receiveValues[2][0] = 80.0f;
            receiveValues[3][0] = 80.0f;
            autoParams.steerCount = 0;
            autoParams.steerAngles[0] = 0;
            autoParams.minScale = 2.5f;
            autoParams.maxScale = 5.0f;
            final ProfileSettings profileSettings = this.profileSettings;
            profileSettings.depthCount = 4;
            profileSettings.depths[0] = 50.0f;
            profileSettings.depths[1] = 50.0f;
            profileSettings.depths[2] = 80.0f;
            profileSettings.depths[3] = 80.0f;
            profileSettings.stepSize = 20;
            profileSettings.lineCount = 16;
            profileSettings.focusPosition = this.exposureTable.height * 2 / 5;
            profileSettings.minLines = 16;
            profileSettings.maxLines = 64;
            profileSettings.frequencyCount = 4;
            profileSettings.frequencies[0] = 2500;
            profileSettings.frequencies[1] = 3200;
            profileSettings.frequencies[2] = 4000;
            profileSettings.frequencies[3] = 5000;
            profileSettings.frequencyStep = 2.5f;
            profileSettings.sampleCount = 16;
            profileSettings.steerCount = 1;
            profileSettings.steerAngles[0] = 0;
            profileSettings.steerEnabled = true;
            profileSettings.colorDepthCount = 4;
            profileSettings.colorDepths[0] = 50;
            profileSettings.colorDepths[1] = 50;
            profileSettings.colorDepths[2] = 80;
            profileSettings.colorDepths[3] = 80;
            profileSettings.colorFrequencyCount = 4;
            profileSettings.colorFrequencies[0] = 2000;
            profileSettings.colorFrequencies[1] = 2500;
            profileSettings.colorFrequencies[2] = 3200;
            profileSettings.colorFrequencies[3] = 4000;
            profileSettings.colorSampleCount = 8;
            profileSettings.colorFrequencyStep = 2.5f;
            profileSettings.colorSteerCount = 1;
            profileSettings.colorSteerAngles[0] = 0;
            profileSettings.paletteCount = 3;
            profileSettings.palette[0] = 255;
            profileSettings.palette[1] = 128;
            profileSettings.palette[2] = 64;
            profileSettings.colorEnabled = true;
            // Setup finishes after every table is filled, then rate 40 and non-linear mode are
            // set.
            this.finishSetup();
            this.setRate(40);
            this.setLinear(false);
        }
        
        @Override
        public int defaultLimit(final int index, final boolean enabled) {
            if (index == 0 || index == 1) {
                // Indices 0 and 1 give 68 when enabled and 47 otherwise; every other index gives
                // 137.
                return enabled ? 68 : 47;
            }
            return 137;
        }
        
        @Override
        public SignalFilter createOptions() {
            final SignalFilter signalFilter = new SignalFilter();
            signalFilter.offset = 2;
            signalFilter.scale = 3;
            signalFilter.level = 1;
            // On top of the offset, flip and phase that PaoOffMode also sets, this filter uses
            // scale 3 instead of 2, level 1, and auto gain set with 48 and true.
            signalFilter.setAutoGain(48, true);
            signalFilter.flipped = true;
            signalFilter.phase = 6;
            return signalFilter;
        }

        @Override
        public ProbeExtension getExtension() {
            return null;
        }

        @Override
        public ImageProcessor getImageBuffer() {
            // No image processor is built in this mode, so callers get null.
            return null;
        }

        @Override
        public ProbeLayout getLayout() {
            return super.getLayout();
        }

        @Override
        public boolean hasExtendedMode() {
            return false;
        }

        @Override
        public boolean isConvex() {
            return true;
        }
        
        @Override
        public String getName() {
            return "UX-8TA_PAON";
        }

        @Override
        public int getIndex() {
            // Index 0 here, paired with index 1 in PaoOffMode.
            return 0;
        }
    }
}
