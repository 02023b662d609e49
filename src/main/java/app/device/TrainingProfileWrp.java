/*
 * Builds the WRP profile: inverted exposure at width 128, three alternating offsets per channel,
 * and mirroring off. The constructor fills the exposure, auto-control and profile-settings tables
 * in place, then sets UI defaults and restores weights and level from PrefStore.
 * buildBandwidthCurve samples four curve points for DrawUtil with factor 0.3, and createSettings
 * returns an unmodified SignalFilter.
 */
package app.device;

import app.util.DrawUtil;

public final class TrainingProfileWrp extends BaseProfile {

    public TrainingProfileWrp(String name) {
        super(name);

        // 1) Base capabilities/identity
        setModelCode("WRP");
        {
            final DeviceSettings.ExposureTable t = this.exposure;
            t.maxDensity = 100_000.0f;
            // The angle comes from angleFromSize with a size of 64.128, unlike the fixed values
            // used by ASP and WXP.
            t.angle = DeviceSettings.angleFromSize(64.128f);
            t.invertFlag = true;
            t.width = 128;
            t.height = 512;
            t.densityLevels[0] = 502;
            t.densityLevels[1] = 502;
            t.densityLevels[2] = 502;
            t.densityLevels[3] = 502;
            t.thresholds[0] = 40;
            t.thresholds[1] = 60;
            t.thresholds[2] = 80;
            t.thresholds[3] = 100;
            t.lookup = Calibration.lookupByIndex(4);
            t.numerator = 40_000_000.0f;
            t.divisors[0] = 4;
            t.divisors[1] = 6;
            t.divisors[2] = 8;
            t.divisors[3] = 10;
        }

        // 2) AutoControl parameters
        {
            final AutoControl.AutoParams p = this.autoParams;
            // No mode is set here, unlike ASP and ULC, so autoParams.mode is left as it was before
            // this block.
            p.columnCount = 2;
            final float[][] dParams = p.primaryTable;
            dParams[0][0] = 10f; dParams[0][1] = 20f;
            dParams[1][0] = 10f; dParams[1][1] = 30f;
            dParams[2][0] = 15f; dParams[2][1] = 40f;
            // Primary column 1 climbs 20, 30, 40, 70, while secondary column 1 climbs only to 40.
            dParams[3][0] = 15f; dParams[3][1] = 70f;
            final float[][] eParams = p.secondaryTable;
            eParams[0][0] = 10f; eParams[0][1] = 20f;
            eParams[1][0] = 10f; eParams[1][1] = 25f;
            eParams[2][0] = 15f; eParams[2][1] = 30f;
            eParams[3][0] = 15f; eParams[3][1] = 40f;
            p.lowLimit = 6.5f;
            p.highLimit = 8.0f;
        }

        // 3) ProfileSettings defaults
        {
            final ProfileSettings pl = settings;
            pl.levelCountA = 4;
            pl.levelsA[0] = 10.0f;
            pl.levelsA[1] = 20.0f;
            pl.levelsA[2] = 30.0f;
            pl.levelsA[3] = 50.0f;
            pl.stepMin = 10;
            pl.stepMax = 16;
            pl.centerOffset = this.exposure.height / 2; // 256
            pl.frequencyCountA = 4;
            pl.frequenciesA[0] = 1250;
            pl.frequenciesA[1] = 2000;
            pl.frequenciesA[2] = 3200;
            pl.frequenciesA[3] = 4000;
            // Float division gives about 6.667; channel B uses the same rate.
            pl.rateA = 20.0f / 3.0f;
            pl.segmentLengthA = 16;
            pl.offsetCountA = 3;
            // Three offsets, 0, +7 and -7, matching offsetCountA, with alternation on.
            pl.offsetsA[0] = 0;  pl.offsetsA[1] = 7;  pl.offsetsA[2] = -7;
            pl.alternateA = true;
            pl.levelCountB = 4;
            pl.levelsB[0] = 10; pl.levelsB[1] = 20; pl.levelsB[2] = 30; pl.levelsB[3] = 50;
            pl.frequencyCountB = 4;
            pl.frequenciesB[0] = 1250; pl.frequenciesB[1] = 2000; pl.frequenciesB[2] = 3200; pl.frequenciesB[3] = 4000;
            pl.segmentLengthB = 8;
            pl.rateB = 20.0f / 3.0f;
            pl.offsetCountB = 3;
            pl.offsetsB[0] = 0; pl.offsetsB[1] = 7; pl.offsetsB[2] = -7;
            pl.colorCount = 3;
            pl.colorValues[0] = 255; pl.colorValues[1] = 128; pl.colorValues[2] = 64;
            pl.alternateB = true;
        }

        // 5) Defaults for UI
        synchronized (this) {}
        this.initDefaults();
        setDefaultLevel(40);
        setMirrored(false);

        final PrefStore prefs = PrefStore.getInstance(null);
        this.weightA = DrawUtil.readWeight(exposure.width, 2, -30, prefs, weightAKey());
        this.weightB = DrawUtil.readWeight(exposure.width, 2,  30, prefs, weightBKey());
        // Passes half the width, 128 / 2 = 64, with levelKey().
        this.level = prefs.readInt(exposure.width / 2, levelKey());
    }

    /** @return curve for WRP */
    @Override
    public final ImageProcessor buildBandwidthCurve() {
        // Gathers curvePoint(0) to curvePoint(3), then builds the curve with factor 0.3 over the
        // 128 by 512 exposure.
        final float[] g = new float[4];
        for (int i = 0; i < 4; i++) g[i] = curvePoint(i);
        return DrawUtil.buildCurve(0.3f, this.exposure.width, this.exposure.height, g);
    }

    @Override
    public final boolean isProfileSupported() {
        return true;
    }

    @Override
    public final SignalFilter createSettings() {
        // No fields are changed on the new filter, unlike the ULC version.
        return new SignalFilter();
    }
}
