/*
 * Configures a 160-column profile, but only for names starting with "SX-4CSA ". The constructor
 * fills the exposure, auto-gain and stream tables, then runs the base settings inline and reads
 * stored bounds sized from width. Its overrides report gain control and two channels, and build a
 * filter, a processor and a frame reorder from the same table.
 */
package app.device;

import app.util.DrawUtil;

public final class PresetWap extends BaseProfile {

    public PresetWap(String s) {
        super(s);
        // For any other name the constructor returns without setting a type code, tables or
        // bounds, leaving base defaults.
        if (!s.startsWith("SX-4CSA ")) {
            return;
        }
        setTypeCode("WAP");
        // ExposureTable
        DeviceSettings.ExposureTable t = exposureTable;
        t.maxDensity = 60f;
        // PI/3 as a float; createProcessor passes the same angle as the double 1.0471975511965976,
        // together with 60.0 for maxDensity.
        t.angle = (float) (Math.PI / 3.0);
        t.invertFlag = false;
        t.width = 160;
        t.height = 512;
        int e = exposureTable.height;
        t.densityLevels[0] = e;
        t.densityLevels[1] = e;
        t.densityLevels[2] = e;
        t.densityLevels[3] = e;
        t.thresholds[0] = 90;
        t.thresholds[1] = 160;
        t.thresholds[2] = 220;
        t.thresholds[3] = 305;
        t.lookup = Calibration.lookupForLevel(4);
        t.numerator = 40000000f;
        t.divisors[0] = 9;
        t.divisors[1] = 16;
        t.divisors[2] = 22;
        t.divisors[3] = 31;

        AutoControl.AutoParams p = autoParams;
        p.profileType = 1;
        // With one point, only column 0 of each gain row is written.
        p.pointCount = 1;
        p.nearGains[0][0] = 40f;
        p.nearGains[1][0] = 60f;
        p.nearGains[2][0] = 80f;
        p.nearGains[3][0] = 100f;
        p.farGains[0][0] = 40f;
        p.farGains[1][0] = 60f;
        p.farGains[2][0] = 80f;
        p.farGains[3][0] = 100f;

        p.offsetCount = 3;
        p.offsets[0] = 0;
        // The order is 0, -7, 7, which differs from the 0, 7, -7 order of the other presets.
        p.offsets[1] = -7;
        p.offsets[2] = 7;

        p.gainStep = 3.2f;
        p.gainLimit = 5.0f;

        ProfileSettings ps = streamTweaker;
        ps.levelCount = 4;
        ps.levels[0] = 40;
        ps.levels[1] = 60;
        ps.levels[2] = 80;
        ps.levels[3] = 100;

        ps.baseGain = 20;
        ps.minBlock = 16;
        // 512 * 2 / 5 gives 204 by integer division.
        ps.blockSize = exposureTable.height * 2 / 5;
        ps.stepMin = 16;

        ps.stepMax = 80;
        ps.rateCount = 4;
        ps.rates[0] = 1000;
        ps.rates[1] = 1250;
        ps.rates[2] = 1600;
        ps.rates[3] = 2000;

        ps.rateFactor = 2.5f;
        ps.windowSize = 16;
        ps.shiftCount = 1;

        ps.shifts[0] = 0;

        ps.reversed = false;
        ps.altLevelCount = 4;
        ps.altLevels[0] = 40;
        ps.altLevels[1] = 60;
        ps.altLevels[2] = 80;
        ps.altLevels[3] = 100;
        ps.altRateCount = 4;
        ps.altRates[0] = 1250;
        ps.altRates[1] = 1600;
        ps.altRates[2] = 2000;
        ps.altRates[3] = 2500;
        ps.altWindowSize = 8;

        ps.altRateFactor = 2.5f;
        ps.altShiftCount = 1;
        ps.altShifts[0] = 0;
        ps.paletteCount = 3;
        ps.palette[0] = 255;
        ps.palette[1] = 128;
        ps.palette[2] = 64;
        ps.locked = false;

        // takes and releases this object's monitor
        synchronized (this) {}
        // This class has no applySettings override, so the base call, the inverted flag and the
        // bound reads happen only here, once.
        super.applySettings();
        setFrameInterval(40);
        setInverted(true);

        PrefStore p2 = PrefStore.getInstance(null);
        lowBound = DrawUtil.readBound(exposureTable.width, 2, -30, p2, 
                        lowBoundKey());
        highBound = DrawUtil.readBound(exposureTable.width, 2, 30, p2, highBoundKey());
        // The default center is 160 / 2 = 80.
        centerValue = p2.readInt(exposureTable.width / 2, centerKey());
    }
    
    @Override
    public final SignalFilter createFilter() {
        SignalFilter filter = new SignalFilter();
        filter.taps = 2;
        return filter;
    }

    @Override
    public final boolean hasGainControl() {
        return true;
    }

    @Override
    public final boolean hasChannelSelect() {
        return true;
    }

    @Override
    public final int channelCount() {
        return 2;
    }

    @Override
    public final ImageProcessor createProcessor() {
        float[] gains = new float[4];
        for (int i = 0; i < 4; i++) {
            gains[i] = levelGain(i);
        }
        ImageProcessor p = new ImageProcessor();
        p.setupFocused(
                exposureTable.width, exposureTable.height,
                60.0, 1.0471975511965976,
                gains);
        return p;
    }
    
    @Override
    public final FrameReorder createReorder() {
        FrameReorder r = new FrameReorder();
        int nd = exposureTable.height;
        r.frameLength = nd;
        // With a height of 512 the split is at 256, and swapHalves exchanges the two 256-entry
        // halves of each frame.
        r.splitPoint = nd / 2;
        r.enabled = true;
        r.swapHalves = true;
        r.wrap = false;
        return r;
    }
}
