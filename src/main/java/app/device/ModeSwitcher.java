/*
 * Presents one profile that switches between two concrete modes, UX-2CA and UX-2CB, both built
 * from the same name when it starts with "UX-2C ". setState picks the active mode and adopts its
 * exposure, auto parameters and profile settings, and getName, defaultLimit and createSession
 * delegate to that mode. Each nested profile fills its exposure, engine and profileData fields,
 * runs setup, then builds its left, right and center labels from exposure.width.
 */
package app.device;

import app.util.DrawUtil;

public final class ModeSwitcher extends ModemDelegate {
    /**
     * Both profiles stay null unless the name starts with "UX-2C ", and then activeMode stays null
     * too, so getName, createSession and defaultLimit need a matching name.
     */
    public Ux2cbProfile profileA = null;
    public Ux2caProfile profileB = null;
    public DefaultProfile2 activeMode;

    @Override
    public final BaseProfile copySession() {
        // The copy builds its own two profiles from the title and then reapplies the current mode
        // index and flag, so it selects the same mode without sharing profile objects.
        ModeSwitcher p = new ModeSwitcher(title);
        p.setState(modeIndex, flag);
        return p;
    }

    @Override
    public final String getName() {
        return activeMode.getName();
    }

    @Override
    public final boolean supportsPreview() {
        return true;
    }

    @Override
    public final BaseDevice createSession() {
        // A fresh device is built so that its profile is this switcher rather than the inner mode,
        // while display, zoom range, flash mode and lens type come from the active mode's own
        // session.
        BaseDevice v = new BaseDevice();
        // The cast throws ClassCastException if the active mode's frame source is not a
        // BaseDevice.
        BaseDevice info = (BaseDevice) activeMode.createSession();
        v.display = info.display;
        v.minZoom = info.minZoom;
        v.maxZoom = info.maxZoom;
        v.flashMode = info.flashMode;
        v.lensType = info.lensType;
        v.profile = this;
        // The level is half of activeMode.settings.width, read from the mode rather than from this
        // switcher's fields.
        v.setLevel(activeMode.settings.width / 2);
        return v;
    }

    public ModeSwitcher(String name) {
        super(name);

        // Only matching names build both modes; setState(0, false) then makes UX-2CA active.
        if (name.startsWith("UX-2C ")) {
            setShortName("UXC");
            profileA = new Ux2cbProfile(name);
            this.profileB = new Ux2caProfile(name);
            setState(0, false);
        }
    }

    @Override
    public final void setState(int i, boolean flag) {
        this.modeIndex = i;
        this.flag = flag;
        // Index 0 selects profileB, the UX-2CA mode; every other index selects profileA, UX-2CB,
        // e.g. setState(2, true) gives UX-2CB.
        if (i == 0) {
            this.activeMode = this.profileB;
        } else {
            this.activeMode = this.profileA;
        }
        // When no profiles exist, the index and flag are still stored, but the shared settings are
        // left as they were.
        if (activeMode != null) {
            useExposure(activeMode.exposure);
            useAutoParams(activeMode.autoParams);
            useProfileSettings(activeMode.profileSettings);
        }
    }

    @Override
    public final int defaultLimit(int i, boolean flag) {
        // Delegates to the active mode, so the limits change with setState, e.g. index 0 with
        // UX-2CA active gives 108.
        return activeMode.defaultLimit(i, flag);
    }

    /**
     * Settings and factories for the UX-2CA mode, configured only for names starting with "UX-2C
     * ".
     */
    public static final class Ux2caProfile extends DefaultProfile2 {

        @Override
        public final ImageProcessor createLensModel() {
            // The chart takes the four densities from densityAt(0) to densityAt(3) together with
            // the exposure size, which is 128 by 512 after a matching constructor.
            float[] densities = new float[4];
            for (int i = 0; i < 4; i++) {
                densities[i] = densityAt(i);
            }
            return DrawUtil.createLinearChart(0.3F, exposure.width, exposure.height, densities);
        }

        @Override
        public final FrameDecoder createBuffer() {
            // The decoder width follows exposure.width, 128 here, so it must be created after the
            // constructor has set it.
            return new FrameDecoder(exposure.width, 32, 0);
        }

