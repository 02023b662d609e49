/*
 * Sets up one fixed profile with no low-power mode. Its values are close to the normal set of the
 * other session tagged the same way in this package, with these differences: width 160, shutter
 * speeds 1000 to 2000, three retry offsets, and step offsets ordered 0, 7, -7. After the reset it
 * sets rate 40 and burst on. It then builds title and subtitle labels and a footer offset from
 * PrefStore using the width. It reports two segments, a mirrored full-height layout and a legend
 * decoder sized to the width.
 */
package app.device;

import app.util.DrawUtil;

public final class WalkSession extends BaseProfile {

    public WalkSession(final String device) {
        super(device);
        setTag("WAP");
        exposureTable.maxDensity = 60.0f;
        exposureTable.angle = 1.0471976f;
        exposureTable.invertFlag = false;
        // Width 160 feeds the labels, the footer offset, the chart and the legend below.
        exposureTable.width = 160;
        exposureTable.height = 512;
        exposureTable.densityLevels[0] = 512;
        exposureTable.densityLevels[1] = 512;
        exposureTable.densityLevels[2] = 512;
        exposureTable.densityLevels[3] = 512;
        exposureTable.thresholds[0] = 90;
        exposureTable.thresholds[1] = 160;
        exposureTable.thresholds[2] = 220;
        exposureTable.thresholds[3] = 305;
        exposureTable.lookup = Calibration.buildLookup(4);
        exposureTable.numerator = 4.0E7f;
        exposureTable.divisors[0] = 9;
        exposureTable.divisors[1] = 16;
        exposureTable.divisors[2] = 22;
        exposureTable.divisors[3] = 31;
        autoParams.maxCount = 1;
        autoParams.minCount = 1;
        autoParams.lowRanges[0][0] = 40.0f;
        autoParams.lowRanges[1][0] = 60.0f;
        autoParams.lowRanges[2][0] = 80.0f;
        autoParams.lowRanges[3][0] = 100.0f;
        autoParams.highRanges[0][0] = 40.0f;
        autoParams.highRanges[1][0] = 60.0f;
        autoParams.highRanges[2][0] = 80.0f;
        autoParams.highRanges[3][0] = 100.0f;
        // stepCount 3 matches the three stepOffsets, here in the order 0, +7, -7.
        autoParams.stepCount = 3;
        autoParams.stepOffsets[0] = 0;
        autoParams.stepOffsets[1] = 7;
        autoParams.stepOffsets[2] = -7;
        autoParams.lowGain = 3.2f;
        autoParams.highGain = 5.0f;
        profileSettings.stageCount = 4;
        profileSettings.stageValues[0] = 40.0f;
        profileSettings.stageValues[1] = 60.0f;
        profileSettings.stageValues[2] = 80.0f;
        profileSettings.stageValues[3] = 100.0f;
        profileSettings.minLevel = 20;
        profileSettings.maxLevel = 16;
        // With integer division, 512 * 2 / 5 = 204.
        profileSettings.blockSize = exposureTable.height * 2 / 5;
        profileSettings.pollInterval = 16;
        profileSettings.bufferSize = 64;
        profileSettings.pulseCount = 4;
        profileSettings.shutterSpeeds[0] = 1000;
        profileSettings.shutterSpeeds[1] = 1250;
        profileSettings.shutterSpeeds[2] = 1600;
        profileSettings.shutterSpeeds[3] = 2000;
        profileSettings.gainScale = 2.5f;
        profileSettings.holdTime = 16;
        // retryCount 3 matches the three offsetSteps: 0, 7 and -7.
        profileSettings.retryCount = 3;
        profileSettings.offsetSteps[0] = 0;
        profileSettings.offsetSteps[1] = 7;
        profileSettings.offsetSteps[2] = -7;
        profileSettings.burstEnabled = false;
        profileSettings.burstCount = 4;
        profileSettings.isoValues[0] = 40;
        profileSettings.isoValues[1] = 60;
        profileSettings.isoValues[2] = 80;
        profileSettings.isoValues[3] = 100;
        profileSettings.rawBufferSize = 4;
        profileSettings.exposureSpeeds[0] = 1250;
        profileSettings.exposureSpeeds[1] = 1600;
        profileSettings.exposureSpeeds[2] = 2000;
        profileSettings.exposureSpeeds[3] = 2500;
        profileSettings.frameBuffer = 8;
        profileSettings.focusScale = 2.5f;
        profileSettings.focusSteps = 1;
        profileSettings.focusOffsets[0] = 0;
        profileSettings.focusMode = 3;
        profileSettings.brightness[0] = 255;
        profileSettings.brightness[1] = 128;
        profileSettings.brightness[2] = 64;
        profileSettings.flashEnabled = false;
        // This class does not override resetZones, so calling it through super reaches the base
        // method. Rate and burst are set after it.
        super.resetZones();
        setRate(40);
        setBurst(true);
        // The labels and footer offset are built after the width is set, because each takes it as
        // input.
        PrefStore store = PrefStore.getInstance(null);
        String title = getTitle();
        titleLabel = DrawUtil.createLabel(exposureTable.width, 2, -30, store, title);
        String subtitle = getSubtitle();
        subtitleLabel = DrawUtil.createLabel(exposureTable.width, 2, 30, store, subtitle);
        String footer = getFooter();
        // The footer offset is read with 160 / 2 = 80 as the first argument.
        footerOffset = store.readInt(exposureTable.width / 2, footer);
    }

    @Override
    public ImageProcessor createChart() {
        final float[] list = new float[4];
        for (int i = 0; i < 4; i++) {
            list[i] = getStep(i);
        }
        final int width = exposureTable.width;
        final int height = exposureTable.height;
        final ImageProcessor chart = new ImageProcessor();
        // 60.0 and the angle literal match the table's maxDensity and angle, but they are passed
        // as constants and do not follow edits to those fields.
        chart.setupFocused(width, height, 60.0, 1.0471975511965976, list);
        return chart;
    }

    @Override
    public int getSegmentCount() {
        // Always two segments, with no mode check.
        return 2;
    }

    @Override
    public SignalFilter createOptions() {
        final SignalFilter filter = new SignalFilter();
        filter.offset = 2;
        return filter;
    }

    @Override
    public FrameReorder createLayout() {
        FrameReorder layout = new FrameReorder();
        layout.fullHeight = exposureTable.height;
        // Derived from fullHeight, so it tracks the table height: 512 / 2 = 256.
        layout.halfHeight = layout.fullHeight / 2;
        layout.mirrorH = true;
        layout.mirrorV = true;
        layout.interlaced = false;
        return layout;
    }

    @Override
    public FrameDecoder createLegend() {
        // The legend width follows the table width of 160; the second argument is fixed at 32.
        return new FrameDecoder(exposureTable.width, 32);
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
