/*
 * Builds a switchable device from two sub-profiles, a WapProfile3 and a WlpMode. Each gets a
 * config string built from the text before the first space plus an "A" or "B" segment, and the
 * first is selected at construction. Sessions wrap the active profile's session, and copies carry
 * over the mode and the primary's night mode.
 */
package app.device;

import app.util.DrawUtil;

public final class UxpDevice extends SwitchableProfile {

    public UxpDevice(String config) {
        super(config);
        setTag("UXP");

        // indexOf gives -1 when config has no space, and that value is passed on to both segment
        // helpers.
        int bIndex = config.indexOf(" ");
        StringBuilder builder = new StringBuilder();
        DrawUtil.appendSegment(config, 0, bIndex, builder, "A");
        String firstPart = DrawUtil.extractSegment(config, bIndex, builder);
        StringBuilder builder2 = new StringBuilder();
        DrawUtil.appendSegment(config, 0, bIndex, builder2, "B");
        String secondPart = DrawUtil.extractSegment(config, bIndex, builder2);

        primaryProfile = new WapProfile3(firstPart);
        secondaryProfile = new WlpMode(secondPart);
        selectProfile(0);
    }

    @Override
    public ProfileBase createSession() {
        BaseDevice buffer = new BaseDevice();
        // The cast assumes the active profile's session is a BaseDevice.
        BaseDevice feed = (BaseDevice) activeProfile.createSession();
        buffer.display = feed.display;
        buffer.labelA = feed.labelA;
        buffer.labelB = feed.labelB;
        buffer.extraCount = feed.extraCount;
        buffer.flagValue = feed.getSize();
        buffer.profile = this;
        // Level is half the active profile's exposure width.
        buffer.setLevel(activeProfile.exposure.width / 2);
        return buffer;
    }

    @Override
    public boolean supportsPolling() {
        return true;
    }

    @Override
    public boolean supportsFastMode() {
        return true;
    }

    @Override
    public BaseProfile copyDevice() {
        UxpDevice clone = new UxpDevice(this.name);
        clone.mode = this.mode;
        WapProfile3 sourceProfile = (WapProfile3) this.primaryProfile;
        WapProfile3 targetProfile = (WapProfile3) clone.primaryProfile;
        // Night mode is copied onto the clone's primary profile before selectProfile applies the
        // copied mode.
        targetProfile.setNightMode(sourceProfile.nightMode);
        clone.selectProfile(this.mode);
        return clone;
    }
}
