/*
 * Configures a dual-channel, continuous profile tagged "WXP" when the model name starts with
 * "SX-8CXB "; other names get none of the values below. The constructor fills the exposure table,
 * two-step auto curves and settings with five-entry offset tables, then clears, sets rate 60 and
 * orientation, and builds bands and a center from PrefStore. createSession wraps the superclass
 * session with a UdpStreamer whose FrameBuffer calls back into that streamer, and newSource
 * supplies a FrameAssembler sized to the table width.
 */
package app.device;

import app.util.DrawUtil;

public final class Sx8Profile extends BaseProfile {

    public Sx8Profile(String str) {
        super(str);
        if (str.startsWith("SX-8CXB ")) {
            setCode("WXP");
            DeviceSettings.ExposureTable exposureTable2 = this.exposureTable;
            exposureTable2.maxDensity = 100000.0f;
            exposureTable2.angle = DeviceSettings.angleFromSize(38.4f);
            DeviceSettings.ExposureTable exposureTable3 = this.exposureTable;
            exposureTable3.invertFlag = true;
            exposureTable3.width = 128;
            exposureTable3.height = 512;
            exposureTable3.densityLevels[0] = 502;
            exposureTable3.densityLevels[1] = 502;
            exposureTable3.densityLevels[2] = 502;
            exposureTable3.densityLevels[3] = 502;
            exposureTable3.thresholds[0] = 20;
            exposureTable3.thresholds[1] = 40;
            exposureTable3.thresholds[2] = 60;
            exposureTable3.thresholds[3] = 80;
            Calibration.holder.getClass();
            exposureTable3.lookup = Calibration.buildTable(4);
            this.exposureTable.numerator = 4.0E7f;
            DeviceSettings.ExposureTable exposureTable4 = this.exposureTable;
            // Four divisors, one per index 0 to 3, parallel to the four thresholds above.
            exposureTable4.divisors[0] = 2;
            exposureTable4.divisors[1] = 4;
            exposureTable4.divisors[2] = 6;
            exposureTable4.divisors[3] = 8;
            // baseIndex is 0 here, where EqcProfile and PaProfile use 1; count and offsets are not
            // set by this class, so they keep their inherited values.
            this.autoParams.baseIndex = 0;
            this.autoParams.stepCount = 2;
            this.autoParams.lowCurves[0][0] = 6.0f;
            this.autoParams.lowCurves[0][1] = 15.0f;
            this.autoParams.lowCurves[1][0] = 9.0f;
            this.autoParams.lowCurves[1][1] = 20.0f;
            this.autoParams.lowCurves[2][0] = 12.0f;
            this.autoParams.lowCurves[2][1] = 25.0f;
            this.autoParams.lowCurves[3][0] = 15.0f;
            this.autoParams.lowCurves[3][1] = 30.0f;
            this.autoParams.highCurves[0][0] = 4.0f;
            this.autoParams.highCurves[0][1] = 9.0f;
            this.autoParams.highCurves[1][0] = 9.0f;
            this.autoParams.highCurves[1][1] = 15.0f;
            this.autoParams.highCurves[2][0] = 9.0f;
            this.autoParams.highCurves[2][1] = 20.0f;
            this.autoParams.highCurves[3][0] = 12.0f;
            this.autoParams.highCurves[3][1] = 25.0f;
            this.autoParams.scaleA = 7.5f;
            this.autoParams.scaleB = 10.0f;
            this.profileSettings.getClass();
            ProfileSettings settings = this.profileSettings;
            settings.levelCount2 = 4;
            settings.levelInts2[0] = 6.0f;
            settings.levelInts2[1] = 12.0f;
            settings.levelInts2[2] = 20.0f;
            settings.levelInts2[3] = 25.0f;
            settings.shiftVal2 = 10;
            settings.fftDepth2 = 16;
            // 512 / 2 = 256; this is read after height was set above.
            settings.windowAngleIdx2 = this.exposureTable.height / 2;
            settings.levelCount11b = 4;
            settings.freqTable1[0] = 1250;
            settings.freqTable1[1] = 2000;
            settings.freqTable1[2] = 3200;
            settings.freqTable1[3] = 4000;
            settings.angleScale1b = 6.6666665f;
            settings.minDen1 = 16;
            // 5 matches the five offsetTable2 entries 0, 7, 12, -7, -12; signIdx2 below pairs 5
            // with the same five values in signTable2.
            settings.baseIdx1c = 5;
            settings.offsetTable2[0] = 0;
            settings.offsetTable2[1] = 7;
            settings.offsetTable2[2] = 12;
            settings.offsetTable2[3] = -7;
            settings.offsetTable2[4] = -12;
            settings.baseIdx2b = true;
            settings.histDepth1b = 4;
            settings.depthTable1[0] = 6;
            settings.depthTable1[1] = 12;
            settings.depthTable1[2] = 20;
            settings.depthTable1[3] = 25;
            settings.angleCount2b = 4;
            settings.angleTable2c[0] = 1250;
            settings.angleTable2c[1] = 2000;
            settings.angleTable2c[2] = 3200;
            settings.angleTable2c[3] = 4000;
            settings.levelCount12 = 8;
            settings.angleScale2b = 6.6666665f;
            settings.signIdx2 = 5;
            settings.signTable2[0] = 0;
            settings.signTable2[1] = 7;
            settings.signTable2[2] = 12;
            settings.signTable2[3] = -7;
            settings.signTable2[4] = -12;
            settings.freqTable2b = 3;
            settings.freqTable2c[0] = 255;
            settings.freqTable2c[1] = 128;
            settings.freqTable2c[2] = 64;
            settings.baseIdx3d = true;
            synchronized (this) {
            }
            super.clear();
            // Rate 60 and orientation true differ from EqcProfile's 40 and false.
            setRate(60);
            setOrientation(true);
            PrefStore prefStore = PrefStore.getInstance(null);
            // With width 128, the bands get offsets -30 and +30, and readInt is passed 128 / 2 =
            // 64.
            this.primaryBand = DrawUtil.createBand(this.exposureTable.width, 2, -30, prefStore, getLabelA());
            this.secondaryBand = DrawUtil.createBand(this.exposureTable.width, 2, 30, prefStore, getLabelB());
            this.centerX = prefStore.readInt(this.exposureTable.width / 2, getLabelC());
        }
    }

