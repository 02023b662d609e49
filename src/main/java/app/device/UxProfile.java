/*
 * Combines two fixed UX-2D configurations behind one ModemDelegate profile. The constructor builds
 * both nested variant profiles from the same name, and setState picks one as the delegate: state 0
 * chooses variant B and any other value chooses variant A. Choosing a delegate also hands that
 * variant's exposure table, auto parameters and profile settings to the outer profile. Limits,
 * model name and sessions are forwarded to the current delegate, and createSession wraps the
 * delegate's session parts in an AutoModeAircraft whose profile is this outer object.
 */
package app.device;

/**
 * Mode profile for UX-2D device, switching between two variant profiles.
 */
public final class UxProfile extends ModemDelegate {

    /**
     * Variant chosen by any non-zero state; isSupported reports false and the model name is fixed
     * as UX-2DB.
     */
    public static final class UxVariantA extends DefaultProfile2 {
        @Override
        public final boolean isSupported(){
            return false;
        }

        public UxVariantA(String str) {
            super(str);
            // Other prefixes return early, leaving this variant's tables at the DefaultProfile2
            // defaults.
            if(!str.startsWith("UX-2D "))
                return;

            setCode("UXC");

            DeviceSettings.ExposureTable expo = exposure;
            expo.maxDensity = 10.f;
            // Set as a fixed value rather than through angleFromSize; createChart passes the same
            // angle to setupFocused as a double.
            expo.angle = 2.1118484f;
            expo.invertFlag = false;
            expo.width = 128;
            expo.height = 512;

            expo.densityLevels[0] = 502;
            expo.densityLevels[1] = 502;
            expo.densityLevels[2] = 502;
            expo.densityLevels[3] = 502;

            expo.thresholds[0] = 40;
            expo.thresholds[1] = 60;
            expo.thresholds[2] = 80;
            expo.thresholds[3] = 100;

            expo.numerator = 40000000.f;

            expo.divisors[0] = 4;
            expo.divisors[1] = 6;
            expo.divisors[2] = 8;
            expo.divisors[3] = 10;

            expo.lookup = Calibration.create(4);

            AutoControl.AutoParams params = autoParams;
            // Variant B leaves mode and params.angles unset; here mode is 1 and three angles are
            // filled, 0 and 7 in each direction.
            params.mode = 1;
            params.valueCount = 2;
            params.primaryValues[0][0] = 10.f;
            params.primaryValues[0][1] = 20.f;
            params.primaryValues[1][0] = 10.f;
            params.primaryValues[1][1] = 30.f;
            params.primaryValues[2][0] = 15.f;
            params.primaryValues[2][1] = 40.f;
            params.primaryValues[3][0] = 15.f;
            params.primaryValues[3][1] = 60.f;
            params.secondaryValues[0][0] = 10.f;
            params.secondaryValues[0][1] = 20.f;
            params.secondaryValues[1][0] = 10.f;
            params.secondaryValues[1][1] = 25.f;
            params.secondaryValues[2][0] = 15.f;
            params.secondaryValues[2][1] = 30.f;
            params.secondaryValues[3][0] = 15.f;
            params.secondaryValues[3][1] = 40.f;
            params.angleCount = 3;
            params.angles[0] = 0;
            params.angles[1] = 7;
            params.angles[2] = -7;
            params.lowLimit = 6.5f;
            params.highLimit = 8.f;

            ProfileSettings sets = settings;
            sets.depthCount = 4;
            sets.depths[0] = 10.f;
            sets.depths[1] = 20.f;
            sets.depths[2] = 30.f;
            sets.depths[3] = 40.f;
            // Both gain limits are 16; focus uses a third of the height, 512 / 3 = 170 by integer
            // division.
            sets.minGain = 16;
            sets.maxGain = 16;
            sets.focus = exposure.height / 3;
            sets.frequencyCount = 4;
            sets.frequencies[0] = 1250;
            sets.frequencies[1] = 2000;
            sets.frequencies[2] = 3200;
            sets.frequencies[3] = 4000;
            sets.frequencyScale = 20.f / 3;
            sets.lineStep = 16;
            sets.angleCount = 3;
            sets.angles[0] = 0;
            sets.angles[1] = 7;
            sets.angles[2] = -7;
            sets.anglesEnabled = true;
            sets.altDepthCount = 4;
            sets.altDepths[0] = 10;
            sets.altDepths[1] = 20;
            sets.altDepths[2] = 30;
            sets.altDepths[3] = 40;
            sets.altFrequencyCount = 4;
            sets.altFrequencies[0] = 1250;
            sets.altFrequencies[1] = 2000;
            sets.altFrequencies[2] = 3200;
            sets.altFrequencies[3] = 4000;
            sets.altLineStep = 8;
            sets.altFrequencyScale = 20.f / 3;
            sets.altAngleCount = 3;
            sets.altAngles[0] = 0;
            sets.altAngles[1] = 7;
            sets.altAngles[2] = -7;
            sets.levelCount = 3;
            sets.levels[0] = 255;
            sets.levels[1] = 128;
            sets.levels[2] = 64;
            // altEnabled is false here, while variant B sets it to true.
            sets.altEnabled = false;

            synchronized (this) {
            }

            super.initialize();

            // Timeout 60 here, against 40 in variant B.
            setTimeout(60);

            setTriggered(false);

            PrefStore prefs = PrefStore.getInstance(null);
            leftText = app.util.DrawUtil.createLabel(exposure.width, 2, -30,
                    prefs, leftLabelOf());
            rightText = app.util.DrawUtil.createLabel(exposure.width, 2, 30,
                    prefs, rightLabelOf());
            centerText = prefs.readInt(exposure.width / 2, centerLabelOf());
        }

