/*
 * Sets up the KCB profile, but only for names beginning with "KX-1CTB " or "UX-1CB ". For any
 * other name the constructor returns right after super(name), leaving the inherited state. For a
 * matching name it fills the exposure, autoParams and profileSettings tables, runs applyDefaults
 * and places the left, right and center labels. The overrides mark the profile as enabled,
 * available and spectrum-capable. They build an ImageProcessor from the exposure size, two fixed
 * literals and four values from getValueAt, and supply a SignalFilter and a FrameReorder that
 * halves the height.
 */
package app.device;

import app.util.DrawUtil;

public final class ProfileKcb extends BaseProfile {

    public ProfileKcb(String name) {
        super(name);

        // Both prefixes include a trailing space, so a bare "KX-1CTB" with nothing after it does
        // not match and gets no setup.
        if (!name.startsWith("KX-1CTB ") && !name.startsWith("UX-1CB ")) {
            return;
        }

        setName("KCB");

        //	Code: "KX-1CTB", "UX-1CB"

        this.exposure.maxDensity = 45f;
        this.exposure.angle = 0.8709193f;
        this.exposure.invertFlag = false;
        this.exposure.width = 128;
        this.exposure.height = 512;

        this.exposure.densityLevels[0] = 502;
        this.exposure.densityLevels[1] = 502;
        this.exposure.densityLevels[2] = 502;
        this.exposure.densityLevels[3] = 502;

        this.exposure.thresholds[0] = 20;
        this.exposure.thresholds[1] = 40;
        this.exposure.thresholds[2] = 60;
        this.exposure.thresholds[3] = 80;

        this.exposure.lookup = Calibration.createInfo(4);
        this.exposure.numerator = 40e6f;
        // Each divisor is the matching threshold divided by 10: 20 gives 2 and 80 gives 8.
        this.exposure.divisors[0] = 2;
        this.exposure.divisors[1] = 4;
        this.exposure.divisors[2] = 6;
        this.exposure.divisors[3] = 8;

        // A maxLevel of 2 matches the two columns filled in every lowRanges and highRanges row
        // below.
        this.autoParams.minLevel = 0;
        this.autoParams.maxLevel = 2;

        this.autoParams.lowRanges[0][0] = 6;
        this.autoParams.lowRanges[0][1] = 15;
        this.autoParams.lowRanges[1][0] = 9;
        this.autoParams.lowRanges[1][1] = 20;
        this.autoParams.lowRanges[2][0] = 12;
        this.autoParams.lowRanges[2][1] = 25;
        this.autoParams.lowRanges[3][0] = 15;
        this.autoParams.lowRanges[3][1] = 30;

        this.autoParams.highRanges[0][0] = 4;
        this.autoParams.highRanges[0][1] = 9;
        this.autoParams.highRanges[1][0] = 9;
        this.autoParams.highRanges[1][1] = 15;
        this.autoParams.highRanges[2][0] = 9;
        this.autoParams.highRanges[2][1] = 20;
        this.autoParams.highRanges[3][0] = 12;
        this.autoParams.highRanges[3][1] = 25;

        this.autoParams.minRatio = 7.5f;
        this.autoParams.maxRatio = 10.0f;

        this.profileSettings.sampleCount = 4;

        this.profileSettings.levels[0] = 6;
        this.profileSettings.levels[1] = 12;
        this.profileSettings.levels[2] = 20;
        this.profileSettings.levels[3] = 25;

        this.profileSettings.delay = 10;
        this.profileSettings.window = 16;
        // With a height of 512 this is 512 / 2 - 12 = 244.
        this.profileSettings.sliceSize = this.exposure.height / 2 - 12;
        this.profileSettings.passes = 4;
        this.profileSettings.frequencies[0] = 1250;
        this.profileSettings.frequencies[1] = 2000;
        this.profileSettings.frequencies[2] = 3200;
        this.profileSettings.frequencies[3] = 4000;
        this.profileSettings.gainScale = 6.6666665f;
        this.profileSettings.order = 16;
        // Mode 5 and divisor 5 each match the five entries filled below. The shifts and offsets
        // lists hold the same values: 0, -7, -12, 7 and 12.
        this.profileSettings.mode = 5;
        this.profileSettings.shifts[0] = 0;
        this.profileSettings.shifts[1] = -7;
        this.profileSettings.shifts[2] = -12;
        this.profileSettings.shifts[3] = 7;
        this.profileSettings.shifts[4] = 12;
        this.profileSettings.enabledFlag = true;
        this.profileSettings.taps = 4;
        this.profileSettings.sizes[0] = 6;
        this.profileSettings.sizes[1] = 12;
        this.profileSettings.sizes[2] = 20;
        this.profileSettings.sizes[3] = 25;
        this.profileSettings.repeats = 4;
        // freqTable and sizes repeat frequencies and levels, and scaleFactor repeats gainScale, so
        // edits must keep each pair together.
        this.profileSettings.freqTable[0] = 1250;
        this.profileSettings.freqTable[1] = 2000;
        this.profileSettings.freqTable[2] = 3200;
        this.profileSettings.freqTable[3] = 4000;
        this.profileSettings.limit = 8;
        this.profileSettings.scaleFactor = 6.6666665f;
        this.profileSettings.divisor = 5;
        this.profileSettings.offsets[0] = 0;
        this.profileSettings.offsets[1] = -7;
        this.profileSettings.offsets[2] = -12;
        this.profileSettings.offsets[3] = 7;
        this.profileSettings.offsets[4] = 12;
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

        // The arguments -30 and 30 are the only difference between the left and right calls, so
        // the labels are placed symmetrically.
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
    public final boolean hasSpectrum() {
        return true;
    }

    @Override
    public final ImageProcessor createPattern() {
        // This collects four values, for indices 0 through 3, from getValueAt before the chart is
        // set up.
        float[] arrayOfFloat = new float[4];
        for (int i = 0; i < 4; i++) {
            arrayOfFloat[i] = getValueAt(i);
        }

        ImageProcessor localChart = new ImageProcessor();
        // The literals 45.0 and 0.8709192967451703 are the maxDensity and angle values from the
        // constructor, written as doubles. Changing those fields does not change this call.
        localChart.setupFocused(this.exposure.width,
                this.exposure.height,
                45.0,
                0.8709192967451703,
                arrayOfFloat);
        return localChart;
    }

    @Override
    public final SignalFilter createConfig() {
        SignalFilter config = new SignalFilter();
        config.offset = 2;
        return config;
    }

    @Override
    public final FrameReorder createFilter() {
        FrameReorder filter = new FrameReorder();
        filter.height = exposure.height;
        // This is derived from the height just assigned, 512 / 2 = 256, so the two lines must stay
        // in this order.
        filter.halfHeight = filter.height / 2;
        filter.reverseBlocks = true;
        filter.sliceReverse = true;
        filter.flipped = false;
        return filter;
    }
}
