/*
 * Configures a WAP-tagged profile for names starting with "SX-8CTA ", "KX-1CTA " or "UX-1CA ". It
 * also has a low mode that swaps in a different set of table, autoParams and settings values.
 * setLowMode rewrites the whole configuration for the chosen mode and then calls applyDefaults.
 * This class overrides applyDefaults to add a buffer size of 40 and an unflipped orientation. The
 * lowMode flag also decides getChannelCount, createEqualizer and createEnvelope, and copyModel
 * rebuilds a profile from only the name and that flag.
 */
package app.device;

public final class TaModel extends BaseProfile {

    public TaModel(String terminalName) {
        super(terminalName);
        // Other terminals keep the base configuration
        if (!terminalName.startsWith("SX-8CTA ")
                && !terminalName.startsWith("KX-1CTA ")
                && !terminalName.startsWith("UX-1CA ")) {
            // The trailing spaces are part of each prefix. For any other name, this return skips
            // the tag, every value below and the applyDefaults call.
            return;
        }
        setTag("WAP");

        // Every value from here to the applyDefaults call repeats the else branch of setLowMode,
        // and setLowMode(false) restores exactly this state. An edit to one set needs the same
        // change in the other to keep them consistent.
        table.maxDensity = 45.0f;
        table.angle = 0.8709193f;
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

        autoParams.modeIndex = 1;
        autoParams.levelCount = 1;
        autoParams.thresholds[0][0] = 40.0f;
        autoParams.thresholds[1][0] = 60.0f;
        autoParams.thresholds[2][0] = 80.0f;
        autoParams.thresholds[3][0] = 100.0f;
        autoParams.deltas[0][0] = 40.0f;
        autoParams.deltas[1][0] = 60.0f;
        autoParams.deltas[2][0] = 80.0f;
        autoParams.deltas[3][0] = 100.0f;
        // An offset count of 3 matches the three offsets written next: 0, -7 and 7.
        autoParams.offsetCount = 3;
        autoParams.offsets[0] = 0;
        autoParams.offsets[1] = -7;
        autoParams.offsets[2] = 7;
        autoParams.maxContrast = 3.2f;
        autoParams.minContrast = 5.0f;

        settings.levelCount = 4;
        settings.levels[0] = 40.0f;
        settings.levels[1] = 60.0f;
        settings.levels[2] = 80.0f;
        settings.levels[3] = 100.0f;
        settings.grid = 20;
        settings.windowSize = 16;
        // Multiplication is done before division: (512 * 2) / 5 = 1024 / 5 = 204.
        settings.channelHeight = (table.height * 2) / 5;
        settings.rowCount = 16;
        settings.maxSize = 64;
        settings.raw = 4;
        settings.exposures[0] = 1250;
        settings.exposures[1] = 1600;
        settings.exposures[2] = 2000;
        settings.exposures[3] = 2500;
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

        // This is a virtual call that resolves to the override below, so it applies the base
        // defaults, then the buffer size of 40, then no flip.
        applyDefaults();
    }

    /**
     * Sets no tag or model values; only the implicit no-argument superclass constructor runs.
     */
    public TaModel() {
    }

    /**
     * This override runs from the constructor and at the end of every setLowMode call, so each
     * mode change re-applies the base defaults, the buffer size of 40 and the unflipped
     * orientation.
     */
    @Override
    public final void applyDefaults() {
        super.applyDefaults();
        setBufferSize(40);
        setFlipped(false);
    }

    @Override
    public final boolean supportsStereo() {
        return true;
    }

    @Override
    public final int getChannelCount() {
        // Low mode reports 0 channels, and normal mode reports 1.
        return lowMode ? 0 : 1;
    }

    @Override
    public final boolean isLowMode() {
        return lowMode;
    }

