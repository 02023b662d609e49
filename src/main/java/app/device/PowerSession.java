/*
 * Tunes the exposure, auto-adjust and profile tables only for device names with the prefix checked
 * in the constructor; every other device keeps the base-class values. On a match it fills the
 * tables, resets zones with rate 40 and burst on, and then builds title and subtitle labels and a
 * footer offset from the shared PrefStore, all sized by the table width. createChart draws the
 * four step values through DrawUtil, and createOptions returns a filter with only its offset set.
 */
package app.device;

import app.util.DrawUtil;

public final class PowerSession extends BaseProfile {

    public PowerSession(final String device) {
        super(device);
        // Only the DW-X1B model is tuned here.
        if (!device.startsWith("DW-X1B ")) {
            // The prefix includes a trailing space, so a name with nothing after the model does
            // not match. A non-matching device gets no tag, tables, reset, labels or footer offset
            // from this class.
            return;
        }
        setTag("DWP");
        exposureTable.maxDensity = 100000.0f;
        exposureTable.angle = DeviceSettings.angleFromSize(25.6f);
        exposureTable.invertFlag = true;
        exposureTable.width = 128;
        exposureTable.height = 512;
        exposureTable.densityLevels[0] = 502;
        exposureTable.densityLevels[1] = 502;
        exposureTable.densityLevels[2] = 502;
        exposureTable.densityLevels[3] = 502;
        exposureTable.thresholds[0] = 20;
        exposureTable.thresholds[1] = 40;
        exposureTable.thresholds[2] = 60;
        exposureTable.thresholds[3] = 100;
        exposureTable.lookup = Calibration.buildLookup(4);
        exposureTable.numerator = 4.0E7f;
        exposureTable.divisors[0] = 2;
        exposureTable.divisors[1] = 4;
        exposureTable.divisors[2] = 6;
        exposureTable.divisors[3] = 10;
        // minCount is 2, and two columns are filled in each range row. maxCount and stepCount are
        // not set here, so they keep their base values.
        autoParams.minCount = 2;
        autoParams.lowRanges[0][0] = 6.0f;
        autoParams.lowRanges[0][1] = 15.0f;
        autoParams.lowRanges[1][0] = 10.0f;
        autoParams.lowRanges[1][1] = 20.0f;
        autoParams.lowRanges[2][0] = 15.0f;
        autoParams.lowRanges[2][1] = 30.0f;
        autoParams.lowRanges[3][0] = 20.0f;
        autoParams.lowRanges[3][1] = 40.0f;
        autoParams.highRanges[0][0] = 6.0f;
        autoParams.highRanges[0][1] = 10.0f;
        autoParams.highRanges[1][0] = 10.0f;
        autoParams.highRanges[1][1] = 20.0f;
        autoParams.highRanges[2][0] = 15.0f;
        autoParams.highRanges[2][1] = 25.0f;
        autoParams.highRanges[3][0] = 15.0f;
        autoParams.highRanges[3][1] = 30.0f;
        autoParams.lowGain = 7.5f;
        autoParams.highGain = 10.0f;
        profileSettings.stageCount = 4;
        profileSettings.stageValues[0] = 10.0f;
        profileSettings.stageValues[1] = 15.0f;
        profileSettings.stageValues[2] = 25.0f;
        profileSettings.stageValues[3] = 35.0f;
        profileSettings.minLevel = 10;
        profileSettings.maxLevel = 16;
        // 512 / 2 = 256.
        profileSettings.blockSize = exposureTable.height / 2;
        profileSettings.pulseCount = 4;
        profileSettings.shutterSpeeds[0] = 1250;
        profileSettings.shutterSpeeds[1] = 2000;
        profileSettings.shutterSpeeds[2] = 3200;
        profileSettings.shutterSpeeds[3] = 4000;
        profileSettings.gainScale = 5.0f;
        profileSettings.holdTime = 16;
        // retryCount 5 matches the five offsetSteps written next, and focusSteps 5 below matches
        // the five focusOffsets.
        profileSettings.retryCount = 5;
        profileSettings.offsetSteps[0] = 0;
        profileSettings.offsetSteps[1] = 7;
        profileSettings.offsetSteps[2] = 12;
        profileSettings.offsetSteps[3] = -7;
        profileSettings.offsetSteps[4] = -12;
        profileSettings.burstEnabled = true;
        profileSettings.burstCount = 4;
        profileSettings.isoValues[0] = 10;
        profileSettings.isoValues[1] = 15;
        profileSettings.isoValues[2] = 25;
        profileSettings.isoValues[3] = 35;
        // rawBufferSize 8 matches the eight exposureSpeeds entries written below.
        profileSettings.rawBufferSize = 8;
        profileSettings.exposureSpeeds[0] = 1250;
        profileSettings.exposureSpeeds[1] = 2000;
        profileSettings.exposureSpeeds[2] = 3200;
        profileSettings.exposureSpeeds[3] = 4000;
        profileSettings.exposureSpeeds[4] = 2500;
        profileSettings.exposureSpeeds[5] = 4000;
        profileSettings.exposureSpeeds[6] = 6400;
        profileSettings.exposureSpeeds[7] = 8000;
        profileSettings.frameBuffer = 8;
        profileSettings.focusScale = 5.0f;
        profileSettings.focusSteps = 5;
        profileSettings.focusOffsets[0] = 0;
        profileSettings.focusOffsets[1] = 7;
        profileSettings.focusOffsets[2] = 12;
        profileSettings.focusOffsets[3] = -7;
        profileSettings.focusOffsets[4] = -12;
        profileSettings.focusMode = 3;
        profileSettings.brightness[0] = 255;
        profileSettings.brightness[1] = 128;
        profileSettings.brightness[2] = 64;
        profileSettings.flashEnabled = true;
        // This class does not override resetZones, so calling it through super reaches the same
        // method. Rate 40 and burst on are applied after the reset.
        super.resetZones();
        setRate(40);
        setBurst(true);
        // The labels come after the tables because each one takes exposureTable.width, which is
        // 128 at this point.
        PrefStore store = PrefStore.getInstance(null);
        String title = getTitle();
        titleLabel = DrawUtil.createLabel(exposureTable.width, 2, -30, store, title);
        String subtitle = getSubtitle();
        subtitleLabel = DrawUtil.createLabel(exposureTable.width, 2, 30, store, subtitle);
        String footer = getFooter();
        // The footer offset is read with width / 2 = 64 as the first argument.
        footerOffset = store.readInt(exposureTable.width / 2, footer);
    }

    @Override
    public ImageProcessor createChart() {
        final float[] list = new float[4];
        for (int i = 0; i < 4; i++) {
            list[i] = getStep(i);
        }
        // Unlike the focused chart built elsewhere in this package, this chart is built through
        // DrawUtil with 0.2 and the table's 128 x 512 size.
        return DrawUtil.buildChart(0.2f, exposureTable.width, exposureTable.height, list);
    }

    @Override
    public SignalFilter createOptions() {
        final SignalFilter filter = new SignalFilter();
        // Only the offset is set on this filter.
        filter.offset = 2;
        return filter;
    }

    @Override
    public boolean supportsAngle() {
        return true;
    }

    @Override
    public boolean supportsHighResolution() {
        return true;
    }
}
