/*
 * Sets up the WMP profile on DefaultSession with only an exposure table; it sets no auto-control
 * or UI defaults.
 */
package app.device;

public final class TrainingProfileWmp extends DefaultSession {

    public TrainingProfileWmp(String name) {
        super(name);

        // 1) Base capabilities/identity
        setModelCode("WMP");
        {
            final DeviceSettings.ExposureTable t = this.exposure;
            t.maxDensity = 16.0f;
            t.angle = 1.3962634f;
            t.invertFlag = false;
            t.width = 128;
            t.height = 512;
            // Density levels rise from 280 to 512 in four steps.
            t.densityLevels[0] = 280;
            t.densityLevels[1] = 392;
            t.densityLevels[2] = 450;
            t.densityLevels[3] = 512;
            t.thresholds[0] = 100;
            t.thresholds[1] = 140;
            t.thresholds[2] = 160;
            t.thresholds[3] = 180;

            t.lookup = Calibration.lookupByScale(1.0f);
            t.numerator = 2_222_222.0f;
            // All four divisors are 1.
            t.divisors[0] = 1;
            t.divisors[1] = 1;
            t.divisors[2] = 1;
            t.divisors[3] = 1;
        }

        synchronized(this) {
        }
    }

}