        @Override
        public final FrameDecoder createBuffer() {
            // The cast requires the inherited createBuffer() to return a FrameDecoder.
            return (FrameDecoder) super.createBuffer();
        }

        @Override
        public final int defaultLimit(int channel, boolean fahrenheit) {
            switch(channel){
            case 0:
            case 1:
                // Channels 0 and 1 give 110 when fahrenheit is true and 109 otherwise; every other
                // channel, channel 7 included, gives 141.
                return fahrenheit ? 110 : 109;
            default:
                return 141;
            }
        }

        @Override
        public final String getModelName() {
            return "UX-2DB";
        }

        @Override
        public final ImageProcessor createChart() {
            // Copies angleAt(0) to angleAt(3) into a four-slot array for setupFocused.
            float[] angles = new float[4];
            for(int i=0; i<4; i++)
                angles[i] = angleAt(i);

            DeviceSettings.ExposureTable expo = exposure;
            ImageProcessor chart = new ImageProcessor();
            // Passes the width and height (128 and 512), 10.0, and the same angle stored in
            // expo.angle, written as a double.
            chart.setupFocused(expo.width, expo.height, 10.0,
                    2.111848394913139, angles);
            return chart;
        }

        @Override
        public final SignalFilter createConfig() {
            // A default SignalFilter with no fields changed, unlike the other profiles here.
            return new SignalFilter();
        }
    }

    /**
     * Variant chosen by state 0, which the outer constructor selects first; the model name is
     * fixed as UX-2DA.
     */
    public static final class UxVariantB extends DefaultProfile2 {
        @Override
        public final int defaultLimit(int channel, boolean fahrenheit){
            switch(channel){
            case 7:
                // The cast requires the current session to be a UsbDevice2. More than 3 channels
                // gives 80, otherwise 120.
                boolean twoCan = ((UsbDevice2)DeviceManager.
                        getInstance(null).session)
                        .getChannelCount() > 3;
                return twoCan ? 80 : 120;
            case 0:
            case 1:
                // Both branches return 79, so the fahrenheit flag does not change the result for
                // channels 0 and 1.
                return fahrenheit ? 79 : 79;
            default:
                // Every other channel gives 120.
                return 120;
            }
        }

        @Override
        public final boolean isActive(){
            return true;
        }

        @Override
        public final String getModelName() {
            return "UX-2DA";
        }

