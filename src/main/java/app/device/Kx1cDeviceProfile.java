/*
 * Configures one device profile with two parameter sets and builds per-session helpers from
 * whichever set is active. The constructor and applyMode(false) write the normal set, and
 * applyMode(true) writes the test set. The inherited testMode flag is the shared state: applyMode
 * stores it, resetDefaults clears it, and createHeadConfig, createMediaConfig, createPrintOptions,
 * getModeCode and createRenderer each branch on it. Because resetDefaults sets testMode to false,
 * any caller of it must assign the mode afterwards, as applyMode does. copyProfile rebuilds a
 * profile from deviceId and then replays the current mode onto it.
 */
package app.device;

import app.util.DrawUtil;

public final class Kx1cDeviceProfile extends BaseProfile {
    public Kx1cDeviceProfile(String device_id) {
        super(device_id);

        // Only ids beginning with "KX-1C " (the trailing space included) get the parameter set
        // below. Any other id leaves the object as the superclass constructor configured it, with
        // no type code set here. The values written match the normal branch of applyMode, so a
        // fresh profile and one given applyMode(false) carry the same exposure, auto and scan
        // settings.
        if (device_id.startsWith("KX-1C ")) {
            setTypeCode("KXA");
            this.exposure.maxDensity = 20.32f;
            this.exposure.angle = 20.32f;
            this.exposure.invertFlag = true;

            this.exposure.width = 160;
            this.exposure.height = 512;

            // Every density level is tied to the frame height, so all four hold 512 here.
            this.exposure.densityLevels[0] = this.exposure.height;
            this.exposure.densityLevels[1] = this.exposure.height;
            this.exposure.densityLevels[2] = this.exposure.height;
            this.exposure.densityLevels[3] = this.exposure.height;

            this.exposure.thresholds[0] = 20;
            this.exposure.thresholds[1] = 40;
            this.exposure.thresholds[2] = 60;
            this.exposure.thresholds[3] = 100;

            this.exposure.lookup = Calibration.buildTable(4);
            this.exposure.numerator = 40000000f;

            this.exposure.divisors[0] = 2;
            this.exposure.divisors[1] = 4;
            this.exposure.divisors[2] = 6;
            this.exposure.divisors[3] = 10;

            // Two values per level: column 0 and column 1 of primaryLevels and secondaryLevels are
            // both filled for all four rows, matching valueCount = 2.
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
            // Integer half of the height: 512 / 2 = 256.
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
            scanParams.offsets[4] = 12;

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
            scanParams.secondOffsets[1] = 12;
            scanParams.secondOffsets[2] = 7;
            scanParams.secondOffsets[3] = -7;
            scanParams.secondOffsets[4] = -12;

            scanParams.intensityCount = 3;

            scanParams.intensities[0] = 255;
            scanParams.intensities[1] = 128;
            scanParams.intensities[2] = 64;

            scanParams.enabled = true;

            // resetDefaults runs last, so its default width of 40, centering and testMode = false
            // are applied on top of the values above, and a new profile therefore starts in normal
            // mode.
            resetDefaults();

            return;
        }
    }

    @Override
    public final BaseProfile copyProfile() {
        // The copy is rebuilt rather than cloned: the constructor writes the normal set and clears
        // testMode, then applyMode replays this profile's mode. State other than the id and the
        // mode is not copied by this method.
        var object = new Kx1cDeviceProfile(deviceId);

        object.applyMode(testMode);

        return object;
    }