    @Override
    public final void setLowMode(boolean low) {
        // The flag is stored before any table value is rewritten. setLowMode has no name check, so
        // calling it writes a full configuration even on a profile whose name matched none of the
        // prefixes.
        lowMode = low;
        if (low) {
            // The low-mode values differ from normal mode, for example a width of 128 instead of
            // 160, a maxDensity of 0.0f, and levels in repeated pairs of 50, 50, 80, 80.
            table.maxDensity = 0.0f;
            table.angle = 1.1868238f;
            table.invertFlag = false;
            table.width = 128;
            table.height = 512;

            table.densityLevels[0] = 512;
            table.densityLevels[1] = 512;
            table.densityLevels[2] = 512;
            table.densityLevels[3] = 512;

            table.thresholds[0] = 90;
            table.thresholds[1] = 120;
            table.thresholds[2] = 140;
            table.thresholds[3] = 160;

            // Each call builds a new lookup, replacing the one already held in table.lookup.
            table.lookup = Calibration.buildLookup(4);
            table.numerator = 4.0E7f;
            table.divisors[0] = 9;
            table.divisors[1] = 12;
            table.divisors[2] = 14;
            table.divisors[3] = 16;

            autoParams.modeIndex = 1;
            autoParams.levelCount = 1;
            autoParams.thresholds[0][0] = 50.0f;
            autoParams.thresholds[1][0] = 50.0f;
            autoParams.thresholds[2][0] = 80.0f;
            autoParams.thresholds[3][0] = 80.0f;
            autoParams.deltas[0][0] = 50.0f;
            autoParams.deltas[1][0] = 50.0f;
            autoParams.deltas[2][0] = 80.0f;
            autoParams.deltas[3][0] = 80.0f;
            autoParams.offsetCount = 3;
            autoParams.offsets[0] = 0;
            autoParams.offsets[1] = -7;
            autoParams.offsets[2] = 7;
            autoParams.maxContrast = 2.5f;
            autoParams.minContrast = 5.0f;

            settings.levelCount = 4;
            settings.levels[0] = 50.0f;
            settings.levels[1] = 50.0f;
            settings.levels[2] = 80.0f;
            settings.levels[3] = 80.0f;
            settings.grid = 20;
            settings.windowSize = 16;
            // The height stays 512, so this is again (512 * 2) / 5 = 204.
            settings.channelHeight = (table.height * 2) / 5;
            settings.rowCount = 16;
            settings.maxSize = 64;
            settings.raw = 4;
            settings.exposures[0] = 2500;
            settings.exposures[1] = 3200;
            settings.exposures[2] = 4000;
            settings.exposures[3] = 5000;
            settings.calibration = 2.5f;
            settings.gainMax = 16;
            settings.speedMax = 1;
            settings.opts[0] = 0;
            settings.axis = false;
            settings.frames = 4;
            settings.densities[0] = 50;
            settings.densities[1] = 50;
            settings.densities[2] = 80;
            settings.densities[3] = 80;
            settings.stages = 4;
            settings.exposures2[0] = 2000;
            settings.exposures2[1] = 2500;
            settings.exposures2[2] = 3200;
            settings.exposures2[3] = 4000;
            settings.areaHeight = 8;
            settings.avgHoriz = 2.5f;
            settings.map = 1;
            settings.indices[0] = 0;
            settings.blockSize = 3;
            settings.tones[0] = 255;
            settings.tones[1] = 128;
            settings.tones[2] = 64;
        } else {
            // This branch writes back exactly the values the matching-name constructor sets.
            table.maxDensity = 45.0f;
            table.angle = 0.8709193f;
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

            autoParams.modeIndex = 1;
            autoParams.levelCount = 1;
            autoParams.thresholds[0][0] = 40.0f;
            autoParams.thresholds[1][0] = 60.0f;
            autoParams.thresholds[2][0] = 80.0f;
            autoParams.thresholds[3][0] = 100.0f;
            autoParams.deltas[0][0] = 40.0f;
            autoParams.deltas[1][0] = 60.0f;
            autoParams.deltas[2][0] = 80.0f;
            autoParams.deltas[3][0] = 100.0f;
            autoParams.offsetCount = 3;
            autoParams.offsets[0] = 0;
            autoParams.offsets[1] = -7;
            autoParams.offsets[2] = 7;
            autoParams.maxContrast = 3.2f;
            autoParams.minContrast = 5.0f;
            settings.levelCount = 4;
            settings.levels[0] = 40.0f;
            settings.levels[1] = 60.0f;
            settings.levels[2] = 80.0f;
            settings.levels[3] = 100.0f;
            settings.grid = 20;
            settings.windowSize = 16;
            settings.channelHeight = (table.height * 2) / 5;
            settings.rowCount = 16;
            settings.maxSize = 64;
            settings.raw = 4;
            settings.exposures[0] = 1250;
            settings.exposures[1] = 1600;
            settings.exposures[2] = 2000;
            settings.exposures[3] = 2500;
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
        }
        // Both modes clear the disabled flag. applyDefaults runs last, after the chosen mode's
        // values are all written.
        settings.disabled = false;
        applyDefaults();
    }

    @Override
    public final FrameReorder createFilter() {
        // No frame reorder is supplied for this profile; the method returns null in both modes.
        return null;
    }

    @Override
    public final SignalFilter createEqualizer() {
        // The low-mode equalizer uses offset 2, scale 3, level 1 and auto gain with 48 and true.
        // Normal mode keeps offset 2 with scale 2 and leaves the other fields at their defaults.
        if (lowMode) {
            SignalFilter eq = new SignalFilter();
            eq.offset = 2;
            eq.scale = 3;
            eq.level = 1;
            eq.setAutoGain(48, true);
            return eq;
        }
        SignalFilter eq = new SignalFilter();
        eq.offset = 2;
        eq.scale = 2;
        return eq;
    }

    @Override
    public final ImageProcessor createEnvelope() {
        // Low mode has no envelope at all.
        if (lowMode) {
            return null;
        }
        float[] angles = new float[4];
        for (int i = 0; i < 4; i++) {
            angles[i] = angleAt(i);
        }
        int width = table.width;
        int height = table.height;
        ImageProcessor chart = new ImageProcessor();
        // The literals 45.0 and 0.8709192967451703 equal the normal-mode table.maxDensity and
        // table.angle, but they are not read from the table. A change to those table values
        // therefore does not reach this chart unless it is repeated here.
        chart.setupFocused(width, height, 45.0, 0.8709192967451703, angles);
        return chart;
    }

    @Override
    public final BaseProfile copyModel() {
        // The constructor first applies the normal-mode values, and setLowMode then rewrites them
        // for the source's mode, so only the name and the flag carry over. Any other field changed
        // on the source is rebuilt from that mode's fixed values. Even for a name with none of the
        // listed prefixes, setLowMode writes a full configuration into the copy.
        TaModel copy = new TaModel(name);
        copy.setLowMode(lowMode);
        return copy;
    }
}
