/*
 * Builds a device profile with a wide layout (256 columns) and a narrow layout (128 columns) by
 * filling three shared tables: exposureTable, autoParams and streamTweaker. The constructor writes
 * the wide values directly, and applyMode rewrites the same tables for either layout. Both paths
 * end in applySettings, which reads stored bounds and a center value sized from
 * exposureTable.width, so the tables must be complete before it runs. The narrowMode flag that
 * applyMode sets then decides what createFilter and createProcessor return, and copy replays that
 * flag on a new instance.
 */
package app.device;

import app.util.DrawUtil;

public final class PresetUsc extends BaseProfile {

    public PresetUsc(String s) {
        super(s);
        setTypeCode("USC");

        // ExposureTable
        DeviceSettings.ExposureTable t = exposureTable;
        t.maxDensity = 10f;
        // Same value as the wide branch of applyMode and as the double passed to setupFocused in
        // createProcessor, so these three must be changed together.
        t.angle = 2.6354473f;
        t.invertFlag = false;
        t.width = 256;
        t.height = 512;
        // Read after height is assigned, so all four density levels become 512; setting height
        // later would leave them stale.
        int e = exposureTable.height;
        t.densityLevels[0] = e;
        t.densityLevels[1] = e;
        t.densityLevels[2] = e;
        t.densityLevels[3] = e;
        t.thresholds[0] = 30;
        t.thresholds[1] = 60;
        t.thresholds[2] = 90;
        t.thresholds[3] = 120;
        t.lookup = Calibration.lookupForLevel(4);
        t.numerator = 40000000f;
        t.divisors[0] = 3;
        t.divisors[1] = 6;
        t.divisors[2] = 9;
        t.divisors[3] = 12;

        AutoControl.AutoParams p = autoParams;
        // pointCount 2 matches the two columns written for each of the four nearGains and farGains
        // rows below.
        p.profileType = 1;
        p.pointCount = 2;
        p.nearGains[0][0] = 10f;
        p.nearGains[0][1] = 20f;
        p.nearGains[1][0] = 10f;
        p.nearGains[1][1] = 30f;
        p.nearGains[2][0] = 15f;
        p.nearGains[2][1] = 40f;
        p.nearGains[3][0] = 15f;
        p.nearGains[3][1] = 60f;
        p.farGains[0][0] = 10f;
        p.farGains[0][1] = 20f;
        p.farGains[1][0] = 10f;
        p.farGains[1][1] = 25f;
        p.farGains[2][0] = 15f;
        p.farGains[2][1] = 30f;
        p.farGains[3][0] = 15f;
        p.farGains[3][1] = 40f;
        
        // The count matches the three offsets written next.
        p.offsetCount = 3;
        p.offsets[0] = 0;
        p.offsets[1] = 7;
        p.offsets[2] = -7;

        p.gainStep = 6.5f;
        p.gainLimit = 8.0f;
        
        ProfileSettings ps = streamTweaker;
        ps.levelCount = 4;
        ps.levels[0] = 10;
        ps.levels[1] = 20;
        ps.levels[2] = 30;
        ps.levels[3] = 40;
        ps.baseGain = 10;
        ps.minBlock = 16;
        // Integer division: 512 / 3 gives 170. It depends on height already holding 512.
        ps.blockSize = exposureTable.height / 3;
        ps.stepMin = 16;
        ps.stepMax = 64;
        ps.rateCount = 4;
        ps.rates[0] = 1250;
        ps.rates[1] = 2000;
        ps.rates[2] = 3200;
        ps.rates[3] = 4000;
        ps.rateFactor = 6.6666665f;
        ps.windowSize = 16;
        ps.shiftCount = 3;
        ps.shifts[0] = 0;
        ps.shifts[1] = 7;
        ps.shifts[2] = -7;
        ps.reversed = false;
        ps.altLevelCount = 4;
        ps.altLevels[0] = 10;
        ps.altLevels[1] = 20;
        ps.altLevels[2] = 30;
        ps.altLevels[3] = 40;
        ps.altRateCount = 4;
        ps.altRates[0] = 1250;
        ps.altRates[1] = 2000;
        ps.altRates[2] = 3200;
        ps.altRates[3] = 4000;
        ps.altWindowSize = 8;
        ps.altRateFactor = 6.6666665f;
        ps.altShiftCount = 1;
        ps.altShifts[0] = 0;
        ps.paletteCount = 3;
        ps.palette[0] = 255;
        ps.palette[1] = 128;
        ps.palette[2] = 64;
        ps.locked = false;

        // takes and releases this object's monitor
        synchronized (this) {}
        // Runs last so the bounds and center it reads are sized from the finished exposureTable.
        applySettings();
    }
    
