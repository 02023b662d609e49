/*
 * Configures a BaseProfile with fixed exposure, auto-exposure and profile tables, and switches
 * those tables between a normal set and a low-light set. The named constructor fills the normal
 * tables and then calls reset(). setLowLight overwrites the tables for the chosen mode, sets
 * profile.ready to false and calls reset() again. The lowLight flag then selects the shot settings
 * and the mode index (0 for low light, 1 for normal), and decides whether metering data is built
 * at all. copy() rebuilds an instance from the name and the flag instead of copying fields.
 */
package app.device;

public final class PresetMode extends BaseProfile {

    public PresetMode(String name) {
        super(name);
        // The assignments below need exposure, autoParams and profile to exist already, with
        // arrays of at least four entries (four rows for levelsLow and levelsHigh, three for
        // masks).
        setLabel("WAP");

        this.exposure.maxDensity = 45.0f;
        this.exposure.angle = 0.85346603f;
        this.exposure.invertFlag = false;
        this.exposure.width = 128;
        this.exposure.height = 512;
        this.exposure.densityLevels[0] = 512;
        this.exposure.densityLevels[1] = 512;
        this.exposure.densityLevels[2] = 512;
        this.exposure.densityLevels[3] = 512;
        this.exposure.thresholds[0] = 90;
        this.exposure.thresholds[1] = 160;
        this.exposure.thresholds[2] = 220;
        this.exposure.thresholds[3] = 305;
        // The lookup is rebuilt with four entries, matching the four density levels, thresholds
        // and divisors.
        this.exposure.lookup = Calibration.createLookup(4);
        this.exposure.numerator = 40000000.0f;
        this.exposure.divisors[0] = 9;
        this.exposure.divisors[1] = 0x10;
        this.exposure.divisors[2] = 0x16;
        this.exposure.divisors[3] = 0x1F;

        this.autoParams.rowCount = 1;
        this.autoParams.colCount = 1;
        this.autoParams.levelsLow[0][0] = 30.0f;
        this.autoParams.levelsLow[1][0] = 50.0f;
        this.autoParams.levelsLow[2][0] = 70.0f;
        this.autoParams.levelsLow[3][0] = 100.0f;
        this.autoParams.levelsHigh[0][0] = 40.0f;
        this.autoParams.levelsHigh[1][0] = 60.0f;
        this.autoParams.levelsHigh[2][0] = 80.0f;
        this.autoParams.levelsHigh[3][0] = 100.0f;
        // defaultIndex is 3 only here; both branches of setLowLight set it to 0.
        this.autoParams.defaultIndex = 3;
        this.autoParams.offsets[0] = 0;
        // Offsets 1 and 2 are set only here; setLowLight leaves them holding these values.
        this.autoParams.offsets[1] = -7;
        this.autoParams.offsets[2] = 7;
        this.autoParams.lowLimit = 3.2f;
        this.autoParams.highLimit = 5.0f;

        this.profile.levelCount = 4;
        this.profile.levels[0] = 40.0f;
        this.profile.levels[1] = 60.0f;
        this.profile.levels[2] = 80.0f;
        this.profile.levels[3] = 100.0f;
        this.profile.minLevel = 0x14;
        this.profile.maxLevel = 0x10;
        // Integer arithmetic on height 512: 512 * 2 = 1024, and 1024 / 5 = 204 with the remainder
        // dropped. This must follow the height assignment above.
        this.profile.window = this.exposure.height * 2 / 5;
        this.profile.lowLimit = 0x10;
        this.profile.highLimit = 0x40;
        this.profile.sampleCount = 4;
        this.profile.shutters[0] = 1250;
        this.profile.shutters[1] = 1600;
        this.profile.shutters[2] = 2500;
        this.profile.shutters[3] = 3200;
        this.profile.gain = 2.5f;
        this.profile.gainLimit = 0x10;
        this.profile.modeIndex = 1;
        this.profile.offsets[0] = 0;
        this.profile.enabled = false;
        this.profile.passes = 4;
        this.profile.values[0] = 30;
        this.profile.values[1] = 50;
        this.profile.values[2] = 80;
        this.profile.values[3] = 100;
        this.profile.valueCount = 4;
        this.profile.shutterTable[0] = 1250;
        this.profile.shutterTable[1] = 1600;
        this.profile.shutterTable[2] = 2000;
        this.profile.shutterTable[3] = 2500;
        this.profile.echoStep = 8;
        this.profile.scale = 2.5f;
        this.profile.altMode = 1;
        this.profile.steps[0] = 0;
        this.profile.bandCount = 3;
        this.profile.masks[0] = 255;
        this.profile.masks[1] = 128;
        this.profile.masks[2] = 64;
        this.profile.ready = false;

        synchronized (this) {
        }
        // Runs last, so reset() acts on the fully filled tables and applies the timeout of 40 and
        // the inactive state from the override below.
        reset();
    }

    /**
     * Sets no label, fills no tables and does not call reset(), so every field keeps whatever the
     * BaseProfile no-argument constructor leaves.
     */
    public PresetMode() {
    }

