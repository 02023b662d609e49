/*
 * Builds the ULC profile: inverted exposure at width 128, five alternating offsets per channel,
 * and mirroring on. The constructor fills the exposure, auto-control and profile-settings tables
 * in place, then sets UI defaults and restores weights and level from PrefStore. createSettings
 * returns a filter with automatic adjustment off. buildBandwidthCurve samples four curve points
 * and passes them, with the exposure size, to DrawUtil.
 */
package app.device;

import app.util.DrawUtil;

public final class TrainingProfileUlc extends BaseProfile {

    public TrainingProfileUlc(String name) {
        super(name);

        // 1) Base capabilities/identity
        this.setModelCode("ULC");
        {
            final DeviceSettings.ExposureTable t = this.exposure;
            t.maxDensity = 100_000.0f;
            // The angle is derived from a size through angleFromSize rather than given as a
            // constant.
            t.angle      = DeviceSettings.angleFromSize(25.6f);
            t.invertFlag = true;
            t.width      = 128;
            t.height     = 512;
            t.densityLevels[0] = 502;
            t.densityLevels[1] = 502;
            t.densityLevels[2] = 502;
            t.densityLevels[3] = 502;
            t.thresholds[0] = 20;
            t.thresholds[1] = 40;
            t.thresholds[2] = 60;
            t.thresholds[3] = 100;
            t.lookup = Calibration.lookupByIndex(4);
            t.numerator = 40_000_000.0f;
            t.divisors[0] = 2;
            t.divisors[1] = 4;
            t.divisors[2] = 6;
            t.divisors[3] = 10;
        }

        // 2) AutoControl parameters
        {
            final AutoControl.AutoParams p = this.autoParams;
            // Mode 0 with two columns: primary rows rise from 6/15 to 15/30, and secondary rows
            // from 4/9 to 12/25.
            p.mode = 0;
            p.columnCount = 2;
            float[][] dParams = p.primaryTable;
            dParams[0][0] = 6f; dParams[0][1] = 15f;
            dParams[1][0] = 9f; dParams[1][1] = 20f;
            dParams[2][0] = 12f; dParams[2][1] = 25f;
            dParams[3][0] = 15f; dParams[3][1] = 30f;
            float[][] eParams = p.secondaryTable;
            eParams[0][0] = 4f; eParams[0][1] = 9f;
            eParams[1][0] = 9f; eParams[1][1] = 15f;
            eParams[2][0] = 9f; eParams[2][1] = 20f;
            eParams[3][0] = 12f; eParams[3][1] = 25f;
            p.lowLimit = 10.0f;
            p.highLimit = 14.0f;
        }

        // 3) ProfileSettings defaults
        {
            final ProfileSettings pl = settings;
            pl.levelCountA = 4;
            pl.levelsA[0] = 6.0f;  pl.levelsA[1] = 12.0f; pl.levelsA[2] = 20f; pl.levelsA[3] = 25.0f;
            pl.stepMin = 10;
            pl.stepMax = 16;
            pl.centerOffset = this.exposure.height/2; // 256
            pl.frequencyCountA = 4;
            pl.frequenciesA[0] = 1250; pl.frequenciesA[1] = 2000; pl.frequenciesA[2] = 3200; pl.frequenciesA[3] = 4000;
            pl.rateA = 8.0f;
            pl.segmentLengthA = 16;
            // Five offsets around 0 (0, 7, 12, -7, -12); offsetCountA must equal the number of
            // entries written, as must offsetCountB below.
            pl.offsetCountA = 5;
            pl.offsetsA[0] = 0;  pl.offsetsA[1] = 7;  pl.offsetsA[2] = 12;  pl.offsetsA[3] = -7;  pl.offsetsA[4] = -12;
            pl.alternateA = true;
            pl.levelCountB = 4;
            pl.levelsB[0] = 6; pl.levelsB[1] = 12; pl.levelsB[2] = 20; pl.levelsB[3] = 25;
            pl.frequencyCountB = 4;
            pl.frequenciesB[0] = 1250; pl.frequenciesB[1] = 2000; pl.frequenciesB[2] = 3200; pl.frequenciesB[3] = 4000;
            pl.segmentLengthB = 8;
            pl.rateB = 8.0f;
            pl.offsetCountB = 5;
            pl.offsetsB[0] = 0; pl.offsetsB[1] = 7; pl.offsetsB[2] = 12; pl.offsetsB[3] = -7; pl.offsetsB[4] = -12;
            pl.colorCount = 3;
            pl.colorValues[0] = 255; pl.colorValues[1] = 128; pl.colorValues[2] = 64;
            pl.alternateB = true;
        }

        // 4) Defaults for UI
        synchronized(this) {}
        this.initDefaults();
        setDefaultLevel(40);
        // Mirroring is turned on here, unlike in ASP, WRP and WXP.
        this.setMirrored(true);

        final PrefStore prefs = PrefStore.getInstance(null);
        this.weightA = DrawUtil.readWeight(exposure.width, 2, -30, prefs, weightAKey());
        this.weightB = DrawUtil.readWeight(exposure.width, 2,  30, prefs, weightBKey());
        // Passes half the width, 128 / 2 = 64, with levelKey().
        this.level = prefs.readInt(exposure.width / 2, levelKey());
    }

    @Override
    public final SignalFilter createSettings() {
        // Creates a fresh filter on each call, with autoAdjust off and defaultLevel 2.
        final SignalFilter o = new SignalFilter();
        o.autoAdjust = false;
        o.defaultLevel = 2;
        return o;
    }

    /** @return curve for ULC */
    @Override
    public final ImageProcessor buildBandwidthCurve() {
        // Collects curvePoint(0) to curvePoint(3) in order, then builds the curve with factor 0.2
        // over the 128 by 512 exposure.
        final float[] g = new float[4];
        for (int i = 0; i < 4; i++) g[i] = curvePoint(i);
        return DrawUtil.buildCurve(0.2f, this.exposure.width, this.exposure.height, g);
    }

    @Override
    public final boolean hasAdvancedSettings() {
        return true;
    }

    @Override
    public final boolean isProfileSupported() {
        return true;
    }

}