    @Override
    public final void applySettings() {
        // The base settings come first; the frame interval and non-inverted flag set after them
        // override whatever the base call set.
        super.applySettings();
        setFrameInterval(40);
        setInverted(false);

        PrefStore p = PrefStore.getInstance(null);
        // Bounds are read through DrawUtil.readBound from the shared PrefStore, using the current
        // width with defaults -30 and 30, so a mode change that alters width changes what is read.
        lowBound = DrawUtil.readBound(exposureTable.width, 2, -30, p, 
                        lowBoundKey());
        highBound = DrawUtil.readBound(exposureTable.width, 2, 30, p, highBoundKey());
        // The default center is half the width: 128 in wide mode, 64 in narrow mode.
        centerValue = p.readInt(exposureTable.width / 2, centerKey());
    }

    @Override
    public final BaseProfile copy() {
        // The new instance starts from the wide tables its constructor writes; applyMode then
        // brings it to this object's layout, so only narrowMode is carried over explicitly.
        PresetUsc p = new PresetUsc(modelName);
        p.applyMode(narrowMode);
        return p;
    }

    @Override
    public final boolean hasChannelSelect() {
        return true;
    }

    @Override
    public final SignalFilter createFilter() {
        // In wide mode the filter is returned with enabled false; only narrow mode gets the
        // two-pass, order-3 filter.
        if (!narrowMode) {
            SignalFilter filter = new SignalFilter();
            filter.enabled = false;
            return filter;
        }
        SignalFilter filter = new SignalFilter();
        filter.passes = 2;
        filter.order = 3;
        return filter;
    }

    @Override
    public final ImageProcessor createProcessor() {
        if (narrowMode) {
            // Narrow mode has no processor, so callers must handle null here.
            return null;
        }
        // One gain per level, indexes 0 to 3, taken from levelGain.
        float[] gains = new float[4];
        for (int i = 0; i < 4; i++) {
            gains[i] = levelGain(i);
        }
        
        ImageProcessor p = new ImageProcessor();
        p.setupFocused(
                exposureTable.width, exposureTable.height,
                10.0, 2.6354471705114375,
                gains);
        return p;
    }

    @Override
    public final int levelFromHeader(byte lead) {
        // Masks bits 4 to 6 and shifts them down, giving 0 to 7; for example, lead 0xB5 gives 0x30
        // after masking, then 3.
        return (lead & 0x70) >> 4; // bits 4..6
    }

    @Override
    public final FrameDecoder createDecoder() {
        // Uses the current width, so after applyMode(true) the decoder is built for 128 columns.
        return new FrameDecoder(exposureTable.width, 32, 0);
    }
    
