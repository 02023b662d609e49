/*
 * Configures a profile tagged "KHA" by filling the exposure table and automatic-control parameters
 * inherited from BasicScanMode with fixed values in its constructor. No methods are overridden, so
 * behavior beyond these values comes from the superclass.
 */
package app.device;

public final class KhaProfile extends BasicScanMode {
    public KhaProfile(String model) {
        super(model);
        setTag("KHA");

        DeviceSettings.ExposureTable exp = exposure;
        exp.maxDensity = 100000f;
        exp.angle = DeviceSettings.angleFromSize(21.12f);

        exp.invertFlag = true;
        exp.width = 160;
        exp.height = 512;
        // All four density levels share 512, the same value as the height set just above.
        exp.densityLevels[0] = exp.densityLevels[1] = exp.densityLevels[2]
                = exp.densityLevels[3] = 512;

        exp.thresholds[0] = 20;
        exp.thresholds[1] = 30;
        exp.thresholds[2] = 40;
        exp.thresholds[3] = 50;
        exp.lookup = Calibration.holder.buildLookup(5);

        exp.numerator = 50000000f;
        exp.divisors[0] = 3;
        exp.divisors[1] = 4;
        exp.divisors[2] = 5;
        exp.divisors[3] = 7;

        AutoControl.AutoParams ap = autoParams;
        // levelCount is 3, and each of the four levels rows gets exactly three values;
        // secondaryLevels rows get only two values each.
        ap.levelCount = 3;
        float[][] fa = ap.levels;
        fa[0][0] = 6; fa[0][1] = 12; fa[0][2] = 20;
        fa[1][0] = 6; fa[1][1] = 12; fa[1][2] = 20;
        fa[2][0] = 6; fa[2][1] = 12; fa[2][2] = 20;
        fa[3][0] = 6; fa[3][1] = 12; fa[3][2] = 20;
        fa = ap.secondaryLevels;
        fa[0][0] = 10; fa[0][1] = 20;
        fa[1][0] = 10; fa[1][1] = 20;
        fa[2][0] = 10; fa[2][1] = 20;
        fa[3][0] = 10; fa[3][1] = 20;
        ap.lowLimit = 10;
        ap.highLimit = 12;
        // empty block: only takes and releases this instance's monitor
        synchronized (this) {
        }
    }
}
