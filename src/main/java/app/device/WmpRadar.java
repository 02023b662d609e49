package app.device;

/**
 * Device profile "WMP".
 */
public final class WmpRadar extends PanelLayer {

    /**
     * Constructs the profile and initializes its exposure table.
     *
     * @param settings Profile identifier string
     */
    public WmpRadar(String settings) {
        // Extends PanelLayer, so only the exposure table is configured here.
        super(settings);

        // Set profile display name
        setName("WMP");

        // === Exposure Table Configuration ===
        DeviceSettings.ExposureTable table = exposureTable;
        table.maxDensity = 16.0f;
        table.angle = 1.3962634f;
        table.invertFlag = false;
        table.width = 128;
        table.height = 512;

        int[] densityLevels = table.densityLevels;
        // Unlike the other profiles, the levels rise from 280 up to the full 512 rows.
        densityLevels[0] = 280;
        densityLevels[1] = 392;
        densityLevels[2] = 450;
        densityLevels[3] = 512;

        int[] thresholds = table.thresholds;
        thresholds[0] = 100;
        thresholds[1] = 140;
        thresholds[2] = 160;
        thresholds[3] = 180;

        table.lookup = Calibration.forScale(1.0f);

        table.numerator = 2222222.0f;

        int[] divisors = table.divisors;
        // All divisors are 1, so each level uses numerator unchanged.
        divisors[0] = 1;
        divisors[1] = 1;
        divisors[2] = 1;
        divisors[3] = 1;

        synchronized (this) {}
    }
}