        public UxVariantB(String str) {
            super(str);
            if(!str.startsWith("UX-2D "))
                return;

            setCode("WRP");

            DeviceSettings.ExposureTable expo = exposure;
            expo.maxDensity = 100000.f;
            // Derives the angle from a size through angleFromSize, where variant A sets a fixed
            // angle.
            expo.angle = DeviceSettings.angleFromSize(51.2f);
            expo.invertFlag = true;
            expo.width = 128;
            expo.height = 512;

            expo.densityLevels[0] = 502;
            expo.densityLevels[1] = 502;
            expo.densityLevels[2] = 502;
            expo.densityLevels[3] = 502;

            expo.thresholds[0] = 40;
            expo.thresholds[1] = 60;
            expo.thresholds[2] = 80;
            expo.thresholds[3] = 100;

            expo.numerator = 40000000.f;

            expo.divisors[0] = 4;
            expo.divisors[1] = 6;
            expo.divisors[2] = 8;
            expo.divisors[3] = 10;

            expo.lookup = Calibration.create(4);

            AutoControl.AutoParams params = autoParams;
            params.valueCount = 2;
            params.primaryValues[0][0] = 10.f;
            params.primaryValues[0][1] = 20.f;
            params.primaryValues[1][0] = 10.f;
            params.primaryValues[1][1] = 30.f;
            params.primaryValues[2][0] = 15.f;
            params.primaryValues[2][1] = 40.f;
            params.primaryValues[3][0] = 15.f;
            // Row 3 column 1 is 70 here against 60 in variant A; the other values match variant A.
            params.primaryValues[3][1] = 70.f;
            params.secondaryValues[0][0] = 10.f;
            params.secondaryValues[0][1] = 20.f;
            params.secondaryValues[1][0] = 10.f;
            params.secondaryValues[1][1] = 25.f;
            params.secondaryValues[2][0] = 15.f;
            params.secondaryValues[2][1] = 30.f;
            params.secondaryValues[3][0] = 15.f;
            params.secondaryValues[3][1] = 40.f;
            params.lowLimit = 6.5f;
            params.highLimit = 8.f;

            ProfileSettings sets = settings;
            sets.depthCount = 4;
            sets.depths[0] = 10.f;
            sets.depths[1] = 20.f;
            sets.depths[2] = 30.f;
            // The deepest depth is 50, both here and in altDepths, against 40 in variant A.
            sets.depths[3] = 50.f;
            sets.minGain = 10;
            sets.maxGain = 16;
            sets.focus = exposure.height / 2;
            sets.frequencyCount = 4;
            sets.frequencies[0] = 1250;
            sets.frequencies[1] = 2000;
            sets.frequencies[2] = 3200;
            sets.frequencies[3] = 4000;
            sets.frequencyScale = 20.f / 3;
            sets.lineStep = 16;
            sets.angleCount = 3;
            sets.angles[0] = 0;
            sets.angles[1] = 7;
            sets.angles[2] = -7;
            sets.anglesEnabled = true;
            sets.altDepthCount = 4;
            sets.altDepths[0] = 10;
            sets.altDepths[1] = 20;
            sets.altDepths[2] = 30;
            sets.altDepths[3] = 50;
            sets.altFrequencyCount = 4;
            sets.altFrequencies[0] = 1250;
            sets.altFrequencies[1] = 2000;
            sets.altFrequencies[2] = 3200;
            sets.altFrequencies[3] = 4000;
            sets.altLineStep = 8;
            sets.altFrequencyScale = 20.f / 3;
            sets.altAngleCount = 3;
            sets.altAngles[0] = 0;
            sets.altAngles[1] = 7;
            sets.altAngles[2] = -7;
            sets.levelCount = 3;
            sets.levels[0] = 255;
            sets.levels[1] = 128;
            sets.levels[2] = 64;
            sets.altEnabled = true;

            synchronized (this) {
            }

            super.initialize();

            setTimeout(40);

            setTriggered(false);

            // The labels use the width set above, 128, so the center value passed is 128 / 2 = 64.
            PrefStore prefs = PrefStore.getInstance(null);
            leftText = app.util.DrawUtil.createLabel(exposure.width, 2, -30,
                    prefs, leftLabelOf());
            rightText = app.util.DrawUtil.createLabel(exposure.width, 2, 30,
                    prefs, rightLabelOf());
            centerText = prefs.readInt(exposure.width / 2, centerLabelOf());
        }
    }

    public UxProfile(String str){
        super(str);
        // For other names, variantA and variantB stay null and setState is not called.
        if (!str.startsWith("UX-2D "))
            return;

        setCode("UXC");

        // Both variants get the same name, so each runs its full setup, including initialize and
        // its label reads.
        variantA = new UxVariantA(str);
        variantB = new UxVariantB(str);
        // State 0 with flag false makes variant B the first delegate.
        setState(0, false);
    }

    /**
     * Each variant is built once per profile; setState switches between them without rebuilding.
     */
    public UxVariantA variantA = null;
    public UxVariantB variantB = null;

    @Override
    public final void setState(int state, boolean flag){
        mode = state;
        enabled = flag;
        // Any non-zero state picks variant A; for example, setState(2, true) selects variantA.
        delegate = state == 0 ? variantB : variantA;
        // Both variants are null when the name lacked the prefix; mode and enabled still change,
        // but the tables are not handed over.
        if(delegate != null){
            DefaultProfile2 pro = delegate;
            // Hands the delegate's exposure, auto parameters and profileSettings to the outer
            // profile, so it reports the chosen variant's values.
            useExposure(pro.exposure);
            useAutoParams(pro.autoParams);
            useProfileSettings(pro.profileSettings);
        }
    }

    @Override
    public final int defaultLimit(int channel, boolean fahrenheit){
        // The result depends on the variant setState last chose; for example, channel 7 gives 141
        // under variant A and 80 or 120 under variant B.
        return delegate.defaultLimit(channel, fahrenheit);
    }

    @Override
    public final boolean isActive(){
        return true;
    }

    @Override
    public final BaseProfile copy(){
        // Builds a new profile and both of its variants from the same name, then repeats mode and
        // enabled so the copy picks the same delegate.
        UxProfile profile = new UxProfile(name);
        profile.setState(mode, enabled);
        return profile;
    }

    @Override
    public final String getModelName(){
        // Returns UX-2DB or UX-2DA, depending on the current delegate.
        return delegate.getModelName();
    }

    @Override
    public final ProfileBase createSession() {
        AutoModeAircraft device = new AutoModeAircraft();
        // The delegate builds its own session first, and the cast requires that session to be a
        // BaseDevice; its display, capture, chart and config are reused.
        BaseDevice dev2 = (BaseDevice)delegate.createSession();
        device.display = dev2.display;
        device.capture = dev2.capture;
        device.chart = dev2.chart;
        device.config = dev2.config;
        device.timing = dev2.getEngineSettings();
        // The session's profile is the outer profile rather than the variant that built the parts.
        device.profile = this;
        // Half the delegate's exposure width, 128 / 2 = 64 for both variants.
        device.setLevel(delegate.exposure.width / 2);
        return device;
    }
}
