/*
 * Builds a switchable profile holding a WapSportMode and a StandardProfile keyed from one name,
 * but only when the name starts with "SX-1CTS ". createSession chains handler, UDP streamer and
 * frame buffer, then copies timing and level values from the active sub-profile's session into the
 * handler.
 */
package app.device;

import app.util.DrawUtil;

public final class SxCtsModel extends SwitchableProfile {

    public SxCtsModel(String name) {
        super(name);

        // Other names stop after super(name): no name is set and neither sub-profile is assigned.
        if (name.startsWith("SX-1CTS ") == false)
            return;

        setName("WXP");

        String key;
        int idx = name.indexOf(" ");

        StringBuilder sb = new StringBuilder();
        DrawUtil.splitInto(name, 0, idx, sb, "A");
        key = DrawUtil.joinRemainder(name, idx, sb);

        WapSportMode profile1 = new WapSportMode(key);

        sb = new StringBuilder();
        DrawUtil.splitInto(name, 0, idx, sb, "B");
        key = DrawUtil.joinRemainder(name, idx, sb);

        StandardProfile profile2 = new StandardProfile(key);

        primaryProfile = profile1;
        secondaryProfile = profile2;

        selectProfile(0);
    }

    @Override public boolean isStreaming() { return true; }
    @Override public boolean isRangeGated() { return true; }
    @Override public boolean isLive() { return true; }

    @Override
    public ProfileBase createSession() {
        PaPacketHandler handler = new PaPacketHandler();
        UdpStreamer streamer = new UdpStreamer(handler);
        FrameBuffer assembler = new FrameBuffer();

        UdpStreamer.host = "203.0.113.1";
        streamer.frameAssembler = assembler;
        assembler.callback = streamer;
        handler.attachStreamer(streamer);

        // The cast throws ClassCastException if the active profile's session is not a BaseDevice.
        BaseDevice session = (BaseDevice)activeProfile.createSession();

        handler.pitch = session.pitch;
        handler.gain = session.gain;
        handler.offset = session.offset;
        handler.limit = session.limit;
        handler.timing = session.createTiming();
        handler.profile = this;

        // Integer division: a width of 128 gives a center of 64, and an odd width rounds down.
        handler.setCenter(activeProfile.exposure.width / 2);

        return handler;
    }
}