    @Override
    public final void applyMode(boolean test_mode) {
        testMode = test_mode;

        // The test branch writes only column 0 of primaryLevels and secondaryLevels. It also sets
        // autoParams.offsets, autoParams.offsetCount, minBlock and maxBlock, which the normal
        // branch does not write. After switching to test mode and back, those entries keep their
        // test values.
        if (test_mode) {
            this.exposure.maxDensity = 0.f;
            this.exposure.angle = 1.3962634f;
            this.exposure.invertFlag = false;

            this.exposure.width = 128;
            this.exposure.height = 512;

            this.exposure.densityLevels[0] = this.exposure.height;
            this.exposure.densityLevels[1] = this.exposure.height;
            this.exposure.densityLevels[2] = this.exposure.height;
            this.exposure.densityLevels[3] = this.exposure.height;

            this.exposure.thresholds[0] = 90;
            this.exposure.thresholds[1] = 120;
            this.exposure.thresholds[2] = 140;
            this.exposure.thresholds[3] = 160;

            this.exposure.lookup = Calibration.buildTable(4);
            this.exposure.numerator = 40000000f;

            this.exposure.divisors[0] = 9;
            this.exposure.divisors[1] = 12;
            this.exposure.divisors[2] = 14;
            this.exposure.divisors[3] = 16;

            autoParams.mode = 0;
            // One value per level in test mode, so only column 0 of each level row is written
            // below.
            autoParams.valueCount = 1;

            autoParams.primaryLevels[0][0] = 50;
            autoParams.primaryLevels[1][0] = 50;
            autoParams.primaryLevels[2][0] = 80;
            autoParams.primaryLevels[3][0] = 80;

            autoParams.secondaryLevels[0][0] = 50;
            autoParams.secondaryLevels[1][0] = 50;
            autoParams.secondaryLevels[2][0] = 80;
            autoParams.secondaryLevels[3][0] = 80;

            autoParams.offsetCount = 3;

            autoParams.offsets[0] = 0;
            autoParams.offsets[1] = -7;
            autoParams.offsets[2] = 7;

            autoParams.minScale = 3.2f;
            autoParams.maxScale = 5f;

            scanParams.levelCount = 4;

            scanParams.levels[0] = 50;
            scanParams.levels[1] = 50;
            scanParams.levels[2] = 80;
            scanParams.levels[3] = 80;

            scanParams.baseStep = 20;
            scanParams.blockSize = 16;
            // Integer arithmetic: 512 * 2 = 1024, then 1024 / 5 = 204, lower than the 256 used in
            // normal mode.
            scanParams.center = this.exposure.height * 2 / 5;
            scanParams.minBlock = 16;
            scanParams.maxBlock = 64;
            scanParams.rateCount = 4;

            scanParams.rates[0] = 2500;
            scanParams.rates[1] = 3200;
            scanParams.rates[2] = 4000;
            scanParams.rates[3] = 5000;

            scanParams.rateScale = 2.5f;
            scanParams.windowSize = 16;
            // Test mode scans with a single zero offset, and offsetsEnabled and enabled are both
            // switched off further down.
            scanParams.offsetCount = 1;

            scanParams.offsets[0] = 0;

            scanParams.offsetsEnabled = false;

            scanParams.secondLevelCount = 4;

            scanParams.secondLevels[0] = 50;
            scanParams.secondLevels[1] = 50;
            scanParams.secondLevels[2] = 80;
            scanParams.secondLevels[3] = 80;

            scanParams.secondRateCount = 4;

            scanParams.secondRates[0] = 2000;
            scanParams.secondRates[1] = 2500;
            scanParams.secondRates[2] = 3200;
            scanParams.secondRates[3] = 4000;

            scanParams.secondWindowSize = 8;
            scanParams.secondRateScale = 2.5f;
            scanParams.secondOffsetCount = 1;

            scanParams.secondOffsets[0] = 0;

            scanParams.intensityCount = 3;

            scanParams.intensities[0] = 255;
            scanParams.intensities[1] = 128;
            scanParams.intensities[2] = 64;

            scanParams.enabled = false;
        } else {
            // Normal branch: the same values the constructor writes for a "KX-1C " id.
            this.exposure.maxDensity = 20.32f;
            this.exposure.angle = 20.32f;
            this.exposure.invertFlag = true;

            this.exposure.width = 160;
            this.exposure.height = 512;

            this.exposure.densityLevels[0] = this.exposure.height;
            this.exposure.densityLevels[1] = this.exposure.height;
            this.exposure.densityLevels[2] = this.exposure.height;
            this.exposure.densityLevels[3] = this.exposure.height;

            this.exposure.thresholds[0] = 20;
            this.exposure.thresholds[1] = 40;
            this.exposure.thresholds[2] = 60;
            this.exposure.thresholds[3] = 100;

            this.exposure.lookup = Calibration.buildTable(4);
            this.exposure.numerator = 40000000f;

            this.exposure.divisors[0] = 2;
            this.exposure.divisors[1] = 4;
            this.exposure.divisors[2] = 6;
            this.exposure.divisors[3] = 10;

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
            scanParams.center = this.exposure.height / 2;
            scanParams.rateCount = 4;

            scanParams.rates[0] = 1250;
            scanParams.rates[1] = 2000;
            scanParams.rates[2] = 3200;
            scanParams.rates[3] = 4000;

            scanParams.rateScale = 200f / 30f;
            scanParams.windowSize = 16;
            scanParams.offsetCount = 5;

            scanParams.offsets[0] = 0;
            scanParams.offsets[1] = 7;
            scanParams.offsets[2] = 12;
            scanParams.offsets[3] = -7;
            scanParams.offsets[4] = 12;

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
            scanParams.secondOffsets[1] = 12;
            scanParams.secondOffsets[2] = 7;
            scanParams.secondOffsets[3] = -7;
            scanParams.secondOffsets[4] = -12;

            scanParams.intensityCount = 3;

            scanParams.intensities[0] = 255;
            scanParams.intensities[1] = 128;
            scanParams.intensities[2] = 64;

            scanParams.enabled = true;
        }

        // Runs after either branch. It clears testMode, so the requested mode is assigned again
        // afterwards.
        resetDefaults();

        testMode = test_mode;
    }

