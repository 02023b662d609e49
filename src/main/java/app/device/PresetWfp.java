/*
 * Sets only the exposure table for a 128-column, inverted profile; auto-gain, stream settings and
 * bound reads are left to PanelLayer.
 */
package app.device;

public final class PresetWfp extends PanelLayer {

    public PresetWfp(String s) {
        super(s);
        setTypeCode("WFP");

        // ExposureTable
        exposureTable.maxDensity = 100000.0f;
        // The angle comes from DeviceSettings.angleFromSize rather than from a literal.
        exposureTable.angle = DeviceSettings.angleFromSize(38.4f);
        exposureTable.invertFlag = true;
        exposureTable.width = 128;
        exposureTable.height = 512;
        exposureTable.densityLevels[0] = exposureTable.height;
        exposureTable.densityLevels[1] = exposureTable.height;
        exposureTable.densityLevels[2] = exposureTable.height;
        exposureTable.densityLevels[3] = exposureTable.height;
        exposureTable.thresholds[0] = 45;
        exposureTable.thresholds[1] = 80;
        exposureTable.thresholds[2] = 100;
        exposureTable.thresholds[3] = 120;
        // Uses lookupFor with a float argument, unlike the lookupForLevel calls in the other
        // presets.
        exposureTable.lookup = Calibration.lookupFor(1.1f);
        exposureTable.numerator = 50000000f;
        exposureTable.divisors[0] = 6;
        exposureTable.divisors[1] = 10;
        exposureTable.divisors[2] = 13;
        exposureTable.divisors[3] = 15;

    }
}
