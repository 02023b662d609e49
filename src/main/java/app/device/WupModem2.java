/*
 * Builds the "WUP" multi-focus profile on an AutoControl base. The constructor sets exposure and
 * timing, turns high speed off, and reads three label values and a flag from the preference store.
 * Sessions come from the superclass and gain a UDP streamer whose frame assembler calls back into
 * it. Each session also takes an offset of half the exposure width.
 */
package app.device;

public final class WupModem2 extends AutoControl {

    public WupModem2(String config) {
        super(config); this.setName("WUP");

        exposure.maxDensity = 100000F; exposure.angle = DeviceSettings.angleFromSize(180F);
        exposure.invertFlag = true; exposure.width = 256; exposure.height = 512;
        exposure.densityLevels[0] = 512; exposure.densityLevels[1] = 512; exposure.densityLevels[2] = 512; exposure.densityLevels[3] = 512;
        exposure.thresholds[0] = 80; exposure.thresholds[1] = 120; exposure.thresholds[2] = 140; exposure.thresholds[3] = 160;
        exposure.lookup = Calibration.createLinear(1F); exposure.numerator = 4E7F;
        exposure.divisors[0] = 8; exposure.divisors[1] = 12; exposure.divisors[2] = 14; exposure.divisors[3] = 16;

        timing.primaryIndex = 1; timing.secondaryIndex = 1;
        timing.primaryTable[0][0] = 20F; timing.primaryTable[1][0] = 40F; timing.primaryTable[2][0] = 60F; timing.primaryTable[3][0] = 80F;
        timing.secondaryTable[0][0] = 20F; timing.secondaryTable[1][0] = 40F; timing.secondaryTable[2][0] = 60F; timing.secondaryTable[3][0] = 80F;
        timing.direction = 3; timing.offsets[0] = 0; timing.offsets[1] = -7; timing.offsets[2] = 7;
        timing.minRate = 3.5F; timing.maxRate = 5F;

        synchronized (this) {
        }
        this.setHighSpeed(false);
        PrefStore s = PrefStore.getInstance(null);
        // The first readInt arguments are 2, 0 and 80, and false is passed with the flag key.
        this.labelA = s.readInt(2, this.labelTextA());
        this.labelB = s.readInt(0, this.labelTextB());
        this.labelC = s.readInt(80, this.labelTextC());
        this.flag = s.readBoolean(this.flagKey(), false);
    }

    @Override
    public final ProfileBase createSession() {
        {
        // The cast needs the superclass session to be a BaseDevice; otherwise ClassCastException
        // is thrown.
        BaseDevice ks2 = (BaseDevice)super.createSession(); ks2.profile = this;
        {
        UdpStreamer d3 = new UdpStreamer(ks2);
        d3.frameAssembler = new FrameBuffer();
        d3.frameAssembler.callback = d3;
        // This writes the same static host field that AspModem sets, so the session created last
        // decides the value.
        UdpStreamer.host = "203.0.113.2";
        ks2.attachStreamer(d3);
        }
        // With an exposure width of 256, the offset is 128.
        ks2.setOffset(exposure.width / 2);
        return ks2;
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
