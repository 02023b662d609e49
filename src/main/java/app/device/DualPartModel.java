/*
 * Combines a WapSportMode and a StandardProfile, both keyed from one name, into one switchable
 * profile that reports streaming, range gating and live data. createSession links handler,
 * streamer and frame buffer both ways and fills the handler from the active sub-profile's session.
 */
package app.device;

import app.util.DrawUtil;

public final class DualPartModel extends SwitchableProfile {

    public DualPartModel(String name) {
        super(name);
        setName("mx9");

        String key;
        // idx is the first space in name, or -1 when there is no space; both keys below use it.
        int idx = name.indexOf(" ");

        StringBuilder sb = new StringBuilder();
        DrawUtil.splitInto(name, 0, idx, sb, "A");
        key = DrawUtil.joinRemainder(name, idx, sb);

        WapSportMode profile1 = new WapSportMode(key);

        // A new builder keeps the "A" key's text from carrying into the "B" key.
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

        // host is static, so this assignment applies to every UdpStreamer.
        UdpStreamer.host = "203.0.113.1";
        streamer.frameAssembler = assembler;
        assembler.callback = streamer;
        handler.attachStreamer(streamer);

        BaseDevice session = (BaseDevice)activeProfile.createSession();

        handler.pitch = session.pitch;
        handler.gain = session.gain;
        handler.offset = session.offset;
        handler.limit = session.limit;
        handler.timing = session.createTiming();
        handler.profile = this;

        handler.setCenter(activeProfile.exposure.width / 2);

        return handler;
    }
}
