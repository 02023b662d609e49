/*
 * Configures the PAC model and its PAO switch. The constructor fills the exposure, autoParams and
 * settings tables, then resets defaults and reads limits centred on half the 128-wide frame. The
 * paoEnabled flag chooses the speed mode, the SignalFilter from createCartridge and the fixed
 * limits in PacSpeedTable. createSession reads the flag once when it builds the session, so a
 * later change reaches only sessions created afterwards. copyDevice rebuilds a fresh device from
 * the same spec and carries the flag across.
 */
package app.device;

public final class PacDevice extends PaoProfile {

    public PacDevice(String s) {
        super(s);
        setSuffix("PAC");
        exposure.maxDensity   = 0.0f;
        exposure.angle        = 1.3962634f;
        exposure.invertFlag   = false;
        exposure.width        = 128;
        exposure.height       = 512;
        exposure.densityLevels[0] = 512;
        exposure.densityLevels[1] = 512;
        exposure.densityLevels[2] = 512;
        exposure.densityLevels[3] = 512;
        exposure.thresholds[0]    = 40;
        exposure.thresholds[1]    = 60;
        exposure.thresholds[2]    = 80;
        exposure.thresholds[3]    = 120;
        exposure.lookup = Calibration.createTable(4);
        // getExposure(0) = 40000000 / 4 = 10000000, so getShutterSpeed(0) = 0.078; divisor 12
        // gives 0.234.
        exposure.numerator        = 40000000.0f;
        exposure.divisors[0]      = 4;
        exposure.divisors[1]      = 6;
        exposure.divisors[2]      = 8;
        exposure.divisors[3]      = 12;
        autoParams.baseCount  = 1;
        autoParams.stepCount = 1;
        autoParams.lowLevels[0][0]     = 40.0f;
        autoParams.lowLevels[1][0]     = 40.0f;
        autoParams.lowLevels[2][0]     = 60.0f;
        autoParams.lowLevels[3][0]     = 60.0f;
        autoParams.highLevels[0][0]    = 40.0f;
        autoParams.highLevels[1][0]    = 40.0f;
        autoParams.highLevels[2][0]    = 60.0f;
        autoParams.highLevels[3][0]    = 60.0f;
        autoParams.rowCount       = 1;
        autoParams.flags[0]    = 0;
        autoParams.minRange              = 5.0f;
        autoParams.maxRange               = 7.0f;
        {
            settings.outerCount = 4;
            settings.levelTotal    = 4;
            settings.speeds[0]      = 40.0f;
            settings.speeds[1]      = 40.0f;
            settings.speeds[2]      = 60.0f;
            settings.speeds[3]      = 60.0f;
            settings.shutters[0]  = 1600;
            settings.shutters[1]  = 2000;
            settings.shutters[2]  = 3200;
            settings.shutters[3]  = 4000;
            settings.shutterTolerance         = 5.0f;
            settings.ranges[0] = 40;
            settings.ranges[1] = 40;
            settings.ranges[2] = 60;
            settings.ranges[3] = 60;
            settings.rangeCount = 8;
            settings.interval        = 10;
            settings.blockSize        = 16;
            // 512 / 3 = 170 in integer division.
            settings.pitch             = exposure.height / 3;
            settings.innerCount             = 4;
            settings.stride             = 16;
            settings.limit  = 54;
            settings.windowSize             = 16;
            settings.stepSize                  = 1;
            settings.offsets[0]     = 0;
            settings.enabled                = true;
            settings.timings[0]   = 2000;
            settings.timings[1]   = 2500;
            settings.timings[2]   = 3200;
            settings.timings[3]   = 4000;
            settings.timings[4]   = 6000;
            settings.timings[5]   = 8000;
            settings.timings[6]   = 2500;
            settings.timings[7]   = 4000;
            settings.timingCount  = 8;
            settings.tolerance                = 5.0f;
            settings.phase             = 1;
            settings.phases[0]      = 0;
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
            // From width 128 and limit 54, the low and high reads are passed 64 - 27 - 1 = 36 and
            // 64 + 27 - 1 = 90 with their keys.
            lowLimit = session.readInt((exposure.width / 2) - (settings.limit / 2) - 1, lowLabel());
            highLimit = session.readInt((exposure.width / 2) + (settings.limit / 2) - 1, highLabel());
            defaultValue = session.readInt(exposure.width / 2, defaultLabel());
        }
    }

