/*
 * Builds the "ASP" device profile. The constructor fills the inherited exposure, timing and
 * profile-settings tables with fixed values, then resets defaults, sets rate and speed, and reads
 * three label positions from the preference store. The factory methods take their sizes from those
 * exposure fields, so the constructor must finish before createBuffer, createSession or
 * createDriver are called. Sessions come from the superclass and get a UDP streamer attached, and
 * the driver is a frame assembler as wide as the exposure.
 */
package app.device;

import app.util.DrawUtil;

public final class AspModem extends BaseProfile {
    public AspModem(String config) {
        super(config); this.setName("ASP");

        exposure.maxDensity = 100000F; exposure.angle = DeviceSettings.angleFromSize(33.6F);
        exposure.invertFlag = true; exposure.width = 160; exposure.height = 512;
        exposure.densityLevels[0] = 502; exposure.densityLevels[1] = 502; exposure.densityLevels[2] = 502; exposure.densityLevels[3] = 502;
        exposure.thresholds[0] = 20; exposure.thresholds[1] = 40; exposure.thresholds[2] = 60; exposure.thresholds[3] = 80;
        exposure.lookup = Calibration.createTable(4); exposure.numerator = 4E7F;
        exposure.divisors[0] = 2; exposure.divisors[1] = 4; exposure.divisors[2] = 6; exposure.divisors[3] = 8;

        timing.primaryIndex = 0; timing.secondaryIndex = 2;
        timing.primaryTable[0][0] = 6F; timing.primaryTable[0][1] = 15F;
        timing.primaryTable[1][0] = 9F; timing.primaryTable[1][1] = 20F;
        timing.primaryTable[2][0] = 9F; timing.primaryTable[2][1] = 25F;
        timing.primaryTable[3][0] = 9F; timing.primaryTable[3][1] = 30F;
        timing.secondaryTable[0][0] = 6F; timing.secondaryTable[0][1] = 15F;
        timing.secondaryTable[1][0] = 9F; timing.secondaryTable[1][1] = 20F;
        timing.secondaryTable[2][0] = 9F; timing.secondaryTable[2][1] = 25F;
        timing.secondaryTable[3][0] = 9F; timing.secondaryTable[3][1] = 30F;
        timing.minRate = 7.5F; timing.maxRate = 10F;

        BaseProfile.ProfileSettings o = profileSettings;
        o.groupCount = 4;
        o.levels[0] = 9F; o.levels[1] = 15F; o.levels[2] = 20F; o.levels[3] = 30F;
        o.sampleCount = 10; o.blockSize = 16;
        // Width is derived from exposure.height set above, so this line must stay after it: 512 /
        // 2 gives 256.
        o.width = exposure.height / 2; o.stepCount = 4;
        o.timings[0] = 1250; o.timings[1] = 2000; o.timings[2] = 3200; o.timings[3] = 4000;
        o.scaleFactor = 6.6666664F; o.depth = 16;
        o.passCount = 1; o.offsets[0] = 0;
        o.enabled = true;
        o.pulseCount = 4;
        // The four thresholds and the four shutters below match pulseCount and tapCount of 4, and
        // the thresholds repeat the values of the levels array.
        o.thresholds[0] = 9; o.thresholds[1] = 15; o.thresholds[2] = 20; o.thresholds[3] = 30;
        o.tapCount = 4;
        o.shutters[0] = 1600; o.shutters[1] = 2500; o.shutters[2] = 4000; o.shutters[3] = 6400;
        o.windowSize = 8; o.ratio = 6.6666664F;
        o.streamCount = 1; o.offsetTable[0] = 0;
        o.sliceCount = 3; o.maskValues[0] = 255; o.maskValues[1] = 128; o.maskValues[2] = 64;
        o.ready = true;

        synchronized (this) {
        }
        // Defaults are reset only after every table is filled, and the labels are read after that
        // reset; exposure.width of 160 gives a centre argument of 80.
        super.resetDefaults();
        this.setRate(40);
        this.setHighSpeed(false);
        PrefStore s = PrefStore.getInstance(null);
        this.leftLabel = DrawUtil.createLabel(exposure.width, 2, -30, s, this.labelLeft());
        this.rightLabel = DrawUtil.createLabel(exposure.width, 2, 30, s, this.labelRight());
        this.centerLabel = s.readInt(exposure.width / 2, this.labelCenter());
    }

    @Override
    public final FrameReorder createBuffer() {
        // Sizes come from the exposure height, so for this profile height is 512 and halfHeight is
        // 256.
        FrameReorder f = new FrameReorder();
        f.height = exposure.height;
        f.halfHeight = exposure.height / 2;
        f.reverseBlocks = true;
        f.sliceReverse = true;
        return f;
    }

    @Override
    public final ProfileBase createSession() {
        {
        // The cast assumes the superclass session is a BaseDevice; any other type makes it throw
        // ClassCastException.
        BaseDevice h = (BaseDevice)super.createSession(); h.profile = this;
        {
        UdpStreamer d = new UdpStreamer(h);
        d.frameAssembler = new FrameBuffer();
        // The assembler's callback points back at the streamer that owns it, which closes the loop
        // before the streamer is attached.
        d.frameAssembler.callback = d;
        // host is written through the class, so it is a static field shared by every UdpStreamer;
        // WupModem2 writes the same field, so the session created last decides the value.
        UdpStreamer.host = "203.0.113.1";
        h.attachStreamer(d);
        }
        // Offset is half the exposure width: 160 / 2 = 80.
        h.setOffset(exposure.width / 2);
        return h;
    }
    }

    @Override
    public final FrameDecoder createDriver() {
        return new FrameAssembler(exposure.width);
    }
}
