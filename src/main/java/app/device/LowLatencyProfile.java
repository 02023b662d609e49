package app.device;

import app.util.DrawUtil;

/**
 * Device profile tagged "ULC". It matches StandardProfile except for threshold[3] = 100,
 * divisor[3] = 10, a 6.67 gain scale, half-height sampling and a four-entry timing set. bufferSize
 * and blockSize are left at the base defaults.
 */
public final class LowLatencyProfile extends BaseProfile {
    public LowLatencyProfile(String label) {
        super(label);
        this.setCode("ULC");
        short width = 128;
        short height = 512;
        float angle = DeviceSettings.angleFromSize(38.4f);
        boolean invert = true;
        float density = 100000.0f;
        int threshold = 20;

        DeviceSettings.ExposureTable table = this.table;
        table.maxDensity = density;
        table.angle = angle;
        table.invertFlag = invert;
        table.width = width;
        table.height = height;
        table.densityLevels[0] = 502;
        table.densityLevels[1] = 502;
        table.densityLevels[2] = 502;
        table.densityLevels[3] = 502;
        table.thresholds[0] = threshold;
        table.thresholds[1] = 40;
        table.thresholds[2] = 60;
        table.thresholds[3] = 100;
        table.lookup = Calibration.holder.buildLookup(4);
        table.numerator = 4E07f;
        table.divisors[0] = 2;
        table.divisors[1] = 4;
        table.divisors[2] = 6;
        table.divisors[3] = 10;

        AutoParams params = this.autoParams;
        params.count = 2;
        params.upperBounds[0][0] = 6.0f;
        params.upperBounds[0][1] = 15.0f;
        params.upperBounds[1][0] = 9.0f;
        params.upperBounds[1][1] = 20.0f;
        params.upperBounds[2][0] = 12.0f;
        params.upperBounds[2][1] = 25.0f;
        params.upperBounds[3][0] = 15.0f;
        params.upperBounds[3][1] = 30.0f;
        params.lowerBounds[0][0] = 4.0f;
        params.lowerBounds[0][1] = 9.0f;
        params.lowerBounds[1][0] = 9.0f;
        params.lowerBounds[1][1] = 15.0f;
        params.lowerBounds[2][0] = 9.0f;
        params.lowerBounds[2][1] = 20.0f;
        params.lowerBounds[3][0] = 12.0f;
        params.lowerBounds[3][1] = 25.0f;
        params.minGain = 7.5f;
        params.maxGain = 10.0f;
        ProfileSettings settings = this.profileSettings;
        settings.channelCount = 4;
        settings.levels[0] = 6.0f;
        settings.levels[1] = 12.0f;
        settings.levels[2] = 20.0f;
        settings.levels[3] = 25.0f;
        settings.pulseWidth = 10;
        settings.depth = 16;
        // 512 / 2 = 256 samples.
        settings.sampleCount = this.table.height / 2;
        settings.groupSize = 4;
        settings.frequencies[0] = 1250;
        settings.frequencies[1] = 2000;
        settings.frequencies[2] = 3200;
        settings.frequencies[3] = 4000;
        // 6.6666665f is the float nearest to 20/3. ratio uses the same value.
        settings.gainScale = 6.6666665f;
        settings.maxBurst = 16;
        settings.passes = 5;
        settings.offsets[0] = 0;
        settings.offsets[1] = 7;
        settings.offsets[2] = 12;
        settings.offsets[3] = -7;
        settings.offsets[4] = -12;
        settings.dynamic = true;
        settings.repeat = 4;
        settings.delays[0] = 6;
        settings.delays[1] = 12;
        settings.delays[2] = 20;
        settings.delays[3] = 25;
        // holdCount matches the four timing entries written below.
        settings.holdCount = 4;
        settings.timings[0] = 1250;
        settings.timings[1] = 2000;
        settings.timings[2] = 3200;
        settings.timings[3] = 4000;
        settings.window = 8;
        settings.ratio = 6.6666665f;
        settings.stepCount = 5;
        settings.adjust[0] = 0;
        settings.adjust[1] = 7;
        settings.adjust[2] = 12;
        settings.adjust[3] = -7;
        settings.adjust[4] = -12;
        settings.limit = 3;
        settings.weights[0] = 255;
        settings.weights[1] = 128;
        settings.weights[2] = 64;
        settings.compensate = true;
        // takes and releases this object's monitor
        synchronized (this) {
        }
        // Initialize only after every field above is filled, so derived state uses these settings.
        super.initialize();
        this.setDelay(40);
        this.setDualScan(true);
        PrefStore store = PrefStore.getInstance(null);
        this.labelA = DrawUtil.createLabel(this.table.width, 2, -30, store, this.getLabelA());
        this.labelB = DrawUtil.createLabel(this.table.width, 2, 30, store, this.getLabelB());
        labelC = store.readInt(this.table.width / 2, this.getLabelC());
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final boolean isBurst() {
        return true;
    }

    @Override
    public final SignalFilter createConfig() {
        SignalFilter config = new SignalFilter();
        // Smoothing is turned off here, unlike StandardProfile's filter, which only sets the
        // offset.
        config.smoothing = false;
        config.offset = 2;
        return config;
    }

    @Override
    public final ImageProcessor createFilter() {
        float[] angles = new float[4];

        for(int i = 0; i < angles.length; ++i) {
            angles[i] = this.getAngleAt(i);
        }

        int width = this.table.width;
        int height = this.table.height;
        float density = 0.3f;
        return DrawUtil.createChart(density, width, height, angles);
    }
}
