/*
 * Fills in the KCB model's imaging table, auto-gain parameters and sampling settings, then resets
 * the base profile, sets the rate and dual flag and renders its labels. Every field is written
 * before super.reset(), setRate(40) and the label calls, and the label calls read table.width. The
 * factory methods supply a focused ImageProcessor with four per-bank angles, a FrameDecoder, a
 * flipped FrameReorder and a SignalFilter with offset 2.
 */
package app.device;

import app.util.DrawUtil;

/**
 * Profile for the KCB model: sets up its imaging table, auto-gain and sampling
 * parameters, with the shifts {0, 7, -7}.
 */
public final class KcbProfile3 extends BaseProfile {

    public KcbProfile3(String code) {
        super(code);
        setCode("KCB");
        this.table.width = 160;
        // 16384 / 32 = 512 rows; tileHeight and createLimits reuse this value.
        this.table.height = 16384 / 32;
        this.table.angle = (float) (Math.PI / 3.0);
        this.table.maxDensity = 60f;
        this.table.numerator = 4e7f;
        // One divisor per orientation 0 to 3; FlowProbe.getSampleCount divides the doubled level
        // by the entry for its orientation.
        this.table.divisors[0] = 9;
        this.table.divisors[1] = 16;
        this.table.divisors[2] = 22;
        this.table.divisors[3] = 31;
        this.table.densityLevels[0] = 512;
        this.table.densityLevels[1] = 512;
        this.table.densityLevels[2] = 512;
        this.table.densityLevels[3] = 512;
        this.table.thresholds[0] = 90;
        this.table.thresholds[1] = 160;
        this.table.thresholds[2] = 220;
        this.table.thresholds[3] = 305;

        this.autoParams.lowLevels[0][0] = 40.0f;
        this.autoParams.lowLevels[1][0] = 60.0f;
        this.autoParams.lowLevels[2][0] = 80.0f;
        this.autoParams.lowLevels[3][0] = 100.0f;
        this.autoParams.highLevels[0][0] = 40.0f;
        this.autoParams.highLevels[1][0] = 60.0f;
        this.autoParams.highLevels[2][0] = 80.0f;
        this.autoParams.highLevels[3][0] = 100.0f;
        // offsetCount 3 matches the three offsets written next, which are the same as
        // settings.shifts.
        this.autoParams.offsetCount = 3;
        this.autoParams.offsets[0] = 0;
        this.autoParams.offsets[1] = 7;
        this.autoParams.offsets[2] = -7;
        this.autoParams.ratioLow = 3.2f;
        this.autoParams.ratioHigh = 5.0f;
        this.autoParams.minStep = 1;
        this.autoParams.maxStep = 1;

        this.table.invertFlag = false;
        this.table.lookup = Calibration.makeLookup(4);

        this.settings.bankCount = 4;
        this.settings.stepCount = 4;
        this.settings.sampleWidth = 16;
        this.settings.spacing = 16;
        this.settings.shifts[0] = 0;
        this.settings.shifts[1] = 7;
        this.settings.shifts[2] = -7;
        this.settings.blockSize = 8;

        this.settings.isoLevels[0] = 40;
        this.settings.isoLevels[1] = 60;
        this.settings.isoLevels[2] = 80;
        this.settings.isoLevels[3] = 100;
        this.settings.rateValues[0] = 40.0f;
        this.settings.rateValues[1] = 60.0f;
        this.settings.rateValues[2] = 80.0f;
        this.settings.rateValues[3] = 100.0f;
        this.settings.shutterSpeeds[0] = 1000;
        this.settings.shutterSpeeds[1] = 1250;
        this.settings.shutterSpeeds[2] = 1600;
        this.settings.shutterSpeeds[3] = 2000;
        this.settings.exposureTimes[0] = 1250;
        this.settings.exposureTimes[1] = 1600;
        this.settings.exposureTimes[2] = 2000;
        this.settings.exposureTimes[3] = 2500;
        this.settings.baseStep = 20;
        // Integer math: 512 * 2 / 5 = 204.
        this.settings.tileHeight = this.table.height * 2 / 5;
        this.settings.gainScale = 2.5f;
        this.settings.thresholdScale = 2.5f;
        this.settings.maxSize = 80;
        this.settings.pulseCount = 4;
        this.settings.channels = 4;
        this.settings.filterOrder = 3;
        this.settings.weights[0] = 255;
        this.settings.weights[1] = 128;
        this.settings.weights[2] = 64;
        this.settings.polarity = 1;
        this.settings.phases[0] = 0;
        this.settings.mode = 3;
        this.settings.inverted = false;
        this.settings.reversed = false;
        this.settings.gridStep = 16;

        synchronized (this) {
        }
        super.reset();
        setRate(40);
        // Agrees with isDual, which returns true.
        setDual(true);
        PrefStore store = PrefStore.getInstance(null);
        // All three label calls take table.width, so it must already be set; the mid label passes
        // 160 / 2 = 80, and the low and high labels pass -30 and 30.
        this.lowLabel = DrawUtil.renderLabel(this.table.width, 2, -30, store, this.getLowText());
        this.highLabel = DrawUtil.renderLabel(this.table.width, 2, 30, store, this.getHighText());
        this.midLabel = store.readInt(this.table.width / 2, this.getMidText());
    }

    @Override
    public ImageProcessor createProfile() {
        // One angle per bank from angleAt(0) to angleAt(3), matching bankCount 4.
        float[] angles = new float[4];
        for (int i = 0; i < 4; i++) {
            angles[i] = this.angleAt(i);
        }
        ImageProcessor proc = new ImageProcessor();
        // The literals 60.0 and PI / 3 equal maxDensity and angle set in the constructor, but they
        // are passed directly and not read from the table.
        proc.setupFocused(this.table.width, this.table.height,
                60.0, Math.PI / 3.0, angles);
        return proc;
    }

    @Override
    public FrameDecoder createBuffer() {
        return new FrameDecoder(this.table.width, 40);
    }

    @Override
    public FrameReorder createLimits() {
        FrameReorder limits = new FrameReorder();
        limits.height = this.table.height;
        // 512 / 2 = 256.
        limits.halfHeight = limits.height / 2;
        limits.flipRows = true;
        limits.flipColumns = true;
        limits.mirror = false;
        return limits;
    }

    @Override
    public SignalFilter createConfig() {
        SignalFilter cfg = new SignalFilter();
        cfg.offset = 2;
        return cfg;
    }

    @Override
    public int getModeId() {
        return 2;
    }

    @Override
    public boolean isDual() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
