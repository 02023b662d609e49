/*
 * Configures a profile for names that start with "SX-1TA ": the constructor fills the inherited
 * exposure table and auto parameters but sets no profile settings and does not call initialize.
 * Other prefixes return right after super(s). The overrides report the profile active, not doubled
 * and not inverted, and its factories build an enabled signal filter, a FrameReorder sized from
 * exposure.height and a FrameDecoder sized from exposure.width.
 */
package app.device;

/**
 * Mode profile for SX-1TA device.
 */
public final class Sx1taProfile extends BaseProfile {

    public Sx1taProfile(String s) {
        super(s);
        if(!s.startsWith("SX-1TA "))
            return;

        setCode("WSP");

        DeviceSettings.ExposureTable expo = exposure;
        expo.maxDensity = 60.f;
        // 60 degrees in radians
        expo.angle = 1.0471976f;
        expo.invertFlag = false;
        expo.width = 160;
        expo.height = 512;
        expo.densityLevels[0] = 512;
        expo.densityLevels[1] = 512;
        expo.densityLevels[2] = 512;
        expo.densityLevels[3] = 512;
        expo.thresholds[0] = 90;
        expo.thresholds[1] = 160;
        expo.thresholds[2] = 230;
        expo.thresholds[3] = 305;
        expo.lookup = Calibration.create(4);
        expo.numerator = 40000000.f;
        expo.divisors[0] = 9;
        expo.divisors[1] = 16;
        expo.divisors[2] = 24;
        expo.divisors[3] = 31;

        AutoControl.AutoParams params = autoParams;
        // With valueCount 1, only column 0 of each of the four primary and secondary rows is set.
        params.valueCount = 1;
        params.primaryValues[0][0] = 40.f;
        params.primaryValues[1][0] = 60.f;
        params.primaryValues[2][0] = 80.f;
        params.primaryValues[3][0] = 100.f;
        params.secondaryValues[0][0] = 40.f;
        params.secondaryValues[1][0] = 60.f;
        params.secondaryValues[2][0] = 80.f;
        params.secondaryValues[3][0] = 100.f;
        params.lowLimit = 3.2f;
        params.highLimit = 5.f;

        synchronized (this) {
        }
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final boolean isDoubled(){
        return false;
    }

    @Override
    public final boolean isInverted(){
        return false;
    }

    @Override
    public final SignalFilter createConfig(){
        SignalFilter o = new SignalFilter();
        o.enabled = true;
        return o;
    }

    @Override
    public final FrameReorder buildSettings() {
        FrameReorder settings = new FrameReorder();
        // For a matching name the height is 512, so sampleCount is 512 and focusSample is 512 / 2
        // = 256.
        int e = exposure.height;
        settings.sampleCount = e;
        settings.focusSample = e/2;
        settings.gainEnabled = true;
        settings.focusEnabled = true;
        settings.depthEnabled = true;
        return settings;
    }

    @Override
    public final FrameDecoder createBuffer() {
        // Sized from exposure.width, which is 160 only when the constructor ran its setup.
        return new FrameDecoder(exposure.width, 0);
    }
}
