/*
 * Builds the "WMP" profile on a PanelLayer base. It sets only exposure values and makes sessions
 * that use a FlaggedPacket with its display turned off.
 */
package app.device;

public final class WmpModem extends PanelLayer {

    public WmpModem(String config) {
        super(config); this.setName("WMP");

        exposure.maxDensity = 16F; exposure.angle = 1.3962634F;
        exposure.invertFlag = false; exposure.width = 128; exposure.height = 512;
        exposure.densityLevels[0] = 280; exposure.densityLevels[1] = 392; exposure.densityLevels[2] = 450; exposure.densityLevels[3] = 512;
        exposure.thresholds[0] = 100; exposure.thresholds[1] = 140; exposure.thresholds[2] = 160; exposure.thresholds[3] = 180;
        exposure.lookup = Calibration.createCurve(-0.026, 0.27450980392156865, 1.05);
        exposure.numerator = 2.222222E6F;
        exposure.divisors[0] = 1; exposure.divisors[1] = 1; exposure.divisors[2] = 1; exposure.divisors[3] = 1;

        synchronized (this) {
        }
    }

    @Override
    public final ProfileBase createSession() {
        {
        FlaggedPacket h = new FlaggedPacket();
        h.displayEnabled = false;
        // Decoder width follows the exposure width of 128, and the offset below is half of it, 64.
        h.display = new FrameDecoder(exposure.width, 0);
        h.profile = this;
        h.setOffset(exposure.width / 2);
        return h;
    }
    }
}
