/*
 * Builds a dual-scan, burst-capable profile on BaseProfile. The constructor fills the inherited
 * exposure table, two-column auto bounds and profile settings with constants, runs initialize,
 * sets delay and dual scan, and restores three labels through the preference store. createFilter
 * builds a DrawUtil chart from four angles read back through getAngleAt. createBuffer returns a
 * frame assembler sized to the table width.
 */
package app.device;

import app.util.DrawUtil;

public final class StandardProfile extends BaseProfile {
    public StandardProfile(String label) {
        super(label);
        this.setCode("WLP");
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
        table.thresholds[3] = 80;
        table.lookup = Calibration.holder.buildLookup(4);
        table.numerator = 4E07f;
        table.divisors[0] = 2;
        table.divisors[1] = 4;
        table.divisors[2] = 6;
        table.divisors[3] = 8;

        AutoParams params = this.autoParams;
        // startMode is 0 and count 2 matches the two columns filled per row. Each upper bound is
        // at or above its lower bound; for example, row 0 holds 6 and 15 against 4 and 9.
        params.startMode = 0;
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
        // 3 * 512 / 7 is 1536 / 7, which is 219 in integer arithmetic.
        settings.sampleCount = 3 * this.table.height / 7;
        settings.bufferSize = 16;
        settings.blockSize = 64;
        settings.groupSize = 4;
        settings.frequencies[0] = 1250;
        settings.frequencies[1] = 2000;
        settings.frequencies[2] = 3200;
        settings.frequencies[3] = 4000;
        settings.gainScale = 5.0f;
        settings.maxBurst = 16;
        // passes 5 matches the five offsets, and stepCount 5 matches the five adjust entries; both
        // lists are 0, 7, 12, -7, -12.
        settings.passes = 5;
        settings.offsets[0] = 0;
        settings.offsets[1] = 7;
        settings.offsets[2] = 12;
        settings.offsets[3] = -7;
        settings.offsets[4] = -12;
        settings.enabled = true;
        settings.repeat = 4;
        settings.delays[0] = 6;
        settings.delays[1] = 12;
        settings.delays[2] = 20;
        settings.delays[3] = 25;
        // holdCount 8 covers all eight timings. The last four are the first four doubled, from
        // 1250 to 2500 through 4000 to 8000.
        settings.holdCount = 8;
        settings.timings[0] = 1250;
        settings.timings[1] = 2000;
        settings.timings[2] = 3200;
        settings.timings[3] = 4000;
        settings.timings[4] = 2500;
        settings.timings[5] = 4000;
        settings.timings[6] = 6400;
        settings.timings[7] = 8000;
        settings.window = 8;
        settings.ratio = 5.0f;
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
        settings.ready = true;
        // takes and releases this object's monitor
        synchronized (this) {
        }
        // initialize runs only after every field above is filled, so what it reads from table and
        // settings reflects this profile.
        super.initialize();
        this.setDelay(40);
        this.setDualScan(true);
        PrefStore store = PrefStore.getInstance(null);
        // The labels use the table width with offsets -30 and +30 and their prior values. labelC
        // is read with half the width, 64 here.
        this.labelA = DrawUtil.createLabel(this.table.width, 2, -30, store, this.getLabelA());
        this.labelB = DrawUtil.createLabel(this.table.width, 2, 30, store, this.getLabelB());
        labelC = store.readInt(this.table.width / 2, this.getLabelC());
    }

    @Override
    public final boolean isBurst() {
        return true;
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final SignalFilter createConfig() {
        SignalFilter config = new SignalFilter();
        config.offset = 2;
        return config;
    }

    @Override
    public final ImageProcessor createFilter() {
        // getAngleAt is queried for indices 0 to 3, and the angles go to createChart with density
        // 0.3f and the 128 by 512 size.
        float[] angles = new float[4];

        for(int i = 0; i < angles.length; ++i) {
            angles[i] = this.getAngleAt(i);
        }

        int width = this.table.width;
        int height = this.table.height;
        float density = 0.3f;
        return DrawUtil.createChart(density, width, height, angles);
    }

    @Override
    public final FrameDecoder createBuffer() {
        // FrameAssembler is returned through the FrameDecoder return type, so it must be a
        // FrameDecoder subtype. It is built from the table width alone, 128 here.
        return new FrameAssembler(this.table.width);
    }
}
