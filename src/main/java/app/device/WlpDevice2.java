/*
 * Configures the WLP model, but only for a spec starting with "SL-5H "; for any other spec the
 * constructor stops after super(s). In that case no suffix, tables, defaults or limits are set
 * here. The configured case fills the exposure, autoParams and settings tables with two-column
 * auto levels and five steering offsets. It then resets defaults and reads limits from PrefStore.
 * createCartridge returns a SignalFilter with smoothing off. createPaperPath draws a chart from
 * the four shutter speeds of the current exposure table.
 */
package app.device;

import app.util.DrawUtil;

public final class WlpDevice2 extends BaseProfile {

    public WlpDevice2(String s) {
        super(s);
        // The prefix includes the trailing space, so a spec of just "SL-5H" or one starting
        // "SL-5HX" stays unconfigured.
        if (!s.startsWith("SL-5H ")) return;
        setSuffix("WLP");
        exposure.maxDensity       = 100000.0f;
        // 2 × asin(38.4 / 200000) ≈ 0.000384 radians.
        exposure.angle            = DeviceSettings.angleFromSize(38.4f);
        exposure.invertFlag       = true;
        exposure.width        = 128;
        exposure.height       = 512;
        exposure.densityLevels[0] = 502;
        exposure.densityLevels[1] = 502;
        exposure.densityLevels[2] = 502;
        exposure.densityLevels[3] = 502;
        exposure.thresholds[0]    = 20;
        exposure.thresholds[1]    = 40;
        exposure.thresholds[2]    = 60;
        exposure.thresholds[3]    = 100;
        exposure.lookup = Calibration.createTable(4);
        exposure.numerator        = 40000000.0f;
        exposure.divisors[0]      = 2;
        exposure.divisors[1]      = 4;
        exposure.divisors[2]      = 6;
        exposure.divisors[3]      = 10;
        // Two steps, so each of the four levels fills columns 0 and 1 of both lowLevels and
        // highLevels.
        autoParams.stepCount = 2;
        autoParams.lowLevels[0][0]     = 6.0f;
        autoParams.lowLevels[0][1]     = 15.0f;
        autoParams.lowLevels[1][0]     = 9.0f;
        autoParams.lowLevels[1][1]     = 20.0f;
        autoParams.lowLevels[2][0]     = 12.0f;
        autoParams.lowLevels[2][1]     = 25.0f;
        autoParams.lowLevels[3][0]     = 15.0f;
        autoParams.lowLevels[3][1]     = 30.0f;
        autoParams.highLevels[0][0]    = 4.0f;
        autoParams.highLevels[0][1]    = 9.0f;
        autoParams.highLevels[1][0]    = 9.0f;
        autoParams.highLevels[1][1]    = 15.0f;
        autoParams.highLevels[2][0]    = 9.0f;
        autoParams.highLevels[2][1]    = 20.0f;
        autoParams.highLevels[3][0]    = 12.0f;
        autoParams.highLevels[3][1]    = 25.0f;
        autoParams.minRange              = 7.5f;
        autoParams.maxRange               = 10.0f;
        {
            settings.outerCount = 4;
            settings.levelTotal    = 4;
            settings.speeds[0]      = 6.0f;
            settings.speeds[1]      = 12.0f;
            settings.speeds[2]      = 20.0f;
            settings.speeds[3]      = 25.0f;
            settings.shutters[0]  = 1250;
            settings.shutters[1]  = 2500;
            settings.shutters[2]  = 4000;
            settings.shutters[3]  = 6400;
            settings.shutterTolerance         = 6.6666665f;
            settings.ranges[0] = 6;
            settings.ranges[1] = 12;
            settings.ranges[2] = 20;
            settings.ranges[3] = 25;
            settings.rangeCount = 8;
            settings.interval        = 10;
            settings.blockSize        = 16;
            // 512 / 2 = 256.
            settings.pitch             = exposure.height / 2;
            settings.innerCount             = 4;
            settings.windowSize             = 16;
            // Five steps, one for each of the offsets 0, 7, 12, -7 and -12; phase and phases below
            // repeat the same list.
            settings.stepSize                  = 5;
            settings.offsets[0]     = 0;
            settings.offsets[1]     = 7;
            settings.offsets[2]     = 12;
            settings.offsets[3]     = -7;
            settings.offsets[4]     = -12;
            settings.enabled                = true;
            settings.timings[0]   = 1250;
            settings.timings[1]   = 2000;
            settings.timings[2]   = 3200;
            settings.timings[3]   = 4000;
            settings.timings[4]   = 2500;
            settings.timings[5]   = 4000;
            settings.timings[6]   = 6400;
            settings.timings[7]   = 8000;
            settings.timingCount  = 8;
            settings.tolerance                = 6.6666665f;
            settings.phase             = 5;
            settings.phases[0]      = 0;
            settings.phases[1]      = 7;
            settings.phases[2]      = 12;
            settings.phases[3]      = -7;
            settings.phases[4]      = -12;
            settings.passes              = 3;
            settings.masks[0]      = 255;
            settings.masks[1]      = 128;
            settings.masks[2]      = 64;
            settings.active                = true;
        }
        {
            synchronized (this) {
            }
            super.resetDefaults();
            setRate(40);
            setInverted(true);
            PrefStore session = PrefStore.getInstance(null);
            lowLimit = DrawUtil.limitFor(exposure.width, 2, -30, session, lowLabel());
            highLimit = DrawUtil.limitFor(exposure.width, 2, 30, session, highLabel());
            // 128 / 2 = 64 is passed along with the default key.
            defaultValue = session.readInt(exposure.width / 2, defaultLabel());
        }
    }

    @Override public final boolean isAspModem() { return true; }

    @Override public final SignalFilter createCartridge() {
        SignalFilter adapter = new SignalFilter();
        // Only smoothing and offset are set; scale and level keep the filter's own defaults.
        adapter.smoothing = false;
        adapter.offset = 2;
        return adapter;
    }

    @Override public final ImageProcessor createPaperPath() {
        float[] values = new float[4];
        // Speeds are computed at call time: divisors 2, 4, 6 and 10 give about 0.039, 0.078, 0.117
        // and 0.195.
        for (int i = 0; i < 4; ++i)
            values[i] = getShutterSpeed(i);
        // The chart gets 0.3, the table's 128 by 512 size and the four speeds.
        return DrawUtil.createChart(0.3f, exposure.width, exposure.height, values);
    }
}
