/*
 * Builds a device profile whose exposure, tuning and option tables hold one of two fixed presets,
 * picked by the PAO flag. The constructor and setPaoEnabled both fill these tables and then call
 * reset. reset reapplies speed and mirroring and loads three stored offsets whose defaults come
 * from exposure.width. createLayer, createSession, createFrame and defaultLimit read the current
 * width and flag at call time, so their results change once the mode is switched. duplicate
 * rebuilds a copy from only the device name and the flag.
 */
package app.device;

import app.util.DrawUtil;

public final class RenderSession extends PaoProfile {
    public RenderSession(String deviceName) {
        super(deviceName);
        setCode("USC");
        // Every value set from here to the locked flag matches the non-PAO branch of
        // setPaoEnabled, so a change to one preset must be made in both places to keep a new
        // object and a switched-off object alike.
        this.exposure.maxDensity = 10.0f;
        // The non-PAO angle is twice the PAO angle of 1.3177236f, as is the width (256 against
        // 128).
        this.exposure.angle = 2.6354473f;
        this.exposure.invertFlag = false;
        this.exposure.width = 256;
        this.exposure.height = 512;
        this.exposure.densityLevels[0] = 512;
        this.exposure.densityLevels[1] = 512;
        this.exposure.densityLevels[2] = 512;
        this.exposure.densityLevels[3] = 512;
        this.exposure.thresholds[0] = 30;
        this.exposure.thresholds[1] = 60;
        this.exposure.thresholds[2] = 90;
        this.exposure.thresholds[3] = 120;
        this.exposure.lookup = Calibration.createTable(4);
        // Evaluated in float arithmetic: 2.5 × 16,000,000 = 40,000,000, which a float holds
        // exactly.
        this.exposure.numerator = 2.5f * 16000000.0f;
        this.exposure.divisors[0] = 3;
        this.exposure.divisors[1] = 6;
        this.exposure.divisors[2] = 9;
        this.exposure.divisors[3] = 12;
        this.tuning.firstMode = 1;
        this.tuning.secondMode = 2;
        this.tuning.primaryRanges[0][0] = 10.0f;
        this.tuning.primaryRanges[0][1] = 20.0f;
        this.tuning.primaryRanges[1][0] = 10.0f;
        this.tuning.primaryRanges[1][1] = 30.0f;
        this.tuning.primaryRanges[2][0] = 15.0f;
        this.tuning.primaryRanges[2][1] = 40.0f;
        this.tuning.primaryRanges[3][0] = 15.0f;
        this.tuning.primaryRanges[3][1] = 60.0f;
        this.tuning.secondaryRanges[0][0] = 10.0f;
        this.tuning.secondaryRanges[0][1] = 20.0f;
        this.tuning.secondaryRanges[1][0] = 10.0f;
        this.tuning.secondaryRanges[1][1] = 25.0f;
        this.tuning.secondaryRanges[2][0] = 15.0f;
        this.tuning.secondaryRanges[2][1] = 30.0f;
        this.tuning.secondaryRanges[3][0] = 15.0f;
        this.tuning.secondaryRanges[3][1] = 40.0f;
        this.tuning.offsetCount = 3;
        this.tuning.offsets[0] = 0;
        this.tuning.offsets[1] = 7;
        this.tuning.offsets[2] = -7;
        this.tuning.lowScale = 6.5f;
        this.tuning.highScale = 8.0f;
        this.options.stepCount = 4;
        this.options.stepValues[0] = 10.0f;
        this.options.stepValues[1] = 20.0f;
        this.options.stepValues[2] = 30.0f;
        this.options.stepValues[3] = 40.0f;
        this.options.baseValue = 10;
        this.options.blockSize = 16;
        // Integer division: 512 / 3 gives 170, with the remainder of 2 dropped. exposure.height
        // must already be set to 512, so it stays above this line.
        this.options.segmentLength = this.exposure.height / 3;
        this.options.minWidth = 16;
        this.options.maxWidth = 64;
        this.options.rateCount = 4;
        this.options.rates[0] = 1250;
        this.options.rates[1] = 2000;
        this.options.rates[2] = 3200;
        this.options.rates[3] = 4000;
        this.options.ratio = 6.6666665f;
        this.options.lineSpacing = 16;
        this.options.offsetCount = 3;
        this.options.offsets[0] = 0;
        this.options.offsets[1] = 7;
        this.options.offsets[2] = -7;
        this.options.inverted = false;
        this.options.levelCount = 4;
        this.options.levels[0] = 10;
        this.options.levels[1] = 20;
        this.options.levels[2] = 30;
        this.options.levels[3] = 40;
        this.options.speedCount = 4;
        this.options.speeds[0] = 1250;
        this.options.speeds[1] = 2000;
        this.options.speeds[2] = 3200;
        this.options.speeds[3] = 4000;
        this.options.margin = 8;
        this.options.secondRatio = 6.6666665f;
        this.options.channelCount = 1;
        this.options.channelTable[0] = 0;
        this.options.intensityCount = 3;
        this.options.intensities[0] = 255;
        this.options.intensities[1] = 128;
        this.options.intensities[2] = 64;
        this.options.locked = false;
        synchronized (this) {
        }
        // Runs after every field is set, because reset() reads exposure.width to place the default
        // offsets.
        reset();
    }

