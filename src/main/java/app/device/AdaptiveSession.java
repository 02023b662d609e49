/*
 * Holds one fixed set of exposure, auto-adjust and profile-setting values for a device, with a
 * normal variant and a low-power variant. The device constructor writes the same values as
 * setLowPower(false). setLowPower rewrites every table field for the chosen mode, so either path
 * leaves the tables fully defined. Both paths end with the overridden resetZones, which runs the
 * base reset and then forces rate 40 and burst off. createChart, getSegmentCount and createOptions
 * read the inherited lowPower flag, so their results change after setLowPower. copySession builds
 * a fresh instance and replays that flag.
 */
package app.device;

public final class AdaptiveSession extends BaseProfile {

    /**
     * The device string goes unchanged to the base constructor; nothing else in this constructor
     * reads it.
     */
    public AdaptiveSession(final String device) {
        super(device);
        setTag("WAP");
        // Every value from here down to brightness duplicates the normal branch of setLowPower. A
        // change to one copy must be made in the other, or a newly built session and one reset
        // with setLowPower(false) will differ.
        exposureTable.maxDensity = 60.0f;
        exposureTable.angle = 1.0471976f;
        exposureTable.invertFlag = false;
        exposureTable.width = 128;
        exposureTable.height = 512;
        // Only indices 0 to 3 of densityLevels, thresholds and divisors are written in this class.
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
        // Both counts are 1, and only column 0 of each lowRanges and highRanges row is written
        // below.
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
        // stepCount 3 matches the three stepOffsets written next: 0, then -7, then +7.
        autoParams.stepCount = 3;
        autoParams.stepOffsets[0] = 0;
        autoParams.stepOffsets[1] = -7;
        autoParams.stepOffsets[2] = 7;
        autoParams.lowGain = 3.2f;
        autoParams.highGain = 5.0f;
        // stageCount 4 matches the four stageValues written below.
        profileSettings.stageCount = 4;
        profileSettings.stageValues[0] = 40.0f;
        profileSettings.stageValues[1] = 60.0f;
        profileSettings.stageValues[2] = 80.0f;
        profileSettings.stageValues[3] = 100.0f;
        profileSettings.minLevel = 20;
        profileSettings.maxLevel = 16;
        // Integer arithmetic gives 512 * 2 / 5 = 1024 / 5 = 204, with the remainder dropped. It
        // depends on height being assigned above, so this line must stay after it.
        profileSettings.blockSize = exposureTable.height * 2 / 5;
        profileSettings.pollInterval = 16;
        profileSettings.bufferSize = 64;
        profileSettings.pulseCount = 4;
        profileSettings.shutterSpeeds[0] = 1250;
        profileSettings.shutterSpeeds[1] = 1600;
        profileSettings.shutterSpeeds[2] = 2000;
        profileSettings.shutterSpeeds[3] = 2500;
        profileSettings.gainScale = 2.5f;
        profileSettings.holdTime = 16;
        // retryCount 1 goes with the single offsetSteps entry written next.
        profileSettings.retryCount = 1;
        profileSettings.offsetSteps[0] = 0;
        profileSettings.burstEnabled = false;
        profileSettings.burstCount = 4;
        profileSettings.isoValues[0] = 40;
        profileSettings.isoValues[1] = 60;
        profileSettings.isoValues[2] = 80;
        profileSettings.isoValues[3] = 100;
        // rawBufferSize 4 matches the four exposureSpeeds entries written below.
        profileSettings.rawBufferSize = 4;
        profileSettings.exposureSpeeds[0] = 1250;
        profileSettings.exposureSpeeds[1] = 1600;
        profileSettings.exposureSpeeds[2] = 2000;
        profileSettings.exposureSpeeds[3] = 2500;
        profileSettings.frameBuffer = 8;
        profileSettings.focusScale = 2.5f;
        // focusSteps 1 goes with the single focusOffsets entry written next.
        profileSettings.focusSteps = 1;
        profileSettings.focusOffsets[0] = 0;
        profileSettings.focusMode = 3;
        profileSettings.brightness[0] = 255;
        profileSettings.brightness[1] = 128;
        profileSettings.brightness[2] = 64;
        profileSettings.flashEnabled = false;
        // This is a virtual call to the override in this class, so the base reset is followed by
        // rate 40 and burst off.
        resetZones();
    }

