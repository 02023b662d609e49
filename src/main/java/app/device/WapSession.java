/*
 * Configures a device profile for names starting with "SX-8CXA ", with a full-power and a
 * low-power mode. The constructor loads full-power values and runs setup. applyPowerMode stores
 * the lowPower flag, rewrites the exposure, engine and profileData fields for the chosen mode and
 * runs setup again. The lowPower flag then decides the lens model, capture filter, isLowPower and
 * getModeIndex results, and the exposure width set by the mode sizes the decoder.
 */
package app.device;

public final class WapSession extends BaseProfile {
    @Override
    public final BaseProfile copySession() {
        // The copy is built from the title and then switched to this session's power mode, which
        // rewrites all mode fields and runs setup, even when the title lacks the prefix.
        WapSession p = new WapSession(title);
        p.applyPowerMode(lowPower);
        return p;
    }

    public WapSession(String name) {
        super(name);

        // These values match the full-power branch of applyPowerMode; keep the two in step, since
        // a copy gets its values from that method.
        if (name.startsWith("SX-8CXA ")) {
            setShortName("WAP");
            exposure.maxDensity = 45;
            exposure.angle = 0.8709193F;
            exposure.invertFlag = false;
            // Full power uses width 160; low power switches to 128.
            exposure.width = 160;
            exposure.height = 512;
            exposure.densityLevels[0] = 512;
            exposure.densityLevels[1] = 512;
            exposure.densityLevels[2] = 512;
            exposure.densityLevels[3] = 512;
            exposure.thresholds[0] = 90;
            exposure.thresholds[1] = 160;
            exposure.thresholds[2] = 220;
            exposure.thresholds[3] = 305;
            exposure.lookup = Calibration.createLookup(4);
            exposure.numerator = 4e7f;
            exposure.divisors[0] = 9;
            exposure.divisors[1] = 16;
            exposure.divisors[2] = 22;
            exposure.divisors[3] = 31;
            // engine.count 1 and stride 1 are the same in both power modes.
            engine.count = 1;
            engine.stride = 1;
            // Only the first column of each point row is set here, unlike the UX-2C modes.
            engine.pointsA[0][0] = 40;
            engine.pointsA[1][0] = 60;
            engine.pointsA[2][0] = 80;
            engine.pointsA[3][0] = 100;
            engine.pointsB[0][0] = 40;
            engine.pointsB[1][0] = 60;
            engine.pointsB[2][0] = 80;
            engine.pointsB[3][0] = 100;
            // Three engine levels match the three offsets 0, -7 and 7.
            engine.levelTotal = 3;
            engine.offsets[0] = 0;
            engine.offsets[1] = -7;
            engine.offsets[2] = 7;
            engine.weightA = 3.2f;
            engine.weightB = 5.0f;
            profileData.sampleCount = 4;
            profileData.levels[0] = 40;
            profileData.levels[1] = 60;
            profileData.levels[2] = 80;
            profileData.levels[3] = 100;
            profileData.threshold = 20;
            profileData.minWidth = 16;
            // Integer arithmetic: 512 * 2 / 5 = 1024 / 5 = 204.
            profileData.maxWidth = exposure.height * 2 / 5;
            profileData.minHeight = 16;
            profileData.maxHeight = 64;
            profileData.depth = 4;
            profileData.exposures[0] = 1250;
            profileData.exposures[1] = 1600;
            profileData.exposures[2] = 2000;
            profileData.exposures[3] = 2500;
            // gainScale and ratio are both 2.5 in either mode.
            profileData.gainScale = 2.5f;
            profileData.blockSize = 16;
            // A single step, so only offsets[0] is set.
            profileData.stepCount = 1;
            profileData.offsets[0] = 0;
            profileData.invert = false;
            profileData.channels = 4;
            profileData.densities[0] = 40;
            profileData.densities[1] = 60;
            profileData.densities[2] = 80;
            profileData.densities[3] = 100;
            profileData.tapCount = 4;
            profileData.shutters[0] = 1250;
            profileData.shutters[1] = 1600;
            profileData.shutters[2] = 2000;
            profileData.shutters[3] = 2500;
            profileData.lineCount = 8;
            profileData.ratio = 2.5f;
            profileData.mode = 1;
            profileData.bias[0] = 0;
            profileData.passes = 3;
            profileData.weights[0] = 255;
            profileData.weights[1] = 128;
            profileData.weights[2] = 64;
            profileData.enabled = false;

            // only acquires and releases this object's monitor
            synchronized (this) {}
            // Calls the final setup below, which also sets the update rate to 40 and turns auto
            // mode off.
            setup();
        }
    }