        @Override
        public final boolean isLowPower() {
            return true;
        }

        @Override
        public final int defaultLimit(int i, boolean flag) {
            // Indices 0 and 1 give 108 and any other index gives 140; flag is ignored.
            if (i != 0 && i != 1) {
                return 140;
            }
            return 108;
        }

        @Override
        public final int decodeFlags(byte bt) {
            // Keeps bits 4 to 6 of the byte, so the result is always 0 to 7; for 0x5A, 0x5A & 0x70
            // = 0x50, and shifting by 4 gives 5. A negative byte sign-extends, but the mask drops
            // the high bits, so (byte) 0xF3 gives 7.
            return (bt & (byte) 112) >> 4;
        }

        @Override
        public final String getName() {
            return "UX-2CA";
        }

        @Override
        public final FrameReorder createSettings() {
            FrameReorder request = new FrameReorder();
            // height2 is half of height1, 256 for a height of 512; only groups A and B are
            // enabled.
            request.height1 = exposure.height;
            request.height2 = request.height1 / 2;
            request.enableA = true;
            request.enableB = true;
            request.enableC = false;
            return request;
        }

        @Override
        public final boolean supportsPreview() {
            return true;
        }

        public Ux2caProfile(String name) {
            super(name);
            // Other names keep the inherited defaults and skip setup and label creation.
            if (!name.startsWith("UX-2C ")) {
                return;
            }
            setShortName("UXC");
            exposure.maxDensity = 100000;
            exposure.angle = DeviceSettings.angleFromSize(64.128f);
            exposure.invertFlag = true;
            // Width and height are set before profileData.maxWidth and the labels, which read
            // them.
            exposure.width = 128;
            exposure.height = 512;
            exposure.densityLevels[0] = 502;
            exposure.densityLevels[1] = 502;
            exposure.densityLevels[2] = 502;
            exposure.densityLevels[3] = 502;
            exposure.thresholds[0] = 40;
            exposure.thresholds[1] = 60;
            exposure.thresholds[2] = 80;
            exposure.thresholds[3] = 100;
            exposure.lookup = Calibration.createLookup(4);
            exposure.numerator = 4e7f;
            exposure.divisors[0] = 4;
            exposure.divisors[1] = 6;
            exposure.divisors[2] = 8;
            exposure.divisors[3] = 10;
            // Only the engine stride is set here; unlike UX-2CB, engine.count and levelTotal are
            // not assigned in this constructor.
            engine.stride = 2;
            engine.pointsA[0][0] = 10;
            engine.pointsA[0][1] = 20;
            engine.pointsA[1][0] = 10;
            engine.pointsA[1][1] = 30;
            engine.pointsA[2][0] = 15;
            engine.pointsA[2][1] = 40;
            engine.pointsA[3][0] = 15;
            engine.pointsA[3][1] = 70;
            engine.pointsB[0][0] = 10;
            engine.pointsB[0][1] = 20;
            engine.pointsB[1][0] = 10;
            engine.pointsB[1][1] = 25;
            engine.pointsB[2][0] = 15;
            engine.pointsB[2][1] = 30;
            engine.pointsB[3][0] = 15;
            engine.pointsB[3][1] = 40;
            engine.weightA = 6.5f;
            engine.weightB = 8.0f;
            profileData.sampleCount = 4;
            profileData.levels[0] = 10;
            profileData.levels[1] = 20;
            profileData.levels[2] = 30;
            profileData.levels[3] = 50;
            profileData.threshold = 10;
            profileData.minWidth = 16;
            // Half the height: 512 / 2 = 256.
            profileData.maxWidth = exposure.height / 2;
            profileData.depth = 4;
            profileData.exposures[0] = 1250;
            profileData.exposures[1] = 2000;
            profileData.exposures[2] = 3200;
            profileData.exposures[3] = 4000;
            // Float division, about 6.667; the same value is used for ratio.
            profileData.gainScale = 20.0f / 3.0f;
            profileData.blockSize = 16;
            // Five steps, matching the five offsets set next.
            profileData.stepCount = 5;
            profileData.offsets[0] = 0;
            profileData.offsets[1] = -7;
            profileData.offsets[2] = -12;
            profileData.offsets[3] = 7;
            profileData.offsets[4] = 12;
            profileData.invert = true;
            profileData.channels = 4;
            profileData.densities[0] = 10;
            profileData.densities[1] = 20;
            profileData.densities[2] = 30;
            profileData.densities[3] = 50;
            profileData.tapCount = 4;
            profileData.shutters[0] = 1250;
            profileData.shutters[1] = 2000;
            profileData.shutters[2] = 3200;
            profileData.shutters[3] = 4000;
            profileData.lineCount = 8;
            profileData.ratio = 20.0f / 3.0f;
            // Five bias entries follow, holding the same values as the offsets.
            profileData.mode = 5;
            profileData.bias[0] = 0;
            profileData.bias[1] = -7;
            profileData.bias[2] = -12;
            profileData.bias[3] = 7;
            profileData.bias[4] = 12;
            profileData.passes = 3;
            profileData.weights[0] = 255;
            profileData.weights[1] = 128;
            profileData.weights[2] = 64;
            profileData.enabled = true;
            // only acquires and releases this object's monitor
            synchronized (this) {}
            // Setup must run after all fields are set and before the labels, which read
            // exposure.width.
            super.setup();
            setUpdateRate(40);
            setAutoMode(false);
            PrefStore style = PrefStore.getInstance(null);
            String leftText = getLeftText();
            // Labels are angled at -30 and 30 across the 128-pixel width, and the center label
            // sits at 128 / 2 = 64.
            leftLabel = DrawUtil.createAngledLabel(exposure.width, 2, -30, style, leftText);
            String rightText = getRightText();
            rightLabel = DrawUtil.createAngledLabel(exposure.width, 2, 30, style, rightText);
            String centerText = getCenterText();
            centerLabel = style.createLabel(exposure.width / 2, centerText);
        }
    }

