/*
 * Configures a profile with code ULC for any name, as the constructor checks no prefix. It fills
 * the exposure table, auto parameters and profile settings, calls initialize, sets a timeout of 40
 * with triggering off, then builds the left, right and center labels from the preference store
 * using exposure.width. Sessions come from DefaultProfile2 and get their primary block count from
 * the width. defaultLimit gives per-channel limits and extractLevel reads a three-bit level from a
 * byte.
 */
package app.device;

/**
 * Mode profile for ULC device.
 */
public final class UlcProfile extends DefaultProfile2 {

    public UlcProfile(String str) {
        super(str);
        setCode("ULC");

        DeviceSettings.ExposureTable expo = exposure;
        expo.maxDensity = 100000.f;
        expo.angle = DeviceSettings.angleFromSize(33.6f);
        expo.invertFlag = true;
        expo.width = 160;
        expo.height = 512;

        expo.densityLevels[0] = 502;
        expo.densityLevels[1] = 502;
        expo.densityLevels[2] = 502;
        expo.densityLevels[3] = 502;

        expo.thresholds[0] = 20;
        expo.thresholds[1] = 40;
        expo.thresholds[2] = 60;
        // With the divisors below, each threshold divided by its divisor gives 10: 20/2, 40/4,
        // 60/6, 80/8.
        expo.thresholds[3] = 80;

        expo.numerator = 40000000.f;

        expo.divisors[0] = 2;
        expo.divisors[1] = 4;
        expo.divisors[2] = 6;
        expo.divisors[3] = 8;

        expo.lookup = Calibration.create(4);

        AutoControl.AutoParams params = autoParams;
        params.mode = 0;
        params.valueCount = 2;
        params.primaryValues[0][0] = 6.f;
        params.primaryValues[0][1] = 15.f;
        params.primaryValues[1][0] = 9.f;
        params.primaryValues[1][1] = 20.f;
        // Rows 1 to 3 all keep 9 in column 0 while column 1 rises (20, 25, 30); secondaryValues
        // repeats primaryValues row for row.
        params.primaryValues[2][0] = 9.f;
        params.primaryValues[2][1] = 25.f;
        params.primaryValues[3][0] = 9.f;
        params.primaryValues[3][1] = 30.f;
        params.secondaryValues[0][0] = 6.f;
        params.secondaryValues[0][1] = 15.f;
        params.secondaryValues[1][0] = 9.f;
        params.secondaryValues[1][1] = 20.f;
        params.secondaryValues[2][0] = 9.f;
        params.secondaryValues[2][1] = 25.f;
        params.secondaryValues[3][0] = 9.f;
        params.secondaryValues[3][1] = 30.f;
        params.lowLimit = 7.5f;
        params.highLimit = 10.f;

        ProfileSettings sets = settings;
        sets.depthCount = 4;
        sets.depths[0] = 9.f;
        sets.depths[1] = 15.f;
        sets.depths[2] = 20.f;
        sets.depths[3] = 30.f;
        sets.minGain = 10;
        sets.maxGain = 16;
        // Integer division, 512 / 2 = 256; it reads exposure.height, so it must stay after that
        // assignment.
        sets.focus = exposure.height / 2;
        sets.frequencyCount = 4;
        sets.frequencies[0] = 1250;
        sets.frequencies[1] = 2000;
        sets.frequencies[2] = 3200;
        sets.frequencies[3] = 4000;
        sets.frequencyScale = 20.f/3;
        sets.lineStep = 16;
        // A single angle, 0, is used for both the main and the alt angle sets.
        sets.angleCount = 1;
        sets.angles[0] = 0;
        sets.anglesEnabled = true;
        sets.altDepthCount = 4;
        sets.altDepths[0] = 9;
        sets.altDepths[1] = 15;
        sets.altDepths[2] = 20;
        sets.altDepths[3] = 30;
        sets.altFrequencyCount = 4;
        // The alt frequencies run 1600 to 6400, while the main set above runs 1250 to 4000; the
        // alt line step is 8 against 16.
        sets.altFrequencies[0] = 1600;
        sets.altFrequencies[1] = 2500;
        sets.altFrequencies[2] = 4000;
        sets.altFrequencies[3] = 6400;
        sets.altLineStep = 8;
        sets.altFrequencyScale = 20.f/3;
        sets.altAngleCount = 1;
        sets.altAngles[0] = 0;
        sets.levelCount = 3;
        sets.levels[0] = 255;
        sets.levels[1] = 128;
        sets.levels[2] = 64;
        sets.altEnabled = true;

        synchronized (this) {
        }

        // Must run after all tables are filled and before the label setup below, which reads
        // exposure.width.
        super.initialize();

        setTimeout(40);

        setTriggered(false);

        // All three labels below read from this one preference store instance.
        PrefStore prefs = PrefStore.getInstance(null);
        // The two side labels differ only in the third argument, -30 or 30, and in their label
        // key; both use the width, 160.
        leftText = app.util.DrawUtil.createLabel(exposure.width, 2, -30,
                prefs, leftLabelOf());
        rightText = app.util.DrawUtil.createLabel(exposure.width, 2, 30,
                prefs, rightLabelOf());
        // Passes width / 2 = 160 / 2 = 80 together with the center label key.
        centerText = prefs.readInt(exposure.width / 2, centerLabelOf());
    }

    @Override
    public final SignalFilter createConfig() {
        SignalFilter options = new SignalFilter();
        options.enabled = false;
        options.mode = 2;
        return options;
    }

    @Override
    public final ProfileBase createSession() {
        // The cast requires the session built by DefaultProfile2 to be a UsbDevice2; primaryBlocks
        // then takes the width, 160.
        UsbDevice2 device2 = (UsbDevice2) super.createSession();
        device2.primaryBlocks = exposure.width;
        device2.secondaryBlocks = 32;
        return device2;
    }

    @Override
    public final int defaultLimit(int channel, boolean fahrenheit){
        // Channels 0 and 1 give 100 when fahrenheit is true and 80 otherwise, channel 7 gives 111,
        // and every other channel gives 161.
        switch(channel){
        case 0:
        case 1:
            return fahrenheit ? 100 : 80;
        case 7:
            return 111;
        default:
            return 161;
        }
    }

    @Override
    public final boolean isActive(){
        return true;
    }

    @Override
    public final int extractLevel(byte value) {
        // Keeps bits 4 to 6 and shifts them down, giving 0 to 7; for example 0x5A & 0x70 = 0x50,
        // and 0x50 >> 4 = 5. The mask also drops the sign bits of a negative byte.
        return (value & 0x70) >> 4;
    }
}
