/*
 * Configures the "UX-5CB" model. The constructor checks the model string first; on a match it
 * fills the exposure table, auto parameters and profile settings. It then calls initialize(), sets
 * frame rate 40 with the flag off, and builds the paints and center value from the PrefStore.
 * createSpectrum builds an ImageProcessor from the exposure size and four angles, and
 * createRenderOptions returns a default SignalFilter.
 */
package app.device;

import app.util.DrawUtil;

public final class Ux5cbProfile extends BaseProfile {
    public Ux5cbProfile(final String s) {
        super(s);
        // Only UX-5CB models get this configuration
        if (!s.startsWith("UX-5CB ")) {
            // Returning here skips every step below, including initialize(), setFrameRate and the
            // paints, so an object built for another model keeps only what the base constructor
            // set. The prefix ends in a space, so "UX-5CB" alone does not match.
            return;
        }
        this.setCode("UXC");
        // exposure and exposure2 both refer to this.exposure, so the two local names change no
        // behaviour.
        final DeviceSettings.ExposureTable exposure = this.exposure;
        exposure.maxDensity = 10.0f;
        exposure.angle = 2.1118484f;
        exposure.invertFlag = false;
        exposure.width = 128;
        exposure.height = 512;
        exposure.densityLevels[0] = 512;
        exposure.densityLevels[1] = 512;
        exposure.densityLevels[2] = 512;
        exposure.densityLevels[3] = 512;
        exposure.thresholds[0] = 40;
        exposure.thresholds[1] = 60;
        exposure.thresholds[2] = 80;
        exposure.thresholds[3] = 100;
        exposure.lookup = Calibration.holder.get(4);
        final DeviceSettings.ExposureTable exposure2 = this.exposure;
        exposure2.numerator = 4.0E7f;
        exposure2.divisors[0] = 2;
        exposure2.divisors[1] = 4;
        exposure2.divisors[2] = 6;
        exposure2.divisors[3] = 10;
        final AutoControl.AutoParams autoParams = this.autoParams;
        autoParams.modeCount = 1;
        // passCount 2 with two columns per row. rangesA and rangesB agree in row 0 and then
        // differ: row 3 ends at 60 in A and at 40 in B.
        autoParams.passCount = 2;
        autoParams.rangesA[0][0] = 10.0f;
        autoParams.rangesA[0][1] = 20.0f;
        autoParams.rangesA[1][0] = 10.0f;
        autoParams.rangesA[1][1] = 30.0f;
        autoParams.rangesA[2][0] = 15.0f;
        autoParams.rangesA[2][1] = 40.0f;
        autoParams.rangesA[3][0] = 15.0f;
        autoParams.rangesA[3][1] = 60.0f;
        autoParams.rangesB[0][0] = 10.0f;
        autoParams.rangesB[0][1] = 20.0f;
        autoParams.rangesB[1][0] = 10.0f;
        autoParams.rangesB[1][1] = 25.0f;
        autoParams.rangesB[2][0] = 15.0f;
        autoParams.rangesB[2][1] = 30.0f;
        autoParams.rangesB[3][0] = 15.0f;
        autoParams.rangesB[3][1] = 40.0f;
        // stepCount 3 matches the offsets 0, 7 and -7.
        autoParams.stepCount = 3;
        autoParams.offsets[0] = 0;
        autoParams.offsets[1] = 7;
        autoParams.offsets[2] = -7;
        this.autoParams.lowGain = 6.5f;
        this.autoParams.highGain = 8.0f;
        final BaseProfile.ProfileSettings profileSettings = this.profileSettings;
        profileSettings.groupCount = 4;
        profileSettings.gainLevels[0] = 10.0f;
        this.profileSettings.gainLevels[1] = 20.0f;
        this.profileSettings.gainLevels[2] = 30.0f;
        this.profileSettings.gainLevels[3] = 50.0f;
        this.profileSettings.pulseWidth = 16;
        this.profileSettings.sampleCount = 16;
        // 512 / 3 gives 170 in integer math.
        this.profileSettings.lineCount = this.exposure.height / 3;
        this.profileSettings.channelCount = 4;
        this.profileSettings.frequencies[0] = 1250;
        this.profileSettings.frequencies[1] = 2000;
        this.profileSettings.frequencies[2] = 3200;
        this.profileSettings.frequencies[3] = 4000;
        this.profileSettings.ratio = 5.0f;
        this.profileSettings.depth = 16;
        // stages 5 matches the five phases 0, 7, 12, -7 and -12.
        this.profileSettings.stages = 5;
        this.profileSettings.phases[0] = 0;
        this.profileSettings.phases[1] = 7;
        this.profileSettings.phases[2] = 12;
        this.profileSettings.phases[3] = -7;
        this.profileSettings.phases[4] = -12;
        // Both enabledFlag and enabled are true for this model, while the KCB and SAP profiles
        // leave them false.
        this.profileSettings.enabledFlag = true;
        this.profileSettings.repeat = 4;
        this.profileSettings.powers[0] = 10;
        this.profileSettings.powers[1] = 20;
        this.profileSettings.powers[2] = 30;
        this.profileSettings.powers[3] = 50;
        // cycles 8 matches eight bands. The last four are the first four doubled: 1250 to 2500,
        // 2000 to 4000, 3200 to 6400, and 4000 to 8000.
        this.profileSettings.cycles = 8;
        this.profileSettings.bands[0] = 1250;
        this.profileSettings.bands[1] = 2000;
        this.profileSettings.bands[2] = 3200;
        this.profileSettings.bands[3] = 4000;
        this.profileSettings.bands[4] = 2500;
        this.profileSettings.bands[5] = 4000;
        this.profileSettings.bands[6] = 6400;
        this.profileSettings.bands[7] = 8000;
        this.profileSettings.passes = 8;
        this.profileSettings.scale = 5.0f;
        this.profileSettings.taps = 5;
        this.profileSettings.shifts[0] = 0;
        this.profileSettings.shifts[1] = 7;
        this.profileSettings.shifts[3] = 12;
        this.profileSettings.shifts[4] = -7;
        this.profileSettings.shifts[5] = -12;
        this.profileSettings.gate = 3;
        this.profileSettings.levels[0] = 255;
        this.profileSettings.levels[1] = 128;
        this.profileSettings.levels[2] = 64;
        this.profileSettings.enabled = true;
        synchronized (this) {}
        super.initialize();
        this.setFrameRate(40);
        this.setFlagEnabled(false);
        final PrefStore instance = PrefStore.getInstance(null);
        this.leftPaint = DrawUtil.createPaint(this.exposure.width, 2, -30, instance, this.getLeftKey());
        this.rightPaint = DrawUtil.createPaint(this.exposure.width, 2, 30, instance, this.getRightKey());
        this.centerValue = instance.readInt(this.exposure.width / 2, this.getCenterKey());
    }
    
    @Override
    public final boolean isAvailable() {
        return true;
    }
    
    @Override
    public final ImageProcessor createSpectrum() {
        final float[] array = new float[4];
        for (int i = 0; i < 4; ++i) {
            // getAngleAt is read for indexes 0 to 3.
            array[i] = this.getAngleAt(i);
        }
        final ImageProcessor chart = new ImageProcessor();
        // The literals 10.0 and 2.111848394913139 repeat exposure.maxDensity and exposure.angle,
        // so they must change together with the constructor values.
        chart.setupFocused(this.exposure.width, this.exposure.height, 10.0, 2.111848394913139, array);
        return chart;
    }
    
    @Override
    public final SignalFilter createRenderOptions() {
        // All SignalFilter defaults, unlike KCB (smoothing) and SAP (offset 2).
        return new SignalFilter();
    }
}
