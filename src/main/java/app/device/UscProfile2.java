package app.device;

import app.util.DrawUtil;

/**
 * Profile for the USC model: sets up its imaging table, auto-gain and sampling parameters.
 */
public final class UscProfile2 extends BaseProfile {

    public UscProfile2(String code) {
        super(code);
        setCode("USC");
        this.table.width = 160;
        // 16384 / 32 evaluates to 512 rows; tileHeight below is derived from it, so changing this
        // changes the tile size too.
        this.table.height = 16384 / 32;
        // Math.PI / 3.0 is a 60-degree sector, given in radians.
        this.table.angle = (float) (Math.PI / 3.0);
        this.table.maxDensity = 60f;
        this.table.numerator = 4e7f;
        this.table.divisors[0] = 9;
        this.table.divisors[1] = 16;
        this.table.divisors[2] = 20;
        this.table.divisors[3] = 24;
        this.table.densityLevels[0] = 512;
        this.table.densityLevels[1] = 512;
        this.table.densityLevels[2] = 512;
        this.table.densityLevels[3] = 512;
        this.table.thresholds[0] = 90;
        this.table.thresholds[1] = 160;
        this.table.thresholds[2] = 200;
        this.table.thresholds[3] = 240;

        this.autoParams.lowLevels[0][0] = 40.0f;
        this.autoParams.lowLevels[1][0] = 60.0f;
        this.autoParams.lowLevels[2][0] = 80.0f;
        this.autoParams.lowLevels[3][0] = 100.0f;
        this.autoParams.highLevels[0][0] = 40.0f;
        this.autoParams.highLevels[1][0] = 60.0f;
        this.autoParams.highLevels[2][0] = 80.0f;
        this.autoParams.highLevels[3][0] = 100.0f;
        this.autoParams.offsetCount = 1;
        this.autoParams.offsets[0] = 0;
        this.autoParams.ratioLow = 3.2f;
        this.autoParams.ratioHigh = 4.0f;
        this.autoParams.minStep = 1;
        this.autoParams.maxStep = 1;

        this.table.invertFlag = false;
        this.table.lookup = Calibration.makeLookup(4);

        this.settings.bankCount = 4;
        this.settings.stepCount = 4;
        this.settings.sampleWidth = 16;
        this.settings.spacing = 16;
        this.settings.shifts[0] = 0;
        this.settings.blockSize = 8;

        this.settings.isoLevels[0] = 40;
        this.settings.isoLevels[1] = 60;
        this.settings.isoLevels[2] = 80;
        this.settings.isoLevels[3] = 100;
        this.settings.rateValues[0] = 40.0f;
        this.settings.rateValues[1] = 60.0f;
        this.settings.rateValues[2] = 80.0f;
        this.settings.rateValues[3] = 100.0f;
        this.settings.shutterSpeeds[0] = 800;
        this.settings.shutterSpeeds[1] = 1250;
        this.settings.shutterSpeeds[2] = 1600;
        this.settings.shutterSpeeds[3] = 2000;
        this.settings.exposureTimes[0] = 1250;
        this.settings.exposureTimes[1] = 1600;
        this.settings.exposureTimes[2] = 2000;
        this.settings.exposureTimes[3] = 2500;
        this.settings.baseStep = 10;
        // Integer division of the 512-row height: 512 / 3 gives 170, with the remainder dropped.
        this.settings.tileHeight = this.table.height / 3;
        this.settings.gainScale = 2.5f;
        this.settings.thresholdScale = 2.5f;
        this.settings.maxSize = 48;
        this.settings.pulseCount = 4;
        this.settings.channels = 4;
        this.settings.filterOrder = 3;
        this.settings.weights[0] = 255;
        this.settings.weights[1] = 128;
        this.settings.weights[2] = 64;
        this.settings.polarity = 1;
        this.settings.phases[0] = 0;
        this.settings.mode = 1;
        this.settings.inverted = false;
        this.settings.reversed = false;
        this.settings.gridStep = 16;

        // This empty block only takes and releases the object's monitor before reset() runs;
        // nothing is held while reset() runs.
        synchronized (this) {
        }
        // reset() is called after every table, autoParams and settings field is filled, so it sees
        // the finished values.
        super.reset();
        setRate(40);
        setDual(false);
        PrefStore store = PrefStore.getInstance(null);
        // The labels are rendered from table.width, so they must be built after the width is set
        // above.
        this.lowLabel = DrawUtil.renderLabel(this.table.width, 2, -30, store, this.getLowText());
        this.highLabel = DrawUtil.renderLabel(this.table.width, 2, 30, store, this.getHighText());
        // The mid label is read at half the table width, 160 / 2 = 80.
        this.midLabel = store.readInt(this.table.width / 2, this.getMidText());
    }

    @Override
    public FrameDecoder createBuffer() {
        // The buffer is sized from the table width (160) with a fixed second argument of 32.
        return new FrameDecoder(this.table.width, 32);
    }

    @Override
    public SignalFilter createConfig() {
        SignalFilter cfg = new SignalFilter();
        cfg.offset = 2;
        cfg.smoothing = false;
        return cfg;
    }

    @Override
    public int getModeId() {
        return 0;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
