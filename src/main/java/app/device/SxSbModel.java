/*
 * Configures a WLP-tagged profile, but only when the name starts with "SX-1CSSB " or "SX-1CTSB ".
 * Any other name leaves the object as the base constructor built it. For a matching name, the
 * constructor fills table, autoParams and settings, applies base defaults, sets a flipped
 * orientation and builds three markers from table.width. The buffer, equalizer and envelope
 * overrides run for every name and read whatever the table holds at call time. The envelope is a
 * sector built from four angles and the table size.
 */
package app.device;

import app.util.DrawUtil;

public final class SxSbModel extends BaseProfile {

    public SxSbModel(String profileName) {
        super(profileName);
        // Other terminals keep the base configuration
        if (!profileName.startsWith("SX-1CSSB ")
                && !profileName.startsWith("SX-1CTSB ")) {
            // Both prefixes include a trailing space, so a bare "SX-1CSSB" does not match. For a
            // name that does not match, the tag, buffer size, flip state and markers are not set
            // here either.
            return;
        }
        setTag("WLP");
        table.maxDensity = 100000.0f;
        // This angle is computed by DeviceSettings.angleFromSize(38.4f) rather than written as a
        // literal.
        table.angle = DeviceSettings.angleFromSize(38.4f);
        table.invertFlag = true;
        table.width = 128;
        table.height = 512;
        table.densityLevels[0] = 502;
        table.densityLevels[1] = 502;
        table.densityLevels[2] = 502;
        table.densityLevels[3] = 502;
        table.thresholds[0] = 20;
        table.thresholds[1] = 40;
        table.thresholds[2] = 60;
        table.thresholds[3] = 80;
        table.lookup = Calibration.buildLookup(4);
        table.numerator = 4.0E7f;
        table.divisors[0] = 2;
        table.divisors[1] = 4;
        table.divisors[2] = 6;
        table.divisors[3] = 8;
        autoParams.modeIndex = 0;
        // With two levels, each of the four rows of thresholds and deltas gets entries in both
        // column 0 and column 1.
        autoParams.levelCount = 2;
        autoParams.thresholds[0][0] = 6.0f;
        autoParams.thresholds[0][1] = 15.0f;
        autoParams.thresholds[1][0] = 9.0f;
        autoParams.thresholds[1][1] = 20.0f;
        autoParams.thresholds[2][0] = 12.0f;
        autoParams.thresholds[2][1] = 25.0f;
        autoParams.thresholds[3][0] = 15.0f;
        autoParams.thresholds[3][1] = 30.0f;
        autoParams.deltas[0][0] = 4.0f;
        autoParams.deltas[0][1] = 9.0f;
        autoParams.deltas[1][0] = 9.0f;
        autoParams.deltas[1][1] = 15.0f;
        autoParams.deltas[2][0] = 9.0f;
        autoParams.deltas[2][1] = 20.0f;
        autoParams.deltas[3][0] = 12.0f;
        autoParams.deltas[3][1] = 25.0f;
        autoParams.maxContrast = 7.5f;
        autoParams.minContrast = 10.0f;
        settings.levelCount = 4;
        settings.levels[0] = 6.0f;
        settings.levels[1] = 12.0f;
        settings.levels[2] = 20.0f;
        settings.levels[3] = 25.0f;
        settings.grid = 10;
        settings.windowSize = 16;
        // Multiplication is done before division: (512 * 3) / 7 = 1536 / 7 = 219.
        settings.channelHeight = (table.height * 3) / 7;
        settings.rowCount = 16;
        settings.maxSize = 64;
        settings.raw = 4;
        settings.exposures[0] = 1250;
        settings.exposures[1] = 2000;
        settings.exposures[2] = 3200;
        settings.exposures[3] = 4000;
        settings.calibration = 5.0f;
        settings.gainMax = 16;
        settings.speedMax = 5;
        settings.opts[0] = 0;
        // Both opts and indices receive five entries (0, 7, 12, -7, -12), so each array needs a
        // length of at least five, or these assignments throw ArrayIndexOutOfBoundsException.
        settings.opts[1] = 7;
        settings.opts[2] = 12;
        settings.opts[3] = -7;
        settings.opts[4] = -12;
        settings.axis = true;
        settings.frames = 4;
        settings.densities[0] = 6;
        settings.densities[1] = 12;
        settings.densities[2] = 20;
        settings.densities[3] = 25;
        settings.stages = 4;
        settings.exposures2[0] = 1250;
        settings.exposures2[1] = 2000;
        settings.exposures2[2] = 3200;
        settings.exposures2[3] = 4000;
        settings.areaHeight = 8;
        settings.avgHoriz = 5.0f;
        settings.map = 5;
        settings.indices[0] = 0;
        settings.indices[1] = 7;
        settings.indices[2] = 12;
        settings.indices[3] = -7;
        settings.indices[4] = -12;
        settings.blockSize = 3;
        settings.tones[0] = 255;
        settings.tones[1] = 128;
        settings.tones[2] = 64;
        // Unlike MtcModel and WapModel, this profile ends with settings.disabled true and is
        // flipped below.
        settings.disabled = true;
        synchronized (this) {
        }
        super.applyDefaults();
        setBufferSize(40);
        setFlipped(true);
        PrefStore style = PrefStore.getInstance(null);
        String leftText = getLeftMarkerText();
        leftMarker = DrawUtil.createMarker(table.width, 2, -30, style, leftText);
        String rightText = getRightMarkerText();
        rightMarker = DrawUtil.createMarker(table.width, 2, 30, style, rightText);
        String centerText = getCenterMarkerText();
        // The center marker sits at half the 128 width, which is 64.
        centerMarker = style.createMarker(table.width / 2, centerText);
    }

    @Override
    public final FrameDecoder createBuffer() {
        // The width is 128 for a matching name; otherwise it is whatever the base constructor left
        // in the table.
        return new FrameAssembler(table.width);
    }

    @Override
    public final SignalFilter createEqualizer() {
        SignalFilter eq = new SignalFilter();
        // Only the offset is changed, so every other field keeps its SignalFilter default.
        eq.offset = 2;
        return eq;
    }

    @Override
    public final ImageProcessor createEnvelope() {
        // The angles for indices 0 to 3 are gathered in order and passed with a factor of 0.3f and
        // the 128 by 512 table size.
        float[] angles = new float[4];
        for (int i = 0; i < 4; i++) {
            angles[i] = angleAt(i);
        }
        return DrawUtil.createSector(0.3f, table.width, table.height, angles);
    }

    @Override
    public final boolean supportsStereo() {
        return true;
    }

    @Override
    public final boolean usesLowLatency() {
        return true;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }
}
