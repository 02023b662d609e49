/*
 * Builds the fixed configuration for the "SAP" device code in the same order as the other
 * profiles. Tables are filled first, then initialize() runs, the frame rate is set to 40, the flag
 * is turned on, and the paints and center value are read from the PrefStore. createSpectrum feeds
 * the exposure size and four angles from getAngleAt into an ImageProcessor. The other overrides
 * return a FrameDecoder built from the width and 40, a variant of 2, and fresh option objects on
 * each call.
 */
package app.device;

import app.util.DrawUtil;

public final class SapProfile2 extends BaseProfile {
    public SapProfile2(final String s) {
        super(s);
        this.setCode("SAP");
        this.exposure.maxDensity = 60.0f;
        this.exposure.angle = 1.0471976f;
        this.exposure.invertFlag = false;
        this.exposure.width = 160;
        this.exposure.height = 512;
        this.exposure.densityLevels[0] = 512;
        this.exposure.densityLevels[1] = 512;
        this.exposure.densityLevels[2] = 512;
        this.exposure.densityLevels[3] = 512;
        // Each divisor set below is the threshold at the same index divided by 10: 90 gives 9, 160
        // gives 16, 220 gives 22, and 305 gives 31.
        this.exposure.thresholds[0] = 90;
        this.exposure.thresholds[1] = 160;
        this.exposure.thresholds[2] = 220;
        this.exposure.thresholds[3] = 305;
        this.exposure.lookup = Calibration.holder.get(4);
        this.exposure.numerator = 4.0E7f;
        this.exposure.divisors[0] = 9;
        this.exposure.divisors[1] = 16;
        this.exposure.divisors[2] = 22;
        this.exposure.divisors[3] = 31;
        // With passCount 1, only column 0 of each rangesA and rangesB row is set. stepCount 3
        // matches the three offsets 0, 7 and -7.
        this.autoParams.modeCount = 1;
        this.autoParams.passCount = 1;
        this.autoParams.rangesA[0][0] = 40.0f;
        this.autoParams.rangesA[1][0] = 60.0f;
        this.autoParams.rangesA[2][0] = 80.0f;
        this.autoParams.rangesA[3][0] = 100.0f;
        this.autoParams.rangesB[0][0] = 40.0f;
        this.autoParams.rangesB[1][0] = 60.0f;
        this.autoParams.rangesB[2][0] = 80.0f;
        this.autoParams.rangesB[3][0] = 100.0f;
        this.autoParams.stepCount = 3;
        this.autoParams.offsets[0] = 0;
        this.autoParams.offsets[1] = 7;
        this.autoParams.offsets[2] = -7;
        this.autoParams.lowGain = 3.2f;
        this.autoParams.highGain = 5.0f;
        // gainLevels and powers repeat the range starts 40, 60, 80 and 100 set above.
        final BaseProfile.ProfileSettings profileSettings = this.profileSettings;
        profileSettings.groupCount = 4;
        profileSettings.gainLevels[0] = 40.0f;
        this.profileSettings.gainLevels[1] = 60.0f;
        this.profileSettings.gainLevels[2] = 80.0f;
        this.profileSettings.gainLevels[3] = 100.0f;
        this.profileSettings.pulseWidth = 20;
        this.profileSettings.sampleCount = 16;
        // The multiplication runs first: 512 * 2 = 1024, and 1024 / 5 gives 204 in integer math.
        this.profileSettings.lineCount = this.exposure.height * 2 / 5;
        this.profileSettings.blockSize = 16;
        this.profileSettings.blockThreshold = 80;
        this.profileSettings.channelCount = 4;
        this.profileSettings.frequencies[0] = 1000;
        this.profileSettings.frequencies[1] = 1250;
        this.profileSettings.frequencies[2] = 1600;
        this.profileSettings.frequencies[3] = 2000;
        this.profileSettings.ratio = 2.5f;
        this.profileSettings.depth = 16;
        // stages 3 matches the three phases 0, 7 and -7, the same values as the auto offsets.
        this.profileSettings.stages = 3;
        this.profileSettings.phases[0] = 0;
        this.profileSettings.phases[1] = 7;
        this.profileSettings.phases[2] = -7;
        this.profileSettings.enabledFlag = false;
        this.profileSettings.repeat = 4;
        this.profileSettings.powers[0] = 40;
        this.profileSettings.powers[1] = 60;
        this.profileSettings.powers[2] = 80;
        this.profileSettings.powers[3] = 100;
        this.profileSettings.cycles = 4;
        this.profileSettings.bands[0] = 1250;
        this.profileSettings.bands[1] = 1600;
        this.profileSettings.bands[2] = 2000;
        this.profileSettings.bands[3] = 2500;
        this.profileSettings.passes = 8;
        // scale repeats ratio at 2.5.
        this.profileSettings.scale = 2.5f;
        this.profileSettings.taps = 1;
        this.profileSettings.shifts[0] = 0;
        this.profileSettings.gate = 3;
        this.profileSettings.levels[0] = 255;
        this.profileSettings.levels[1] = 128;
        this.profileSettings.levels[2] = 64;
        this.profileSettings.enabled = false;
        synchronized (this) {}
        super.initialize();
        this.setFrameRate(40);
        // Unlike the KCB and UX-5CB profiles, the flag is enabled here.
        this.setFlagEnabled(true);
        final PrefStore instance = PrefStore.getInstance(null);
        this.leftPaint = DrawUtil.createPaint(this.exposure.width, 2, -30, instance, this.getLeftKey());
        this.rightPaint = DrawUtil.createPaint(this.exposure.width, 2, 30, instance, this.getRightKey());
        this.centerValue = instance.readInt(this.exposure.width / 2, this.getCenterKey());
    }
    
    @Override
    public final ImageProcessor createSpectrum() {
        final float[] array = new float[4];
        for (int i = 0; i < 4; ++i) {
            // getAngleAt is read for indexes 0 to 3, giving a four-entry array.
            array[i] = this.getAngleAt(i);
        }
        final ImageProcessor chart = new ImageProcessor();
        // The literals 60.0 and 1.0471975511965976 repeat exposure.maxDensity and exposure.angle
        // from the constructor, so a change to either field must be made here as well.
        chart.setupFocused(this.exposure.width, this.exposure.height, 60.0, 1.0471975511965976, array);
        return chart;
    }
    
    @Override
    public final FrameDecoder createDisplayModel() {
        // Returns a new FrameDecoder on each call, built from the exposure width of 160.
        return new FrameDecoder(this.exposure.width, 40);
    }
    
    @Override
    public final boolean isAvailable() {
        return true;
    }
    
    @Override
    public final int getVariant() {
        // Always 2 for this profile.
        return 2;
    }
    
    @Override
    public final SignalFilter createRenderOptions() {
        final SignalFilter configOptions = new SignalFilter();
        // Only offset differs from the SignalFilter defaults.
        configOptions.offset = 2;
        return configOptions;
    }
    
    @Override
    public final FrameReorder createViewOptions() {
        final FrameReorder captureRequest = new FrameReorder();
        // fullHeight becomes 512 and halfHeight 256; fastMode stays false, unlike KCB.
        captureRequest.halfHeight = (captureRequest.fullHeight = this.exposure.height) / 2;
        captureRequest.rawData = true;
        captureRequest.autoGain = true;
        captureRequest.fastMode = false;
        return captureRequest;
    }
}