    @Override
    public final ImageProcessor newTransform() {
        // Works like EqcProfile.newTransform, but with 0.3 instead of 0.4 and this profile's 128
        // by 512 size.
        float[] fArr = new float[4];
        for (int i = 0; i < 4; i++) {
            fArr[i] = getLevelAt(i);
        }
        ExposureTable exposureTable2 = exposureTable;
        return DrawUtil.createProcessor(0.3f, exposureTable2.width, exposureTable2.height, fArr);
    }

    @Override
    public final SignalFilter newConfig() {
        SignalFilter signalFilter = new SignalFilter();
        signalFilter.offset = 2;
        return signalFilter;
    }

    @Override
    public final ProfileBase createSession() {
        // The cast assumes the superclass createSession returns a BaseDevice; any other type
        // throws ClassCastException.
        BaseDevice baseDevice = (BaseDevice) super.createSession();
        baseDevice.profile = this;
        // The streamer and its FrameBuffer point at each other, because the buffer's callback is
        // the streamer. Both links are in place before attachStreamer hands the streamer to the
        // device.
        UdpStreamer udpStreamer = new UdpStreamer(baseDevice);
        udpStreamer.frameAssembler = new FrameBuffer();
        udpStreamer.frameAssembler.callback = udpStreamer;
        baseDevice.attachStreamer(udpStreamer);
        // Half of width 128, so 64.
        baseDevice.setHalfWidth(exposureTable.width / 2);
        return baseDevice;
    }

    @Override
    public final FrameDecoder newSource() {
        // Builds a new FrameAssembler on each call, sized to width 128.
        return new FrameAssembler(exposureTable.width);
    }

    @Override
    public final boolean isDualChannel() {
        // Marks this profile as dual-channel; it is also enabled and continuous, whatever the
        // model name.
        return true;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean isContinuous() {
        return true;
    }
}
