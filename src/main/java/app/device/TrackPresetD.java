/*
 * Fills only the exposure table of a DeviceSettings subtype, with fixed values, in its constructor
 * after super(name). It calls no reset and sets no timeout. Its lookup comes from
 * Calibration.buildCurveTable(1.3f) rather than buildTable.
 */
package app.device;

public final class TrackPresetD extends DeviceSettings {
    public TrackPresetD(final String name) {
        super(name);
        this.setName("WLP");
        this.exposureTable.maxDensity = 100000.0f;
        this.exposureTable.angle = DeviceSettings.angleFromSize(38.4f);
        this.exposureTable.invertFlag = true;
        this.exposureTable.width = 128;
        this.exposureTable.height = 512;
        this.exposureTable.densityLevels[0] = 512;
        this.exposureTable.densityLevels[1] = 512;
        this.exposureTable.densityLevels[2] = 512;
        this.exposureTable.densityLevels[3] = 512;
        this.exposureTable.thresholds[0] = 40;
        this.exposureTable.thresholds[1] = 60;
        this.exposureTable.thresholds[2] = 80;
        this.exposureTable.thresholds[3] = 100;
        this.exposureTable.lookup = Calibration.buildCurveTable(1.3f);
        // The numerator is 5.0E7 here, against 4.0E7 in the BaseProfile presets, and it pairs with
        // the divisors 5, 8, 10 and 13.
        this.exposureTable.numerator = 5.0E7f;
        this.exposureTable.divisors[0] = 5;
        this.exposureTable.divisors[1] = 8;
        this.exposureTable.divisors[2] = 10;
        this.exposureTable.divisors[3] = 13;
        synchronized (this) {
        }
    }
}
