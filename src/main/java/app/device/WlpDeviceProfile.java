/*
 * Sets a fixed type code and exposure parameters for every id, on top of what the DefaultSession
 * superclass configures.
 */
package app.device;

public final class WlpDeviceProfile extends DefaultSession {
    public WlpDeviceProfile(String device_id) {
        super(device_id);

        setTypeCode("WLP");

        this.exposure.maxDensity = 100000.f;
        this.exposure.angle = DeviceSettings.angleFromSize(38.4f);
        this.exposure.invertFlag = true;

        this.exposure.width = 128;
        this.exposure.height = 512;

        // Density levels equal the full height, 512, with no 10-unit margin.
        this.exposure.densityLevels[0] = this.exposure.height;
        this.exposure.densityLevels[1] = this.exposure.height;
        this.exposure.densityLevels[2] = this.exposure.height;
        this.exposure.densityLevels[3] = this.exposure.height;

        this.exposure.thresholds[0] = 40;
        this.exposure.thresholds[1] = 60;
        this.exposure.thresholds[2] = 80;
        this.exposure.thresholds[3] = 100;

        // The lookup comes from Calibration.buildCurve with 1.3, not from buildTable.
        this.exposure.lookup = Calibration.buildCurve(1.3f);
        this.exposure.numerator = 50000000f;

        this.exposure.divisors[0] = 5;
        this.exposure.divisors[1] = 8;
        this.exposure.divisors[2] = 10;
        this.exposure.divisors[3] = 13;

        synchronized (this) {
        }
    }
}
