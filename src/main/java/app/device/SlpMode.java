/*
 * Sets up a fixed profile with code "SLP" for any model name, with no prefix check. Its tables,
 * setup calls, gauges, caption, filter and chart hold the same values as KlbMode, so a change
 * meant for both classes must be made in each. The constructor fills the inherited exposure,
 * engineValues and profileData tables, then calls applyDefaults, a rate of 40 and inversion on.
 * Last, it reads the gauge and caption values through the shared preference store.
 */
package app.device;

import app.util.DrawUtil;

public final class SlpMode extends BaseProfile {

    public SlpMode(String model) {
        super(model);
        this.setCode("SLP");
        this.exposure.maxDensity = 100000.0F;
        this.exposure.angle = DeviceSettings.angleFromSize(38.4F);
        this.exposure.invertFlag = true;
        this.exposure.width = 128;
        this.exposure.height = 512;
        this.exposure.densityLevels[0] = 502;
        this.exposure.densityLevels[1] = 502;
        this.exposure.densityLevels[2] = 502;
        this.exposure.densityLevels[3] = 502;
        this.exposure.thresholds[0] = 20;
        this.exposure.thresholds[1] = 40;
        this.exposure.thresholds[2] = 60;
        this.exposure.thresholds[3] = 100;
        this.exposure.lookup = Calibration.buildLookup(4);
        this.exposure.numerator = 4.0E7F;
        this.exposure.divisors[0] = 2;
        this.exposure.divisors[1] = 4;
        this.exposure.divisors[2] = 6;
        this.exposure.divisors[3] = 10;
        // Only countB is set, at 2, pairing with two columns per row in each rate table. countA
        // and offsetMode keep their base values.
        this.engineValues.countB = 2;
        this.engineValues.ratesA[0][0] = 6.0F;
        this.engineValues.ratesA[0][1] = 15.0F;
        this.engineValues.ratesA[1][0] = 9.0F;
        this.engineValues.ratesA[1][1] = 20.0F;
        this.engineValues.ratesA[2][0] = 12.0F;
        this.engineValues.ratesA[2][1] = 25.0F;
        this.engineValues.ratesA[3][0] = 15.0F;
        this.engineValues.ratesA[3][1] = 30.0F;
        this.engineValues.ratesB[0][0] = 4.0F;
        this.engineValues.ratesB[0][1] = 9.0F;
        this.engineValues.ratesB[1][0] = 9.0F;
        this.engineValues.ratesB[1][1] = 15.0F;
        this.engineValues.ratesB[2][0] = 9.0F;
        this.engineValues.ratesB[2][1] = 20.0F;
        this.engineValues.ratesB[3][0] = 12.0F;
        this.engineValues.ratesB[3][1] = 25.0F;
        this.engineValues.gainLow = 7.5F;
        this.engineValues.gainHigh = 10.0F;
        this.profileData.sampleCount = 4;
        this.profileData.levels[0] = 6.0F;
        this.profileData.levels[1] = 12.0F;
        this.profileData.levels[2] = 20.0F;
        this.profileData.levels[3] = 25.0F;
        this.profileData.minDensity = 10;
        this.profileData.blockSize = 16;
        // Half the exposure height: 512 / 2 = 256.
        this.profileData.frameWidth = this.exposure.height / 2;
        this.profileData.channels = 4;
        this.profileData.exposures[0] = 1250;
        this.profileData.exposures[1] = 2000;
        this.profileData.exposures[2] = 3200;
        this.profileData.exposures[3] = 4000;
        this.profileData.scaleFactor = 6.6666665F;
        this.profileData.gridSize = 16;
        // pulseCount 5 pairs with the five offsets below, and passes 5 pairs with five weights
        // holding the same values.
        this.profileData.pulseCount = 5;
        this.profileData.offsets[0] = 0;
        this.profileData.offsets[1] = 7;
        this.profileData.offsets[2] = 12;
        this.profileData.offsets[3] = -7;
        this.profileData.offsets[4] = -12;
        this.profileData.enabledFlag = true;
        this.profileData.rounds = 4;
        this.profileData.sweepLevels[0] = 6;
        this.profileData.sweepLevels[1] = 12;
        this.profileData.sweepLevels[2] = 20;
        this.profileData.sweepLevels[3] = 25;
        // repeats 4 pairs with four sweep times.
        this.profileData.repeats = 4;
        this.profileData.sweepTimes[0] = 1250;
        this.profileData.sweepTimes[1] = 2000;
        this.profileData.sweepTimes[2] = 3200;
        this.profileData.sweepTimes[3] = 4000;
        this.profileData.historySize = 8;
        // gainScale repeats the scaleFactor value.
        this.profileData.gainScale = 6.6666665F;
        this.profileData.passes = 5;
        this.profileData.weights[0] = 0;
        this.profileData.weights[1] = 7;
        this.profileData.weights[2] = 12;
        this.profileData.weights[3] = -7;
        this.profileData.weights[4] = -12;
        this.profileData.stages = 3;
        this.profileData.thresholdTable[0] = 255;
        this.profileData.thresholdTable[1] = 128;
        this.profileData.thresholdTable[2] = 64;
        this.profileData.active = true;
        // monitor enter/exit only
        synchronized (this) {}
        this.applyDefaults();
        this.setRate(40);
        this.setInverted(true);
        // Runs after the width is set, since both gauges and the caption are sized from it. The
        // gauges share width 128 and 2 and take opposite values -30 and 30.
        PrefStore session = PrefStore.getInstance(null);
        this.primaryGauge = DrawUtil.createGauge(this.exposure.width, 2, -30, session, this.getPrimaryLabel());
        this.secondaryGauge = DrawUtil.createGauge(this.exposure.width, 2, 30, session, this.getSecondaryLabel());
        // The caption is read under the caption label, with half the width, 64, as the first
        // argument.
        this.caption = session.readInt(this.exposure.width / 2, this.getCaptionLabel());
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
        SignalFilter config = new SignalFilter();
        // Not inverted, although the profile itself calls setInverted(true).
        config.inverted = false;
        config.depth = 2;
        return config;
    }

    @Override
    public final ImageProcessor createChart() {
        float[] levels = new float[4];
        for (int i = 0; i < 4; ++i) {
            levels[i] = this.computeLevel(i);
        }

        // Passes 0.3, the 128 by 512 exposure size, and the four levels from computeLevel to the
        // chart builder.
        return DrawUtil.createChart(0.3F, this.exposure.width, this.exposure.height, levels);
    }
}
