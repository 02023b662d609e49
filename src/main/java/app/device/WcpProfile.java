/*
 * Configures the "WCP" code on top of AutoControl. The constructor fills only the exposure table
 * and the auto parameters; it sets no profile settings, calls no initialize() and builds no
 * paints. createSession takes the session the parent builds and mirrors its display.
 */
package app.device;

public final class WcpProfile extends AutoControl
{
    public WcpProfile(final String s) {
        super(s);
        this.setCode("WCP");
        this.exposure.maxDensity = 10.0f;
        this.exposure.angle = 2.5399776f;
        this.exposure.invertFlag = false;
        this.exposure.width = 128;
        this.exposure.height = 512;
        this.exposure.densityLevels[0] = 512;
        this.exposure.densityLevels[1] = 512;
        this.exposure.densityLevels[2] = 512;
        this.exposure.densityLevels[3] = 512;
        this.exposure.thresholds[0] = 40;
        this.exposure.thresholds[1] = 60;
        this.exposure.thresholds[2] = 80;
        this.exposure.thresholds[3] = 100;
        // Uses calibration entry 5 with a numerator of 5.0E7, where the KCB, SAP and UX-5CB
        // profiles use entry 4 and 4.0E7.
        this.exposure.lookup = Calibration.holder.get(5);
        this.exposure.numerator = 5.0E7f;
        this.exposure.divisors[0] = 5;
        this.exposure.divisors[1] = 8;
        this.exposure.divisors[2] = 10;
        this.exposure.divisors[3] = 13;
        // passCount 3 with three columns per row; every row of both tables holds the same 10, 20
        // and 40.
        this.autoParams.passCount = 3;
        this.autoParams.rangesA[0][0] = 10.0f;
        this.autoParams.rangesA[0][1] = 20.0f;
        this.autoParams.rangesA[0][2] = 40.0f;
        this.autoParams.rangesA[1][0] = 10.0f;
        this.autoParams.rangesA[1][1] = 20.0f;
        this.autoParams.rangesA[1][2] = 40.0f;
        this.autoParams.rangesA[2][0] = 10.0f;
        this.autoParams.rangesA[2][1] = 20.0f;
        this.autoParams.rangesA[2][2] = 40.0f;
        this.autoParams.rangesA[3][0] = 10.0f;
        this.autoParams.rangesA[3][1] = 20.0f;
        this.autoParams.rangesA[3][2] = 40.0f;
        this.autoParams.rangesB[0][0] = 10.0f;
        this.autoParams.rangesB[0][1] = 20.0f;
        this.autoParams.rangesB[0][2] = 40.0f;
        this.autoParams.rangesB[1][0] = 10.0f;
        this.autoParams.rangesB[1][1] = 20.0f;
        this.autoParams.rangesB[1][2] = 40.0f;
        this.autoParams.rangesB[2][0] = 10.0f;
        this.autoParams.rangesB[2][1] = 20.0f;
        this.autoParams.rangesB[2][2] = 40.0f;
        this.autoParams.rangesB[3][0] = 10.0f;
        this.autoParams.rangesB[3][1] = 20.0f;
        this.autoParams.rangesB[3][2] = 40.0f;
        this.autoParams.lowGain = 6.5f;
        this.autoParams.highGain = 8.0f;
        synchronized (this) {}
    }
    
    @Override
    public final ProfileBase createSession() {
        // The parent's session is returned unchanged except that display.mirrored is set. display
        // is dereferenced here, so the parent's session must carry one.
        final ProfileBase createSession = super.createSession();
        createSession.display.mirrored = true;
        return createSession;
    }
}
