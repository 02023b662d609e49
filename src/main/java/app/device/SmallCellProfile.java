/*
 * Builds a profile with a 256-wide table. The constructor fills the exposure table, the auto
 * parameters (including three step values) and the profile settings, leaving the settings' enabled
 * and ready flags false. It then runs initialize, turns dual scan off and restores labels through
 * the preference store. The overrides supply a frame decoder, a reorder split into two slices of
 * half the height, and an image processor set up in focused mode. The processor receives the table
 * size, literal density and angle values, and four angles from getAngleAt.
 */
package app.device;

import app.util.DrawUtil;

public final class SmallCellProfile extends BaseProfile {
    public SmallCellProfile(String label) {
        super(label);
        this.setCode("USC");
        short width = 256;
        short height = 512;
        float angle = 2.6354473f;
        boolean invert = false;
        float density = 10.0f;
        byte threshold = 30;

        DeviceSettings.ExposureTable table = this.table;
        table.maxDensity = density;
        table.angle = angle;
        table.invertFlag = invert;
        table.width = width;
        table.height = height;
        table.densityLevels[0] = 512;
        table.densityLevels[1] = 512;
        table.densityLevels[2] = 512;
        table.densityLevels[3] = 512;
        table.thresholds[0] = threshold;
        table.thresholds[1] = 60;
        table.thresholds[2] = 90;
        table.thresholds[3] = 120;
        table.lookup = Calibration.holder.buildLookup(4);
        table.numerator = 4E07f;
        table.divisors[0] = 3;
        table.divisors[1] = 6;
        table.divisors[2] = 9;
        table.divisors[3] = 12;

        AutoParams params = this.autoParams;
        // startMode is 1 here, and count 2 matches the two columns filled per row. Each upper
        // bound is at or above the lower bound in the same slot; for example, row 3 holds 15 and
        // 60 against 15 and 40.
        params.startMode = 1;
        params.count = 2;
        params.upperBounds[0][0] = 10.0f;
        params.upperBounds[0][1] = 20.0f;
        params.upperBounds[1][0] = 10.0f;
        params.upperBounds[1][1] = 30.0f;
        params.upperBounds[2][0] = 15.0f;
        params.upperBounds[2][1] = 40.0f;
        params.upperBounds[3][0] = 15.0f;
        params.upperBounds[3][1] = 60.0f;
        params.lowerBounds[0][0] = 10.0f;
        params.lowerBounds[0][1] = 20.0f;
        params.lowerBounds[1][0] = 10.0f;
        params.lowerBounds[1][1] = 25.0f;
        params.lowerBounds[2][0] = 15.0f;
        params.lowerBounds[2][1] = 30.0f;
        params.lowerBounds[3][0] = 15.0f;
        params.lowerBounds[3][1] = 40.0f;
        // steps 3 matches the three stepValues 0, 7 and -7.
        params.steps = 3;
        params.stepValues[0] = 0;
        params.stepValues[1] = 7;
        params.stepValues[2] = -7;
        params.minGain = 6.5f;
        params.maxGain = 8.0f;
        ProfileSettings settings = this.profileSettings;
        settings.channelCount = 4;
        settings.levels[0] = 10.0f;
        settings.levels[1] = 20.0f;
        settings.levels[2] = 30.0f;
        settings.levels[3] = 40.0f;
        settings.pulseWidth = 12;
        settings.depth = 16;
        // 512 / 3 is 170 in integer arithmetic.
        settings.sampleCount = this.table.height / 3;
        settings.bufferSize = 16;
        settings.blockSize = 64;
        settings.groupSize = 4;
        settings.frequencies[0] = 1250;
        settings.frequencies[1] = 2000;
        settings.frequencies[2] = 3200;
        settings.frequencies[3] = 4000;
        settings.gainScale = 6.6666665f;
        settings.maxBurst = 16;
        settings.passes = 3;
        settings.offsets[0] = 0;
        settings.offsets[1] = 7;
        settings.offsets[2] = -7;
        // Unlike LowLatencyProfile, MidPowerProfile and StandardProfile, this profile leaves both
        // enabled and ready false.
        settings.enabled = false;
        settings.repeat = 4;
        settings.delays[0] = 10;
        settings.delays[1] = 20;
        settings.delays[2] = 30;
        settings.delays[3] = 40;
        settings.holdCount = 4;
        settings.timings[0] = 1250;
        settings.timings[1] = 2000;
        settings.timings[2] = 3200;
        settings.timings[3] = 4000;
        settings.window = 8;
        settings.ratio = 6.6666665f;
        // stepCount 1 matches the single adjust entry, 0.
        settings.stepCount = 1;
        settings.adjust[0] = 0;
        settings.limit = 3;
        settings.weights[0] = 255;
        settings.weights[1] = 128;
        settings.weights[2] = 64;
        settings.ready = false;
        // takes and releases this object's monitor
        synchronized (this) {
        }
        // initialize runs only after the table and settings are filled, so what it reads from them
        // sees this profile's values.
        super.initialize();
        this.setDelay(40);
        this.setDualScan(false);
        PrefStore store = PrefStore.getInstance(null);
        this.labelA = DrawUtil.createLabel(this.table.width, 2, -30, store, this.getLabelA());
        this.labelB = DrawUtil.createLabel(this.table.width, 2, 30, store, this.getLabelB());
        this.labelC = store.readInt(this.table.width / 2, this.getLabelC());
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final boolean isFixed() {
        return true;
    }

    // bits 4-6 of the flags byte
    @Override
    public final int getBits(byte flags) {
        // The mask is positive, so the sign bits a negative byte gains when widened are cleared.
        // For example, -16 (0xF0) gives 112 >> 4 = 7, and 0x5A gives 0x50 >> 4 = 5, so the result
        // always lies in 0 to 7.
        return (flags & 112) >> 4;
    }

    @Override
    public final SignalFilter createConfig() {
        SignalFilter config = new SignalFilter();
        config.smoothing = false;
        return config;
    }

    @Override
    public final FrameDecoder createBuffer() {
        // The decoder gets the table width of 256, with 32 and 0 as its other arguments.
        return new FrameDecoder(this.table.width, 32, 0);
    }

    @Override
    public final FrameReorder createStats() {
        FrameReorder stats = new FrameReorder();
        stats.height = this.table.height;
        // With a height of 512, each slice is 256 rows. Both block order and slice order are
        // reversed while flipped stays off.
        stats.sliceHeight = stats.height / 2;
        stats.reverseBlocks = true;
        stats.sliceReverse = true;
        stats.flipped = false;
        return stats;
    }

    @Override
    public final ImageProcessor createFilter() {
        float[] angles = new float[4];

        for(int i = 0; i < angles.length; ++i) {
            angles[i] = this.getAngleAt(i);
        }

        int width = this.table.width;
        int height = this.table.height;
        // Density 10.0 and the angle are literals rather than values read from table. They restate
        // the constructor's density and angle, so a change to one needs the same change to the
        // other.
        double maxDensity = 10.0;
        double angle = 2.6354471705114375;
        ImageProcessor chart = new ImageProcessor();
        chart.setupFocused(width, height, maxDensity, angle, angles);
        return chart;
    }
}