    /**
     * Settings and factories for the UX-2CB mode, again configured only for names starting with
     * "UX-2C "; unlike UX-2CA it returns a disabled capture filter, reports no zoom support and
     * builds a focused lens chart.
     */
    public static final class Ux2cbProfile extends DefaultProfile2 {

        @Override
        public final FrameReorder createSettings() {
            FrameReorder request = new FrameReorder();
            request.height1 = exposure.height;
            request.height2 = request.height1 / 2;
            request.enableA = true;
            request.enableB = true;
            request.enableC = false;
            return request;
        }

        @Override
        public final SignalFilter createCaptureConfig() {
            SignalFilter c = new SignalFilter();
            c.enabled = false;
            return c;
        }

        @Override
        public final ImageProcessor createLensModel() {
            float[] profileDs = new float[4];
            for (int i = 0; i < 4; i++) {
                profileDs[i] = densityAt(i);
            }
            ImageProcessor chart = new ImageProcessor();
            // The focused chart uses the exposure size with 10.0 and the double-precision form of
            // exposure.angle, so a change to one needs the other.
            chart.setupFocused(
                    exposure.width,
                    exposure.height,
                    10.0,
                    2.6354471705114375,
                    profileDs
            );
            return chart;
        }

        @Override
        public final FrameDecoder createBuffer() {
            return new FrameDecoder(exposure.width, 32, 0);
        }

        @Override
        public final boolean isLowPower() {
            return true;
        }

        @Override
        public final boolean supportsZoom() {
            return false;
        }

        @Override
        public final int defaultLimit(int i, boolean flag) {
            // Indices 0 and 1 give 87 and any other index gives 149; flag is ignored.
            if (i != 0 && i != 1) {
                return 149;
            }
            return 87;
        }

        @Override
        public final int decodeFlags(byte bt) {
            return (bt & (byte) 112) >> 4;
        }

        @Override
        public final String getName() {
            return "UX-2CB";
        }

        @Override
        public final boolean supportsPreview() {
            return true;
        }