    @Override
    public void reset() {
        // Base reset runs first, so the timeout of 40 and the inactive state set here replace
        // whatever it sets for those.
        super.reset();
        setTimeout(40);
        setActive(false);
    }

    @Override
    public void setLowLight(boolean value) {
        // The flag is stored before the tables, so isLowLightMode and getModeIndex already report
        // the new mode while reset() runs at the end.
        this.lowLight = value;

        if (value) {
            // Low-light set: maxDensity 0, a smaller angle, lower thresholds (90 to 160) and
            // divisors (9 to 16), equal low and high levels, and larger shutter values (2500 to
            // 5000).
            this.exposure.maxDensity = 0.0f;
            this.exposure.angle = 0.83775806f;
            this.exposure.invertFlag = false;
            this.exposure.width = 128;
            this.exposure.height = 512;
            this.exposure.densityLevels[0] = 512;
            this.exposure.densityLevels[1] = 512;
            this.exposure.densityLevels[2] = 512;
            this.exposure.densityLevels[3] = 512;
            this.exposure.thresholds[0] = 90;
            this.exposure.thresholds[1] = 120;
            this.exposure.thresholds[2] = 140;
            this.exposure.thresholds[3] = 160;
            this.exposure.lookup = Calibration.createLookup(4);
            this.exposure.numerator = 40000000.0f;
            this.exposure.divisors[0] = 9;
            this.exposure.divisors[1] = 12;
            this.exposure.divisors[2] = 14;
            this.exposure.divisors[3] = 16;

            this.autoParams.rowCount = 1;
            this.autoParams.colCount = 1;
            this.autoParams.levelsLow[0][0] = 50.0f;
            this.autoParams.levelsLow[1][0] = 50.0f;
            this.autoParams.levelsLow[2][0] = 80.0f;
            this.autoParams.levelsLow[3][0] = 80.0f;
            this.autoParams.levelsHigh[0][0] = 50.0f;
            this.autoParams.levelsHigh[1][0] = 50.0f;
            this.autoParams.levelsHigh[2][0] = 80.0f;
            this.autoParams.levelsHigh[3][0] = 80.0f;
            this.autoParams.defaultIndex = 0;
            this.autoParams.offsets[0] = 0;
            this.autoParams.lowLimit = 2.5f;
            this.autoParams.highLimit = 5.0f;

            this.profile.levelCount = 4;
            this.profile.levels[0] = 50.0f;
            this.profile.levels[1] = 50.0f;
            this.profile.levels[2] = 80.0f;
            this.profile.levels[3] = 80.0f;
            this.profile.minLevel = 0x14;
            this.profile.maxLevel = 0x10;
            // Recomputed from the height just assigned: 512 * 2 / 5 = 204.
            this.profile.window = this.exposure.height * 2 / 5;
            this.profile.lowLimit = 0x10;
            this.profile.highLimit = 0x40;
            this.profile.sampleCount = 4;
            this.profile.shutters[0] = 2500;
            this.profile.shutters[1] = 3200;
            this.profile.shutters[2] = 4000;
            this.profile.shutters[3] = 5000;
            this.profile.gain = 2.5f;
            this.profile.gainLimit = 0x10;
            this.profile.modeIndex = 1;
            this.profile.offsets[0] = 0;
            this.profile.enabled = false;
            this.profile.passes = 4;
            this.profile.values[0] = 50;
            this.profile.values[1] = 50;
            this.profile.values[2] = 80;
            this.profile.values[3] = 80;
            this.profile.valueCount = 4;
            this.profile.shutterTable[0] = 2000;
            this.profile.shutterTable[1] = 2500;
            this.profile.shutterTable[2] = 3200;
            this.profile.shutterTable[3] = 4000;
            this.profile.echoStep = 8;
            this.profile.scale = 2.5f;
            this.profile.altMode = 1;
            this.profile.steps[0] = 0;
            this.profile.bandCount = 3;
            this.profile.masks[0] = 255;
            this.profile.masks[1] = 128;
            this.profile.masks[2] = 64;
        } else {
            // Normal set; the exposure values here repeat the constructor's exactly.
            this.exposure.maxDensity = 45.0f;
            this.exposure.angle = 0.85346603f;
            this.exposure.invertFlag = false;
            this.exposure.width = 128;
            this.exposure.height = 512;
            this.exposure.densityLevels[0] = 512;
            this.exposure.densityLevels[1] = 512;
            this.exposure.densityLevels[2] = 512;
            this.exposure.densityLevels[3] = 512;
            this.exposure.thresholds[0] = 90;
            this.exposure.thresholds[1] = 160;
            this.exposure.thresholds[2] = 220;
            this.exposure.thresholds[3] = 305;
            this.exposure.lookup = Calibration.createLookup(4);
            this.exposure.numerator = 40000000.0f;
            this.exposure.divisors[0] = 9;
            this.exposure.divisors[1] = 0x10;
            this.exposure.divisors[2] = 0x16;
            this.exposure.divisors[3] = 0x1F;

            this.autoParams.rowCount = 1;
            this.autoParams.colCount = 1;
            this.autoParams.levelsLow[0][0] = 30.0f;
            this.autoParams.levelsLow[1][0] = 50.0f;
            this.autoParams.levelsLow[2][0] = 70.0f;
            this.autoParams.levelsLow[3][0] = 100.0f;
            this.autoParams.levelsHigh[0][0] = 40.0f;
            this.autoParams.levelsHigh[1][0] = 60.0f;
            this.autoParams.levelsHigh[2][0] = 80.0f;
            this.autoParams.levelsHigh[3][0] = 100.0f;
            this.autoParams.defaultIndex = 0;
            this.autoParams.offsets[0] = 0;
            this.autoParams.lowLimit = 3.2f;
            this.autoParams.highLimit = 5.0f;

            this.profile.levelCount = 4;
            // Unlike the constructor's 40, 60, 80, 100, these levels start at 30 and match
            // levelsLow rather than levelsHigh.
            this.profile.levels[0] = 30.0f;
            this.profile.levels[1] = 50.0f;
            this.profile.levels[2] = 70.0f;
            this.profile.levels[3] = 100.0f;
            this.profile.minLevel = 0x14;
            this.profile.maxLevel = 0x10;
            this.profile.window = this.exposure.height * 2 / 5;
            this.profile.lowLimit = 0x10;
            this.profile.highLimit = 0x40;
            this.profile.sampleCount = 4;
            this.profile.shutters[0] = 1250;
            this.profile.shutters[1] = 1600;
            this.profile.shutters[2] = 2500;
            this.profile.shutters[3] = 3200;
            this.profile.gain = 2.5f;
            this.profile.gainLimit = 0x10;
            this.profile.modeIndex = 1;
            this.profile.offsets[0] = 0;
            this.profile.enabled = false;
            this.profile.passes = 4;
            this.profile.values[0] = 30;
            this.profile.values[1] = 50;
            this.profile.values[2] = 80;
            this.profile.values[3] = 100;
            this.profile.valueCount = 4;
            this.profile.shutterTable[0] = 1250;
            this.profile.shutterTable[1] = 1600;
            this.profile.shutterTable[2] = 2000;
            this.profile.shutterTable[3] = 2500;
            this.profile.echoStep = 8;
            this.profile.scale = 2.5f;
            this.profile.altMode = 1;
            this.profile.steps[0] = 0;
            this.profile.bandCount = 3;
            this.profile.masks[0] = 255;
            this.profile.masks[1] = 128;
            this.profile.masks[2] = 64;
        }

        // Set after either branch, so a switch always leaves profile.ready false, whichever mode
        // was chosen.
        this.profile.ready = false;
        // Reapplies the timeout of 40 and the inactive state after every switch.
        reset();
    }

