/*
 * Builds a switchable scene from two sub-profiles whose names come from the model name with the
 * markers "A" and "B", and starts on profile 0. Sessions are produced by the active profile but
 * relabelled as this scene. Copies are rebuilt from the model name and carry over mode and the
 * primary profile's low-power setting.
 */
package app.device;

import app.util.DrawUtil;

public final class SxScene extends SwitchableProfile {
    public SxScene(String name) {
        super(name);
        // A name without this prefix skips all of the profile setup below.
        if(!name.startsWith("SX-2CT ")) {
            return;
        }

        setTypeCode("WXP");

        int idx = name.indexOf(" ");
        StringBuilder sb1 = new StringBuilder();
        DrawUtil.appendPrefix(name, 0, idx, sb1, "A");
        String profileA = DrawUtil.appendTail(name, idx, sb1);

        StringBuilder sb2 = new StringBuilder();
        DrawUtil.appendPrefix(name, 0, idx, sb2, "B");
        String profileB = DrawUtil.appendTail(name, idx, sb2);

        this.primaryProfile = new AdaptiveSession(profileA);
        this.secondaryProfile = new TrainingProfileWxp(profileB);
        this.selectProfile(0);
    }

    @Override
    public BaseDevice createSession() {
        BaseDevice session = new BaseDevice();
        BaseDevice info = (BaseDevice) this.activeProfile.createSession();

        session.details = info.details;
        session.rangeStart = info.rangeStart;
        session.rangeEnd = info.rangeEnd;
        session.calibration = info.calibration;
        session.state = info.copyState();
        session.profile = this;

        // The center is half the active profile's exposure width, using integer division.
        session.setCenter(this.activeProfile.exposure.width / 2);
        return session;
    }

    @Override
    public BaseProfile copy() {
        SxScene copy = new SxScene(super.modelName);
        copy.mode = mode;
        ((AdaptiveSession)copy.primaryProfile).setLowPower(((AdaptiveSession)this.primaryProfile).lowPower);
        copy.selectProfile(this.mode);
        return copy;
    }

    @Override
    public boolean hasFlash() {
        return true;
    }

    @Override
    public boolean hasFixedLens() {
        return true;
    }
}