    /**
     * Switches every table between the normal and low-power value sets and then re-runs
     * resetZones, so rate and burst return to their defaults after each switch.
     */
    @Override
    public void setLowPower(final boolean enabled) {
        // The flag is stored first. The branches below never read it, but createChart,
        // getSegmentCount, createOptions and copySession do.
        lowPower = enabled;
        // Normal mode writes exactly the constructor's values.
        if (!enabled) {
            exposureTable.maxDensity = 60.0f;
            exposureTable.angle = 1.0471976f;
            exposureTable.invertFlag = false;
            exposureTable.width = 128;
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
            autoParams.stepCount = 3;
            autoParams.stepOffsets[0] = 0;
            autoParams.stepOffsets[1] = -7;
            autoParams.stepOffsets[2] = 7;
            autoParams.lowGain = 3.2f;
            autoParams.highGain = 5.0f;
            profileSettings.stageCount = 4;
            profileSettings.stageValues[0] = 40.0f;
            profileSettings.stageValues[1] = 60.0f;
            profileSettings.stageValues[2] = 80.0f;
            profileSettings.stageValues[3] = 100.0f;
            profileSettings.minLevel = 20;
            profileSettings.maxLevel = 16;
            // This stays 204 because height is 512 in both modes.
            profileSettings.blockSize = exposureTable.height * 2 / 5;
            profileSettings.pollInterval = 16;
            profileSettings.bufferSize = 64;
            profileSettings.pulseCount = 4;
            profileSettings.shutterSpeeds[0] = 1250;
            profileSettings.shutterSpeeds[1] = 1600;
            profileSettings.shutterSpeeds[2] = 2000;
            profileSettings.shutterSpeeds[3] = 2500;
            profileSettings.gainScale = 2.5f;
            profileSettings.holdTime = 16;
            profileSettings.retryCount = 1;
            profileSettings.offsetSteps[0] = 0;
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
        } else {
            // Low power differs from normal only in these fields: maxDensity 0, a larger angle,
            // thresholds 90/120/140/160, divisors 9/12/14/16, and range, stage and ISO values of
            // 50, 50, 80, 80. It also uses lowGain 2.5, shutter speeds from 2500 up and exposure
            // speeds from 2000 up. Every other field is rewritten with its normal value, so
            // switching back and forth leaves nothing behind from the other mode.
            exposureTable.maxDensity = 0.0f;
            exposureTable.angle = 1.3962634f;
            exposureTable.invertFlag = false;
            exposureTable.width = 128;
            exposureTable.height = 512;
            exposureTable.densityLevels[0] = 512;
            exposureTable.densityLevels[1] = 512;
            exposureTable.densityLevels[2] = 512;
            exposureTable.densityLevels[3] = 512;
            exposureTable.thresholds[0] = 90;
            exposureTable.thresholds[1] = 120;
            exposureTable.thresholds[2] = 140;
            exposureTable.thresholds[3] = 160;
            exposureTable.lookup = Calibration.buildLookup(4);
            exposureTable.numerator = 4.0E7f;
            exposureTable.divisors[0] = 9;
            exposureTable.divisors[1] = 12;
            exposureTable.divisors[2] = 14;
            exposureTable.divisors[3] = 16;
            autoParams.maxCount = 1;
            autoParams.minCount = 1;
            autoParams.lowRanges[0][0] = 50.0f;
            autoParams.lowRanges[1][0] = 50.0f;
            autoParams.lowRanges[2][0] = 80.0f;
            autoParams.lowRanges[3][0] = 80.0f;
            autoParams.highRanges[0][0] = 50.0f;
            autoParams.highRanges[1][0] = 50.0f;
            autoParams.highRanges[2][0] = 80.0f;
            autoParams.highRanges[3][0] = 80.0f;
            autoParams.stepCount = 3;
            autoParams.stepOffsets[0] = 0;
            autoParams.stepOffsets[1] = -7;
            autoParams.stepOffsets[2] = 7;
            autoParams.lowGain = 2.5f;
            autoParams.highGain = 5.0f;
            profileSettings.stageCount = 4;
            profileSettings.stageValues[0] = 50.0f;
            profileSettings.stageValues[1] = 50.0f;
            profileSettings.stageValues[2] = 80.0f;
            profileSettings.stageValues[3] = 80.0f;
            profileSettings.minLevel = 20;
            profileSettings.maxLevel = 16;
            // Height is still 512 here, so blockSize is again 204.
            profileSettings.blockSize = exposureTable.height * 2 / 5;
            profileSettings.pollInterval = 16;
            profileSettings.bufferSize = 64;
            profileSettings.pulseCount = 4;
            profileSettings.shutterSpeeds[0] = 2500;
            profileSettings.shutterSpeeds[1] = 3200;
            profileSettings.shutterSpeeds[2] = 4000;
            profileSettings.shutterSpeeds[3] = 5000;
            profileSettings.gainScale = 2.5f;
            profileSettings.holdTime = 16;
            profileSettings.retryCount = 1;
            profileSettings.offsetSteps[0] = 0;
            profileSettings.burstEnabled = false;
            profileSettings.burstCount = 4;
            profileSettings.isoValues[0] = 50;
            profileSettings.isoValues[1] = 50;
            profileSettings.isoValues[2] = 80;
            profileSettings.isoValues[3] = 80;
            profileSettings.rawBufferSize = 4;
            profileSettings.exposureSpeeds[0] = 2000;
            profileSettings.exposureSpeeds[1] = 2500;
            profileSettings.exposureSpeeds[2] = 3200;
            profileSettings.exposureSpeeds[3] = 4000;
            profileSettings.frameBuffer = 8;
            profileSettings.focusScale = 2.5f;
            profileSettings.focusSteps = 1;
            profileSettings.focusOffsets[0] = 0;
            profileSettings.focusMode = 3;
            profileSettings.brightness[0] = 255;
            profileSettings.brightness[1] = 128;
            profileSettings.brightness[2] = 64;
        }
        // Both branches share this line, so flash is off in either mode.
        profileSettings.flashEnabled = false;
        // The reset runs after every mode switch, so rate goes back to 40 and burst back to off
        // even if a caller changed them in between.
        resetZones();
    }