    @Override
    public boolean isLowLightMode() {
        return this.lowLight;
    }

    @Override
    public SignalFilter createShotSettings() {
        SignalFilter settings = new SignalFilter();
        // Offset 2 applies in both modes. Only low light raises scale to 3, sets level 1 and
        // enables auto gain with 48.
        settings.offset = 2;

        if (this.lowLight) {
            settings.scale = 3;
            settings.level = 1;
            settings.setAutoGain(48, true);
        } else {
            settings.scale = 2;
        }
        return settings;
    }

    @Override
    public int getModeIndex() {
        // The inverse of the flag: low light gives 0 and normal gives 1.
        return this.lowLight ? 0 : 1;
    }

    @Override
    public boolean isEnabled() {
        // Reports enabled whichever mode is active.
        return true;
    }

    @Override
    public BaseProfile copy() {
        // Only the name and the lowLight flag carry over, and the constructor and then setLowLight
        // rebuild every table. A normal-mode copy therefore gets setLowLight(false)'s values
        // (defaultIndex 0, levels 30 to 100), not the constructor's.
        PresetMode copy = new PresetMode(this.name);
        copy.setLowLight(this.lowLight);
        return copy;
    }

    @Override
    public FrameReorder getLiveView() {
        // No live-view reorder is offered in either mode, so callers always get null.
        return null;
    }

    @Override
    public ImageProcessor createMeteringData() {
        if (this.lowLight) {
            // Low light produces no metering processor, so callers must handle null.
            return null;
        }
        float[] channelLevels = new float[4];
        for (int i = 0; i < 4; i++) {
            // Four levels are read, for indices 0 to 3, one per channel.
            channelLevels[i] = getChannelLevel(i);
        }
        int width = this.exposure.width;
        int height = this.exposure.height;
        ImageProcessor processor = new ImageProcessor();
        // Width and height come from exposure (128 and 512 after either table set). The density
        // 45.0 and the angle are literals, so changes to exposure.maxDensity or exposure.angle do
        // not reach this call.
        processor.setupFocused(width, height, 45.0, 0.8709192967451703, channelLevels);
        return processor;
    }

}
