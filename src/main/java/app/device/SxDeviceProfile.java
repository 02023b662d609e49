/*
 * Sets up a profile for three device id prefixes with a fixed exposure, auto and scan parameter
 * set, then creates on-screen labels and a center value through a preference store. The
 * constructor applies everything in one pass: parameters first, then resetDefaults, then width and
 * centering, then the labels and the center value read from the PrefStore instance. The overrides
 * report tear-off support and build a media filter and a chart renderer from the same exposure
 * fields.
 */
package app.device;

import app.util.DrawUtil;

public final class SxDeviceProfile extends BaseProfile {
    public SxDeviceProfile(String device_id) {
        super(device_id);

        // Ids matching none of the three prefixes, each ending in a space, get nothing beyond the
        // superclass constructor: no type code, labels or center value.
        if (device_id.startsWith("SX-7CA ") || device_id.startsWith("SX-7LA ") || device_id.startsWith("SX-7TA ")) {
            setTypeCode("WLP");

            this.exposure.maxDensity = 100000.f;
            this.exposure.angle = DeviceSettings.angleFromSize(38.4f);
            this.exposure.invertFlag = true;

            this.exposure.width = 128;
            this.exposure.height = 512;

            // Each density level sits 10 below the height: 512 - 10 = 502.
            this.exposure.densityLevels[0] = this.exposure.height - 10;
            this.exposure.densityLevels[1] = this.exposure.height - 10;
            this.exposure.densityLevels[2] = this.exposure.height - 10;
            this.exposure.densityLevels[3] = this.exposure.height - 10;

            this.exposure.thresholds[0] = 20;
            this.exposure.thresholds[1] = 40;
            this.exposure.thresholds[2] = 60;
            this.exposure.thresholds[3] = 80;

            this.exposure.lookup = Calibration.buildTable(4);
            this.exposure.numerator = 40000000f;

            this.exposure.divisors[0] = 2;
            this.exposure.divisors[1] = 4;
            this.exposure.divisors[2] = 6;
            this.exposure.divisors[3] = 8;

            autoParams.mode = 0;
            autoParams.valueCount = 2;

            autoParams.primaryLevels[0][0] = 6;
            autoParams.primaryLevels[0][1] = 15;
            autoParams.primaryLevels[1][0] = 9;
            autoParams.primaryLevels[1][1] = 20;
            autoParams.primaryLevels[2][0] = 12;
            autoParams.primaryLevels[2][1] = 25;
            autoParams.primaryLevels[3][0] = 15;
            autoParams.primaryLevels[3][1] = 30;

            autoParams.secondaryLevels[0][0] = 4;
            autoParams.secondaryLevels[0][1] = 9;
            autoParams.secondaryLevels[1][0] = 9;
            autoParams.secondaryLevels[1][1] = 15;
            autoParams.secondaryLevels[2][0] = 9;
            autoParams.secondaryLevels[2][1] = 20;
            autoParams.secondaryLevels[3][0] = 12;
            autoParams.secondaryLevels[3][1] = 25;

            autoParams.minScale = 7.5f;
            autoParams.maxScale = 10f;

            scanParams.levelCount = 4;

            scanParams.levels[0] = 6;
            scanParams.levels[1] = 12;
            scanParams.levels[2] = 20;
            scanParams.levels[3] = 25;

            scanParams.baseStep = 10;
            scanParams.blockSize = 16;
            // Integer half of the height, 256.
            scanParams.center = this.exposure.height / 2;
            scanParams.rateCount = 4;

            scanParams.rates[0] = 1250;
            scanParams.rates[1] = 2000;
            scanParams.rates[2] = 3200;
            scanParams.rates[3] = 4000;

            // Float division gives about 6.667; with integer operands the result would be 6.
            scanParams.rateScale = 200f / 30f;
            scanParams.windowSize = 16;
            scanParams.offsetCount = 5;

            scanParams.offsets[0] = 0;
            scanParams.offsets[1] = 7;
            scanParams.offsets[2] = 12;
            scanParams.offsets[3] = -7;
            scanParams.offsets[4] = -12;

            scanParams.offsetsEnabled = true;

            scanParams.secondLevelCount = 4;

            scanParams.secondLevels[0] = 6;
            scanParams.secondLevels[1] = 12;
            scanParams.secondLevels[2] = 20;
            scanParams.secondLevels[3] = 25;

            scanParams.secondRateCount = 4;

            scanParams.secondRates[0] = 1250;
            scanParams.secondRates[1] = 2000;
            scanParams.secondRates[2] = 3200;
            scanParams.secondRates[3] = 4000;

            scanParams.secondWindowSize = 8;
            scanParams.secondRateScale = 200f / 30f;
            scanParams.secondOffsetCount = 5;

            scanParams.secondOffsets[0] = 0;
            scanParams.secondOffsets[1] = 7;
            scanParams.secondOffsets[2] = 12;
            scanParams.secondOffsets[3] = -7;
            scanParams.secondOffsets[4] = -12;

            scanParams.intensityCount = 3;

            scanParams.intensities[0] = 255;
            scanParams.intensities[1] = 128;
            scanParams.intensities[2] = 64;

            scanParams.enabled = true;

            // setDefaultWidth and setCentered come after resetDefaults, so the width of 60 and
            // centering are the values left in place.
            resetDefaults();

            setDefaultWidth(60);
            setCentered(true);

            // The labels are built after the parameters are set, since each takes exposure.width
            // (128) as its first argument.
            PrefStore cam_sess = PrefStore.getInstance(null);

            String label = getLeftLabel();

            // Left and right labels differ only in the sign of the third argument, -30 and 30.
            this.leftLabel = DrawUtil.createLabel(this.exposure.width, 2, -30, cam_sess, label);

            label = getRightLabel();

            this.rightLabel = DrawUtil.createLabel(this.exposure.width, 2, 30, cam_sess, label);

            label = getCenterLabel();

            // Passes half the width, 128 / 2 = 64, with the label from getCenterLabel().
            this.centerValue = cam_sess.readInt(this.exposure.width / 2, label);

            return;
        }
    }

    @Override
    public final boolean isTearOffSupported() {
        return true;
    }

    @Override
    public final SignalFilter createMediaConfig() {
        // Each call returns a new filter with smoothing off and offset 0.
        var object = new SignalFilter();

        object.smoothing = false;
        object.offset = 0;

        return object;
    }

    @Override
    public final ImageProcessor createRenderer() {
        // The chart uses factor 0.3, the 128 by 512 exposure and getLevel(0) through getLevel(3).
        float[] array = new float[4];

        for(int i = 0; i < 4; i++) array[i] = getLevel(i);

        return DrawUtil.createChart(0.3f, this.exposure.width, this.exposure.height, array);
    }
}
