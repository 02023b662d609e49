/*
 * Configures one fixed camera profile. The constructor fills the exposure table, auto parameters
 * and profile data with constants, runs finishSetup, and then loads the lower limit, upper limit
 * and center level from PrefStore under this profile's keys. Sessions and curve decoders share the
 * exposure width of 160 for primary blocks and 32 for secondary blocks.
 */
package app.device;

import app.util.DrawUtil;

public final class UscScene extends DefaultProfile2 {

    public UscScene(String modelName) {
        super(modelName);
        setTypeCode("USC");

        DeviceSettings.ExposureTable cfg = this.exposure;
        cfg.maxDensity = 60.0f;
        cfg.angle = 1.0471976f;
        cfg.invertFlag = false;
        cfg.width = 160;
        cfg.height = 512;
        cfg.densityLevels[0] = 512;
        cfg.densityLevels[1] = 512;
        cfg.densityLevels[2] = 512;
        cfg.densityLevels[3] = 512;
        cfg.thresholds[0] = 90;
        cfg.thresholds[1] = 160;
        cfg.thresholds[2] = 200;
        cfg.thresholds[3] = 240;

        cfg.lookup = Calibration.lookupFromSteps(4);

        cfg.numerator = 40000000f;
        cfg.divisors[0] = 9;
        cfg.divisors[1] = 16;
        cfg.divisors[2] = 20;
        cfg.divisors[3] = 24;

        AutoParams eng = engineSettings;
        eng.stageCount = 1;
        eng.valuesPerLevel = 1;
        eng.primaryLevels[0][0] = 40.0f;
        eng.primaryLevels[1][0] = 60.0f;
        eng.primaryLevels[2][0] = 80.0f;
        eng.primaryLevels[3][0] = 100.0f;
        eng.secondaryLevels[0][0] = 40.0f;
        eng.secondaryLevels[1][0] = 60.0f;
        eng.secondaryLevels[2][0] = 80.0f;
        eng.secondaryLevels[3][0] = 100.0f;
        eng.minRatio = 3.2f;
        eng.maxRatio = 4.0f;
        eng.offsetCount = 1;
        eng.offsets[0] = 0;
        ProfileSettings profile = profileData;
        profile.levelCount = 4;
        profile.levels[0] = 40.0f;
        profile.levels[1] = 60.0f;
        profile.levels[2] = 80.0f;
        profile.levels[3] = 100.0f;
        profile.baseStep = 10;
        profile.stepSize = 16;
        // 512 / 3 truncates to 170.
        profile.span = cfg.height / 3;
        profile.margin = 16;
        profile.blockSize = 48;
        profile.rateCount = 4;
        profile.rates[0] = 800;
        profile.rates[1] = 1250;
        profile.rates[2] = 1600;
        profile.rates[3] = 2000;
        profile.rateFactor = 2.5f;
        profile.rateStep = 16;
        profile.shiftCount = 1;
        profile.shifts[0] = 0;
        profile.shiftsEnabled = false;
        profile.altLevelCount = 4;
        profile.altLevels[0] = 40;
        profile.altLevels[1] = 60;
        profile.altLevels[2] = 80;
        profile.altLevels[3] = 100;
        profile.altRateCount = 4;
        profile.altRates[0] = 1250;
        profile.altRates[1] = 1600;
        profile.altRates[2] = 2000;
        profile.altRates[3] = 2500;
        profile.altRateStep = 8;
        profile.altRateFactor = 2.5f;
        profile.altShiftCount = 1;
        profile.altShifts[0] = 0;
        profile.intensityCount = 3;
        profile.intensities[0] = 255;
        profile.intensities[1] = 128;
        profile.intensities[2] = 64;
        profile.altShiftsEnabled = false;

        synchronized (this) {
        }
        // finishSetup runs only after every table above has its final values.
        super.finishSetup();

        setDefaultLevel(40);
        setInverted(false);

        PrefStore data = PrefStore.getInstance(null);
        String lowerKey = this.lowerLimitKey();
        // Both limits are read with the width 160 and the value 2; they differ only in the signed
        // offset, -30 for the lower limit and 30 for the upper, and in their keys.
        this.lowerLimit = DrawUtil.readOffset(this.exposure.width, 2, -30, data, lowerKey);
        String upperKey = this.upperLimitKey();
        this.upperLimit = DrawUtil.readOffset(this.exposure.width, 2, 30, data, upperKey);
        String centerKey = this.centerLevelKey();
        // Passes width / 2 = 80 together with the center key.
        this.centerLevel = data.readInt(this.exposure.width / 2, centerKey);
    }

    @Override
    public BaseDevice createSession() {
        BaseDevice frame = (BaseDevice) super.createSession();
        // The primary block count follows the exposure width of 160, matching the FrameDecoder
        // built in createCurve.
        frame.primaryBlocks = this.exposure.width;
        frame.secondaryBlocks = 32;
        return frame;
    }

    @Override
    public FrameDecoder createCurve() {
        return new FrameDecoder(this.exposure.width, 32);
    }

    @Override
    public SignalFilter createFilter() {
        SignalFilter filter = new SignalFilter();
        filter.offset = 2;
        filter.smoothing = false;
        return filter;
    }

    @Override
    public int readLevel(byte value) {
        // Keeps bits 4 to 6, so the result ranges from 0 to 7. For example, 0x5A gives 5, and a
        // negative byte such as -1 gives 7 because the mask drops the sign-extended bits.
        return (value & 0x70) >> 4;
    }

    @Override
    public int variantIndex() {
        return 0;
    }

    @Override
    public int defaultLimit(int index, boolean displaying) {
        // Indexes 0 and 1 give 159 when displaying and 90 otherwise; any other index gives 159
        // whatever displaying is.
        if(index != 0) {
            if (index != 1) {
                return 159;
            }
        }

        if(displaying) {
            return 159;
        }
        return 90;

    }

    @Override
    public boolean hasFlash() {
        return true;
    }
}
