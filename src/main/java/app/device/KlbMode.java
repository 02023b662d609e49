/*
 * Sets up a fixed profile with code "KLB" for any model name, with no prefix check. The
 * constructor fills the inherited exposure, engineValues and profileData tables and runs the base
 * setup steps. It then builds two gauges and a caption through the shared preference store. Every
 * value here matches SlpMode except the code.
 */
package app.device;

import app.util.DrawUtil;

public final class KlbMode extends BaseProfile {

    public KlbMode(String model) {
        super(model);
        setCode("KLB");
        exposure.maxDensity = 100000.0F;
        exposure.angle = DeviceSettings.angleFromSize(38.4F);
        exposure.invertFlag = true;
        exposure.width = 128;
        exposure.height = 512;
        exposure.densityLevels[0] = 502;
        exposure.densityLevels[1] = 502;
        exposure.densityLevels[2] = 502;
        exposure.densityLevels[3] = 502;
        exposure.thresholds[0] = 20;
        exposure.thresholds[1] = 40;
        exposure.thresholds[2] = 60;
        exposure.thresholds[3] = 100;
        exposure.lookup = Calibration.buildLookup(4);
        exposure.numerator = 4.0E7F;
        exposure.divisors[0] = 2;
        exposure.divisors[1] = 4;
        exposure.divisors[2] = 6;
        exposure.divisors[3] = 10;
        // Only countB is set, at 2, pairing with the two columns per row in both rate tables.
        // countA and offsetMode keep their base values.
        engineValues.countB = 2;
        engineValues.ratesA[0][0] = 6.0F;
        engineValues.ratesA[0][1] = 15.0F;
        engineValues.ratesA[1][0] = 9.0F;
        engineValues.ratesA[1][1] = 20.0F;
        engineValues.ratesA[2][0] = 12.0F;
        engineValues.ratesA[2][1] = 25.0F;
        engineValues.ratesA[3][0] = 15.0F;
        engineValues.ratesA[3][1] = 30.0F;
        engineValues.ratesB[0][0] = 4.0F;
        engineValues.ratesB[0][1] = 9.0F;
        engineValues.ratesB[1][0] = 9.0F;
        engineValues.ratesB[1][1] = 15.0F;
        engineValues.ratesB[2][0] = 9.0F;
        engineValues.ratesB[2][1] = 20.0F;
        engineValues.ratesB[3][0] = 12.0F;
        engineValues.ratesB[3][1] = 25.0F;
        engineValues.gainLow = 7.5F;
        engineValues.gainHigh = 10.0F;
        profileData.sampleCount = 4;
        profileData.levels[0] = 6.0F;
        profileData.levels[1] = 12.0F;
        profileData.levels[2] = 20.0F;
        profileData.levels[3] = 25.0F;
        profileData.minDensity = 10;
        profileData.blockSize = 16;
        // Half the exposure height: 512 / 2 = 256.
        profileData.frameWidth = this.exposure.height / 2;
        profileData.channels = 4;
        profileData.exposures[0] = 1250;
        profileData.exposures[1] = 2000;
        profileData.exposures[2] = 3200;
        profileData.exposures[3] = 4000;
        profileData.scaleFactor = 6.6666665F;
        profileData.gridSize = 16;
        // pulseCount 5 pairs with five offsets, and passes 5 below pairs with five weights holding
        // the same values.
        profileData.pulseCount = 5;
        profileData.offsets[0] = 0;
        profileData.offsets[1] = 7;
        profileData.offsets[2] = 12;
        profileData.offsets[3] = -7;
        profileData.offsets[4] = -12;
        profileData.enabledFlag = true;
        profileData.rounds = 4;
        profileData.sweepLevels[0] = 6;
        profileData.sweepLevels[1] = 12;
        profileData.sweepLevels[2] = 20;
        profileData.sweepLevels[3] = 25;
        // repeats 4 pairs with four sweep times, half the eight that WlpMode uses.
        profileData.repeats = 4;
        profileData.sweepTimes[0] = 1250;
        profileData.sweepTimes[1] = 2000;
        profileData.sweepTimes[2] = 3200;
        profileData.sweepTimes[3] = 4000;
        profileData.historySize = 8;
        profileData.gainScale = 6.6666665F;
        profileData.passes = 5;
        profileData.weights[0] = 0;
        profileData.weights[1] = 7;
        profileData.weights[2] = 12;
        profileData.weights[3] = -7;
        profileData.weights[4] = -12;
        profileData.stages = 3;
        profileData.thresholdTable[0] = 255;
        profileData.thresholdTable[1] = 128;
        profileData.thresholdTable[2] = 64;
        profileData.active = true;
        // monitor enter/exit only
        synchronized (this) {}
        this.applyDefaults();
        this.setRate(40);
        this.setInverted(true);
        // Gauges and caption come last, after the width is set and the setup steps have run. Both
        // gauges get width 128 and 2, with opposite values -30 and 30, each under its own label.
        PrefStore session = PrefStore.getInstance(null);
        primaryGauge = DrawUtil.createGauge(this.exposure.width, 2, -30, session, this.getPrimaryLabel());
        secondaryGauge = DrawUtil.createGauge(this.exposure.width, 2, 30, session, this.getSecondaryLabel());
        // The caption is read from the store under the caption label, with half the width, 64, as
        // the first argument.
        caption = session.readInt(this.exposure.width / 2, this.getCaptionLabel());
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final SignalFilter createConfig() {
        SignalFilter options = new SignalFilter();
        // The filter is not inverted, even though the profile itself calls setInverted(true).
        options.inverted = false;
        options.depth = 2;
        return options;
    }

    @Override
    public final ImageProcessor createChart() {
        float[] levels = new float[4];
        for (int i = 0; i < 4; ++i) {
          levels[i] = this.computeLevel(i);
        }
        // 0.3 here versus 0.2 in WlpMode. The levels come from computeLevel for indexes 0 to 3.
        return DrawUtil.createChart(0.3F, this.exposure.width, this.exposure.height, levels);
    }
}
