/*
 * Sets up a profile for devices whose name starts with "PA-2C ", filling exposure, automatic-level
 * and profile-setting constants and reading label positions through PrefStore; any other name
 * keeps only the DefaultProfile2 setup. The overrides size the USB session and frame decoder from
 * the exposure width, supply a filter with auto gain, choose the poll limit by mode and extract a
 * level from flag bits.
 */
package app.device;

public final class Pac2cDevice extends DefaultProfile2 {

    public Pac2cDevice(String name) {
        super(name);
        // The prefix check includes the trailing space; with any other name none of the values
        // below, initDefaults or the label reads run.
        if (!name.startsWith("PA-2C ")) {
            return;
        }

        setLabel("PAC");
        DeviceSettings.ExposureTable exposure = this.exposure;
        exposure.maxDensity = 0.0f;
        exposure.angle = 1.3962634f;
        exposure.invertFlag = false;
        exposure.width = 128;
        exposure.height = 512;
        exposure.densityLevels[0] = 512;
        exposure.densityLevels[1] = 512;
        exposure.densityLevels[2] = 512;
        exposure.densityLevels[3] = 512;
        exposure.thresholds[0] = 90;
        exposure.thresholds[1] = 130;
        exposure.thresholds[2] = 160;
        exposure.thresholds[3] = 190;
        exposure.lookup = Calibration.createLookup(4);
        exposure.numerator = 4.0E7f;
        exposure.divisors[0] = 9;
        exposure.divisors[1] = 13;
        exposure.divisors[2] = 16;
        exposure.divisors[3] = 19;

        AutoParams autoParams = this.autoParams;
        autoParams.scaleA = 1;
        autoParams.scaleB = 1;
        autoParams.levelsLow[0][0] = 50.0f;
        autoParams.levelsLow[1][0] = 50.0f;
        autoParams.levelsLow[2][0] = 80.0f;
        autoParams.levelsLow[3][0] = 80.0f;
        autoParams.levelsHigh[0][0] = 50.0f;
        autoParams.levelsHigh[1][0] = 50.0f;
        autoParams.levelsHigh[2][0] = 80.0f;
        autoParams.levelsHigh[3][0] = 80.0f;
        autoParams.count = 1;
        autoParams.offsets[0] = 0;
        autoParams.lowLimit = 2.2f;
        autoParams.highLimit = 3.6f;

        ProfileSettings profile = this.profileSettings;
        profile.channelCount = 4;
        profile.densityTable[0] = 50.0f;
        profile.densityTable[1] = 50.0f;
        profile.densityTable[2] = 80.0f;
        profile.densityTable[3] = 80.0f;
        profile.minStep = 10;
        profile.windowLength = 16;
        // Integer division: 512 / 3 gives 170.
        profile.stripHeight = this.exposure.height / 3;
        profile.blockSize = 16;
        profile.maxLength = 54;
        profile.depth = 4;
        profile.shutterTable[0] = 2000;
        profile.shutterTable[1] = 2500;
        profile.shutterTable[2] = 3200;
        profile.shutterTable[3] = 4000;
        profile.gainScale = 2.5f;
        profile.sampleCount = 16;
        profile.lanes = 1;
        profile.flags[0] = 0;
        profile.inverted = true;
        profile.passes = 4;
        profile.levelTable[0] = 50;
        profile.levelTable[1] = 50;
        profile.levelTable[2] = 80;
        profile.levelTable[3] = 80;
        profile.levelCount = 4;
        profile.exposureTable[0] = 2000;
        profile.exposureTable[1] = 2500;
        profile.exposureTable[2] = 3200;
        profile.exposureTable[3] = 4000;
        profile.bitWidth = 8;
        profile.ratio = 2.5f;
        profile.version = 1;
        profile.slotTable[0] = 0;
        profile.sides = 3;
        profile.dutyTable[0] = 255;
        profile.dutyTable[1] = 128;
        profile.dutyTable[2] = 64;
        profile.active = true;

        synchronized (this) {}
        super.initDefaults();
        setRate(40);
        setInverted(true);
        PrefStore prefs = PrefStore.getInstance(null);
        // Labels are placed around the width center using maxLength: with width 128 and maxLength
        // 54, left passes 64 - 27 - 1 = 36 to readInt, right 64 + 27 - 1 = 90 and center 64.
        leftLabel = prefs.readInt(exposure.width / 2 - profileSettings.maxLength / 2 - 1,
                                  getLeftLabel());
        rightLabel = prefs.readInt(exposure.width / 2 + profileSettings.maxLength / 2 - 1,
                                    getRightLabel());
        centerLabel = prefs.readInt(exposure.width / 2, getCenterLabel());
    }

    @Override
    public final SignalFilter createFilter() {
        SignalFilter filter = new SignalFilter();
        filter.offset = 2;
        filter.scale = 3;
        filter.level = 1;
        filter.setAutoGain(48, true);
        return filter;
    }

    @Override
    public final ProfileBase createSession() {
        // The base session is cast to UsbDevice2, so super.createSession must return that type;
        // primary blocks are set to the exposure width, 128, and secondary to 32, giving 128 * 512
        // bytes of primary data per frame in processData.
        UsbDevice2 device = (UsbDevice2) super.createSession();
        device.primaryBlocks = this.exposure.width;
        device.secondaryBlocks = 32;
        return device;
    }

    @Override
    public final FrameDecoder createBuffer() {
        return new FrameDecoder(exposure.width, 32);
    }

    @Override
    public final boolean hasSensor() {
        return true;
    }

    @Override
    public final int defaultLimit(int mode, boolean loaded) {
        // Modes 0 and 1 get 66 and every other mode 125; loaded is not consulted.
        return mode == 0 || mode == 1 ? 66 : 125;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final int extractLevel(byte flags) {
        // Takes bits 4 to 6 of the flag byte: 0x35 gives 3, and a negative byte such as 0xF0 still
        // gives 7 after the mask.
        return (flags & 0x70) >> 4;
    }

    @Override
    public final int getDefaultMode() {
        return 0;
    }
}
