/*
 * Configures a profile tagged "WPA", but only when the model name starts with "PA-1C " including
 * the space; any other name leaves the inherited tables untouched by this class. The configured
 * branch fills the exposure table, single-step auto curves and profile settings, then clears and
 * sets the rate. The overrides do not check which case ran: they supply a filter with offset 2 and
 * scale 3, a FrameReorder sized from the table height, and mode 0.
 */
package app.device;

public final class PaProfile extends BaseProfile {

    public PaProfile(String str) {
        super(str);
        // The trailing space in the prefix means names such as "PA-1C" alone or "PA-1CX" do not
        // match.
        if (str.startsWith("PA-1C ")) {
            setCode("WPA");
            DeviceSettings.ExposureTable exposureTable2 = this.exposureTable;
            exposureTable2.maxDensity = 0.0f;
            exposureTable2.angle = 0.87266463f;
            exposureTable2.invertFlag = false;
            exposureTable2.width = 128;
            exposureTable2.height = 512;
            exposureTable2.densityLevels[0] = 512;
            exposureTable2.densityLevels[1] = 512;
            exposureTable2.densityLevels[2] = 512;
            exposureTable2.densityLevels[3] = 512;
            exposureTable2.thresholds[0] = 90;
            exposureTable2.thresholds[1] = 120;
            exposureTable2.thresholds[2] = 140;
            exposureTable2.thresholds[3] = 160;
            Calibration.holder.getClass();
            exposureTable2.lookup = Calibration.buildTable(4);
            this.exposureTable.numerator = 4.0E7f;
            DeviceSettings.ExposureTable exposureTable3 = this.exposureTable;
            exposureTable3.divisors[0] = 9;
            exposureTable3.divisors[1] = 12;
            exposureTable3.divisors[2] = 14;
            exposureTable3.divisors[3] = 16;
            this.autoParams.baseIndex = 1;
            // Single-step curves: only column 0 of each lowCurves and highCurves row is written,
            // one value per index 0 to 3.
            this.autoParams.stepCount = 1;
            this.autoParams.lowCurves[0][0] = 40.0f;
            this.autoParams.lowCurves[1][0] = 60.0f;
            this.autoParams.lowCurves[2][0] = 80.0f;
            this.autoParams.lowCurves[3][0] = 100.0f;
            this.autoParams.highCurves[0][0] = 40.0f;
            this.autoParams.highCurves[1][0] = 60.0f;
            this.autoParams.highCurves[2][0] = 80.0f;
            this.autoParams.highCurves[3][0] = 100.0f;
            // count 3 matches the three offsets; the order is 0, -7, 7, with the last two the
            // other way round from EqcProfile.
            this.autoParams.count = 3;
            this.autoParams.offsets[0] = 0;
            this.autoParams.offsets[1] = -7;
            this.autoParams.offsets[2] = 7;
            this.autoParams.scaleA = 5.0f;
            this.autoParams.scaleB = 6.5f;
            this.profileSettings.getClass();
            ProfileSettings settings = this.profileSettings;
            settings.levelCount2 = 4;
            settings.levelInts2[0] = 40.0f;
            settings.levelInts2[1] = 60.0f;
            settings.levelInts2[2] = 80.0f;
            settings.levelInts2[3] = 100.0f;
            settings.shiftVal2 = 20;
            settings.fftDepth2 = 16;
            // Multiplies before dividing: 512 * 2 = 1024, and 1024 / 5 truncates to 204. This
            // depends on height having been set to 512 above.
            settings.windowAngleIdx2 = (this.exposureTable.height * 2) / 5;
            settings.rangeLow = 16;
            settings.rangeHigh = 64;
            settings.levelCount11b = 4;
            settings.freqTable1[0] = 2000;
            settings.freqTable1[1] = 2500;
            settings.freqTable1[2] = 3200;
            settings.freqTable1[3] = 4000;
            settings.angleScale1b = 5.0f;
            settings.minDen1 = 16;
            // baseIdx1c is 1 and only offsetTable2[0] is written; signIdx2 below likewise pairs 1
            // with a single signTable2 entry.
            settings.baseIdx1c = 1;
            settings.offsetTable2[0] = 0;
            settings.baseIdx2b = false;
            settings.histDepth1b = 4;
            settings.depthTable1[0] = 40;
            settings.depthTable1[1] = 60;
            settings.depthTable1[2] = 80;
            settings.depthTable1[3] = 100;
            settings.angleCount2b = 4;
            settings.angleTable2c[0] = 2000;
            settings.angleTable2c[1] = 2500;
            settings.angleTable2c[2] = 3200;
            settings.angleTable2c[3] = 4000;
            settings.levelCount12 = 8;
            settings.angleScale2b = 5.0f;
            settings.signIdx2 = 1;
            settings.signTable2[0] = 0;
            settings.freqTable2b = 3;
            settings.freqTable2c[0] = 255;
            settings.freqTable2c[1] = 128;
            settings.freqTable2c[2] = 64;
            settings.baseIdx3d = false;
            synchronized (this) {
            }
            super.clear();
            setRate(40);
        }
    }

    @Override
    public final SignalFilter newConfig() {
        SignalFilter signalFilter = new SignalFilter();
        signalFilter.offset = 2;
        signalFilter.scale = 3;
        return signalFilter;
    }

    @Override
    public final FrameReorder newWindowParams() {
        FrameReorder frameReorder = new FrameReorder();
        // height is copied first because halfWidth is derived from it, so a 512 table gives
        // halfWidth 256. If the constructor skipped configuration, this uses whatever height was
        // inherited.
        frameReorder.height = this.exposureTable.height;
        frameReorder.halfWidth = frameReorder.height / 2;
        frameReorder.interleaved = false;
        frameReorder.sliceReverse = true;
        frameReorder.reverseBlocks = true;
        return frameReorder;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final int getMode() {
        // Returns 0, whereas WapProfile4 returns 1.
        return 0;
    }
}