    @Override
    public final ImageProcessor createLensModel() {
        // Low power has no lens model, so callers receive null.
        if (lowPower) {
            return null;
        }
        float[] densities = new float[4];
        for (int i = 0; i < 4; i++) {
            densities[i] = densityAt(i);
        }
        ImageProcessor chart = new ImageProcessor();
        // The 45.0 and the angle are the full-power exposure.maxDensity and exposure.angle,
        // written as doubles; full power is the only mode that reaches this line.
        chart.setupFocused(exposure.width, exposure.height, 45.0, 0.8709192967451703, densities);
        return chart;
    }

    @Override
    public final SignalFilter createCaptureConfig() {
        // Low power uses 2 channels, 3 lines, 1 pass and auto gain 48 enabled; full power uses 2
        // channels and 2 lines with the other fields left at their defaults.
        if (lowPower) {
            SignalFilter c = new SignalFilter();
            c.channels = 2;
            c.lines = 3;
            c.passes = 1;
            c.setAutoGain(48, true);
            return c;
        }
        SignalFilter c = new SignalFilter();
        c.channels = 2;
        c.lines = 2;
        return c;
    }

    @Override
    public final FrameDecoder createBuffer() {
        // The decoder width follows the current mode, 160 at full power or 128 at low power, so a
        // buffer made before applyPowerMode keeps the old width.
        return new FrameDecoder(exposure.width, 0);
    }

    @Override
    public final FrameReorder createSettings() {
        // No reorder settings in either mode.
        return null;
    }

    @Override
    public final boolean isLowPower() {
        // Reports the flag stored by applyPowerMode.
        if (lowPower) {
            return true;
        }
        return false;
    }

