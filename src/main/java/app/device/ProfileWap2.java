/*
 * Sets up a WAP profile on BaseProfile, with a 160-wide exposure and a three-entry offset table
 * for auto control. The constructor fills the exposure, autoParams and profileSettings tables,
 * runs applyDefaults and places the three labels from PrefStore. The overrides report enabled,
 * available and supported, and fix the mode at 2. They also build a focused ImageProcessor, a
 * SignalFilter, a FrameAssembler as the layout and a FrameReorder that halves the height.
 */
package app.device;

import app.util.DrawUtil;

public final class ProfileWap2 extends BaseProfile {

    public ProfileWap2(String name) {
        super(name);

        setName("WAP");

        this.exposure.maxDensity = 60.0f;
        this.exposure.angle = 1.0471976f;
        this.exposure.invertFlag = false;
        this.exposure.width = 160;
        this.exposure.height = 512;

        this.exposure.densityLevels[0] = 512;
        this.exposure.densityLevels[1] = 512;
        this.exposure.densityLevels[2] = 512;
        this.exposure.densityLevels[3] = 512;

        this.exposure.thresholds[0] = 90;
        this.exposure.thresholds[1] = 160;
        this.exposure.thresholds[2] = 220;
        this.exposure.thresholds[3] = 305;

        this.exposure.lookup = Calibration.createInfo(4);
        this.exposure.numerator = 40e6f;
        this.exposure.divisors[0] = 9;
        this.exposure.divisors[1] = 16;
        this.exposure.divisors[2] = 22;
        // Each divisor is the matching threshold divided by 10, rounded: 305 gives 31.
        this.exposure.divisors[3] = 31;

        this.autoParams.minLevel = 1;
        this.autoParams.maxLevel = 1;

        this.autoParams.lowRanges[0][0] = 40;
        this.autoParams.lowRanges[1][0] = 60;
        this.autoParams.lowRanges[2][0] = 80;
        this.autoParams.lowRanges[3][0] = 100;

        this.autoParams.highRanges[0][0] = 40;
        this.autoParams.highRanges[1][0] = 60;
        this.autoParams.highRanges[2][0] = 80;
        this.autoParams.highRanges[3][0] = 100;

        // A steps value of 3 matches the three offsets entries 0, -7 and 7.
        this.autoParams.steps = 3;
        this.autoParams.offsets[0] = 0;
        this.autoParams.offsets[1] = -7;
        this.autoParams.offsets[2] = 7;
        this.autoParams.minRatio = 3.2f;
        this.autoParams.maxRatio = 5.0f;

        this.profileSettings.sampleCount = 4;

        this.profileSettings.levels[0] = 40;
        this.profileSettings.levels[1] = 60;
        this.profileSettings.levels[2] = 80;
        this.profileSettings.levels[3] = 100;

        this.profileSettings.delay = 20;
        this.profileSettings.window = 16;
        // Integer arithmetic gives 512 * 2 / 5 = 1024 / 5 = 204.
        this.profileSettings.sliceSize = this.exposure.height * 2 / 5;
        this.profileSettings.blockSize = 16;
        this.profileSettings.maxValue = 64;
        this.profileSettings.passes = 4;
        this.profileSettings.frequencies[0] = 1000;
        this.profileSettings.frequencies[1] = 1250;
        this.profileSettings.frequencies[2] = 2000;
        this.profileSettings.frequencies[3] = 2500;
        this.profileSettings.gainScale = 2.5f;
        this.profileSettings.order = 16;
        this.profileSettings.mode = 1;
        this.profileSettings.shifts[0] = 0;
        this.profileSettings.enabledFlag = false;
        this.profileSettings.taps = 4;
        this.profileSettings.sizes[0] = 40;
        this.profileSettings.sizes[1] = 60;
        this.profileSettings.sizes[2] = 80;
        this.profileSettings.sizes[3] = 100;
        this.profileSettings.repeats = 4;
        // Unlike the other count tables, freqTable (1250, 1600, 2000, 2500) does not repeat
        // frequencies (1000, 1250, 2000, 2500).
        this.profileSettings.freqTable[0] = 1250;
        this.profileSettings.freqTable[1] = 1600;
        this.profileSettings.freqTable[2] = 2000;
        this.profileSettings.freqTable[3] = 2500;
        this.profileSettings.limit = 8;
        this.profileSettings.scaleFactor = 2.5f;
        this.profileSettings.divisor = 1;
        this.profileSettings.offsets[0] = 0;
        this.profileSettings.rate = 3;
        this.profileSettings.values[0] = 255;
        this.profileSettings.values[1] = 128;
        this.profileSettings.values[2] = 64;
        this.profileSettings.invert = false;

        synchronized (this) {
        }

        super.applyDefaults();

        setRate(40);
        // isEnabled below is overridden to return true, so callers of isEnabled see true whatever
        // is passed here.
        setEnabled(false);

        PrefStore prefs = PrefStore.getInstance(null);

        this.leftLabel = DrawUtil.createLabel(this.exposure.width, 2, -30, prefs, getLeftText());

        this.rightLabel = DrawUtil.createLabel(this.exposure.width, 2, 30, prefs, getRightText());

        // The center position is 160 / 2 = 80.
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
    public final boolean isSupported() {
        return true;
    }

    @Override
    public final int getMode() {
        return 2;
    }

    @Override
    public final ImageProcessor createPattern() {
        float[] arrayOfFloat = new float[4];
        for (int i = 0; i < 4; i++) {
            arrayOfFloat[i] = getValueAt(i);
        }

        ImageProcessor localChart = new ImageProcessor();
        // The literals 60.0 and 1.0471975511965976 are the maxDensity and angle values from the
        // constructor, written as doubles. Changing those fields does not change this call.
        localChart.setupFocused(this.exposure.width,
                this.exposure.height,
                60.0,
                1.0471975511965976,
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
    public final FrameDecoder createLayout() {
        // A FrameAssembler is returned where a FrameDecoder is declared, so it must stay a
        // FrameDecoder subtype. It is built from the 160 width.
        return new FrameAssembler(exposure.width);
    }

    @Override
    public final FrameReorder createFilter() {
        FrameReorder filter = new FrameReorder();
        filter.height = exposure.height;
        // With a height of 512 this is 512 / 2 = 256, so it must follow the height assignment.
        filter.halfHeight = filter.height / 2;
        filter.reverseBlocks = true;
        filter.sliceReverse = true;
        filter.flipped = false;
        return filter;
    }
}
