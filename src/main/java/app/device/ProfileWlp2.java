/*
 * Sets up the WLP profile. Its exposure angle is computed by DeviceSettings rather than written as
 * a literal, and it is the one profile here with invertFlag set. The constructor fills the
 * exposure, autoParams and profileSettings tables, runs applyDefaults and places the three labels
 * from PrefStore. The overrides report enabled and available. They build the pattern through
 * DrawUtil.createChart and supply a SignalFilter with smoothing turned off.
 */
package app.device;

import app.util.DrawUtil;

public final class ProfileWlp2 extends BaseProfile {

    public ProfileWlp2(String name) {
        super(name);

        setName("WLP");

        this.exposure.maxDensity = 100000.0f;
        // The angle comes from angleFromSize with 38.4f instead of a stored constant, so changing
        // the size argument changes the angle.
        this.exposure.angle = DeviceSettings.angleFromSize(38.4f);
        this.exposure.invertFlag = true;
        this.exposure.width = 128;
        this.exposure.height = 512;

        this.exposure.densityLevels[0] = 502;
        this.exposure.densityLevels[1] = 502;
        this.exposure.densityLevels[2] = 502;
        this.exposure.densityLevels[3] = 502;

        this.exposure.thresholds[0] = 20;
        this.exposure.thresholds[1] = 40;
        this.exposure.thresholds[2] = 60;
        this.exposure.thresholds[3] = 100;

        this.exposure.lookup = Calibration.createInfo(4);
        // With a numerator of 50e6, the divisors 3, 5, 8 and 13 pair with thresholds 20, 40, 60
        // and 100.
        this.exposure.numerator = 50e6f;
        this.exposure.divisors[0] = 3;
        this.exposure.divisors[1] = 5;
        this.exposure.divisors[2] = 8;
        this.exposure.divisors[3] = 13;

        // A maxLevel of 2 matches the two columns filled in each range row below; minLevel keeps
        // its inherited value.
        this.autoParams.maxLevel = 2;

        this.autoParams.lowRanges[0][0] = 4;
        this.autoParams.lowRanges[0][1] = 12;
        this.autoParams.lowRanges[1][0] = 6;
        this.autoParams.lowRanges[1][1] = 15;
        this.autoParams.lowRanges[2][0] = 12;
        this.autoParams.lowRanges[2][1] = 25;
        this.autoParams.lowRanges[3][0] = 15;
        this.autoParams.lowRanges[3][1] = 30;

        this.autoParams.highRanges[0][0] = 4;
        this.autoParams.highRanges[0][1] = 12;
        this.autoParams.highRanges[1][0] = 6;
        this.autoParams.highRanges[1][1] = 15;
        this.autoParams.highRanges[2][0] = 12;
        this.autoParams.highRanges[2][1] = 25;
        this.autoParams.highRanges[3][0] = 15;
        this.autoParams.highRanges[3][1] = 30;

        this.autoParams.minRatio = 7.5f;
        this.autoParams.maxRatio = 10.0f;

        this.profileSettings.sampleCount = 4;

        this.profileSettings.levels[0] = 6;
        this.profileSettings.levels[1] = 12;
        this.profileSettings.levels[2] = 20;
        this.profileSettings.levels[3] = 30;

        this.profileSettings.delay = 10;
        this.profileSettings.window = 16;
        // With a height of 512 this is 512 / 2 = 256.
        this.profileSettings.sliceSize = this.exposure.height / 2;
        this.profileSettings.passes = 4;
        this.profileSettings.frequencies[0] = 1000;
        this.profileSettings.frequencies[1] = 2000;
        this.profileSettings.frequencies[2] = 4000;
        this.profileSettings.frequencies[3] = 8000;
        this.profileSettings.gainScale = 6.25f;
        this.profileSettings.order = 16;
        // Mode 5 and divisor 5 match the five shift and offset entries below. Both lists hold 0,
        // 7, 12, -7 and -12.
        this.profileSettings.mode = 5;
        this.profileSettings.shifts[0] = 0;
        this.profileSettings.shifts[1] = 7;
        this.profileSettings.shifts[2] = 12;
        this.profileSettings.shifts[3] = -7;
        this.profileSettings.shifts[4] = -12;
        this.profileSettings.enabledFlag = true;
        this.profileSettings.taps = 4;
        this.profileSettings.sizes[0] = 6;
        this.profileSettings.sizes[1] = 12;
        this.profileSettings.sizes[2] = 20;
        this.profileSettings.sizes[3] = 30;
        // A repeats value of 3 matches the three freqTable entries, which repeat the first three
        // frequencies.
        this.profileSettings.repeats = 3;
        this.profileSettings.freqTable[0] = 1000;
        this.profileSettings.freqTable[1] = 2000;
        this.profileSettings.freqTable[2] = 4000;
        this.profileSettings.limit = 8;
        this.profileSettings.scaleFactor = 6.25f;
        this.profileSettings.divisor = 5;
        this.profileSettings.offsets[0] = 0;
        this.profileSettings.offsets[1] = 7;
        this.profileSettings.offsets[2] = 12;
        this.profileSettings.offsets[3] = -7;
        this.profileSettings.offsets[4] = -12;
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

        this.leftLabel = DrawUtil.createLabel(this.exposure.width, 2, -30, prefs, getLeftText());

        this.rightLabel = DrawUtil.createLabel(this.exposure.width, 2, 30, prefs, getRightText());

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
    public final ImageProcessor createPattern() {
        // This collects four values, for indices 0 through 3, from getValueAt and passes them with
        // 0.3f and the exposure size to createChart.
        float[] arrayOfFloat = new float[4];
        for (int i = 0; i < 4; i++) {
            arrayOfFloat[i] = getValueAt(i);
        }
        return DrawUtil.createChart(0.3f, this.exposure.width, this.exposure.height, arrayOfFloat);
    }

    @Override
    public final SignalFilter createConfig() {
        SignalFilter config = new SignalFilter();
        // Smoothing is switched off here, while offset gets the same value 2 used by the other
        // profiles.
        config.smoothing = false;
        config.offset = 2;
        return config;
    }
}