    @Override
    public final void reset() {
        // The parent reset runs first, so the speed, mirroring and offsets set below are the last
        // values written and win over anything the parent assigns.
        super.reset();
        setSpeed(40);
        setMirrored(false);
        // The offsets derive from exposure.width, so they follow the current mode: 256 when PAO is
        // off, 128 when it is on.
        PrefStore prefStore = PrefStore.getInstance(null);
        String firstKey = firstOffsetKey();
        // The first and second offsets get the same width and the same step of 2, and differ only
        // in the sign of 30 and in their preference key.
        this.firstOffset = DrawUtil.readOffset(this.exposure.width, 2, -30, prefStore, firstKey);
        String secondKey = secondOffsetKey();
        this.secondOffset = DrawUtil.readOffset(this.exposure.width, 2, 30, prefStore, secondKey);
        String centerKey = centerOffsetKey();
        // The center value passes half the width (128 with width 256, 64 with width 128) together
        // with its key.
        this.centerOffset = prefStore.readInt(this.exposure.width / 2, centerKey);
    }

    /**
     * Returns null while PAO mode is on, so every caller must handle a missing layer.
     */
    @Override
    public final ImageProcessor createLayer() {
        // no layer while PAO mode is active
        if (this.paoEnabled) {
            return null;
        }
        // One value per level index 0 to 3, each taken from levelValue.
        float[] values = new float[4];
        for (int i = 0; i < 4; i++) {
            values[i] = levelValue(i);
        }
        ImageProcessor layer = new ImageProcessor();
        // The literals 10.0 and 2.6354471705114375 match exposure.maxDensity and the non-PAO
        // exposure.angle (2.6354473f as a float). Only non-PAO mode reaches this line, so the
        // layer agrees with that preset.
        layer.setupFocused(this.exposure.width, this.exposure.height, 10.0, 2.6354471705114375, values);
        return layer;
    }

