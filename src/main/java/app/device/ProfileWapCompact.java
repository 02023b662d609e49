/*
 * Sets up a WAP profile on the AutoControl base. The constructor sets only exposure and autoParams
 * values, using a five-entry Calibration lookup, and calls neither applyDefaults nor any label
 * setup. createSession takes the session built by AutoControl and turns its display on.
 */
package app.device;

public final class ProfileWapCompact extends AutoControl {

    public ProfileWapCompact(String name) {
        super(name);

        setName("WAP");

        this.exposure.maxDensity = 60.0f;
        this.exposure.angle = 1.0471976f;
        this.exposure.invertFlag = false;
        this.exposure.width = 160;
        this.exposure.height = 512;

        this.exposure.densityLevels[0] = 512;
        this.exposure.densityLevels[1] = 512;
        this.exposure.densityLevels[2] = 512;
        this.exposure.densityLevels[3] = 512;

        this.exposure.thresholds[0] = 90;
        this.exposure.thresholds[1] = 160;
        this.exposure.thresholds[2] = 200;
        this.exposure.thresholds[3] = 280;

        // createInfo receives 5 here, although only four densityLevels, thresholds and divisors
        // are filled.
        this.exposure.lookup = Calibration.createInfo(5);
        this.exposure.numerator = 50e6f;
        this.exposure.divisors[0] = 11;
        this.exposure.divisors[1] = 20;
        this.exposure.divisors[2] = 25;
        this.exposure.divisors[3] = 36;

        // A maxLevel of 2 matches the two columns filled in each range row below; minLevel keeps
        // its inherited value.
        this.autoParams.maxLevel = 2;

        this.autoParams.lowRanges[0][0] = 20;
        this.autoParams.lowRanges[0][1] = 60;
        this.autoParams.lowRanges[1][0] = 30;
        this.autoParams.lowRanges[1][1] = 70;
        this.autoParams.lowRanges[2][0] = 40;
        this.autoParams.lowRanges[2][1] = 80;
        this.autoParams.lowRanges[3][0] = 50;
        this.autoParams.lowRanges[3][1] = 100;

        this.autoParams.highRanges[0][0] = 20;
        this.autoParams.highRanges[0][1] = 60;
        this.autoParams.highRanges[1][0] = 30;
        this.autoParams.highRanges[1][1] = 70;
        this.autoParams.highRanges[2][0] = 40;
        this.autoParams.highRanges[2][1] = 80;
        this.autoParams.highRanges[3][0] = 50;
        this.autoParams.highRanges[3][1] = 100;

        this.autoParams.minRatio = 3.5f;
        this.autoParams.maxRatio = 5.0f;

        synchronized (this) {
        }
    }

    @Override
    public final ProfileBase createSession() {
        // The session comes from AutoControl, and display.enabled is the only field changed before
        // it is returned.
        ProfileBase summary = super.createSession();
        summary.display.enabled = true;
        return summary;
    }
}
