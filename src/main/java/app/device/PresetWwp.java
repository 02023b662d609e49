/*
 * Configures a 256-column, inverted profile that uses two-point gains, with near gains higher than
 * far gains at every level. It uses five shifts in both the main and alternate stream settings,
 * then applies the base settings with a 40 frame interval. Unlike the other BaseProfile presets
 * here, it reads no stored bounds or center. Its overrides add a 32-wide decoder, a two-pass
 * filter, two channels, header level decoding and a processor built through DrawUtil.
 */
package app.device;

import app.util.DrawUtil;

public final class PresetWwp extends BaseProfile {

    public PresetWwp(String s) {
        super(s);
        setTypeCode("WWP");

        // ExposureTable
        exposureTable.maxDensity = 100000.0f;
        // The angle is derived from a size through angleFromSize rather than written as a literal.
        exposureTable.angle = DeviceSettings.angleFromSize(99.84f);
        exposureTable.invertFlag = true;
        exposureTable.width = 256;
        exposureTable.height = 512;
        exposureTable.densityLevels[0] = exposureTable.height;
        exposureTable.densityLevels[1] = exposureTable.height;
        exposureTable.densityLevels[2] = exposureTable.height;
        exposureTable.densityLevels[3] = exposureTable.height;
        exposureTable.thresholds[0] = 20;
        exposureTable.thresholds[1] = 40;
        exposureTable.thresholds[2] = 60;
        exposureTable.thresholds[3] = 100;
        exposureTable.lookup = Calibration.lookupForLevel(4);
        exposureTable.numerator = 40000000f;
        exposureTable.divisors[0] = 2;
        exposureTable.divisors[1] = 4;
        exposureTable.divisors[2] = 6;
        exposureTable.divisors[3] = 10;

        AutoControl.AutoParams p = autoParams;
        p.profileType = 1;
        p.pointCount = 2;
        p.nearGains[0][0] = 10f;
        p.nearGains[0][1] = 20f;
        p.nearGains[1][0] = 15f;
        p.nearGains[1][1] = 30f;
        p.nearGains[2][0] = 20f;
        p.nearGains[2][1] = 40f;
        p.nearGains[3][0] = 25f;
        p.nearGains[3][1] = 50f;
        // Far gains are at or below the near gains for each level and point.
        p.farGains[0][0] = 6f;
        p.farGains[0][1] = 15f;
        p.farGains[1][0] = 12f;
        p.farGains[1][1] = 25f;
        p.farGains[2][0] = 12f;
        p.farGains[2][1] = 30f;
        p.farGains[3][0] = 15f;
        p.farGains[3][1] = 40f;

        p.offsetCount = 3;
        p.offsets[0] = 0;
        p.offsets[1] = 7;
        p.offsets[2] = -7;

        p.gainStep = 6.6f;
        // Evaluates to 8.0, the same limit as PresetUsc.
        p.gainLimit = 4f * 2.0f;

        ProfileSettings ps = streamTweaker;
        ps.levelCount = 4;
        ps.levels[0] = 12;
        ps.levels[1] = 20;
        ps.levels[2] = 30;
        ps.levels[3] = 40;
        ps.baseGain = 20;
        ps.minBlock = 16;
        // 512 * 2 / 5 gives 204 by integer division.
        ps.blockSize = exposureTable.height * 2 / 5;
        ps.stepMin = 16;
        ps.stepMax = 64;
        ps.rateCount = 4;
        ps.rates[0] = 1250;
        ps.rates[1] = 2000;
        ps.rates[2] = 3200;
        ps.rates[3] = 4000;
        ps.rateFactor = 5.0f;
        ps.windowSize = 16;
        // shiftCount 5 matches the five shifts written next; the alternate set below repeats them.
        ps.shiftCount = 5;
        ps.shifts[0] = 0;
        ps.shifts[1] = 7;
        ps.shifts[2] = 12;
        ps.shifts[3] = -7;
        ps.shifts[4] = -12;
        ps.reversed = false;
        ps.altLevelCount = 4;
        ps.altLevels[0] = 12;
        ps.altLevels[1] = 20;
        ps.altLevels[2] = 30;
        ps.altLevels[3] = 40;
        ps.altRateCount = 4;
        ps.altRates[0] = 1250;
        ps.altRates[1] = 2000;
        ps.altRates[2] = 3200;
        ps.altRates[3] = 4000;
        ps.altWindowSize = 8;
        ps.altRateFactor = 5.0f;
        ps.altShiftCount = 5;
        ps.altShifts[0] = 0;
        ps.altShifts[1] = 7;
        ps.altShifts[2] = 12;
        ps.altShifts[3] = -7;
        ps.altShifts[4] = -12;
        ps.paletteCount = 3;
        ps.palette[0] = 255;
        ps.palette[1] = 128;
        ps.palette[2] = 64;
        ps.locked = false;

        // takes and releases this object's monitor
        synchronized (this) {}
        // Only the base settings run here; lowBound, highBound and centerValue are not read in
        // this class.
        super.applySettings();
        setFrameInterval(40);
        setInverted(true);
    }

    @Override
    public final FrameDecoder createDecoder() {
        // Same arguments as PresetUsc; with a width of 256 the decoder is built for 256 columns.
        return new FrameDecoder(exposureTable.width, 32, 0);
    }
    
    @Override
    public final SignalFilter createFilter() {
        SignalFilter filter = new SignalFilter();
        filter.passes = 2;
        return filter;
    }

    @Override
    public final boolean hasChannelSelect() {
        return true;
    }

    @Override
    public final boolean hasGainControl() {
        return true;
    }

    @Override
    public final int channelCount() {
        return 2;
    }

    @Override
    public final int levelFromHeader(byte lead) {
        // Bits 4 to 6 give a level from 0 to 7; for example, lead 0x25 gives 0x20 after masking,
        // then 2.
        return (lead & 0x70) >> 4; // bits 4..6
    }

    @Override
    public final ImageProcessor createProcessor() {
        float[] gains = new float[4];
        for (int i = 0; i < 4; i++) {
            gains[i] = levelGain(i);
        }
        // The four level gains are passed with 0.39f to DrawUtil.newProcessor instead of
        // setupFocused.
        return DrawUtil.newProcessor(0.39f, exposureTable.width, exposureTable.height, gains);
    }
}
