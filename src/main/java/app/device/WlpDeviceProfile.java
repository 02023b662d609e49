package app.device;

/**
 * Sets the "WLP" type code and display settings only. Auto and scan parameters come from
 * DefaultSession.
 */
public final class WlpDeviceProfile extends DefaultSession {
    public WlpDeviceProfile(String device_id) {
        super(device_id);

        setTypeCode("WLP");

        this.settings.maxDensity = 100000.f;
        // The angle is derived from the 38.4 size by DeviceSettings instead of being given
        // directly.
        this.settings.angle = DeviceSettings.angleFromSize(38.4f);
        this.settings.invertFlag = true;

        this.settings.width = 128;
        this.settings.height = 512;

        this.settings.densityLevels[0] = this.settings.height;
        this.settings.densityLevels[1] = this.settings.height;
        this.settings.densityLevels[2] = this.settings.height;
        this.settings.densityLevels[3] = this.settings.height;

        this.settings.thresholds[0] = 40;
        this.settings.thresholds[1] = 60;
        this.settings.thresholds[2] = 80;
        this.settings.thresholds[3] = 100;

        this.settings.lookup = Calibration.buildCurve(1.3f);
        this.settings.numerator = 50000000f;

        this.settings.divisors[0] = 5;
        this.settings.divisors[1] = 8;
        this.settings.divisors[2] = 10;
        this.settings.divisors[3] = 13;

        // Empty synchronized block, so the constructor takes and releases this object's monitor
        // once.
        synchronized (this) {
        }
    }
}
