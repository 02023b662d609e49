/*
 * Fills the exposure table and the two-point near and far gain tables for a 128-column profile
 * built on AutoControl. It sets no offsets, stream settings, frame interval or bounds, so those
 * come from AutoControl. The near and far tables are identical, so distance does not change the
 * gains.
 */
package app.device;

public final class PresetWsp extends AutoControl {

    public PresetWsp(String s) {
        super(s);
        setTypeCode("WSP");

        // ExposureTable
        DeviceSettings.ExposureTable t = exposureTable;
        t.maxDensity = 60f;
        t.angle = (float) (Math.PI / 3.0);
        t.invertFlag = false;
        t.width = 128;
        t.height = 512;
        int e = exposureTable.height;
        t.densityLevels[0] = e;
        t.densityLevels[1] = e;
        t.densityLevels[2] = e;
        t.densityLevels[3] = e;

        t.thresholds[0] = 90;
        t.thresholds[1] = 120;
        t.thresholds[2] = 160;
        t.thresholds[3] = 200;
        // Level 5, where every other preset in these files uses level 4 or lookupFor.
        t.lookup = Calibration.lookupForLevel(5);

        t.numerator = 50000000f;
        t.divisors[0] = 11;
        t.divisors[1] = 16;
        t.divisors[2] = 20;
        t.divisors[3] = 25;

        AutoControl.AutoParams p = autoParams;
        // profileType is not assigned here, so it keeps whatever AutoControl sets.
        p.pointCount = 2;

        p.nearGains[0][0] = 20f;
        p.nearGains[0][1] = 60f;
        p.nearGains[1][0] = 30f;
        p.nearGains[1][1] = 70f;
        p.nearGains[2][0] = 40f;
        p.nearGains[2][1] = 80f;
        p.nearGains[3][0] = 50f;
        p.nearGains[3][1] = 100f;

        p.farGains[0][0] = 20f;
        p.farGains[0][1] = 60f;
        p.farGains[1][0] = 30f;
        p.farGains[1][1] = 70f;
        p.farGains[2][0] = 40f;
        p.farGains[2][1] = 80f;
        p.farGains[3][0] = 50f;
        p.farGains[3][1] = 100f;

        // Same step and limit as PresetWap.
        p.gainStep = 3.2f;
        p.gainLimit = 5.0f;

        // takes and releases this object's monitor
        synchronized (this) {}
    }
}
