/*
 * Builds a multi-focus profile whose setup depends on the prefix of the config string. "SL-5V " is
 * named WLP and "DM-1L " is named DMA, and both get the same exposure, timing and profile tables.
 * buildChart turns the current four thresholds into a chart. createSession places a primary chart
 * from index 2 and a secondary chart from index 0 in a new BaseDevice, together with the driver,
 * filter and reorder table.
 */
package app.device;

import app.util.DrawUtil;

public final class WlpModem extends BaseProfile {

    public WlpModem(String config) {
        super(config);
        // Any other config skips the whole block, so only super(config) runs, and name, tables,
        // defaults and labels stay as the superclass left them.
        if (config.startsWith("SL-5V ") || config.startsWith("DM-1L ")) {
            if (config.startsWith("SL-5V ")) this.setName("WLP");
            else if (config.startsWith("DM-1L")) this.setName("DMA");

            exposure.maxDensity = 100000F; exposure.angle = DeviceSettings.angleFromSize(30.72F);
            exposure.invertFlag = true; exposure.width = 128; exposure.height = 512;
            exposure.densityLevels[0] = 502; exposure.densityLevels[1] = 502; exposure.densityLevels[2] = 502; exposure.densityLevels[3] = 502;
            exposure.thresholds[0] = 20; exposure.thresholds[1] = 40; exposure.thresholds[2] = 60; exposure.thresholds[3] = 100;
            // Unlike ASP and PAC, the lookup here is a curve rather than a table.
            exposure.lookup = Calibration.createCurve(-0.1D, 0.8, 1D);
            exposure.numerator = 4E7F;
            exposure.divisors[0] = 2; exposure.divisors[1] = 4; exposure.divisors[2] = 6; exposure.divisors[3] = 10;

            timing.primaryIndex = 0; timing.secondaryIndex = 2;
            timing.primaryTable[0][0] = 6F; timing.primaryTable[0][1] = 15F;
            timing.primaryTable[1][0] = 9F; timing.primaryTable[1][1] = 20F;
            timing.primaryTable[2][0] = 12F; timing.primaryTable[2][1] = 25F;
            timing.primaryTable[3][0] = 15F; timing.primaryTable[3][1] = 30F;
            // Each secondary entry is no higher than its primary counterpart; in the first row,
            // for example, 4 stands against 6 and 12 against 15.
            timing.secondaryTable[0][0] = 4F; timing.secondaryTable[0][1] = 12F;
            timing.secondaryTable[1][0] = 9F; timing.secondaryTable[1][1] = 15F;
            timing.secondaryTable[2][0] = 9F; timing.secondaryTable[2][1] = 20F;
            timing.secondaryTable[3][0] = 12F; timing.secondaryTable[3][1] = 25F;
            timing.minRate = 8F; timing.maxRate = 12F;

            BaseProfile.ProfileSettings k = profileSettings;
            k.groupCount = 4;
            k.levels[0] = 6F; k.levels[1] = 12F; k.levels[2] = 20F; k.levels[3] = 25F;
            k.sampleCount = 10; k.blockSize = 16;
            // Half the exposure height, 256, so exposure must be filled first.
            k.width = exposure.height / 2; k.stepCount = 4;
            k.timings[0] = 1250; k.timings[1] = 2000; k.timings[2] = 3200; k.timings[3] = 4000;
            k.scaleFactor = 6.6666664F; k.depth = 16;
            // Three passes match the three offsets 0, 7 and -7, and the three streams below match
            // the offsets 0, 12 and -12.
            k.passCount = 3;
            k.offsets[0] = 0; k.offsets[1] = 7; k.offsets[2] = -7;
            k.enabled = true;
            k.pulseCount = 4;
            k.thresholds[0] = 6; k.thresholds[1] = 12; k.thresholds[2] = 20; k.thresholds[3] = 25;
            k.tapCount = 4;
            k.shutters[0] = 1250; k.shutters[1] = 2000; k.shutters[2] = 3200; k.shutters[3] = 4000;
            k.windowSize = 8; k.ratio = 6.6666664F;
            k.streamCount = 3;
            k.offsetTable[0] = 0; k.offsetTable[1] = 12; k.offsetTable[2] = -12;
            k.sliceCount = 3; k.maskValues[0] = 255; k.maskValues[1] = 128; k.maskValues[2] = 64;
            k.ready = true;

            synchronized (this) {
            }
            // Defaults are reset only after every table is set, and the labels use exposure.width
            // of 128, which gives 64 for the centre.
            super.resetDefaults();
            this.setRate(40);
            this.setHighSpeed(true);
            PrefStore s = PrefStore.getInstance(null);
            this.leftLabel = DrawUtil.createLabel(exposure.width, 2, -30, s, this.labelLeft());
            this.rightLabel = DrawUtil.createLabel(exposure.width, 2, 30, s, this.labelRight());
            this.centerLabel = s.readInt(exposure.width / 2, this.labelCenter());
        }
    }

    @Override
    public final SignalFilter createFrameBuilder() {
        SignalFilter e = new SignalFilter();
        e.offset = 2;
        return e;
    }

    public final ImageProcessor buildChart(int index) {
        float[] thr = new float[4];
        // Thresholds are read through getThreshold at call time for indices 0 to 3.
        for (int i = 0; i < 4; i++) thr[i] = this.getThreshold(i);
        // indices below 2 use half of the base factor
        return DrawUtil.createChart(index < 2 ? (float)(0.24F / 2D) : 0.24F, exposure.width, exposure.height, thr);
    }

    @Override
    public final ProfileBase createSession() {
        {
        // The session is built directly rather than taken from the superclass, so it has no
        // streamer, and its polarity is fixed at 0.
        BaseDevice jy = new BaseDevice();
        // Index 2 gives the full factor of 0.24 and index 0 gives 0.12, so the primary chart uses
        // twice the factor of the secondary one.
        jy.primaryChart = buildChart(2);
        jy.secondaryChart = buildChart(0);
        jy.display = createDriver();
        jy.scale = createFrameBuilder();
        jy.leftTable = new FrameReorder();
        jy.profile = this;
        jy.polarity = 0;
        return jy;
    }
    }

    @Override
    public final boolean isMultiFocus() {
        return true;
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }
}
