/*
 * Configures a fixed profile tagged "EQC". The constructor fills the inherited exposure table,
 * auto parameters and profile settings with constant values, then calls clear, sets rate and
 * orientation, and builds two bands and a center from the shared PrefStore. The overridden factory
 * methods pass those values on: newTransform reads four levels back through getLevelAt, and
 * newConfig returns a filter with offset 2. Every write goes to state held by the superclasses, so
 * the constructor has finished before any factory method can use it.
 */
package app.device;

import app.util.DrawUtil;

public final class EqcProfile extends BaseProfile {

    public EqcProfile(String str) {
        super(str);
        setCode("EQC");
        DeviceSettings.ExposureTable exposureTable2 = this.exposureTable;
        exposureTable2.maxDensity = 100000.0f;
        exposureTable2.angle = DeviceSettings.angleFromSize(64.0f);
        DeviceSettings.ExposureTable exposureTable3 = this.exposureTable;
        exposureTable3.invertFlag = true;
        exposureTable3.width = 160;
        exposureTable3.height = 512;
        // densityLevels, thresholds and divisors are written in parallel, one entry per index 0 to
        // 3, so each of these arrays needs at least four slots.
        exposureTable3.densityLevels[0] = 502;
        exposureTable3.densityLevels[1] = 502;
        exposureTable3.densityLevels[2] = 502;
        exposureTable3.densityLevels[3] = 502;
        exposureTable3.thresholds[0] = 40;
        exposureTable3.thresholds[1] = 60;
        exposureTable3.thresholds[2] = 80;
        exposureTable3.thresholds[3] = 100;
        Calibration.holder.getClass();
        // Each profile here that builds a table pairs the buildTable argument with the numerator:
        // 4 with 4.0E7 here, 5 with 5.0E7 in WhpFilter.
        exposureTable3.lookup = Calibration.buildTable(4);
        this.exposureTable.numerator = 4.0E7f;
        DeviceSettings.ExposureTable exposureTable4 = this.exposureTable;
        exposureTable4.divisors[0] = 4;
        exposureTable4.divisors[1] = 6;
        exposureTable4.divisors[2] = 8;
        exposureTable4.divisors[3] = 10;
        this.autoParams.baseIndex = 1;
        // stepCount is 2, and columns 0 and 1 of every lowCurves and highCurves row are filled
        // below; the single-step profiles fill column 0 only.
        this.autoParams.stepCount = 2;
        this.autoParams.lowCurves[0][0] = 10.0f;
        this.autoParams.lowCurves[0][1] = 20.0f;
        this.autoParams.lowCurves[1][0] = 10.0f;
        this.autoParams.lowCurves[1][1] = 30.0f;
        this.autoParams.lowCurves[2][0] = 15.0f;
        this.autoParams.lowCurves[2][1] = 40.0f;
        this.autoParams.lowCurves[3][0] = 15.0f;
        this.autoParams.lowCurves[3][1] = 70.0f;
        this.autoParams.highCurves[0][0] = 10.0f;
        this.autoParams.highCurves[0][1] = 20.0f;
        this.autoParams.highCurves[1][0] = 10.0f;
        this.autoParams.highCurves[1][1] = 25.0f;
        this.autoParams.highCurves[2][0] = 15.0f;
        this.autoParams.highCurves[2][1] = 30.0f;
        this.autoParams.highCurves[3][0] = 15.0f;
        this.autoParams.highCurves[3][1] = 40.0f;
        // count 3 matches the three offsets entries written next.
        this.autoParams.count = 3;
        this.autoParams.offsets[0] = 0;
        this.autoParams.offsets[1] = 7;
        this.autoParams.offsets[2] = -7;
        this.autoParams.scaleA = 6.5f;
        this.autoParams.scaleB = 8.0f;
        ProfileSettings settings = this.profileSettings;
        settings.levelCount2 = 4;
        settings.levelInts2[0] = 10.0f;
        settings.levelInts2[1] = 20.0f;
        settings.levelInts2[2] = 30.0f;
        settings.levelInts2[3] = 50.0f;
        settings.shiftVal2 = 10;
        settings.fftDepth2 = 16;
        // Derived from height, so it relies on height having been set to 512 above; 512 / 2 gives
        // 256.
        settings.windowAngleIdx2 = this.exposureTable.height / 2;
        settings.levelCount11b = 4;
        settings.freqTable1[0] = 1250;
        settings.freqTable1[1] = 2000;
        settings.freqTable1[2] = 3200;
        settings.freqTable1[3] = 4000;
        settings.angleScale1b = 5.0f;
        settings.minDen1 = 16;
        // 3 equals the number of offsetTable2 entries written next; signIdx2 and freqTable2b below
        // are paired with their three-entry tables in the same way.
        settings.baseIdx1c = 3;
        settings.offsetTable2[0] = 0;
        settings.offsetTable2[1] = 7;
        settings.offsetTable2[2] = -7;
        settings.baseIdx2b = true;
        settings.histDepth1b = 4;
        settings.depthTable1[0] = 10;
        settings.depthTable1[1] = 20;
        settings.depthTable1[2] = 30;
        settings.depthTable1[3] = 50;
        settings.angleCount2b = 4;
        settings.angleTable2c[0] = 1250;
        settings.angleTable2c[1] = 2000;
        settings.angleTable2c[2] = 3200;
        settings.angleTable2c[3] = 4000;
        settings.levelCount12 = 8;
        settings.angleScale2b = 5.0f;
        settings.signIdx2 = 3;
        settings.signTable2[0] = 0;
        settings.signTable2[1] = 7;
        settings.signTable2[2] = -7;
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
        // Both bands are built from width 160, with offsets -30 and +30, and readInt receives 160
        // / 2 = 80 along with the label key.
        this.primaryBand = DrawUtil.createBand(this.exposureTable.width, 2, -30, prefStore, getLabelA());
        this.secondaryBand = DrawUtil.createBand(this.exposureTable.width, 2, 30, prefStore, getLabelB());
        this.centerX = prefStore.readInt(this.exposureTable.width / 2, getLabelC());
    }

    @Override
    public final ImageProcessor newTransform() {
        // Copies the four current levels from getLevelAt into an array and passes it, with 0.4 and
        // the 160 by 512 table size, to DrawUtil.createProcessor; a new processor is built on
        // every call.
        float[] fArr = new float[4];
        for (int i = 0; i < 4; i++) {
            fArr[i] = getLevelAt(i);
        }
        ExposureTable exposureTable2 = exposureTable;
        return DrawUtil.createProcessor(0.4f, exposureTable2.width, exposureTable2.height, fArr);
    }

    @Override
    public final SignalFilter newConfig() {
        SignalFilter signalFilter = new SignalFilter();
        // Only offset is set; scale keeps the SignalFilter default, unlike PaProfile and
        // WapProfile4, which set it.
        signalFilter.offset = 2;
        return signalFilter;
    }

    @Override
    public final boolean isEnabled() {
        // These flags are constant (enabled, not inverted, not doubled) whatever the model name.
        return true;
    }

    @Override
    public final boolean isInverted() {
        return false;
    }

    @Override
    public final boolean isDoubled() {
        return false;
    }
}
