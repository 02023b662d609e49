/*
 * Configures a profile tagged "WAP" whatever the model name. The exposure table, single-step auto
 * curves and profile settings are set to constants; the profile then clears, sets rate 40 and
 * orientation false, and builds two bands and a center from PrefStore. Its overrides return a
 * filter with offset 2 and scale 2 and report mode 1.
 */
package app.device;

import app.util.DrawUtil;

public final class WapProfile4 extends BaseProfile {

    public WapProfile4(String str) {
        super(str);
        setCode("WAP");
        DeviceSettings.ExposureTable exposureTable2 = this.exposureTable;
        exposureTable2.maxDensity = 60.0f;
        exposureTable2.angle = 1.0471976f;
        exposureTable2.invertFlag = false;
        exposureTable2.width = 128;
        exposureTable2.height = 512;
        // densityLevels, thresholds and divisors each get four parallel entries, indexes 0 to 3.
        exposureTable2.densityLevels[0] = 512;
        exposureTable2.densityLevels[1] = 512;
        exposureTable2.densityLevels[2] = 512;
        exposureTable2.densityLevels[3] = 512;
        exposureTable2.thresholds[0] = 90;
        exposureTable2.thresholds[1] = 160;
        exposureTable2.thresholds[2] = 220;
        exposureTable2.thresholds[3] = 305;
        Calibration.holder.getClass();
        exposureTable2.lookup = Calibration.buildTable(4);
        this.exposureTable.numerator = 4.0E7f;
        DeviceSettings.ExposureTable exposureTable3 = this.exposureTable;
        exposureTable3.divisors[0] = 9;
        exposureTable3.divisors[1] = 16;
        exposureTable3.divisors[2] = 24;
        exposureTable3.divisors[3] = 30;
        // stepCount is the only step field set here, so baseIndex and count keep their inherited
        // values; only column 0 of each curve row is filled, to match a single step.
        this.autoParams.stepCount = 1;
        this.autoParams.lowCurves[0][0] = 20.0f;
        this.autoParams.lowCurves[1][0] = 60.0f;
        this.autoParams.lowCurves[2][0] = 100.0f;
        this.autoParams.lowCurves[3][0] = 140.0f;
        this.autoParams.highCurves[0][0] = 20.0f;
        this.autoParams.highCurves[1][0] = 60.0f;
        this.autoParams.highCurves[2][0] = 100.0f;
        this.autoParams.highCurves[3][0] = 140.0f;
        this.autoParams.scaleA = 3.2f;
        this.autoParams.scaleB = 5.0f;
        this.profileSettings.getClass();
        ProfileSettings settings = this.profileSettings;
        settings.levelCount2 = 4;
        settings.levelInts2[0] = 20.0f;
        settings.levelInts2[1] = 60.0f;
        settings.levelInts2[2] = 100.0f;
        settings.levelInts2[3] = 140.0f;
        settings.shiftVal2 = 20;
        settings.fftDepth2 = 16;
        // With height 512, 1024 / 5 truncates to 204.
        settings.windowAngleIdx2 = (this.exposureTable.height * 2) / 5;
        settings.rangeLow = 16;
        settings.rangeHigh = 64;
        settings.levelCount11b = 4;
        // Here freqTable1 starts at 800 and differs from angleTable2c; in the other profiles the
        // two tables hold the same four values.
        settings.freqTable1[0] = 800;
        settings.freqTable1[1] = 1250;
        settings.freqTable1[2] = 1600;
        settings.freqTable1[3] = 2500;
        settings.angleScale1b = 2.5f;
        settings.minDen1 = 16;
        // 3 matches the three offsetTable2 entries 0, 12, -12, and signIdx2 below pairs 3 with the
        // same values.
        settings.baseIdx1c = 3;
        settings.offsetTable2[0] = 0;
        settings.offsetTable2[1] = 12;
        settings.offsetTable2[2] = -12;
        settings.baseIdx2b = true;
        settings.histDepth1b = 4;
        settings.depthTable1[0] = 20;
        settings.depthTable1[1] = 60;
        settings.depthTable1[2] = 100;
        settings.depthTable1[3] = 140;
        settings.angleCount2b = 4;
        settings.angleTable2c[0] = 1250;
        settings.angleTable2c[1] = 1600;
        settings.angleTable2c[2] = 2000;
        settings.angleTable2c[3] = 2500;
        settings.levelCount12 = 8;
        settings.angleScale2b = 2.5f;
        settings.signIdx2 = 3;
        settings.signTable2[0] = 0;
        settings.signTable2[1] = 12;
        settings.signTable2[2] = -12;
        settings.freqTable2b = 3;
        settings.freqTable2c[0] = 255;
        settings.freqTable2c[1] = 128;
        settings.freqTable2c[2] = 64;
        settings.baseIdx3d = true;
        synchronized (this) {
        }
        super.clear();
        setRate(40);
        setOrientation(false);
        PrefStore prefStore = PrefStore.getInstance(null);
        // Narrower band offsets than EqcProfile, -10 and +10, around width 128; readInt gets 128 /
        // 2 = 64.
        this.primaryBand = DrawUtil.createBand(this.exposureTable.width, 2, -10, prefStore, getLabelA());
        this.secondaryBand = DrawUtil.createBand(this.exposureTable.width, 2, 10, prefStore, getLabelB());
        this.centerX = prefStore.readInt(this.exposureTable.width / 2, getLabelC());
    }

    @Override
    public final SignalFilter newConfig() {
        SignalFilter signalFilter = new SignalFilter();
        // Sets both offset and scale to 2; PaProfile uses scale 3.
        signalFilter.offset = 2;
        signalFilter.scale = 2;
        return signalFilter;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final int getMode() {
        return 1;
    }
}
