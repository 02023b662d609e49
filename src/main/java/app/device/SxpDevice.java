/*
 * Builds the SXP combined device, taking its two sub-profile mode strings from the model code. It
 * creates sessions by wrapping the active sub-profile's session in a PaPacketHandler that reports
 * this device as its profile.
 */
package app.device;

import app.util.DrawUtil;

/**
 * Combined device made of two sub-profiles derived from the model code.
 */
public final class SxpDevice extends SwitchableProfile {

    public SxpDevice(String code) {
        super(code);
        this.setCode("SXP");
        int space = code.indexOf(" ");
        StringBuilder builderA = new StringBuilder();
        DrawUtil.appendPart(code, 0, space, builderA, "A");
        String modeA = DrawUtil.takeRest(code, space, builderA);
        StringBuilder builderB = new StringBuilder();
        DrawUtil.appendPart(code, 0, space, builderB, "B");
        String modeB = DrawUtil.takeRest(code, space, builderB);
        this.primaryProfile = new AdaptiveSession(modeA);
        this.secondaryProfile = new WlpSettingsProfile(modeB);
        // The first sub-profile is active after construction.
        this.selectProfile(0);
    }

    @Override
    public BaseDevice createSession() {
        PaPacketHandler session = new PaPacketHandler();
        BaseDevice source = (BaseDevice) this.activeProfile.createSession();
        session.display = source.display;
        session.rangeMin = source.rangeMin;
        session.currentBuffer = source.currentBuffer;
        session.scale = source.scale;
        session.polarity = source.getPolarity();
        // The handler takes display, range, buffer, scale and polarity from the sub-session but
        // points at this combined device; its level is half the active width, 80 for a width of
        // 160.
        session.profile = this;
        session.setLevel(this.activeProfile.table.width / 2);
        return session;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public BaseProfile copy() {
        SwitchableProfile device = new SxpDevice(this.name);
        // Apart from what the constructor rebuilds from the name, only mode and the primary
        // profile's lowPower are carried over before the copied mode is selected.
        device.mode = this.mode;
        ((AdaptiveSession) device.primaryProfile).setLowPower(((AdaptiveSession) this.primaryProfile).lowPower);
        device.selectProfile(this.mode);
        return device;
    }
}
