/*
 * Configures the ASP training profile: the constructor fills exposure, auto-control and
 * profile-settings defaults in place, then restores UI weights and level from PrefStore.
 * createSession wires a UdpStreamer and a FrameBuffer to each other around a BaseDevice.
 * createOptions splits the 512 rows into two reversed 256-row slices, and createLevels sizes a
 * FrameAssembler to the 160 width. The flags mark it as a network device with no zones or
 * rotation.
 */
package app.device;

import app.util.DrawUtil;

public final class TrainingProfileAsp extends BaseProfile {

    /**
     * The preference reads at the end use exposure.width, so the exposure block must run first; a
     * width of 160 gives a level argument of 80.
     */
    public TrainingProfileAsp(String name) {
        super(name);

        // 1) Base capabilities/identity
        this.setModelCode("ASP");
        {
            final DeviceSettings.ExposureTable t = this.exposure;
            t.maxDensity  = 20.0f;
            t.angle       = 1.7435839f;
            t.invertFlag  = false;
            t.width       = 160;
            t.height      = 512;
            t.densityLevels[0] = 512; t.densityLevels[1] = 512; t.densityLevels[2] = 512; t.densityLevels[3] = 512;
            t.thresholds[0]    = 90;  t.thresholds[1]    = 140; t.thresholds[2]    = 160; t.thresholds[3]    = 180;
            t.lookup = Calibration.lookupByIndex(4);
            t.numerator   = 40_000_000.0f;
            t.divisors[0] = 9;  t.divisors[1] = 14; t.divisors[2] = 16; t.divisors[3] = 18;
        }
        
        // 2) AutoControl defaults
        {
            final AutoControl.AutoParams p = autoParams;
            p.mode = 1;
            // One column per row: only column 0 of each of the four rows is set, to 20, 40, 60 and
            // 80 in both tables.
            p.columnCount = 1;
            float[][] d = p.primaryTable;
            d[0][0] = 20f; d[1][0] = 40f; d[2][0] = 60f; d[3][0] = 80f;
            float[][] e = p.secondaryTable;
            e[0][0] = 20f; e[1][0] = 40f; e[2][0] = 60f; e[3][0] = 80f;
            p.offsetCount = 1;
            p.offsets[0] = 0;
            p.lowLimit = 3.5f;
            p.highLimit = 5.0f;
        }

        // 3) ProfileSettings defaults
        {
            final ProfileSettings pl = settings;
            // Each count matches the number of entries written after it, for example levelCountA 4
            // for levelsA[0..3] and offsetCountA 1 for offsetsA[0], so keep them in step when
            // editing.
            pl.levelCountA = 4;
            pl.levelsA[0] = 40.0f; pl.levelsA[1] = 60.0f; pl.levelsA[2] = 80.0f; pl.levelsA[3] = 100.0f;
            // centerOffset uses integer division: 512 / 3 = 170.
            pl.stepMin = 10; pl.stepMax = 16; pl.centerOffset = this.exposure.height / 3;
            pl.minSize = 16; pl.maxSize = 64; pl.frequencyCountA = 4;
            pl.frequenciesA[0] = 1000; pl.frequenciesA[1] = 1250; pl.frequenciesA[2] = 1600; pl.frequenciesA[3] = 2000;
            pl.rateA = 2.5f; pl.segmentLengthA = 16; pl.offsetCountA = 1; pl.offsetsA[0] = 0; pl.alternateA = false;
            pl.levelCountB = 4; pl.levelsB[0] = 40; pl.levelsB[1] = 60; pl.levelsB[2] = 80; pl.levelsB[3] = 100;
            pl.frequencyCountB = 4; pl.frequenciesB[0] = 1250; pl.frequenciesB[1] = 1600; pl.frequenciesB[2] = 2000; pl.frequenciesB[3] = 2500;
            pl.segmentLengthB = 8; pl.rateB = 2.5f; pl.offsetCountB = 1; pl.offsetsB[0] = 0; pl.colorCount = 3;
            pl.colorValues[0] = 0xff; pl.colorValues[1] = 0x80; pl.colorValues[2] = 0x40; pl.alternateB = false;
        }

        // 4) Defaults for UI
        synchronized (this) {}
        this.initDefaults();
        setDefaultLevel(40);
        setMirrored(false);
        PrefStore prefs = PrefStore.getInstance(null);
        weightA = DrawUtil.readWeight(exposure.width, 2, -30, prefs, weightAKey());
        weightB = DrawUtil.readWeight(exposure.width, 2, 30, prefs, weightBKey());
        level = prefs.readInt(exposure.width / 2, levelKey());
    }

    /** @return FrameReorder options for ASP */
    @Override
    public final FrameReorder createOptions() {
        final FrameReorder options = new FrameReorder();
        options.rowCount = this.exposure.height; // 512 rows
        options.sliceRows = options.rowCount / 2; // 256 rows
        options.reverseBlocks = true;
        options.sliceReverse = true;
        return options;
    }

    /** @return BaseDevice that streams through a UdpStreamer */
    @Override
    public final ProfileBase createSession() {
       // The cast assumes the base session is a BaseDevice; any other type throws
       // ClassCastException.
       final BaseDevice m = (BaseDevice) super.createSession();
       m.profile = this;
       UdpStreamer s = new UdpStreamer(m);
       final FrameBuffer fb = new FrameBuffer();
       // Streamer and buffer reference each other: fb is the streamer's frameAssembler, and fb
       // calls back into s.
       s.frameAssembler = fb;
       fb.callback = s;
       // host is static, so this assignment applies to every UdpStreamer, not just s.
       UdpStreamer.host = "203.0.113.1";
       m.setStreamer(s);
       // Starts at half the width, 160 / 2 = 80.
       m.setLevel(exposure.width / 2);
       return m;
    }

    /** @return FrameAssembler sized to the display width */
    @Override
    public final FrameDecoder createLevels() {
        return new FrameAssembler(this.exposure.width); // 160
    }

    @Override
    public final boolean isProfileSupported() {
        return true;
    }

    @Override
    public final boolean usesZones() {
        return false;
    }

    @Override
    public final boolean supportsRotation() {
       return false;
    }

    @Override
    public final boolean isNetworkDevice() {
       return true;
    }
}
