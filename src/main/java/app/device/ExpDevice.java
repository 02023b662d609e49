/*
 * Configures the EXP model, which answers true to isAspModem and isAspDevice. The constructor
 * fills the inherited exposure table, autoParams and settings with fixed numbers. It then runs
 * resetDefaults and reads the low, high and default limits from PrefStore using the width of 160.
 * createSession takes the parent's session, ties it to this profile and wires a UdpStreamer with a
 * FrameBuffer. createPrintJob builds a FrameAssembler of the same width.
 */
package app.device;

import app.util.DrawUtil;

public final class ExpDevice extends BaseProfile {

    public ExpDevice(String s) {
        super(s);
        setSuffix("EXP");
        exposure.maxDensity   = 60.0f;
        exposure.angle        = 1.0471976f;
        exposure.invertFlag   = false;
        exposure.width        = 160;
        exposure.height       = 512;
        exposure.densityLevels[0] = 512;
        exposure.densityLevels[1] = 512;
        exposure.densityLevels[2] = 512;
        exposure.densityLevels[3] = 512;
        exposure.thresholds[0]    = 90;
        exposure.thresholds[1]    = 140;
        exposure.thresholds[2]    = 160;
        exposure.thresholds[3]    = 180;
        exposure.lookup = Calibration.createTable(4);
        // getExposure(0) = 40000000 / 9 ≈ 4444444, so getShutterSpeed(0) ≈ 0.1755; divisor 18
        // gives 0.351, so speeds rise with the index.
        exposure.numerator        = 40000000.0f;
        exposure.divisors[0]      = 9;
        exposure.divisors[1]      = 14;
        exposure.divisors[2]      = 16;
        exposure.divisors[3]      = 18;
        autoParams.baseCount  = 1;
        autoParams.stepCount = 1;
        autoParams.lowLevels[0][0]     = 20.0f;
        autoParams.lowLevels[1][0]     = 40.0f;
        autoParams.lowLevels[2][0]     = 60.0f;
        autoParams.lowLevels[3][0]     = 80.0f;
        autoParams.highLevels[0][0]    = 20.0f;
        autoParams.highLevels[1][0]    = 40.0f;
        autoParams.highLevels[2][0]    = 60.0f;
        autoParams.highLevels[3][0]    = 80.0f;
        autoParams.rowCount       = 1;
        autoParams.flags[0]    = 0;
        autoParams.minRange              = 3.5f;
        autoParams.maxRange               = 5.0f;
        {
            settings.outerCount = 4;
            settings.levelTotal    = 4;
            settings.speeds[0]      = 40.0f;
            settings.speeds[1]      = 60.0f;
            settings.speeds[2]      = 80.0f;
            settings.speeds[3]      = 100.0f;
            settings.shutters[0]  = 1000;
            settings.shutters[1]  = 1250;
            settings.shutters[2]  = 1600;
            settings.shutters[3]  = 2000;
            settings.shutterTolerance         = 2.5f;
            settings.ranges[0] = 40;
            settings.ranges[1] = 60;
            settings.ranges[2] = 80;
            settings.ranges[3] = 100;
            settings.rangeCount = 4;
            settings.interval        = 10;
            settings.blockSize        = 16;
            // Integer division: 512 / 3 = 170.
            settings.pitch             = exposure.height / 3;
            settings.innerCount             = 4;
            settings.stride             = 16;
            settings.limit  = 64;
            settings.windowSize             = 16;
            settings.stepSize                  = 1;
            settings.offsets[0]     = 0;
            settings.enabled                = false;
            settings.timings[0]   = 1250;
            settings.timings[1]   = 1600;
            settings.timings[2]   = 2000;
            settings.timings[3]   = 2500;
            settings.timingCount  = 8;
            settings.tolerance                = 2.5f;
            settings.phase             = 1;
            settings.phases[0]      = 0;
            settings.passes              = 3;
            settings.masks[0]      = 255;
            settings.masks[1]      = 128;
            settings.masks[2]      = 64;
            settings.active                = false;
        }
        {
            synchronized (this) {
            }
            super.resetDefaults();
            // These steps come after resetDefaults, so the rate, inversion and limits set here are
            // the values left in place.
            setRate(40);
            setInverted(false);
            PrefStore session = PrefStore.getInstance(null);
            // Both limits are derived from the width of 160 with offsets -30 and 30 and their own
            // PrefStore keys.
            lowLimit = DrawUtil.limitFor(exposure.width, 2, -30, session, lowLabel());
            highLimit = DrawUtil.limitFor(exposure.width, 2, 30, session, highLabel());
            // Half the width, 80, is passed along with the default key.
            defaultValue = session.readInt(exposure.width / 2, defaultLabel());
        }
    }

    @Override public final FrameDecoder createPrintJob() {
        return new FrameAssembler(exposure.width);
    }

    @Override public final ProfileBase createSession() {
        // The parent's session must be a BaseDevice, or the cast throws ClassCastException.
        BaseDevice local = (BaseDevice) super.createSession();
        local.profile = this;
        {
            UdpStreamer streamer = new UdpStreamer(local);
            streamer.frameAssembler = new FrameBuffer();
            // The buffer's callback is the streamer, and the streamer becomes the session's
            // listener, so session, streamer and buffer refer to each other.
            streamer.frameAssembler.callback = streamer;
            local.setListener(streamer);
        }
        // Half the width: 160 / 2 = 80.
        local.setBufferSize(exposure.width / 2);
        return local;
    }

    @Override public final boolean isSapProfile()   { return false; }
    /**
     * Answers true directly instead of using the inherited instanceof AspModem test.
     */
    @Override public final boolean isAspModem()     { return true; }
    @Override public final boolean usesLegacyMode() { return false; }
    @Override public final boolean hasDateStamp()   { return false; }
    @Override public final boolean isAspDevice()    { return true; }
}
