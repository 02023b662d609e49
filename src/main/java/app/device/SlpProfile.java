/*
 * Builds the "SLP" profile. The constructor fills the inherited exposure table, auto-control
 * parameters and profile settings with fixed values, then reads two band segments and a signal
 * width from the shared PrefStore. dropHeader shifts incoming frame data using the exposure
 * height. The preference reads use exposure.width, so they must stay after the width is set.
 */
package app.device;

import app.util.DrawUtil;

public final class SlpProfile extends BaseProfile {
    public SlpProfile(String modelName) {
        super(modelName);

        setTag("SLP");

        DeviceSettings.ExposureTable exp = this.exposure;
        exp.maxDensity = 100000.0F;

        exp.angle = DeviceSettings.angleFromSize(38.4F);

        exp.invertFlag = true;

        exp.width = 128;
        exp.height = 512;

        int[] densityLevels = exp.densityLevels;

        densityLevels[0] = 512;
        densityLevels[1] = 512;
        densityLevels[2] = 512;
        densityLevels[3] = 512;

        int[] thresholds = exp.thresholds;

        thresholds[0] = 20;
        thresholds[1] = 30;
        thresholds[2] = 40;
        thresholds[3] = 55;
        exp.lookup = Calibration.holder.buildLookup(5);

        exp.numerator = 50000000.0F;
        int[] intTable = exp.divisors;

        intTable[0] = 3;
        intTable[1] = 4;
        intTable[2] = 5;
        intTable[3] = 7;

        AutoControl.AutoParams auto = this.autoParams;
        // levelCount 2 matches the two columns written in each of the four levels rows;
        // secondaryLevels rows get only column 0.
        auto.levelCount = 2;

        float[][] levelTable = auto.levels;

        levelTable[0][0] = 8.0F;
        levelTable[0][1] = 15.0F;
        levelTable[1][0] = 10.0F;
        levelTable[1][1] = 20.0F;
        levelTable[2][0] = 10.0F;
        levelTable[2][1] = 25.0F;
        levelTable[3][0] = 10.0F;
        levelTable[3][1] = 30.0F;

        levelTable = auto.secondaryLevels;
        levelTable[0][0] = 8.0F;
        levelTable[1][0] = 15.0F;
        levelTable[2][0] = 20.0F;
        levelTable[3][0] = 25.0F;
        auto.lowLimit = 7.5F;
        auto.highLimit = 10.0F;

        ProfileSettings baseFields = this.fields;
        baseFields.pointCount = 4;

        float[] points = baseFields.points;

        points[0] = 8.0F;
        points[1] = 15.0F;
        points[2] = 20.0F;
        points[3] = 25.0F;

        intTable = baseFields.delays;
        intTable[0] = 4000;
        intTable[1] = 4000;
        intTable[2] = 4000;
        intTable[3] = 4000;

        baseFields.ratio = 6.25F;

        // Both bands and signalWidth are built from exposure.width, 128 here, with band offsets
        // -16 and +16, so they must come after the width is set above.
        PrefStore camera = PrefStore.getInstance(null);
        String label = this.leftLabel();
        this.leftBand = DrawUtil.createSegment(this.exposure.width, 2, -16, camera, label);
        label = this.rightLabel();
        this.rightBand = DrawUtil.createSegment(this.exposure.width, 2, 16, camera, label);
        label = this.centerLabel();
        // The int passed along with the center label is width / 2, which is 64 for width 128.
        this.signalWidth = camera.readInt(this.exposure.width / 2, label);
        // empty block: only takes and releases this instance's monitor
        synchronized (this) {
        }
    }

    // moves the second block of rows over the first one
    @Override
    public final byte[] dropHeader(byte[] data) {
        // Works in place and returns the same array. data must hold at least 2 * height bytes
        // (1024 for height 512), or the loop throws ArrayIndexOutOfBoundsException. With height
        // 512, bytes 512..1023 are copied to 0..511, and bytes from 512 upward stay as they were.
        int panelHeight = this.exposure.height;

        for (int i = 0; i < panelHeight; i++) {
            data[i] = data[i + panelHeight];
        }

        return data;
    }
}
