/*
 * Configures a device profile tagged MTC by filling the inherited table, autoParams and settings
 * with fixed values, then applying base defaults and building three markers from table.width. The
 * constructor has to write the table before the marker calls at its end, because those calls read
 * the width. The profile also supplies a frame assembler sized to that width. It also supplies a
 * session whose UDP streamer and frame buffer point at each other and are attached to the device.
 */
package app.device;

import app.util.DrawUtil;

public final class MtcModel extends BaseProfile {

    public MtcModel(String profileName) {
        super(profileName);
        setTag("MTC");
        table.maxDensity = 30.0f;
        table.angle = 1.7453293f;
        table.invertFlag = false;
        table.width = 160;
        table.height = 512;
        table.densityLevels[0] = 512;
        table.densityLevels[1] = 512;
        table.densityLevels[2] = 512;
        table.densityLevels[3] = 512;
        table.thresholds[0] = 90;
        table.thresholds[1] = 160;
        table.thresholds[2] = 200;
        table.thresholds[3] = 240;
        table.lookup = Calibration.buildLookup(4);
        table.numerator = 4.0E7f;
        table.divisors[0] = 9;
        table.divisors[1] = 16;
        table.divisors[2] = 20;
        table.divisors[3] = 24;
        autoParams.modeIndex = 1;
        autoParams.levelCount = 1;
        autoParams.thresholds[0][0] = 20.0f;
        autoParams.thresholds[1][0] = 40.0f;
        autoParams.thresholds[2][0] = 60.0f;
        autoParams.thresholds[3][0] = 80.0f;
        autoParams.deltas[0][0] = 20.0f;
        autoParams.deltas[1][0] = 40.0f;
        autoParams.deltas[2][0] = 60.0f;
        autoParams.deltas[3][0] = 80.0f;
        autoParams.offsetCount = 1;
        autoParams.offsets[0] = 0;
        autoParams.maxContrast = 3.3f;
        autoParams.minContrast = 4.0f;
        settings.levelCount = 4;
        settings.levels[0] = 40.0f;
        settings.levels[1] = 60.0f;
        settings.levels[2] = 80.0f;
        settings.levels[3] = 100.0f;
        settings.grid = 10;
        settings.windowSize = 16;
        // Integer division: 512 / 3 gives 170, and the remainder is dropped.
        settings.channelHeight = table.height / 3;
        settings.rowCount = 16;
        settings.maxSize = 48;
        settings.raw = 4;
        settings.exposures[0] = 800;
        settings.exposures[1] = 1250;
        settings.exposures[2] = 1600;
        settings.exposures[3] = 2000;
        settings.calibration = 2.5f;
        settings.gainMax = 16;
        settings.speedMax = 1;
        settings.opts[0] = 0;
        settings.axis = false;
        settings.frames = 4;
        settings.densities[0] = 40;
        settings.densities[1] = 60;
        settings.densities[2] = 80;
        settings.densities[3] = 100;
        settings.stages = 4;
        settings.exposures2[0] = 1250;
        settings.exposures2[1] = 1600;
        settings.exposures2[2] = 2000;
        settings.exposures2[3] = 2500;
        settings.areaHeight = 8;
        settings.avgHoriz = 2.5f;
        settings.map = 1;
        settings.indices[0] = 0;
        settings.blockSize = 3;
        settings.tones[0] = 255;
        settings.tones[1] = 128;
        settings.tones[2] = 64;
        settings.disabled = false;
        synchronized (this) {
        }
        // Base defaults are applied only after every model value above is written, and the buffer
        // size of 40 and the unflipped orientation are set after that.
        super.applyDefaults();
        setBufferSize(40);
        setFlipped(false);
        // One PrefStore instance supplies the style for all three markers.
        PrefStore style = PrefStore.getInstance(null);
        String leftText = getLeftMarkerText();
        // The left and right markers use the full table.width of 160 with offsets of -30 and +30.
        leftMarker = DrawUtil.createMarker(table.width, 2, -30, style, leftText);
        String rightText = getRightMarkerText();
        rightMarker = DrawUtil.createMarker(table.width, 2, 30, style, rightText);
        String centerText = getCenterMarkerText();
        // The center marker gets half the width: 160 / 2 = 80.
        centerMarker = style.createMarker(table.width / 2, centerText);
    }

    @Override
    public final FrameDecoder createBuffer() {
        // The assembler is sized by table.width, which is 160 for this profile.
        return new FrameAssembler(table.width);
    }

    @Override
    public final ProfileBase createSession() {
        // The base renderer is cast to BaseDevice, so super.createSession() must return a
        // BaseDevice for this profile.
        BaseDevice device = (BaseDevice) super.createSession();
        // The profile back-reference is set before the streamer is built, so the device already
        // points at this profile when the receiver is attached.
        device.profile = this;
        UdpStreamer output = new UdpStreamer(device);
        // Each session gets its own FrameBuffer, owned by the new streamer.
        output.frameAssembler = new FrameBuffer();
        // The frame buffer reports back to the UdpStreamer that owns it, and that receiver is then
        // attached to the device.
        output.frameAssembler.callback = output;
        device.attachReceiver(output);
        // The capacity is half the table width: 160 / 2 = 80.
        device.setCapacity(table.width / 2);
        return device;
    }

    /**
     * These fixed capability answers do not depend on any field: enabled and stereo are true,
     * while dynamic range, hardware mixer and low latency are false.
     */
    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final boolean supportsStereo() {
        return true;
    }

    @Override
    public final boolean usesDynamicRange() {
        return false;
    }

    @Override public final boolean hasHardwareMixer() {
        return false;
    }

    @Override
    public final boolean usesLowLatency() {
        return false;
    }
}