    @Override
    public final void
        applyMode(boolean l)
    {
        // Set first so that applySettings at the end, and later calls to createFilter and
        // createProcessor, see the new mode.
        narrowMode = l;
        // ExposureTable
        DeviceSettings.ExposureTable t = exposureTable;
        float m = 10f;
        t.maxDensity = m;
        final int dots;
        if(l) {
            dots = 128;
            // Both the narrow angle and the width are exactly half the wide values of 2.6354473
            // and 256.
            t.angle = 1.3177236f;
            t.invertFlag = false;
            t.width = dots;
            t.height = 512;
            int e = t.height;
            t.densityLevels[0] = e;
            t.densityLevels[1] = e;
            t.densityLevels[2] = e;
            t.densityLevels[3] = e;
            t.thresholds[0] = 30;
            t.thresholds[1] = 60;
            t.thresholds[2] = 90;
            t.thresholds[3] = 120;
            t.lookup = Calibration.lookupForLevel(4);
            t.numerator = 40000000f;
            t.divisors[0] = 3;
            t.divisors[1] = 6;
            t.divisors[2] = 9;
            t.divisors[3] = 12;
        } else {
            dots = 256;
            t.angle = 2.6354473f;
            t.invertFlag = false;
            t.width = dots;
            t.height = 512;
            int e = t.height;
            t.densityLevels[0] = e;
            t.densityLevels[1] = e;
            t.densityLevels[2] = e;
            t.densityLevels[3] = e;
            t.thresholds[0] = 30;
            t.thresholds[1] = 60;
            t.thresholds[2] = 90;
            t.thresholds[3] = 120;
            t.lookup = Calibration.lookupForLevel(4);
            t.numerator = 40000000f;
            t.divisors[0] = 3;
            t.divisors[1] = 6;
            t.divisors[2] = 9;
            t.divisors[3] = 12;
        }
        AutoControl.AutoParams p = autoParams;
        p.profileType = 1;
        p.pointCount = 2;
        p.nearGains[0][0] = 10f;
        p.nearGains[0][1] = 20f;
        p.nearGains[1][0] = 10f;
        p.nearGains[1][1] = 30f;
        p.nearGains[2][0] = 15f;
        p.nearGains[2][1] = 40f;
        p.nearGains[3][0] = 15f;
        p.nearGains[3][1] = 60f;
        p.farGains[0][0] = 10f;
        p.farGains[0][1] = 20f;
        p.farGains[1][0] = 10f;
        p.farGains[1][1] = 25f;
        p.farGains[2][0] = 15f;
        p.farGains[2][1] = 30f;
        p.farGains[3][0] = 15f;
        p.farGains[3][1] = 40f;
        
        // Narrow mode keeps only offset 0; wide mode restores the three offsets 0, 7 and -7.
        if(l) {
            p.offsetCount = 1;
            p.offsets[0] = 0;
        } else {
            p.offsetCount = 3;
            p.offsets[0] = 0;
            p.offsets[1] = 7;
            p.offsets[2] = -7;
        }

        p.gainStep = 6.5f;
        p.gainLimit = 8.0f;
        ProfileSettings ps = streamTweaker;
        ps.levelCount = 4;
        ps.levels[0] = 10;
        ps.levels[1] = 20;
        ps.levels[2] = 30;
        ps.levels[3] = 40;
        ps.baseGain = 10;
        ps.minBlock = 16;
        // 512 / 3 gives 170 in both modes.
        ps.blockSize = t.height / 3;
        // Apart from stepMin and stepMax, both branches write identical values.
        if(!l) {
            ps.stepMin = 16;
            ps.stepMax = 64;
            ps.rateCount = 4;
            ps.rates[0] = 1250;
            ps.rates[1] = 2000;
            ps.rates[2] = 3200;
            ps.rates[3] = 4000;
            ps.rateFactor = 6.6666665f;
            ps.windowSize = 16;
            ps.shiftCount = 3;
            ps.shifts[0] = 0;
            ps.shifts[1] = 7;
            ps.shifts[2] = -7;
            ps.reversed = false;
            ps.altLevelCount = 4;
            ps.altLevels[0] = 10;
            ps.altLevels[1] = 20;
            ps.altLevels[2] = 30;
            ps.altLevels[3] = 40;
            ps.altRateCount = 4;
            ps.altRates[0] = 1250;
            ps.altRates[1] = 2000;
            ps.altRates[2] = 3200;
            ps.altRates[3] = 4000;
            ps.altWindowSize = 8;
            ps.altRateFactor = 6.6666665f;
            ps.altShiftCount = 1;
            ps.altShifts[0] = 0;
            ps.paletteCount = 3;
            ps.palette[0] = 255;
            ps.palette[1] = 128;
            ps.palette[2] = 64;
        } else {
            // the narrow mode keeps the current step limits
            ps.rateCount = 4;
            ps.rates[0] = 1250;
            ps.rates[1] = 2000;
            ps.rates[2] = 3200;
            ps.rates[3] = 4000;
            ps.rateFactor = 6.6666665f;
            ps.windowSize = 16;
            ps.shiftCount = 3;
            ps.shifts[0] = 0;
            ps.shifts[1] = 7;
            ps.shifts[2] = -7;
            ps.reversed = false;
            ps.altLevelCount = 4;
            ps.altLevels[0] = 10;
            ps.altLevels[1] = 20;
            ps.altLevels[2] = 30;
            ps.altLevels[3] = 40;
            ps.altRateCount = 4;
            ps.altRates[0] = 1250;
            ps.altRates[1] = 2000;
            ps.altRates[2] = 3200;
            ps.altRates[3] = 4000;
            ps.altWindowSize = 8;
            ps.altRateFactor = 6.6666665f;
            ps.altShiftCount = 1;
            ps.altShifts[0] = 0;
            ps.paletteCount = 3;
            ps.palette[0] = 255;
            ps.palette[1] = 128;
            ps.palette[2] = 64;
        }
        ps.locked = false;
        // Re-reads the bounds and center so they follow the width just chosen.
        applySettings();
    }
}
