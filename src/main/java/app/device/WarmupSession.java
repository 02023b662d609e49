/*
 * Reuses DefaultSession's setup and then overrides only the tag and the exposure table. The
 * auto-adjust parameters and profile settings stay as the parent built them, and no reset is run
 * here.
 */
package app.device;

public final class WarmupSession extends DefaultSession {

    public WarmupSession(final String device) {
        super(device);
        setTag("WHP");
        exposureTable.maxDensity = 100000.0f;
        exposureTable.angle = DeviceSettings.angleFromSize(25.6f);
        exposureTable.invertFlag = true;
        exposureTable.width = 128;
        exposureTable.height = 512;
        exposureTable.densityLevels[0] = 512;
        exposureTable.densityLevels[1] = 512;
        exposureTable.densityLevels[2] = 512;
        exposureTable.densityLevels[3] = 512;
        exposureTable.thresholds[0] = 20;
        exposureTable.thresholds[1] = 30;
        exposureTable.thresholds[2] = 40;
        exposureTable.thresholds[3] = 50;
        // Uses the scaled lookup with factor 1.0 rather than buildLookup(4), which the other
        // sessions here use.
        exposureTable.lookup = Calibration.buildScaledLookup(1.0f);
        exposureTable.numerator = 5.0E7f;
        exposureTable.divisors[0] = 3;
        exposureTable.divisors[1] = 4;
        exposureTable.divisors[2] = 5;
        exposureTable.divisors[3] = 7;
    }
}
