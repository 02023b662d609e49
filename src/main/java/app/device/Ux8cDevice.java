/*
 * Builds the UXC combined device from a model code by splitting it into two sub-profile mode
 * strings. It creates sessions by wrapping the active sub-profile's session in a PaPacketHandler
 * bound to this device. copy rebuilds from the name and carries over the mode and the low-light
 * flag.
 */
package app.device;

import app.util.DrawUtil;

/**
 * Combined device made of two sub-profiles derived from the model code.
 * Only codes starting with "UX-8C " are set up.
 */
public final class Ux8cDevice extends SwitchableProfile {

    public Ux8cDevice(String code) {
        super(code);
        if (!code.startsWith("UX-8C ")) {
            // Any other code leaves this device with no code set, no sub-profiles created and no
            // profile selected beyond what the base constructor does.
            return;
        }
        this.setCode("UXC");
        int space = code.indexOf(" ");
        StringBuilder builderA = new StringBuilder();
        DrawUtil.appendPart(code, 0, space, builderA, "A");
        String modeA = DrawUtil.takeRest(code, space, builderA);
        StringBuilder builderB = new StringBuilder();
        DrawUtil.appendPart(code, 0, space, builderB, "B");
        String modeB = DrawUtil.takeRest(code, space, builderB);
        this.primaryProfile = new PresetMode(modeA);
        this.secondaryProfile = new ProfileWlp(modeB);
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
        // The profile reference points at this device, not at the sub-profile; the level is half
        // the active sub-profile's table width.
        session.profile = this;
        session.setLevel(this.activeProfile.table.width / 2);
        return session;
    }

    @Override
    public boolean isAvailable() {
        return true;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public BaseProfile copy() {
        SwitchableProfile device = new Ux8cDevice(this.name);
        device.mode = this.mode;
        ((PresetMode) device.primaryProfile).setLowLight(((PresetMode) this.primaryProfile).lowLight);
        device.selectProfile(this.mode);
        return device;
    }
}