    @Override
    public final void setPaoEnabled(boolean paoEnabled) {
        // The flag is stored before the tables are rebuilt, so reset and the factory methods see
        // the new mode.
        this.paoEnabled = paoEnabled;
        // Each branch rewrites the whole preset instead of patching only the differing fields, so
        // switching back and forth always lands on the same values.
        if (!paoEnabled) {
            this.exposure.maxDensity = 10.0f;
            this.exposure.angle = 2.6354473f;
            this.exposure.invertFlag = false;
            this.exposure.width = 256;
            this.exposure.height = 512;
            this.exposure.densityLevels[0] = 512;
            this.exposure.densityLevels[1] = 512;
            this.exposure.densityLevels[2] = 512;
            this.exposure.densityLevels[3] = 512;
            this.exposure.thresholds[0] = 30;
            this.exposure.thresholds[1] = 60;
            this.exposure.thresholds[2] = 90;
            this.exposure.thresholds[3] = 120;
            this.exposure.lookup = Calibration.createTable(4);
            this.exposure.numerator = 2.5f * 16000000.0f;
            this.exposure.divisors[0] = 3;
            this.exposure.divisors[1] = 6;
            this.exposure.divisors[2] = 9;
            this.exposure.divisors[3] = 12;
            this.tuning.firstMode = 1;
            this.tuning.secondMode = 2;
            this.tuning.primaryRanges[0][0] = 10.0f;
            this.tuning.primaryRanges[0][1] = 20.0f;
            this.tuning.primaryRanges[1][0] = 10.0f;
            this.tuning.primaryRanges[1][1] = 30.0f;
            this.tuning.primaryRanges[2][0] = 15.0f;
            this.tuning.primaryRanges[2][1] = 40.0f;
            this.tuning.primaryRanges[3][0] = 15.0f;
            this.tuning.primaryRanges[3][1] = 60.0f;
            this.tuning.secondaryRanges[0][0] = 10.0f;
            this.tuning.secondaryRanges[0][1] = 20.0f;
            this.tuning.secondaryRanges[1][0] = 10.0f;
            this.tuning.secondaryRanges[1][1] = 25.0f;
            this.tuning.secondaryRanges[2][0] = 15.0f;
            this.tuning.secondaryRanges[2][1] = 30.0f;
            this.tuning.secondaryRanges[3][0] = 15.0f;
            this.tuning.secondaryRanges[3][1] = 40.0f;
            this.tuning.offsetCount = 3;
            this.tuning.offsets[0] = 0;
            this.tuning.offsets[1] = 7;
            this.tuning.offsets[2] = -7;
            this.tuning.lowScale = 6.5f;
            this.tuning.highScale = 8.0f;
            this.options.stepCount = 4;
            this.options.stepValues[0] = 10.0f;
            this.options.stepValues[1] = 20.0f;
            this.options.stepValues[2] = 30.0f;
            this.options.stepValues[3] = 40.0f;
            this.options.baseValue = 10;
            this.options.blockSize = 16;
            this.options.segmentLength = this.exposure.height / 3;
            this.options.minWidth = 16;
            this.options.maxWidth = 64;
            this.options.rateCount = 4;
            this.options.rates[0] = 1250;
            this.options.rates[1] = 2000;
            this.options.rates[2] = 3200;
            this.options.rates[3] = 4000;
            this.options.ratio = 6.6666665f;
            this.options.lineSpacing = 16;
            this.options.offsetCount = 3;
            this.options.offsets[0] = 0;
            this.options.offsets[1] = 7;
            this.options.offsets[2] = -7;
            this.options.inverted = false;
            this.options.levelCount = 4;
            this.options.levels[0] = 10;
            this.options.levels[1] = 20;
            this.options.levels[2] = 30;
            this.options.levels[3] = 40;
            this.options.speedCount = 4;
            this.options.speeds[0] = 1250;
            this.options.speeds[1] = 2000;
            this.options.speeds[2] = 3200;
            this.options.speeds[3] = 4000;
            this.options.margin = 8;
            this.options.secondRatio = 6.6666665f;
            this.options.channelCount = 1;
            this.options.channelTable[0] = 0;
            this.options.intensityCount = 3;
            this.options.intensities[0] = 255;
            this.options.intensities[1] = 128;
            this.options.intensities[2] = 64;
        } else {
            // Compared with the non-PAO preset, this branch halves the angle and the width. It
            // sets tuning.offsetCount to 1 and writes only offsets[0]. It never assigns
            // options.minWidth or options.maxWidth, so those keep whatever they held before, which
            // is 16 and 64 from the constructor unless changed elsewhere.
            this.exposure.maxDensity = 10.0f;
            this.exposure.angle = 1.3177236f;
            this.exposure.invertFlag = false;
            this.exposure.width = 128;
            this.exposure.height = 512;
            this.exposure.densityLevels[0] = 512;
            this.exposure.densityLevels[1] = 512;
            this.exposure.densityLevels[2] = 512;
            this.exposure.densityLevels[3] = 512;
            this.exposure.thresholds[0] = 30;
            this.exposure.thresholds[1] = 60;
            this.exposure.thresholds[2] = 90;
            this.exposure.thresholds[3] = 120;
            this.exposure.lookup = Calibration.createTable(4);
            this.exposure.numerator = 2.5f * 16000000.0f;
            this.exposure.divisors[0] = 3;
            this.exposure.divisors[1] = 6;
            this.exposure.divisors[2] = 9;
            this.exposure.divisors[3] = 12;
            this.tuning.firstMode = 1;
            this.tuning.secondMode = 2;
            this.tuning.primaryRanges[0][0] = 10.0f;
            this.tuning.primaryRanges[0][1] = 20.0f;
            this.tuning.primaryRanges[1][0] = 10.0f;
            this.tuning.primaryRanges[1][1] = 30.0f;
            this.tuning.primaryRanges[2][0] = 15.0f;
            this.tuning.primaryRanges[2][1] = 40.0f;
            this.tuning.primaryRanges[3][0] = 15.0f;
            this.tuning.primaryRanges[3][1] = 60.0f;
            this.tuning.secondaryRanges[0][0] = 10.0f;
            this.tuning.secondaryRanges[0][1] = 20.0f;
            this.tuning.secondaryRanges[1][0] = 10.0f;
            this.tuning.secondaryRanges[1][1] = 25.0f;
            this.tuning.secondaryRanges[2][0] = 15.0f;
            this.tuning.secondaryRanges[2][1] = 30.0f;
            this.tuning.secondaryRanges[3][0] = 15.0f;
            this.tuning.secondaryRanges[3][1] = 40.0f;
            // With a count of 1, tuning.offsets[1] and [2] still hold 7 and -7 from an earlier
            // non-PAO setup. Only the count marks how many entries are in use.
            this.tuning.offsetCount = 1;
            this.tuning.offsets[0] = 0;
            this.tuning.lowScale = 6.5f;
            this.tuning.highScale = 8.0f;
            this.options.stepCount = 4;
            this.options.stepValues[0] = 10.0f;
            this.options.stepValues[1] = 20.0f;
            this.options.stepValues[2] = 30.0f;
            this.options.stepValues[3] = 40.0f;
            this.options.baseValue = 10;
            this.options.blockSize = 16;
            // 512 / 3 gives 170 here as well, because both modes share a height of 512.
            this.options.segmentLength = this.exposure.height / 3;
            this.options.rateCount = 4;
            this.options.rates[0] = 1250;
            this.options.rates[1] = 2000;
            this.options.rates[2] = 3200;
            this.options.rates[3] = 4000;
            this.options.ratio = 6.6666665f;
            this.options.lineSpacing = 16;
            this.options.offsetCount = 3;
            this.options.offsets[0] = 0;
            this.options.offsets[1] = 7;
            this.options.offsets[2] = -7;
            this.options.inverted = false;
            this.options.levelCount = 4;
            this.options.levels[0] = 10;
            this.options.levels[1] = 20;
            this.options.levels[2] = 30;
            this.options.levels[3] = 40;
            this.options.speedCount = 4;
            this.options.speeds[0] = 1250;
            this.options.speeds[1] = 2000;
            this.options.speeds[2] = 3200;
            this.options.speeds[3] = 4000;
            this.options.margin = 8;
            this.options.secondRatio = 6.6666665f;
            this.options.channelCount = 1;
            this.options.channelTable[0] = 0;
            this.options.intensityCount = 3;
            this.options.intensities[0] = 255;
            this.options.intensities[1] = 128;
            this.options.intensities[2] = 64;
        }
        // Cleared in both modes, so switching the mode always unlocks the options.
        this.options.locked = false;
        // Runs after the new width is in place, so the stored offsets and the center default are
        // recomputed for the mode just chosen.
        reset();
    }

