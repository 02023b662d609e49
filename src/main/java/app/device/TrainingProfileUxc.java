/*
 * Combines two sub-profiles built from a UX-5C name into one switchable profile, and gives it a
 * PaPacketHandler session seeded from whichever sub-profile is active.
 */
package app.device;

import app.util.DrawUtil;

public final class TrainingProfileUxc extends SwitchableProfile {

    public TrainingProfileUxc(String name) {
        super(name);

        // Other names return early, leaving the model code and both sub-profiles unset.
        if (!name.startsWith("UX-5C ")) {
            return;
        }
        this.setModelCode("UXC");

        // The prefix puts the first space at index 5, so deviceIndex is 5.
        final int deviceIndex = name.indexOf(" ");

        final StringBuilder b = new StringBuilder();
        // Both names come from the same split of name and differ only in the "A" or "B" passed.
        DrawUtil.appendPart(name, 0, deviceIndex, b, "A");
        final String aName = DrawUtil.appendRest(name, deviceIndex, b);

        final StringBuilder c = new StringBuilder();
        DrawUtil.appendPart(name, 0, deviceIndex, c, "B");
        final String bName = DrawUtil.appendRest(name, deviceIndex, c);
        this.primaryProfile = new DeviceProfile(aName);
        this.secondaryProfile = new Ux5cbProfile(bName);
        this.selectMode(0);
    }

    @Override
    public final ProfileBase createSession() {
        final PaPacketHandler p = new PaPacketHandler();
        // Assumes the active sub-profile returns a BaseDevice; any other type throws
        // ClassCastException.
        final BaseDevice workout = (BaseDevice) this.activeProfile.createSession();
        // Copies the channel, gains, config and motor protection from the active sub-profile's
        // session.
        p.channel = workout.channel;
        p.gainA = workout.gainA;
        p.gainB = workout.gainB;
        p.config = workout.config;
        p.motorProtectionEnabled = workout.isMotorProtectionEnabled();
        // Setting profile to this lets the handler's SwitchableProfile casts succeed.
        p.profile = this;
        p.setLevel(this.activeProfile.exposure.width / 2);
        return p;
    }

    @Override
    public final boolean hasSecondaryMotor() {
        return true;
    }

    @Override
    public final boolean isProfileSupported() {
        return true;
    }

    @Override
    public final BaseProfile copyProfile() {
        final TrainingProfileUxc copy = new TrainingProfileUxc(deviceName);
        copy.mode = this.mode;
        ((DeviceProfile)copy.primaryProfile).switchMode( ((DeviceProfile)this.primaryProfile).activeMode  );
        copy.selectMode(this.mode);
        return copy;
    }
}