    @Override
    public final ProfileBase createSession() {
        // The cast requires super.createSession() to return a BaseDevice; any other type throws
        // ClassCastException. The media filter is replaced with a default SignalFilter, not the
        // one createMediaConfig would build.
        var object = (BaseDevice) super.createSession();

        object.mediaConfig = new SignalFilter();

        float[] array = new float[4];

        // Collects getLevel(0) through getLevel(3) for the chart. Unlike createRenderer, this path
        // builds the chart in test mode too, sized 128 by 512 after applyMode(true) and 160 by 512
        // otherwise.
        for(int i = 0; i < 4; i++) array[i] = getLevel(i);

        object.renderer = DrawUtil.createChart(0.127f, this.exposure.width, this.exposure.height, array);

        return object;
    }

    @Override
    public final FrameDecoder createHeadConfig() {
        // In test mode this rewrites the exposure fields before sizing the decoder, leaving the
        // lookup table as it was. The angle written here differs from the one applyMode(true)
        // sets, so calling this method changes exposure.angle as a side effect.
        if (testMode) {
            this.exposure.maxDensity = 0.f;
            this.exposure.angle = 1.186824f;
            this.exposure.invertFlag = false;

            this.exposure.width = 128;
            this.exposure.height = 512;

            this.exposure.densityLevels[0] = this.exposure.height;
            this.exposure.densityLevels[1] = this.exposure.height;
            this.exposure.densityLevels[2] = this.exposure.height;
            this.exposure.densityLevels[3] = this.exposure.height;

            this.exposure.thresholds[0] = 90;
            this.exposure.thresholds[1] = 120;
            this.exposure.thresholds[2] = 140;
            this.exposure.thresholds[3] = 160;

            this.exposure.numerator = 40000000f;

            this.exposure.divisors[0] = 9;
            this.exposure.divisors[1] = 12;
            this.exposure.divisors[2] = 14;
            this.exposure.divisors[3] = 16;
        }

        // Width is 128 in test mode, from the block above. Otherwise it is whatever exposure.width
        // holds, which is 160 after construction or applyMode(false). The second argument is fixed
        // at 32.
        return new FrameDecoder(this.exposure.width, 32);
    }

    @Override
    public final SignalFilter createMediaConfig() {
        // Both modes return a fresh filter with offset 2; only the scale differs, 3 in test mode
        // and 2 otherwise.
        if (testMode) {
            var object = new SignalFilter();

            object.offset = 2;
            object.scale = 3;

            return object;
        }

        var object = new SignalFilter();

        object.offset = 2;
        object.scale = 2;

        return object;
    }

    @Override
    public final FrameReorder createPrintOptions() {
        // Only test mode gets reorder options; in normal mode callers receive null and must handle
        // it.
        if (testMode == false) return null;

        var object = new FrameReorder();

        // Block length follows the frame height, so with a height of 512 the half length is 256.
        object.blockLength = this.exposure.height;
        object.halfLength = object.blockLength / 2;
        object.reverseBlocks = true;
        object.sliceReverse = true;
        object.mirrored = false;

        return object;
    }

    @Override
    public final boolean isTearOffSupported() {
        return true;
    }

    @Override
    public final int getModeCode() {
        // Maps the mode flag to a code: 0 for test mode, 1 for normal mode.
        return testMode ? 0 : 1;
    }

    @Override
    public final ImageProcessor createRenderer() {
        // Returns null in test mode. Otherwise builds a chart with factor 0.127 from the current
        // width and height and the values getLevel(0) through getLevel(3).
        if (testMode) return null;

        float[] array = new float[4];

        for(int i = 0; i < 4; i++) array[i] = getLevel(i);

        return DrawUtil.createChart(0.127f, this.exposure.width, this.exposure.height, array);
    }

    @Override
    public final void resetDefaults() {
        // The inherited defaults are applied first, so the width of 40 and centering set here take
        // their place. testMode is always left false; code wanting test mode must assign it again
        // after this call.
        super.resetDefaults();

        setDefaultWidth(40);
        setCentered(true);

        testMode = false;
    }
}
