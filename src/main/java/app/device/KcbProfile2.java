/*
 * Builds the fixed configuration for the "KCB" device code. The constructor first fills the
 * exposure table, the auto-control ranges and the profile settings with constants. It then calls
 * the base initialize(), sets frame rate 40 with the flag off, and builds the left and right
 * paints and the center value from the shared PrefStore. The three overrides report the profile as
 * always available and return fresh capture and render option objects on each call.
 */
package app.device;

import app.util.DrawUtil;

public final class KcbProfile2 extends BaseProfile
{
    public KcbProfile2(final String s) {
        super(s);
        this.setCode("KCB");
        this.exposure.maxDensity = 20.0f;
        this.exposure.angle = 1.7453293f;
        this.exposure.invertFlag = false;
        this.exposure.width = 160;
        this.exposure.height = 512;
        // All four density levels equal the exposure height of 512.
        this.exposure.densityLevels[0] = 512;
        this.exposure.densityLevels[1] = 512;
        this.exposure.densityLevels[2] = 512;
        this.exposure.densityLevels[3] = 512;
        this.exposure.thresholds[0] = 60;
        this.exposure.thresholds[1] = 90;
        this.exposure.thresholds[2] = 120;
        this.exposure.thresholds[3] = 160;
        this.exposure.lookup = Calibration.holder.get(4);
        this.exposure.numerator = 4.0E7f;
        // Each divisor is a tenth of the threshold at the same index: 60 / 10 = 6, 90 / 10 = 9, up
        // to 160 / 10 = 16.
        this.exposure.divisors[0] = 6;
        this.exposure.divisors[1] = 9;
        this.exposure.divisors[2] = 12;
        this.exposure.divisors[3] = 16;
        // passCount is 2 and each rangesA and rangesB row fills exactly two columns; the two
        // tables hold the same pairs.
        this.autoParams.passCount = 2;
        this.autoParams.rangesA[0][0] = 20.0f;
        this.autoParams.rangesA[0][1] = 40.0f;
        this.autoParams.rangesA[1][0] = 30.0f;
        this.autoParams.rangesA[1][1] = 60.0f;
        this.autoParams.rangesA[2][0] = 40.0f;
        this.autoParams.rangesA[2][1] = 80.0f;
        this.autoParams.rangesA[3][0] = 50.0f;
        this.autoParams.rangesA[3][1] = 100.0f;
        this.autoParams.rangesB[0][0] = 20.0f;
        this.autoParams.rangesB[0][1] = 40.0f;
        this.autoParams.rangesB[1][0] = 30.0f;
        this.autoParams.rangesB[1][1] = 60.0f;
        this.autoParams.rangesB[2][0] = 40.0f;
        this.autoParams.rangesB[2][1] = 80.0f;
        this.autoParams.rangesB[3][0] = 50.0f;
        this.autoParams.rangesB[3][1] = 100.0f;
        this.autoParams.lowGain = 5.0f;
        this.autoParams.highGain = 7.0f;
        // Each count here matches the entries filled for it below: groupCount 4 with four gain
        // levels, channelCount 4 with four frequencies, stages 1 with one phase, repeat 4 with
        // four powers, cycles 4 with four bands, and taps 1 with one shift.
        this.profileSettings.groupCount = 4;
        this.profileSettings.gainLevels[0] = 20.0f;
        this.profileSettings.gainLevels[1] = 40.0f;
        this.profileSettings.gainLevels[2] = 60.0f;
        this.profileSettings.gainLevels[3] = 80.0f;
        this.profileSettings.pulseWidth = 10;
        this.profileSettings.sampleCount = 16;
        // Integer division: 512 / 3 gives 170, so lineCount follows any change to the height set
        // above.
        this.profileSettings.lineCount = this.exposure.height / 3;
        this.profileSettings.channelCount = 4;
        this.profileSettings.frequencies[0] = 1000;
        this.profileSettings.frequencies[1] = 1250;
        this.profileSettings.frequencies[2] = 1600;
        this.profileSettings.frequencies[3] = 2000;
        this.profileSettings.ratio = 5.0f;
        this.profileSettings.depth = 16;
        this.profileSettings.stages = 1;
        this.profileSettings.phases[0] = 0;
        this.profileSettings.enabledFlag = false;
        this.profileSettings.repeat = 4;
        this.profileSettings.powers[0] = 20;
        this.profileSettings.powers[1] = 40;
        this.profileSettings.powers[2] = 60;
        this.profileSettings.powers[3] = 80;
        this.profileSettings.cycles = 4;
        this.profileSettings.bands[0] = 1250;
        this.profileSettings.bands[1] = 1600;
        this.profileSettings.bands[2] = 2000;
        this.profileSettings.bands[3] = 2500;
        this.profileSettings.passes = 8;
        this.profileSettings.scale = 5.0f;
        this.profileSettings.taps = 1;
        this.profileSettings.shifts[0] = 0;
        this.profileSettings.gate = 3;
        this.profileSettings.levels[0] = 255;
        this.profileSettings.levels[1] = 128;
        this.profileSettings.levels[2] = 64;
        this.profileSettings.enabled = false;
        synchronized (this) {}
        // initialize() runs only after every table above is filled; the frame rate, the flag and
        // the paints are set after it.
        super.initialize();
        this.setFrameRate(40);
        this.setFlagEnabled(false);
        final PrefStore instance = PrefStore.getInstance(null);
        // The two paints differ only in the sign of the third argument (-30 and 30) and in the key
        // read from the preference store; both take the exposure width of 160.
        this.leftPaint = DrawUtil.createPaint(this.exposure.width, 2, -30, instance, this.getLeftKey());
        this.rightPaint = DrawUtil.createPaint(this.exposure.width, 2, 30, instance, this.getRightKey());
        // width / 2 passes 80 for this 160-wide profile.
        this.centerValue = instance.readInt(this.exposure.width / 2, this.getCenterKey());
    }
    
    @Override
    public final boolean isAvailable() {
        return true;
    }
    
    @Override
    public final FrameReorder createViewOptions() {
        final FrameReorder captureRequest = new FrameReorder();
        // The assignment chain sets fullHeight to 512 and halfHeight to 256 in one step; fastMode
        // is true here, unlike SAP.
        captureRequest.halfHeight = (captureRequest.fullHeight = this.exposure.height) / 2;
        captureRequest.rawData = true;
        captureRequest.autoGain = true;
        captureRequest.fastMode = true;
        return captureRequest;
    }
    
    @Override
    public final SignalFilter createRenderOptions() {
        final SignalFilter configOptions = new SignalFilter();
        // Only smoothing is changed from the SignalFilter defaults.
        configOptions.smoothing = true;
        return configOptions;
    }
}
