/*
 * Configures a WAP-tagged profile for any name, with no prefix check. The constructor fills table,
 * autoParams and settings, applies base defaults with a buffer size of 40 and no flip, and builds
 * three markers from table.width. The profile reports one channel. It supplies a frame reorder
 * sized from table.height with all its reversal flags set, and an equalizer with smoothing turned
 * on.
 */
package app.device;

import app.util.DrawUtil;

public final class WapModel extends BaseProfile {
    public WapModel(String profileName) {
        super(profileName);
        setTag("WAP");
        table.maxDensity = 60.0f;
        table.angle = 1.0471976f;
        table.invertFlag = false;
        table.width = 160;
        table.height = 512;
        table.densityLevels[0] = 512;
        table.densityLevels[1] = 512;
        table.densityLevels[2] = 512;
        table.densityLevels[3] = 512;
        table.thresholds[0] = 90;
        table.thresholds[1] = 160;
        table.thresholds[2] = 220;
        table.thresholds[3] = 305;
        table.lookup = Calibration.buildLookup(4);
        table.numerator = 4.0E7f;
        table.divisors[0] = 9;
        table.divisors[1] = 16;
        table.divisors[2] = 22;
        table.divisors[3] = 31;
        // autoParams.modeIndex and autoParams.offsetCount are never assigned here, so they keep
        // whatever the base constructor set.
        autoParams.levelCount = 1;
        autoParams.thresholds[0][0] = 40.0f;
        autoParams.thresholds[1][0] = 60.0f;
        autoParams.thresholds[2][0] = 80.0f;
        autoParams.thresholds[3][0] = 100.0f;
        autoParams.deltas[0][0] = 40.0f;
        autoParams.deltas[1][0] = 60.0f;
        autoParams.deltas[2][0] = 80.0f;
        autoParams.deltas[3][0] = 100.0f;
        autoParams.maxContrast = 3.2f;
        autoParams.minContrast = 5.0f;
        settings.levelCount = 4;
        settings.levels[0] = 40.0f;
        settings.levels[1] = 60.0f;
        settings.levels[2] = 80.0f;
        settings.levels[3] = 100.0f;
        settings.grid = 10;
        settings.windowSize = 16;
        // Integer division gives 512 / 3 = 170. settings.rowCount and settings.maxSize are not
        // assigned in this constructor.
        settings.channelHeight = table.height / 3;
        settings.raw = 4;
        settings.exposures[0] = 1000;
        settings.exposures[1] = 1250;
        settings.exposures[2] = 1600;
        settings.exposures[3] = 2000;
        settings.calibration = 2.5f;
        settings.gainMax = 16;
        settings.speedMax = 1;
        settings.opts[0] = 0;
        settings.axis = false;
        settings.frames = 4;
        settings.densities[0] = 40;
        settings.densities[1] = 60;
        settings.densities[2] = 80;
        settings.densities[3] = 100;
        settings.stages = 4;
        settings.exposures2[0] = 1250;
        settings.exposures2[1] = 1600;
        settings.exposures2[2] = 2000;
        settings.exposures2[3] = 2500;
        settings.areaHeight = 8;
        settings.avgHoriz = 2.5f;
        settings.map = 1;
        settings.indices[0] = 0;
        settings.blockSize = 3;
        settings.tones[0] = 255;
        settings.tones[1] = 128;
        settings.tones[2] = 64;
        settings.disabled = false;
        synchronized (this) {
        }
        super.applyDefaults();
        setBufferSize(40);
        setFlipped(false);
        PrefStore style = PrefStore.getInstance(null);
        String leftText = getLeftMarkerText();
        // The markers are built after table.width is set to 160, using offsets of -30 and +30. The
        // center marker below sits at 80.
        leftMarker = DrawUtil.createMarker(table.width, 2, -30, style, leftText);
        String rightText = getRightMarkerText();
        rightMarker = DrawUtil.createMarker(table.width, 2, 30, style, rightText);
        String centerText = getCenterMarkerText();
        centerMarker = style.createMarker(table.width / 2, centerText);
    }

    @Override
    public final boolean supportsStereo() {
        return true;
    }

    @Override
    public final int getChannelCount() {
        // The channel count is fixed at 1, with no mode switch.
        return 1;
    }

    @Override
    public final FrameReorder createFilter() {
        FrameReorder reorder = new FrameReorder();
        // halfLines is derived from lineCount, so it must be assigned after it: 512 / 2 = 256.
        reorder.lineCount = table.height;
        reorder.halfLines = reorder.lineCount / 2;
        reorder.reverseBlocks = true;
        reorder.sliceReverse = true;
        reorder.mirrored = true;
        return reorder;
    }

    @Override
    public final SignalFilter createEqualizer() {
        SignalFilter eq = new SignalFilter();
        // Only smoothing is set, so offset and scale keep their SignalFilter defaults.
        eq.smoothing = true;
        return eq;
    }
}
