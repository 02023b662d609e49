package app.device;

/**
 * Device profile "WSP".
 */
public final class WspRadar extends PanelLayer {

    /**
     * Constructs the profile and initializes its exposure table.
     *
     * @param settings Profile identifier string
     */
    public WspRadar(String settings) {
        // Extends PanelLayer, not BaseProfile, so only the exposure table is set here and
        // initDefaults is not called.
        super(settings);

        // Set profile display name
        setName("WSP");

        // === Exposure Table Configuration ===
        DeviceSettings.ExposureTable table = exposureTable;
        table.maxDensity = 41.0f;
        table.angle = 1.3613569f;
        table.invertFlag = false;
        // 128 wide, and createSettings derives the start level from this width.
        table.width = 128;
        table.height = 512;

        int[] densityLevels = table.densityLevels;
        densityLevels[0] = 512;
        densityLevels[1] = 512;
        densityLevels[2] = 512;
        densityLevels[3] = 512;

        int[] thresholds = table.thresholds;
        thresholds[0] = 90;
        thresholds[1] = 120;
        thresholds[2] = 160;
        thresholds[3] = 200;

        // The lookup is built from a scale factor, not from a level count as in the BaseProfile
        // devices.
        table.lookup = Calibration.forScale(1.3f);

        table.numerator = 50000000.0f;

        int[] divisors = table.divisors;
        divisors[0] = 11;
        divisors[1] = 16;
        divisors[2] = 20;
        divisors[3] = 25;

        synchronized (this) {}
    }

    /**
     * Creates the session for this profile with its streamer attached.
     * <p>
     * {@inheritDoc}
     *
     * @return Configured session
     */
    @Override
    public BaseDevice createSession() {
        // Wires the session, the streamer and the frame assembler together: the assembler reports
        // back to the streamer, and the streamer feeds the session.
        final BaseDevice profile = new BaseDevice();
        profile.profile = this;

        final UdpStreamer streamer = new UdpStreamer(profile);

        // Create and attach frame assembler
        final FrameBuffer assembler = new FrameBuffer();
        assembler.callback = streamer;
        streamer.frameAssembler = assembler;

        // Device address
        UdpStreamer.host = "203.0.113.1";

        // Attach streamer to profile
        profile.attachStreamer(streamer);

        // Start at the middle level
        profile.setLevel(exposureTable.width / 2);

        return profile;
    }

    @Override
    public boolean supportsHighResolution() {
        return true;
    }
}
