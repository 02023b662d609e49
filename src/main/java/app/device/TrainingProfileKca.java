/*
 * Sets up the KCA profile on BasicScanMode by filling its exposure and auto-control tables in
 * place; it sets no profile-settings or UI defaults of its own.
 */
package app.device;

public final class TrainingProfileKca extends BasicScanMode {

    public TrainingProfileKca(String name) {
        super(name);

        this.setModelCode("KCA");
        {
            final DeviceSettings.ExposureTable t = this.exposure;
            t.maxDensity  = 60.0f;
            t.angle          = 1.04719758f;  // 60 degrees in radians
            t.invertFlag  = false;
            t.width = 160;
            t.height = 512;

            t.densityLevels[0] = 512;
            t.densityLevels[1] = 512;
            t.densityLevels[2] = 512;
            t.densityLevels[3] = 512;

            t.thresholds[0] = 90;
            t.thresholds[1] = 120;
            t.thresholds[2] = 160;
            t.thresholds[3] = 200;

            // Uses calibration lookup 0, where the ASP, ULC, WRP and WXP profiles use 4.
            t.lookup = Calibration.lookupByIndex(0);
            t.numerator   = 50000000.0f;
            t.divisors[0] = 11;
            t.divisors[1] = 16;
            t.divisors[2] = 20;
            t.divisors[3] = 25;
        }

        // AutoControl defaults
        {
            final AutoControl.AutoParams params = this.autoParams;
            // Three columns: each primary row gets 20, 40 and 70, while each secondary row sets
            // only columns 0 and 1, to 30 and 70; all four rows are identical.
            params.columnCount = 3;
            float[][] d = params.primaryTable;
            d[0][0] = 20f; d[0][1] = 40f; d[0][2] = 70f;
            d[1][0] = 20f; d[1][1] = 40f; d[1][2] = 70f;
            d[2][0] = 20f; d[2][1] = 40f; d[2][2] = 70f;
            d[3][0] = 20f; d[3][1] = 40f; d[3][2] = 70f;
            float[][] e = params.secondaryTable;
            e[0][0] = 30f; e[0][1] = 70f;
            e[1][0] = 30f; e[1][1] = 70f;
            e[2][0] = 30f; e[2][1] = 70f;
            e[3][0] = 30f; e[3][1] = 70f;
            params.lowLimit = 3.2f;
            params.highLimit = 5.0f;
        }

        synchronized(this) {
        }
    }

}
