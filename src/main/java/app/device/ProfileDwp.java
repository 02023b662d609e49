/*
 * Sets up the DWP profile. The constructor fills the inherited exposure, autoParams and
 * profileSettings tables with fixed values. It then calls applyDefaults and reads three label
 * positions from the shared PrefStore. The overrides report the profile as enabled and available
 * and fix the mode at 0. They also build a SignalFilter with auto gain, and a FrameDecoder sized
 * from exposure.width.
 */
package app.device;

public final class ProfileDwp extends BaseProfile {

    public ProfileDwp(String name) {
        super(name);

        setName("DWP");

        this.exposure.maxDensity = 0f;
        this.exposure.angle = 1.3962634f;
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
        this.exposure.thresholds[3] = 190;

        this.exposure.lookup = Calibration.createInfo(4);
        this.exposure.numerator = 40e6f;
        // Each divisor is the matching threshold divided by 10: 90 gives 9, 130 gives 13, 160
        // gives 16 and 190 gives 19.
        this.exposure.divisors[0] = 9;
        this.exposure.divisors[1] = 13;
        this.exposure.divisors[2] = 16;
        this.exposure.divisors[3] = 19;

        // minLevel and maxLevel are both 1, and below only column 0 of each lowRanges and
        // highRanges row is filled.
        this.autoParams.minLevel = 1;
        this.autoParams.maxLevel = 1;

        this.autoParams.lowRanges[0][0] = 50;
        this.autoParams.lowRanges[1][0] = 50;
        this.autoParams.lowRanges[2][0] = 80;
        this.autoParams.lowRanges[3][0] = 80;

        this.autoParams.highRanges[0][0] = 50;
        this.autoParams.highRanges[1][0] = 50;
        this.autoParams.highRanges[2][0] = 80;
        this.autoParams.highRanges[3][0] = 80;

        // A steps value of 1 matches the single offsets entry set on the next line.
        this.autoParams.steps = 1;
        this.autoParams.offsets[0] = 0;
        this.autoParams.minRatio = 2.2f;
        this.autoParams.maxRatio = 3.6f;

        // Each count in this block matches the entries filled after it: 4 levels, 4 frequencies, 4
        // sizes and 4 freqTable values. Mode 1 goes with the one shift, and divisor 1 with the one
        // offset.
        this.profileSettings.sampleCount = 4;

        this.profileSettings.levels[0] = 50;
        this.profileSettings.levels[1] = 50;
        this.profileSettings.levels[2] = 80;
        this.profileSettings.levels[3] = 80;

        this.profileSettings.delay = 10;
        this.profileSettings.window = 16;
        // Integer division gives 512 / 3 = 170, so this must come after exposure.height is set.
        this.profileSettings.sliceSize = this.exposure.height / 3;
        this.profileSettings.blockSize = 16;
        this.profileSettings.maxValue = 54;
        this.profileSettings.passes = 4;
        this.profileSettings.frequencies[0] = 2000;
        this.profileSettings.frequencies[1] = 2500;
        this.profileSettings.frequencies[2] = 3200;
        this.profileSettings.frequencies[3] = 4000;
        this.profileSettings.gainScale = 2.5f;
        this.profileSettings.order = 16;
        this.profileSettings.mode = 1;
        this.profileSettings.shifts[0] = 0;
        this.profileSettings.enabledFlag = true;
        this.profileSettings.taps = 4;
        this.profileSettings.sizes[0] = 50;
        this.profileSettings.sizes[1] = 50;
        this.profileSettings.sizes[2] = 80;
        this.profileSettings.sizes[3] = 80;
        this.profileSettings.repeats = 4;
        // freqTable repeats the frequencies values, and scaleFactor repeats gainScale, so editing
        // one of a pair without the other makes them disagree.
        this.profileSettings.freqTable[0] = 2000;
        this.profileSettings.freqTable[1] = 2500;
        this.profileSettings.freqTable[2] = 3200;
        this.profileSettings.freqTable[3] = 4000;
        this.profileSettings.limit = 8;
        this.profileSettings.scaleFactor = 2.5f;
        this.profileSettings.divisor = 1;
        this.profileSettings.offsets[0] = 0;
        this.profileSettings.rate = 3;
        this.profileSettings.values[0] = 255;
        this.profileSettings.values[1] = 128;
        this.profileSettings.values[2] = 64;
        this.profileSettings.invert = true;

        synchronized (this) {
        }

        // It is placed after every assignment above, so whatever applyDefaults reads from these
        // tables already holds this profile's values.
        super.applyDefaults();

        setRate(40);
        setEnabled(true);

        PrefStore prefs = PrefStore.getInstance(null);

        // The int passed to readInt is 128 / 2 - 54 / 2 - 1 = 36, so exposure.width and maxValue
        // must both be set first.
        this.leftLabel = prefs.readInt(
                this.exposure.width / 2 - this.profileSettings.maxValue / 2 - 1,
                getLeftText());

        // The right position is 64 + 27 - 1 = 90, so the two labels sit 54 apart, the value of
        // maxValue.
        this.rightLabel = prefs.readInt(
                this.exposure.width / 2 + this.profileSettings.maxValue / 2 - 1,
                getRightText());

        // The center position is 128 / 2 = 64.
        this.centerLabel = prefs.readInt(this.exposure.width / 2, getCenterText());
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final int getMode() {
        return 0;
    }

    @Override
    public final SignalFilter createConfig() {
        SignalFilter filter = new SignalFilter();
        filter.offset = 2;
        filter.scale = 3;
        filter.level = 1;
        filter.setAutoGain(48, true);
        return filter;
    }

    @Override
    public final FrameDecoder createLayout() {
        // The decoder takes exposure.width (128) with 32 as its second argument.
        return new FrameDecoder(this.exposure.width, 32);
    }
}
