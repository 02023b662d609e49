/*
 * Builds a single-stream profile on DefaultProfile2. The constructor fills the inherited exposure
 * table, one column of auto bounds and the profile settings with constants. It then runs
 * initialize, turns dual scan off and restores three labels through the preference store.
 * defaultLimit picks a limit from the index, a direction flag and the inherited variant field.
 * createSession sizes the primary and secondary blocks of the USB device the parent creates.
 */
package app.device;

import app.util.DrawUtil;

public final class MidPowerProfile extends DefaultProfile2 {
    public MidPowerProfile(String label) {
        super(label);
        this.setCode("WAP");
        short width = 128;
        short height = 512;
        float angle = 1.0471976f;
        float density = 60.0f;
        boolean invert = false;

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
        table.thresholds[0] = 90;
        table.thresholds[1] = 160;
        table.thresholds[2] = 220;
        table.thresholds[3] = 305;
        table.lookup = Calibration.holder.buildLookup(4);
        table.numerator = 4E07f;
        table.divisors[0] = 9;
        table.divisors[1] = 16;
        table.divisors[2] = 24;
        table.divisors[3] = 30;
        AutoParams params = this.autoParams;
        // count is 1, so only column 0 of each bound row is written. Upper and lower bounds are
        // equal, stepping 20, 60, 100 and 140, the same steps as settings.levels and
        // settings.delays.
        params.count = 1;
        params.upperBounds[0][0] = 20.0f;
        params.upperBounds[1][0] = 60.0f;
        params.upperBounds[2][0] = 100.0f;
        params.upperBounds[3][0] = 140.0f;
        params.lowerBounds[0][0] = 20.0f;
        params.lowerBounds[1][0] = 60.0f;
        params.lowerBounds[2][0] = 100.0f;
        params.lowerBounds[3][0] = 140.0f;
        params.minGain = 3.2f;
        params.maxGain = 5.0f;
        BaseProfile.ProfileSettings settings = this.profileSettings;
        settings.channelCount = 4;
        settings.levels[0] = 20.0f;
        settings.levels[1] = 60.0f;
        settings.levels[2] = 100.0f;
        settings.levels[3] = 140.0f;
        settings.pulseWidth = 20;
        settings.depth = 16;
        // 2 * 512 / 5 is 1024 / 5, which is 204 in integer arithmetic.
        settings.sampleCount = 2 * this.table.height / 5;
        settings.bufferSize = 16;
        settings.blockSize = 64;
        settings.groupSize = 4;
        settings.frequencies[0] = 800;
        settings.frequencies[1] = 1250;
        settings.frequencies[2] = 1600;
        settings.frequencies[3] = 2500;
        settings.gainScale = 2.5f;
        settings.maxBurst = 16;
        // passes is 3, matching the three offsets 0, 12 and -12; stepCount 3 likewise matches the
        // three adjust entries.
        settings.passes = 3;
        settings.offsets[0] = 0;
        settings.offsets[1] = 12;
        settings.offsets[2] = -12;
        settings.enabled = true;
        settings.repeat = 4;
        settings.delays[0] = 20;
        settings.delays[1] = 60;
        settings.delays[2] = 100;
        settings.delays[3] = 140;
        settings.holdCount = 4;
        settings.timings[0] = 1250;
        settings.timings[1] = 1600;
        settings.timings[2] = 2000;
        settings.timings[3] = 2500;
        settings.window = 8;
        settings.ratio = 2.5f;
        settings.stepCount = 3;
        settings.adjust[0] = 0;
        settings.adjust[1] = 12;
        settings.adjust[2] = -12;
        settings.limit = 3;
        settings.weights[0] = 255;
        settings.weights[1] = 128;
        settings.weights[2] = 64;
        settings.ready = true;
        // takes and releases this object's monitor
        synchronized (this) {
        }
        // initialize runs only after every field above is set, so what it reads from table and
        // settings reflects this profile.
        super.initialize();
        this.setDelay(40);
        this.setDualScan(false);
        PrefStore store = PrefStore.getInstance(null);
        this.labelA = DrawUtil.createLabel(this.table.width, 2, -30, store, this.getLabelA());
        this.labelB = DrawUtil.createLabel(this.table.width, 2, 30, store, this.getLabelB());
        labelC = store.readInt(this.table.width / 2, this.getLabelC());
    }

    @Override
    public final int defaultLimit(int index, boolean direction) {
        // Indices 0 and 1 give 89. Index 5 with direction true gives 140, 151 or 161 for variant
        // 0, 1 or 2, and 172 for any other variant. Every other case gives 132, including index 5
        // with direction false.
        return index != 0 && index != 1 ? (index == 5 && direction ? (this.variant == 0 ? 140 : (this.variant == 1 ? 151 : (this.variant == 2 ? 161 : 172))) : 132) : 89;
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final int getStreamCount() {
        return 1;
    }

    @Override
    public final SignalFilter createConfig() {
        SignalFilter config = new SignalFilter();
        config.offset = 2;
        config.scale = 2;
        return config;
    }

    @Override
    public final ProfileBase createSession() {
        UsbDevice2 device = (UsbDevice2)super.createSession();
        // primaryBlocks follows the table width, 128 here, while secondaryBlocks is fixed at 32.
        device.primaryBlocks = this.table.width;
        device.secondaryBlocks = 32;
        return device;
    }
}