    @Override
    public final void applyPowerMode(boolean lowPower) {
        // The flag is stored before the fields change, so the mode getters agree with the new
        // values once setup runs.
        this.lowPower = lowPower;
        if (lowPower) {
            // Low-power values: maxDensity 0, a different angle, width 128, and lower thresholds
            // and divisors than full power.
            exposure.maxDensity = 0;
            exposure.angle = 1.1868238F;
            exposure.invertFlag = false;
            exposure.width = 128;
            exposure.height = 512;
            exposure.densityLevels[0] = 512;
            exposure.densityLevels[1] = 512;
            exposure.densityLevels[2] = 512;
            exposure.densityLevels[3] = 512;
            exposure.thresholds[0] = 90;
            exposure.thresholds[1] = 120;
            exposure.thresholds[2] = 140;
            exposure.thresholds[3] = 160;
            // The lookup is rebuilt on each mode change rather than reused.
            exposure.lookup = Calibration.createLookup(4);
            exposure.numerator = 4e7f;
            exposure.divisors[0] = 9;
            exposure.divisors[1] = 12;
            exposure.divisors[2] = 14;
            exposure.divisors[3] = 16;
            engine.count = 1;
            engine.stride = 1;
            // Low power uses levels 50, 50, 80, 80 in both point tables and in profileData.levels
            // and densities.
            engine.pointsA[0][0] = 50;
            engine.pointsA[1][0] = 50;
            engine.pointsA[2][0] = 80;
            engine.pointsA[3][0] = 80;
            engine.pointsB[0][0] = 50;
            engine.pointsB[1][0] = 50;
            engine.pointsB[2][0] = 80;
            engine.pointsB[3][0] = 80;
            engine.levelTotal = 3;
            engine.offsets[0] = 0;
            engine.offsets[1] = -7;
            engine.offsets[2] = 7;
            engine.weightA = 2.5f;
            engine.weightB = 5.0f;
            profileData.sampleCount = 4;
            profileData.levels[0] = 50;
            profileData.levels[1] = 50;
            profileData.levels[2] = 80;
            profileData.levels[3] = 80;
            profileData.threshold = 20;
            profileData.minWidth = 16;
            // Height stays 512, so maxWidth is again 204.
            profileData.maxWidth = exposure.height * 2 / 5;
            profileData.minHeight = 16;
            profileData.maxHeight = 64;
            profileData.depth = 4;
            profileData.exposures[0] = 2500;
            profileData.exposures[1] = 3200;
            profileData.exposures[2] = 4000;
            profileData.exposures[3] = 5000;
            profileData.gainScale = 2.5f;
            profileData.blockSize = 16;
            profileData.stepCount = 1;
            profileData.offsets[0] = 0;
            profileData.invert = false;
            profileData.channels = 4;
            profileData.densities[0] = 50;
            profileData.densities[1] = 50;
            profileData.densities[2] = 80;
            profileData.densities[3] = 80;
            profileData.tapCount = 4;
            // In low power the shutters, 2000 to 4000, are one step below the exposures, 2500 to
            // 5000; at full power both lists hold the same values.
            profileData.shutters[0] = 2000;
            profileData.shutters[1] = 2500;
            profileData.shutters[2] = 3200;
            profileData.shutters[3] = 4000;
            profileData.lineCount = 8;
            profileData.ratio = 2.5f;
            profileData.mode = 1;
            profileData.bias[0] = 0;
            profileData.passes = 3;
            profileData.weights[0] = 255;
            profileData.weights[1] = 128;
            profileData.weights[2] = 64;
        } else {
            // Full-power values, identical to the constructor's.
            exposure.maxDensity = 45;
            exposure.angle = 0.8709193F;
            exposure.invertFlag = false;
            exposure.width = 160;
            exposure.height = 512;
            exposure.densityLevels[0] = 512;
            exposure.densityLevels[1] = 512;
            exposure.densityLevels[2] = 512;
            exposure.densityLevels[3] = 512;
            exposure.thresholds[0] = 90;
            exposure.thresholds[1] = 160;
            exposure.thresholds[2] = 220;
            exposure.thresholds[3] = 305;
            exposure.lookup = Calibration.createLookup(4);
            exposure.numerator = 4e7f;
            exposure.divisors[0] = 9;
            exposure.divisors[1] = 16;
            exposure.divisors[2] = 22;
            exposure.divisors[3] = 31;
            engine.count = 1;
            engine.stride = 1;
            engine.pointsA[0][0] = 40;
            engine.pointsA[1][0] = 60;
            engine.pointsA[2][0] = 80;
            engine.pointsA[3][0] = 100;
            engine.pointsB[0][0] = 40;
            engine.pointsB[1][0] = 60;
            engine.pointsB[2][0] = 80;
            engine.pointsB[3][0] = 100;
            engine.levelTotal = 3;
            engine.offsets[0] = 0;
            engine.offsets[1] = -7;
            engine.offsets[2] = 7;
            engine.weightA = 3.2f;
            engine.weightB = 5.0f;
            profileData.sampleCount = 4;
            profileData.levels[0] = 40;
            profileData.levels[1] = 60;
            profileData.levels[2] = 80;
            profileData.levels[3] = 100;
            profileData.threshold = 20;
            profileData.minWidth = 16;
            profileData.maxWidth = exposure.height * 2 / 5;
            profileData.minHeight = 16;
            profileData.maxHeight = 64;
            profileData.depth = 4;
            profileData.exposures[0] = 1250;
            profileData.exposures[1] = 1600;
            profileData.exposures[2] = 2000;
            profileData.exposures[3] = 2500;
            profileData.gainScale = 2.5f;
            profileData.blockSize = 16;
            profileData.stepCount = 1;
            profileData.offsets[0] = 0;
            profileData.invert = false;
            profileData.channels = 4;
            profileData.densities[0] = 40;
            profileData.densities[1] = 60;
            profileData.densities[2] = 80;
            profileData.densities[3] = 100;
            profileData.tapCount = 4;
            profileData.shutters[0] = 1250;
            profileData.shutters[1] = 1600;
            profileData.shutters[2] = 2000;
            profileData.shutters[3] = 2500;
            profileData.lineCount = 8;
            profileData.ratio = 2.5f;
            profileData.mode = 1;
            profileData.bias[0] = 0;
            profileData.passes = 3;
            profileData.weights[0] = 255;
            profileData.weights[1] = 128;
            profileData.weights[2] = 64;
        }
        // enabled is false in both modes.
        profileData.enabled = false;

        // Setup runs after every field is written, so it works from the new mode's values.
        setup();
    }

    @Override
    public final void setup() {
        super.setup();
        setUpdateRate(40);
        setAutoMode(false);
    }

    @Override
    public final int getModeIndex() {
        // Low power maps to index 0 and full power to index 1.
        if (lowPower) {
            return 0;
        }
        return 1;
    }

    @Override
    public final boolean supportsPreview() {
        return true;
    }

    @Override
    public final boolean supportsRecording() {
        return true;
    }
}
