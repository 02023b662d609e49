/*
 * Combines two sub-profiles for names beginning with "SX-8CT ". The constructor derives an "A"
 * name and a "B" name, builds a TaModel and a WlpSettingsProfile from them and selects index 0.
 * createSession copies the active sub-profile's session fields into a PaPacketHandler. copy
 * rebuilds the profile from its name and carries over the mode and the primary lowMode.
 */
package app.device;

import app.util.DrawUtil;

public final class ProfileWxp extends SwitchableProfile {

    public ProfileWxp(String name) {
        super(name);

        // The prefix includes the trailing space; for other names the constructor returns without
        // creating sub-profiles.
        if (!name.startsWith("SX-8CT ")) {
            return;
        }

        setName("WXP");

        //	Code: "SX-8CT"

        int index = name.indexOf(" ");

        // Names of the two sub-profiles, marked "A" and "B"
        StringBuilder codeA = new StringBuilder();
        // Both names use the same prefix up to the first space, and only the appended mark
        // differs.
        DrawUtil.appendSegment(name, 0, index, codeA, "A");
        String nameA = DrawUtil.appendTail(name, index, codeA);

        StringBuilder codeB = new StringBuilder();
        DrawUtil.appendSegment(name, 0, index, codeB, "B");
        String nameB = DrawUtil.appendTail(name, index, codeB);

        this.primaryProfile = new TaModel(nameA);
        this.secondaryProfile = new WlpSettingsProfile(nameB);
        selectProfile(0);
    }

    @Override
    public final boolean isLocked() {
        return true;
    }

    @Override
    public final boolean isAvailable() {
        return true;
    }

    @Override
    public final ProfileBase createSession() {
        PaPacketHandler result = new PaPacketHandler();
        // The cast requires the active sub-profile's session to be a BaseDevice; any other type
        // throws ClassCastException.
        BaseDevice delegate = (BaseDevice) this.activeProfile.createSession();
        result.display = delegate.display;
        result.value = delegate.value;
        result.extra = delegate.extra;
        result.flag = delegate.flag;
        result.count = delegate.getCount();

        result.profile = this;
        // The level is half the active sub-profile's exposure width.
        result.setLevel(this.activeProfile.exposure.width / 2);

        return result;
    }

    @Override
    public final BaseProfile copy() {
        ProfileWxp result = new ProfileWxp(this.name);

        result.mode = this.mode;

        TaModel a = (TaModel) result.primaryProfile;
        TaModel b = (TaModel) this.primaryProfile;

        // The constructor selected index 0, so the copied lowMode is set first and then this.mode
        // is reselected.
        a.setLowMode(b.lowMode);
        result.selectProfile(this.mode);
        return result;
    }
}