    /**
     * Runs none of the model setup done by the other constructor.
     */
    public PacDevice() {}

    @Override public final int getSpeedMode() {
        // 0 when PAO is on, 1 when it is off.
        return paoEnabled ? 0 : 1;
    }

    @Override public final void setPaoEnabled(boolean enabled) {
        // Only stores the flag; an existing session keeps the speed mode and cartridge it was
        // built with.
        paoEnabled = enabled;
    }

    @Override public final boolean isAspModem() {
        return true;
    }

    @Override public final int defaultLimit(int i, boolean flag) {
        // Indices 0 and 1 give 66, every other index gives 125; the boolean is ignored.
        return (i == 0 || i == 1) ? 66 : 125;
    }

    @Override public final SignalFilter createCartridge() {
        // Offset is 2 in both branches. With PAO on the filter gets scale 3, level 1 and auto gain
        // with 48 and true. With PAO off it gets scale 2 and keeps its other defaults.
        if (paoEnabled) {
            SignalFilter adapter = new SignalFilter();
            adapter.offset = 2;
            adapter.scale = 3;
            adapter.level = 1;
            adapter.setAutoGain(48, true);
            return adapter;
        }
        SignalFilter adapter = new SignalFilter();
        adapter.offset = 2;
        adapter.scale = 2;
        return adapter;
    }

    @Override public final BaseProfile copyDevice() {
        // Rebuilding from rawSpec reruns every table assignment in the constructor; only the PAO
        // flag is copied from this instance.
        PaoProfile dev = new PacDevice(rawSpec);
        dev.paoEnabled = paoEnabled;
        return dev;
    }

    @Override public final ImageProcessor createPaperPath() {
        return null;
    }

    @Override public final boolean isSapProfile() {
        return false;
    }

    @Override public final ProfileBase createSession() {
        PacSpeedTable daemon = new PacSpeedTable();
        // Decided by type, not by isAspModem(), which returns true here regardless.
        if ((Object) this instanceof AspModem) {
            UdpStreamer streamer = new UdpStreamer(daemon);
            streamer.frameAssembler = new FrameBuffer();
            streamer.frameAssembler.callback = streamer;
            daemon.setListener(streamer);
        }
        // Buffer, cartridge and speed mode reflect the device as it is now. The profile must be
        // set, because getSpeedLimit casts it to PacDevice.
        daemon.buffer = createPrintJob();
        daemon.frameSource = null;
        daemon.cartridge = createCartridge();
        daemon.reorder = new FrameReorder();
        daemon.profile = this;
        daemon.speedMode = getSpeedMode();
        return daemon;
    }

    public static final class PacSpeedTable extends PaAwareDevice {

        // With PAO enabled the upper speed indices use fixed limits.
        @Override public final int getSpeedLimit() {
            // Throws ClassCastException if the profile is not a PacDevice.
            PacDevice p = (PacDevice) this.profile;
            int idx = currentIndex();
            if (p.paoEnabled) {
                // With PAO on, indices 4 to 7 map to 6000, 8000, 10000 and 20000. Any other case
                // uses speedAt truncated to int, so 62.9 becomes 62.
                if (idx == 4) return 6000;
                if (idx == 5) return 8000;
                if (idx == 6) return 10000;
                if (idx == 7) return 20000;
            }
            return (int) p.speedAt(idx);
        }
    }
}
