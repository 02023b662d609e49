/*
 * Configures the WLP device profile in its constructor. It writes an inverted 128 by 512 exposure
 * table, two-step low thresholds, profile levels and sample rates, and reads marker and midpoint
 * values from the preference store. discardHeader then reshapes incoming frames using the same
 * height.
 */
package app.device;

import app.util.DrawUtil;

public final class WlpProfile extends BaseProfile {

    public WlpProfile(String name) {
        super(name);

        setCode("WLP");

        exposure.maxDensity = 100000.0F;
        // The angle is derived by DeviceSettings from the size 38.4 rather than stored directly.
        exposure.angle = DeviceSettings.angleFromSize(38.4F);
        exposure.invertFlag = true;
        exposure.width = 128;
        exposure.height = 512;
        exposure.densityLevels[0] = 512;
        exposure.densityLevels[1] = 512;
        exposure.densityLevels[2] = 512;
        exposure.densityLevels[3] = 512;
        exposure.thresholds[0] = 20;
        exposure.thresholds[1] = 30;
        exposure.thresholds[2] = 40;
        exposure.thresholds[3] = 55;
        // This lookup is created with a count of 5, one more than the four thresholds above.
        exposure.lookup = Calibration.createLookup(5);
        exposure.numerator = 50000000.0F;
        exposure.divisors[0] = 3;
        exposure.divisors[1] = 4;
        exposure.divisors[2] = 5;
        exposure.divisors[3] = 7;

        // stepCount 2 is matched by two entries in each low-threshold row, but each high-threshold
        // row gets only column 0.
        autoParams.stepCount = 2;
        autoParams.lowThresholds[0][0] = 8.0F;
        autoParams.lowThresholds[0][1] = 15.0F;
        autoParams.lowThresholds[1][0] = 10.0F;
        autoParams.lowThresholds[1][1] = 20.0F;
        autoParams.lowThresholds[2][0] = 10.0F;
        autoParams.lowThresholds[2][1] = 25.0F;
        autoParams.lowThresholds[3][0] = 10.0F;
        autoParams.lowThresholds[3][1] = 30.0F;
        autoParams.highThresholds[0][0] = 8.0F;
        autoParams.highThresholds[1][0] = 15.0F;
        autoParams.highThresholds[2][0] = 20.0F;
        autoParams.highThresholds[3][0] = 25.0F;
        autoParams.lowGain = 7.5F;
        autoParams.highGain = 10.0F;

        // These settings go through baseFields rather than profileSettings.
        ProfileSettings baseFields = this.baseFields;
        baseFields.channelCount = 4;
        baseFields.levels[0] = 8.0F;
        baseFields.levels[1] = 15.0F;
        baseFields.levels[2] = 20.0F;
        baseFields.levels[3] = 25.0F;
        baseFields.sampleRates[0] = 4000;
        baseFields.sampleRates[1] = 4000;
        baseFields.sampleRates[2] = 4000;
        baseFields.sampleRates[3] = 4000;
        baseFields.scale = 6.25F;

        PrefStore prefs = PrefStore.getInstance(null);
        // Markers sit at -16 and +16 around the 128-pixel width, and the midpoint read passes 64.
        this.lowLabel  = DrawUtil.createMarker(exposure.width, 2, -16, prefs, lowKey());
        this.highLabel = DrawUtil.createMarker(exposure.width, 2,  16, prefs, highKey());
        int center = exposure.width / 2;
        this.midValue = prefs.readInt(center, midKey());

        synchronized (this) {
        }
    }

    /**
     * Copies the second block of {@code height} bytes over the first one.
     */
    @Override
    public final byte[] discardHeader(byte[] frame) {
        // frame must hold at least 2 * height bytes, 1024 for height 512, or the copy throws
        // ArrayIndexOutOfBoundsException. The source and target ranges never overlap, so a forward
        // loop is enough, and bytes from height onward are left as they were.
        int h = this.exposure.height;
        for (int i = 0; i < h; i++) {
            frame[i] = frame[i + h];
        }
        // The same array is returned, changed in place.
        return frame;
    }
}
