/*
 * Configures a fixed profile: the constructor fills the exposure table, the automatic-level
 * parameters and the profile settings with constants, runs initDefaults, sets rate and inversion,
 * and reads the three label positions through the shared PrefStore. The factory overrides build
 * the image processor, signal filter and frame decoder from the exposure width and height set
 * here, so those two fields are what the other methods depend on; getDefaultMode reports 2 and
 * isEnabled returns true.
 */
package app.device;

import app.util.DrawUtil;

public final class EqcDevice extends BaseProfile {

    public EqcDevice(String name) {
        super(name);
        setLabel("EQC");
        // settings is bound to this.profileSettings by the first cast assignment below, and every
        // later settings write goes through that one reference.
        BaseProfile.ProfileSettings settings;
        this.exposure.maxDensity = 60.0F;
        this.exposure.angle = (float) (Math.PI / 3);
        this.exposure.invertFlag = false;
        this.exposure.width = 160;
        this.exposure.height = 512;
        // exposure aliases this.exposure, so writes through it change the profile's own table; it
        // is reassigned to the same object further down.
        DeviceSettings.ExposureTable exposure = this.exposure;
        exposure.densityLevels[0] = 512;
        exposure.densityLevels[1] = 512;
        exposure.densityLevels[2] = 512;
        exposure.densityLevels[3] = 512;
        exposure.thresholds[0] = 90;
        exposure.thresholds[1] = 160;
        exposure.thresholds[2] = 220;
        exposure.thresholds[3] = 305;
        // The lookup is built for four entries, matching the four density levels and thresholds
        // filled above.
        exposure.lookup = Calibration.createLookup(4);
        exposure = this.exposure;
        exposure.numerator = 4.0E7F;
        // This shutterTable is the exposure divisors array, not the profileSettings.shutterTable
        // filled below; writes go straight into it.
        int[] shutterTable = exposure.divisors;
        shutterTable[0] = 9;
        shutterTable[1] = 16;
        shutterTable[2] = 22;
        shutterTable[3] = 31;
        AutoParams autoParams1 = this.autoParams;
        autoParams1.scaleA = 1;
        autoParams1.scaleB = 1;
        autoParams1.levelsLow[0][0] = 40.0F;
        autoParams1.levelsLow[1][0] = 60.0F;
        autoParams1.levelsLow[2][0] = 80.0F;
        autoParams1.levelsLow[3][0] = 100.0F;
        autoParams1.levelsHigh[0][0] = 40.0F;
        autoParams1.levelsHigh[1][0] = 60.0F;
        autoParams1.levelsHigh[2][0] = 80.0F;
        autoParams1.levelsHigh[3][0] = 100.0F;
        // count is 3 and exactly three offsets are written: zero, plus 7 and minus 7.
        autoParams1.count = 3;
        autoParams1.offsets[0] = 0;
        autoParams1.offsets[1] = 7;
        autoParams1.offsets[2] = -7;
        autoParams1.lowLimit = 3.5F;
        autoParams1.highLimit = 5.0F;
        ((ProfileSettings) (settings = this.profileSettings)).channelCount = 4;
        ((ProfileSettings) settings).densityTable[0] = 40.0F;
        ((ProfileSettings) settings).densityTable[1] = 60.0F;
        ((ProfileSettings) settings).densityTable[2] = 80.0F;
        ((ProfileSettings) settings).densityTable[3] = 100.0F;
        ((ProfileSettings) settings).minStep = 10;
        ((ProfileSettings) settings).windowLength = 16;
        ((ProfileSettings) settings).stripHeight = this.exposure.height / 3;
        ((ProfileSettings) settings).blockSize = 16;
        ((ProfileSettings) settings).maxLength = 64;
        ((ProfileSettings) settings).depth = 4;
        ((ProfileSettings) settings).shutterTable[0] = 1000;
        ((ProfileSettings) settings).shutterTable[1] = 1250;
        ((ProfileSettings) settings).shutterTable[2] = 1600;
        ((ProfileSettings) settings).shutterTable[3] = 2000;
        ((ProfileSettings) settings).gainScale = 2.5F;
        ((ProfileSettings) settings).sampleCount = 16;
        ((ProfileSettings) settings).lanes = 1;
        ((ProfileSettings) settings).flags[0] = 0;
        ((ProfileSettings) settings).inverted = false;
        ((ProfileSettings) settings).passes = 4;
        ((ProfileSettings) settings).levelTable[0] = 40;
        ((ProfileSettings) settings).levelTable[1] = 60;
        ((ProfileSettings) settings).levelTable[2] = 80;
        ((ProfileSettings) settings).levelTable[3] = 100;
        ((ProfileSettings) settings).levelCount = 4;
        ((ProfileSettings) settings).exposureTable[0] = 1250;
        ((ProfileSettings) settings).exposureTable[1] = 1600;
        ((ProfileSettings) settings).exposureTable[2] = 2000;
        ((ProfileSettings) settings).exposureTable[3] = 2500;
        ((ProfileSettings) settings).bitWidth = 8;
        ((ProfileSettings) settings).ratio = 2.5F;
        ((ProfileSettings) settings).version = 1;
        ((ProfileSettings) settings).slotTable[0] = 0;
        ((ProfileSettings) settings).sides = 3;
        ((ProfileSettings) settings).dutyTable[0] = 255;
        ((ProfileSettings) settings).dutyTable[1] = 128;
        ((ProfileSettings) settings).dutyTable[2] = 64;
        ((ProfileSettings) settings).active = false;
        synchronized (this) {}
        // initDefaults runs only after every table above is filled, and the rate, inversion and
        // labels are applied after it returns.
        super.initDefaults();
        setRate(40);
        setInverted(false);
        PrefStore prefs = PrefStore.getInstance(null);
        // Left and right labels are built from the exposure width, 160, with offsets -30 and +30;
        // centerLabel passes width / 2, that is 80, to readInt.
        leftLabel = DrawUtil.createLabel(exposure.width, 2, -30, prefs, getLeftLabel());
        rightLabel = DrawUtil.createLabel(exposure.width, 2, 30, prefs, getRightLabel());
        centerLabel = prefs.readInt(exposure.width / 2, getCenterLabel());
    }

    @Override
    public final ImageProcessor createWindow() {
        // Levels are read with getLevelAt for indices 0 through 3, so the profile must provide at
        // least four.
        float[] levels = new float[4];
        for (int i = 0; i < 4; i++) {
            levels[i] = getLevelAt(i);
        }
        ImageProcessor processor = new ImageProcessor();
        // The 60.0 and PI/3 arguments are literals equal to exposure.maxDensity and exposure.angle
        // set in the constructor; changing either field does not change the window, so both places
        // must be edited together.
        processor.setupFocused(
                this.exposure.width,
                this.exposure.height,
                60.0,
                Math.PI / 3,
                levels);
        return processor;
    }

    @Override
    public final SignalFilter createFilter() {
        SignalFilter filter = new SignalFilter();
        filter.smoothing = false;
        filter.offset = 2;
        return filter;
    }

    @Override
    public final FrameDecoder createBuffer() {
        // The decoder gets the exposure width, 160 here, and a fixed second argument of 32.
        return new FrameDecoder(this.exposure.width, 32);
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final int getDefaultMode() {
        return 2;
    }
}