    @Override
    public final ProfileBase createSession() {
        // The parent must return a PaAwareDevice, otherwise this cast throws ClassCastException.
        PaAwareDevice paAwareDevice = (PaAwareDevice) super.createSession();
        paAwareDevice.width = this.exposure.width;
        // The height is fixed at 32 and does not follow exposure.height (512); createFrame uses
        // the same 32.
        paAwareDevice.height = 32;
        // The center is half the current width: 128 in non-PAO mode, 64 in PAO mode.
        paAwareDevice.setCenter(this.exposure.width / 2);
        return paAwareDevice;
    }

    @Override
    public final FrameDecoder createFrame() {
        // Takes the same width and the fixed height of 32 that createSession gives its device, so
        // frames and sessions agree on size.
        return new FrameDecoder(this.exposure.width, 32, 0);
    }

    /**
     * Index 0 or 1 gets a pair of values chosen by boosted. Any other index gets one value, and
     * boosted is ignored. Examples: PAO on, i=1, boosted → 71; PAO off, i=0, not boosted → 88; PAO
     * off, i=5 → 128.
     */
    @Override
    public final int defaultLimit(int i, boolean boosted) {
        if (this.paoEnabled) {
            return i == 0 || i == 1 ? boosted ? 71 : 50 : 91;
        } else {
            return i == 0 || i == 1 ? boosted ? 107 : 88 : 128;
        }
    }

    @Override
    public final boolean isAvailable() {
        // Returns true in both modes, without checking the device.
        return true;
    }

    /**
     * Masks with 112 (binary 0111 0000) and shifts right by 4, so the result is always 0 to 7. A
     * negative byte is sign-extended to int first, but the mask clears those high bits. Example:
     * 0x35 gives 0x30, which shifts to 3.
     */
    @Override
    public final int extractMode(byte b) {
        // the mode sits in bits 4 to 6
        return (b & 112) >> 4;
    }

    @Override
    public final BaseProfile duplicate() {
        // The copy is built fresh from the name, so it starts from the constructor preset and its
        // own reset, and direct edits made to this object's tables are not carried over.
        RenderSession device = new RenderSession(this.deviceName);
        // Calling this even when the flag is false rebuilds the tables and runs reset a second
        // time, leaving the copy in the same mode as the source.
        device.setPaoEnabled(this.paoEnabled);
        return device;
    }
}