    /**
     * Sets nothing in this class: no tag, no table values and no resetZones call. The tables keep
     * whatever the base class gives them.
     */
    public AdaptiveSession() {}

    /**
     * Reports the inherited flag, which setLowPower is the only place in this class to write.
     * Neither constructor here assigns it.
     */
    @Override
    public boolean isLowPower() {
        return lowPower;
    }

    @Override
    public BaseProfile copySession() {
        // The new instance gets the normal-mode tables from the device constructor. setLowPower
        // then rewrites them for this instance's mode, so deviceName and lowPower are the only
        // values taken from this object.
        final AdaptiveSession copy = new AdaptiveSession(deviceName);
        // With lowPower false this rewrites the same values the constructor just wrote, and it
        // also runs resetZones again.
        copy.setLowPower(lowPower);
        return copy;
    }

    @Override
    public ImageProcessor createChart() {
        // In low power there is no chart. Callers must handle null, and getSegmentCount reports 0
        // in the same case.
        if (lowPower) {
            return null;
        }
        // Samples getStep at indices 0 to 3 into a four-element array for setupFocused.
        final float[] list = new float[4];
        for (int i = 0; i < 4; i++) {
            list[i] = getStep(i);
        }
        final int width = exposureTable.width;
        final int height = exposureTable.height;
        final ImageProcessor chart = new ImageProcessor();
        // The 60.0 and angle literals equal the normal-mode maxDensity and angle. Because they are
        // passed as constants, editing those table fields does not change the chart.
        chart.setupFocused(width, height, 60.0, 1.0471975511965976, list);
        return chart;
    }

    @Override
    public int getSegmentCount() {
        // One segment in normal mode and none in low power, consistent with createChart returning
        // null.
        return lowPower ? 0 : 1;
    }

    @Override
    public SignalFilter createOptions() {
        // Low power gets offset 2, scale 3, level 1 and auto gain with 24 enabled. Normal mode
        // gets offset 2 and scale 2 only. Each call builds a new filter.
        if (lowPower) {
            final SignalFilter filter = new SignalFilter();
            filter.offset = 2;
            filter.scale = 3;
            filter.level = 1;
            filter.setAutoGain(24, true);
            return filter;
        }
        final SignalFilter filter = new SignalFilter();
        filter.offset = 2;
        filter.scale = 2;
        return filter;
    }

    @Override
    public FrameReorder createLayout() {
        // Returns null in both modes.
        return null;
    }

    @Override
    public boolean supportsHighResolution() {
        return true;
    }

    @Override
    public void resetZones() {
        // Runs the base reset, then sets rate 40 and burst off. The constructor and setLowPower
        // both reach this override, as does any outside caller.
        super.resetZones();
        setRate(40);
        setBurst(false);
    }
}
