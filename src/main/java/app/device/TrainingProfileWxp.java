/*
 * Sets up the WXP profile only for names starting with "SX-2CB " or "SX-2CTB "; any other name
 * returns right after the base constructor. For matching names it fills the exposure, auto-control
 * and profile-settings tables in place, then sets UI defaults and restores weights and level from
 * PrefStore. createOptions splits the 512 rows into two reversed 256-row slices. usesPaMode
 * returns true, which switches PaPacketHandler's builders to PA mode while this is the active
 * sub-profile.
 */
package app.device;

import app.util.DrawUtil;

public final class TrainingProfileWxp extends BaseProfile {

    public TrainingProfileWxp(String name) {
        super(name);

        // Both prefixes end in a space, so a bare "SX-2CB" with nothing after it is rejected.
        if (   (!name.startsWith("SX-2CB "))
            && (!name.startsWith("SX-2CTB "))) {
            return;
        }
        this.setModelCode("WXP");

        // 3) Exposure Table
        {
            final DeviceSettings.ExposureTable t = this.exposure;
            t.maxDensity = 10.0f;
            t.angle      = 2.5399776f;
            t.invertFlag = false;
            t.width      = 128;
            t.height     = 512;

            // densityLevel a b c d
            t.densityLevels[0] = 512;
            t.densityLevels[1] = 512;
            t.densityLevels[2] = 512;
            t.densityLevels[3] = 512;

            t.thresholds[0] = 30;
            t.thresholds[1] = 60;
            t.thresholds[2] = 90;
            t.thresholds[3] = 120;

            t.lookup = Calibration.lookupByIndex(4);

            t.numerator = 40_000_000.0f;
            t.divisors[0] = 3;
            t.divisors[1] = 6;
            t.divisors[2] = 9;
            t.divisors[3] = 12;
        }

        // 4) AutoControl.AutoParams defaults
        {
            final AutoControl.AutoParams p = this.autoParams;
            // Two columns per row: primary column 1 climbs 20, 30, 40, 60, secondary column 1
            // climbs to 40, and the limits run from 6.0 to 8.0.
            p.columnCount = 2;
            final float[][] dParams = p.primaryTable;
            dParams[0][0] = 10f; dParams[0][1] = 20f;
            dParams[1][0] = 10f; dParams[1][1] = 30f;
            dParams[2][0] = 15f; dParams[2][1] = 40f;
            dParams[3][0] = 15f; dParams[3][1] = 60f;
            final float[][] eParams = p.secondaryTable;
            eParams[0][0] = 10f; eParams[0][1] = 20f;
            eParams[1][0] = 10f; eParams[1][1] = 25f;
            eParams[2][0] = 15f; eParams[2][1] = 30f;
            eParams[3][0] = 15f; eParams[3][1] = 40f;
            p.lowLimit = 6.0f;
            p.highLimit = 8.0f;
        }

        // 5) ProfileSettings defaults
        {
            final ProfileSettings pl = settings;
            pl.levelCountA     = 4;
            pl.levelsA[0]      = 10.0f;  pl.levelsA[1] = 20.0f; pl.levelsA[2] = 30.0f; pl.levelsA[3] = 40.0f;

            pl.stepMin         = 10;
            pl.stepMax         = 16;
            // Integer division: 512 / 3 = 170.
            pl.centerOffset    = this.exposure.height / 3;
            pl.frequencyCountA = 4;
            pl.frequenciesA[0] = 1250; pl.frequenciesA[1] = 2000; pl.frequenciesA[2] = 3200; pl.frequenciesA[3] = 4000;
            // Float division gives about 6.667, the same value as rateB.
            pl.rateA           = 20.0f / 3.0f;
            pl.segmentLengthA  = 16;

            // A single offset of 0 with alternation off, unlike the three alternating offsets of
            // WRP.
            pl.offsetCountA    = 1;
            pl.offsetsA[0]     = 0;
            pl.alternateA      = false;
            pl.levelCountB     = 4;
            pl.levelsB[0]      = 10;
            pl.levelsB[1]      = 20; pl.levelsB[2] = 30; pl.levelsB[3] = 40;

            pl.frequencyCountB = 4;
            pl.frequenciesB[0] = 1250; pl.frequenciesB[1] = 2000; pl.frequenciesB[2] = 3200; pl.frequenciesB[3] = 4000;
            pl.segmentLengthB  = 8;
            pl.rateB           = 20.0f / 3.0f;
            pl.offsetCountB    = 1;
            pl.offsetsB[0]     = 0;
            pl.colorCount      = 3;
            pl.colorValues[0]  = 255; pl.colorValues[1] = 128; pl.colorValues[2] = 64;
            pl.alternateB      = false;
        }

        // 6) Defaults for UI
        synchronized(this) {}
        this.initDefaults();
        setDefaultLevel(40);
        setMirrored(false);

        final PrefStore prefs = PrefStore.getInstance(null);
        this.weightA = DrawUtil.readWeight(exposure.width, 2, -30, prefs, weightAKey());
        this.weightB = DrawUtil.readWeight(exposure.width, 2,  30, prefs, weightBKey());
        // Passes half the width, 128 / 2 = 64, with levelKey().
        this.level = prefs.readInt(exposure.width / 2, levelKey());
    }

    @Override
    public final FrameReorder createOptions() {
        final FrameReorder options = new FrameReorder();
        options.rowCount = exposure.height;  //512
        // 512 / 2 = 256 rows per slice; columnReverse is set false explicitly.
        options.sliceRows = options.rowCount / 2;
        options.reverseBlocks = true;
        options.sliceReverse = true;
        options.columnReverse = false;
        return options;
    }

    @Override
    public final boolean usesPaMode() {
        // With width 128, PaPacketHandler sets the primary baseValue and the secondary count to
        // 128 while this is the active sub-profile.
        return true;
    }

    @Override
    public final boolean isProfileSupported() {
        return true;
    }
}
