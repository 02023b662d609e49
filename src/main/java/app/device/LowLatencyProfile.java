/*
 * Builds a burst-capable profile on BaseProfile. The constructor fills the inherited exposure
 * table, auto parameters and profile settings with constants. It then calls initialize, sets the
 * delay and dual scan, and restores three label values through the shared preference store, each
 * derived from the table width. createFilter later reads four angles back through getAngleAt and
 * hands them, with the table size, to DrawUtil to build the chart.
 */
package app.device;

import app.util.DrawUtil;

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

        // table, params and settings refer to inherited objects, so these writes change the
        // profile's own state.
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
        // Two columns per row are filled in both level arrays, matching colCount 2. levelsLow is
        // at or above levelsHigh in every slot; for example, row 3 holds 15 and 30 against 12 and
        // 25.
        params.colCount = 2;
        params.levelsLow[0][0] = 6.0f;
        params.levelsLow[0][1] = 15.0f;
        params.levelsLow[1][0] = 9.0f;
        params.levelsLow[1][1] = 20.0f;
        params.levelsLow[2][0] = 12.0f;
        params.levelsLow[2][1] = 25.0f;
        params.levelsLow[3][0] = 15.0f;
        params.levelsLow[3][1] = 30.0f;
        params.levelsHigh[0][0] = 4.0f;
        params.levelsHigh[0][1] = 9.0f;
        params.levelsHigh[1][0] = 9.0f;
        params.levelsHigh[1][1] = 15.0f;
        params.levelsHigh[2][0] = 9.0f;
        params.levelsHigh[2][1] = 20.0f;
        params.levelsHigh[3][0] = 12.0f;
        params.levelsHigh[3][1] = 25.0f;
        params.lowLimit = 7.5f;
        params.highLimit = 10.0f;
        ProfileSettings settings = this.profileSettings;
        settings.levelCount = 4;
        settings.levels[0] = 6.0f;
        settings.levels[1] = 12.0f;
        settings.levels[2] = 20.0f;
        settings.levels[3] = 25.0f;
        settings.minLevel = 10;
        settings.maxLevel = 16;
        // Half the table height, which is 256 for a height of 512.
        settings.window = this.table.height / 2;
        settings.sampleCount = 4;
        settings.shutters[0] = 1250;
        settings.shutters[1] = 2000;
        settings.shutters[2] = 3200;
        settings.shutters[3] = 4000;
        settings.gain = 6.6666665f;
        settings.gainLimit = 16;
        settings.modeIndex = 5;
        settings.offsets[0] = 0;
        settings.offsets[1] = 7;
        settings.offsets[2] = 12;
        settings.offsets[3] = -7;
        settings.offsets[4] = -12;
        settings.enabled = true;
        settings.passes = 4;
        // values, shutterTable and steps repeat levels, shutters and offsets entry for entry, so
        // after construction the paired arrays hold the same numbers.
        settings.values[0] = 6;
        settings.values[1] = 12;
        settings.values[2] = 20;
        settings.values[3] = 25;
        settings.valueCount = 4;
        settings.shutterTable[0] = 1250;
        settings.shutterTable[1] = 2000;
        settings.shutterTable[2] = 3200;
        settings.shutterTable[3] = 4000;
        settings.echoStep = 8;
        settings.scale = 6.6666665f;
        settings.altMode = 5;
        settings.steps[0] = 0;
        settings.steps[1] = 7;
        settings.steps[2] = 12;
        settings.steps[3] = -7;
        settings.steps[4] = -12;
        settings.bandCount = 3;
        settings.masks[0] = 255;
        settings.masks[1] = 128;
        settings.masks[2] = 64;
        settings.ready = true;
        // takes and releases this object's monitor
        synchronized (this) {
        }
        // initialize runs only after the table and settings above are filled, so anything it reads
        // from them sees this profile's values.
        super.initialize();
        this.setDelay(40);
        this.setDualScan(true);
        PrefStore store = PrefStore.getInstance(null);
        // The two labels use the table width with offsets of -30 and +30, plus the prior values
        // from getLabelA and getLabelB. labelC is read from the store with half the width, 64
        // here, alongside getLabelC().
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
        config.smoothing = false;
        config.offset = 2;
        return config;
    }

    @Override
    public final ImageProcessor createFilter() {
        // getAngleAt is queried for indices 0 to 3, one per slot.
        float[] angles = new float[4];

        for(int i = 0; i < angles.length; ++i) {
            angles[i] = this.getAngleAt(i);
        }

        int width = this.table.width;
        int height = this.table.height;
        // 0.3f goes to createChart as its first argument, together with the 128 by 512 table size.
        float density = 0.3f;
        return DrawUtil.createChart(density, width, height, angles);
    }
}
