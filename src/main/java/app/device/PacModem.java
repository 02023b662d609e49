/*
 * Builds the "PAC" device profile, whose active flag chooses between two filter setups and a state
 * index of 0 or 1 and enables fixed top rates for some steps. The constructor fills exposure,
 * timing and profile settings, resets defaults and reads three label positions placed around the
 * exposure centre. createSession assembles a RateLimits session, takes its display, reorder table
 * and filter from this profile, and sets its polarity to the state index. copyWithMode makes a
 * freshly configured profile that carries over only the active flag.
 */
package app.device;

public final class PacModem extends BaseProfile {

    public PacModem(String config) {
        super(config); this.setName("PAC");

        exposure.maxDensity = 0F; exposure.angle = 1.3962634F;
        exposure.invertFlag = false; exposure.width = 128; exposure.height = 512;
        exposure.densityLevels[0] = 512; exposure.densityLevels[1] = 512; exposure.densityLevels[2] = 512; exposure.densityLevels[3] = 512;
        exposure.thresholds[0] = 40; exposure.thresholds[1] = 60; exposure.thresholds[2] = 80; exposure.thresholds[3] = 120;
        exposure.lookup = Calibration.createTable(4); exposure.numerator = 4E7F;
        exposure.divisors[0] = 4; exposure.divisors[1] = 6; exposure.divisors[2] = 8; exposure.divisors[3] = 12;

        timing.primaryIndex = 1; timing.secondaryIndex = 1;
        timing.primaryTable[0][0] = 40F; timing.primaryTable[1][0] = 40F; timing.primaryTable[2][0] = 60F; timing.primaryTable[3][0] = 60F;
        timing.secondaryTable[0][0] = 40F; timing.secondaryTable[1][0] = 40F; timing.secondaryTable[2][0] = 60F; timing.secondaryTable[3][0] = 60F;
        timing.direction = 1; timing.offsets[0] = 0;
        timing.minRate = 5F; timing.maxRate = 7F;

        BaseProfile.ProfileSettings xs = profileSettings;
        xs.groupCount = 4;
        xs.levels[0] = 40F; xs.levels[1] = 40F; xs.levels[2] = 60F; xs.levels[3] = 60F;
        xs.sampleCount = 10; xs.blockSize = 16;
        // Integer division gives 512 / 3 = 170; height 54 is the span used for the label positions
        // below.
        xs.width = exposure.height / 3; xs.rowCount = 16; xs.height = 54; xs.stepCount = 4;
        xs.timings[0] = 1600; xs.timings[1] = 2000; xs.timings[2] = 3200; xs.timings[3] = 4000;
        xs.scaleFactor = 5F; xs.depth = 16;
        xs.passCount = 1; xs.offsets[0] = 0;
        xs.enabled = true;
        xs.pulseCount = 4;
        xs.thresholds[0] = 40; xs.thresholds[1] = 40; xs.thresholds[2] = 60; xs.thresholds[3] = 60;
        // tapCount 8 matches the eight shutter entries that follow.
        xs.tapCount = 8;
        xs.shutters[0] = 2000; xs.shutters[1] = 2500; xs.shutters[2] = 3200; xs.shutters[3] = 4000; xs.shutters[4] = 6000; xs.shutters[5] = 8000; xs.shutters[6] = 2500; xs.shutters[7] = 4000;
        xs.windowSize = 8; xs.ratio = 5F;
        xs.streamCount = 1; xs.offsetTable[0] = 0;
        xs.sliceCount = 3; xs.maskValues[0] = 255; xs.maskValues[1] = 128; xs.maskValues[2] = 64;
        xs.ready = true;

        synchronized (this) {
        }
        super.resetDefaults();
        this.setRate(40);
        this.setHighSpeed(true);
        PrefStore s = PrefStore.getInstance(null);
        // With width 128 and height 54, the left argument is 64 - 27 - 1 = 36, the right one is 64
        // + 27 - 1 = 90 and the centre one is 64.
        this.leftLabel = s.readInt(exposure.width / 2 - xs.height / 2 - 1, this.labelLeft());
        this.rightLabel = s.readInt(exposure.width / 2 + xs.height / 2 - 1, this.labelRight());
        this.centerLabel = s.readInt(exposure.width / 2, this.labelCenter());
    }

    @Override
    public final SignalFilter createFrameBuilder() {
        // The filter depends on active at the moment of the call, so a session built before
        // setModeActive keeps the filter of the earlier mode.
        if (this.active) {
            SignalFilter j = new SignalFilter();
            j.offset = 2; j.scale = 3;
            j.level = 1; j.setAutoGain(48, true);
            return j;
        } else {
            SignalFilter j2 = new SignalFilter();
            j2.offset = 2; j2.scale = 2;
            return j2;
        }
    }

    @Override
    public final BaseProfile copyWithMode() {
        // The copy runs the full constructor with this profile's name as its config, so its tables
        // are rebuilt rather than shared; only active is copied over.
        PacModem q = new PacModem(this.name);
        q.active = this.active;
        return q;
    }

    @Override
    public final ProfileBase createSession() {
        RateLimits w = new RateLimits();
        if ((Object) this instanceof AspModem) {
            UdpStreamer d2 = new UdpStreamer(w);
            d2.frameAssembler = new FrameBuffer();
            d2.frameAssembler.callback = d2;
            w.attachStreamer(d2);
        }
        w.display = createDriver();
        w.leftTable = new FrameReorder();
        w.rightTable = null;
        w.scale = createFrameBuilder();
        w.profile = this;
        // Polarity is 0 when active and 1 otherwise, and it is fixed when the session is created.
        w.polarity = getStateIndex();
        return w;
    }

    /**
     * The no-argument constructor runs none of the configuration above, so name, tables and labels
     * keep whatever the superclass gives them.
     */
    public PacModem() {}

    @Override
    public final ImageProcessor getAuxiliary() {
        return null;
    }

    @Override
    public final void setModeActive(boolean active) {
        this.active = active;
    }

    @Override
    public final boolean isMultiFocus() {
        return false;
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final int getStateIndex() {
        if (this.active) {
            return 0;
        }
        return 1;
    }

    /** In active mode steps 4 to 7 use fixed rates. */
    public static final class RateLimits extends PaDevice {
        @Override
        public final int getMaxRate() {
            // The cast requires the session's profile to be a PacModem, which createSession sets.
            PacModem owner = (PacModem) profile;
            int idx = getStep();
            if (owner.active) {
                if (idx == 4) return 6000;
                if (idx == 5) return 8000;
                if (idx == 6) return 10000;
                if (idx == 7) return 20000;
            }
            // Outside those active-mode steps, the rate comes from getRateAt and is truncated to
            // int; an inactive profile at step 5 gets getRateAt(5), while an active one gets 8000.
            return (int) owner.getRateAt(idx);
        }
    }
}
