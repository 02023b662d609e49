/*
 * Configures the "WSP" code on top of PanelLayer, setting only the exposure table in its
 * constructor.
 */
package app.device;

public final class WspProfile2 extends PanelLayer
{
    public WspProfile2(final String s) {
        super(s);
        this.setCode("WSP");
        this.exposure.maxDensity = 41.0f;
        this.exposure.angle = 1.3613569f;
        this.exposure.invertFlag = false;
        this.exposure.width = 128;
        this.exposure.height = 512;
        this.exposure.densityLevels[0] = 512;
        this.exposure.densityLevels[1] = 512;
        this.exposure.densityLevels[2] = 512;
        this.exposure.densityLevels[3] = 512;
        this.exposure.thresholds[0] = 90;
        this.exposure.thresholds[1] = 120;
        this.exposure.thresholds[2] = 160;
        this.exposure.thresholds[3] = 200;
        // The lookup is chosen by ratio through getForRatio(1.3f), not by index as in the other
        // profiles.
        this.exposure.lookup = Calibration.holder.getForRatio(1.3f);
        this.exposure.numerator = 5.0E7f;
        this.exposure.divisors[0] = 11;
        this.exposure.divisors[1] = 16;
        this.exposure.divisors[2] = 20;
        this.exposure.divisors[3] = 25;
        synchronized (this) {
            ;
        }
    }
}
