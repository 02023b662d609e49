/*
 * Combines two sub-profiles built from sections of the device string, tagged A and B, into one
 * switchable session that starts on profile 0. A copy replays the mode and the primary's low-light
 * flag. createSession wraps the active profile's session values in a PaPacketHandler.
 */
package app.device;

import app.util.DrawUtil;

public final class MixedSession extends SwitchableProfile {

    public MixedSession(final String device) {
        super(device);
        setTag("MX6");
        // sep is -1 when the device string has no space.
        int sep = device.indexOf(" ");
        StringBuilder sb = new StringBuilder();
        DrawUtil.appendSection(device, 0, sep, sb, "A");
        String modeA = DrawUtil.extractSection(device, sep, sb);
        // A fresh builder keeps section B from containing section A's text.
        sb = new StringBuilder();
        DrawUtil.appendSection(device, 0, sep, sb, "B");
        String modeB = DrawUtil.extractSection(device, sep, sb);
        primaryProfile = new PresetMode(modeA);
        secondaryProfile = new ProfileWlp(modeB);
        selectProfile(0);
    }

    @Override
    public BaseProfile copySession() {
        final SwitchableProfile copy = new MixedSession(deviceName);
        copy.mode = mode;
        ((PresetMode) copy.primaryProfile).setLowLight(((PresetMode) primaryProfile).lowLight);
        // Runs after mode and the low-light flag are set on the copy.
        copy.selectProfile(mode);
        return copy;
    }

    @Override
    public ProfileBase createSession() {
        final PaPacketHandler lap = new PaPacketHandler();
        final BaseDevice mode = (BaseDevice) activeProfile.createSession();
        lap.rate = mode.rate;
        lap.limit = mode.limit;
        lap.gain = mode.gain;
        lap.active = mode.active;
        lap.phase = mode.getPhase();
        lap.profile = this;
        // The level is half the active profile's width, for example 64 when the width is 128.
        lap.setLevel(activeProfile.exposureTable.width / 2);
        return lap;
    }

    @Override
    public boolean isDualMode() {
        return true;
    }

    @Override
    public boolean supportsHighResolution() {
        return true;
    }
}
