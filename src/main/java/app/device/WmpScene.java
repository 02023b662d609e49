/*
 * Configures a fixed exposure table on a plain settings object, with density levels rising from
 * 280 to 512 and thresholds from 100 to 180.
 */
package app.device;

public final class WmpScene extends DeviceSettings {
    public WmpScene(String name) {
        super(name);
        setTypeCode("WMP");

        DeviceSettings.ExposureTable cfg = this.exposure;
        cfg.maxDensity = 16.0f;
        cfg.angle = 1.3962634f;
        cfg.invertFlag = false;

        cfg.width = 128;
        cfg.height = 512;
        cfg.densityLevels[0] = 280;
        cfg.densityLevels[1] = 392;
        cfg.densityLevels[2] = 450;
        cfg.densityLevels[3] = 512;
        cfg.thresholds[0] = 100;
        cfg.thresholds[1] = 140;
        cfg.thresholds[2] = 160;
        cfg.thresholds[3] = 180;

        // Unlike the other scenes, the lookup here is built from a scale of 1.0 instead of from
        // steps, and all four divisors are 1.
        cfg.lookup = Calibration.lookupFromScale(1.0f);

        cfg.numerator = 2222222f;
        cfg.divisors[0] = 1;
        cfg.divisors[1] = 1;
        cfg.divisors[2] = 1;
        cfg.divisors[3] = 1;

        synchronized (this) {
        }
    }
}