        public Ux2cbProfile(String name) {
            super(name);
            if (!name.startsWith("UX-2C ")) {
                return;
            }
            setShortName("UXC");
            exposure.maxDensity = 10;
            exposure.angle = 2.6354473F;
            exposure.invertFlag = false;
            // Width 256 doubles UX-2CA's 128, so the decoder, chart and labels are twice as wide.
            exposure.width = 256;
            exposure.height = 512;
            exposure.densityLevels[0] = 512;
            exposure.densityLevels[1] = 512;
            exposure.densityLevels[2] = 512;
            exposure.densityLevels[3] = 512;
            exposure.thresholds[0] = 30;
            exposure.thresholds[1] = 60;
            exposure.thresholds[2] = 90;
            exposure.thresholds[3] = 120;
            exposure.lookup = Calibration.createLookup(4);
            exposure.numerator = 4e7f;
            exposure.divisors[0] = 3;
            exposure.divisors[1] = 6;
            exposure.divisors[2] = 9;
            exposure.divisors[3] = 12;
            engine.count = 1;
            engine.stride = 2;
            engine.pointsA[0][0] = 10;
            engine.pointsA[0][1] = 20;
            engine.pointsA[1][0] = 10;
            engine.pointsA[1][1] = 30;
            engine.pointsA[2][0] = 15;
            engine.pointsA[2][1] = 40;
            engine.pointsA[3][0] = 15;
            engine.pointsA[3][1] = 60;
            engine.pointsB[0][0] = 10;
            engine.pointsB[0][1] = 20;
            engine.pointsB[1][0] = 10;
            engine.pointsB[1][1] = 25;
            engine.pointsB[2][0] = 15;
            engine.pointsB[2][1] = 30;
            engine.pointsB[3][0] = 15;
            engine.pointsB[3][1] = 40;
            // Three engine levels, matching the three offsets 0, 7 and -7 set next.
            engine.levelTotal = 3;
            engine.offsets[0] = 0;
            engine.offsets[1] = 7;
            engine.offsets[2] = -7;
            engine.weightA = 6.5f;
            engine.weightB = 8.0f;
            profileData.sampleCount = 4;
            profileData.levels[0] = 10;
            profileData.levels[1] = 20;
            profileData.levels[2] = 30;
            profileData.levels[3] = 40;
            profileData.threshold = 25;
            profileData.minWidth = 16;
            // Integer division: 512 / 3 = 170.
            profileData.maxWidth = exposure.height / 3;
            profileData.minHeight = 16;
            profileData.maxHeight = 64;
            profileData.depth = 4;
            profileData.exposures[0] = 1250;
            profileData.exposures[1] = 2000;
            profileData.exposures[2] = 3200;
            profileData.exposures[3] = 4000;
            profileData.gainScale = 20.0f / 3.0f;
            profileData.blockSize = 16;
            // Three steps, matching the three offsets that follow.
            profileData.stepCount = 3;
            profileData.offsets[0] = 0;
            profileData.offsets[1] = 7;
            profileData.offsets[2] = -7;
            profileData.invert = false;
            profileData.channels = 4;
            profileData.densities[0] = 10;
            profileData.densities[1] = 20;
            profileData.densities[2] = 30;
            profileData.densities[3] = 40;
            profileData.tapCount = 4;
            profileData.shutters[0] = 1250;
            profileData.shutters[1] = 2000;
            profileData.shutters[2] = 3200;
            profileData.shutters[3] = 4000;
            profileData.lineCount = 8;
            profileData.ratio = 20.0F / 3.0F;
            profileData.mode = 1;
            profileData.bias[0] = 0;
            // Only bias[0] is set here, unlike the five entries in UX-2CA.
            profileData.passes = 3;
            profileData.weights[0] = 255;
            profileData.weights[1] = 128;
            profileData.weights[2] = 64;
            profileData.enabled = false;
            // only acquires and releases this object's monitor
            synchronized (this) {}
            // Setup again runs after every field is set; the labels then use width 256, so the
            // center label sits at 128.
            super.setup();
            setUpdateRate(40);
            setAutoMode(false);
            PrefStore style = PrefStore.getInstance(null);
            String leftText = getLeftText();
            leftLabel = DrawUtil.createAngledLabel(exposure.width, 2, -30, style, leftText);
            String rightText = getRightText();
            rightLabel = DrawUtil.createAngledLabel(exposure.width, 2, 30, style, rightText);
            String centerText = getCenterText();
            centerLabel = style.createLabel(exposure.width / 2, centerText);
        }
    }
}
