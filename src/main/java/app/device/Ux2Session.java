/*
 * Wraps two sub-profiles, a WrpSportMode and a SmallCellProfile, behind one switchable profile
 * tagged "UXC" for names starting with "UX-2C ". createSession builds a combined device from
 * whichever sub-profile is active, and copy rebuilds the switch and restores its mode.
 */
package app.device;

import app.util.DrawUtil;

public final class Ux2Session extends SwitchableProfile {

    public Ux2Session(String str) {
        super(str);
        if (str.startsWith("UX-2C ")) {
            setCode("UXC");
            // The prefix check guarantees the first space is at index 5.
            int indexOf = str.indexOf(" ");
            // sub-profile names insert "A" / "B" right after the model prefix
            StringBuilder builderA = new StringBuilder();
            DrawUtil.appendSegment(str, 0, indexOf, builderA, "A");
            String nameA = DrawUtil.extractSegment(str, indexOf, builderA);
            StringBuilder builderB = new StringBuilder();
            DrawUtil.appendSegment(str, 0, indexOf, builderB, "B");
            String nameB = DrawUtil.extractSegment(str, indexOf, builderB);
            this.primaryProfile = new WrpSportMode(nameA);
            this.secondaryProfile = new SmallCellProfile(nameB);
            selectProfile(0);
        }
    }

    @Override
    public final ProfileBase createSession() {
        // Builds the active sub-profile's session, then copies its display, bands, center and a
        // settings snapshot into a fresh device. That device's profile is this switch, so callers
        // see the combined profile rather than the sub-profile.
        BaseDevice dualDevice = new BaseDevice();
        BaseDevice baseDevice = (BaseDevice) this.activeProfile.createSession();
        dualDevice.display = baseDevice.display;
        dualDevice.firstBand = baseDevice.firstBand;
        dualDevice.secondBand = baseDevice.secondBand;
        dualDevice.centerPoint = baseDevice.centerPoint;
        dualDevice.settingsSnapshot = baseDevice.snapshotSettings();
        dualDevice.profile = this;
        dualDevice.setHalfWidth(this.activeProfile.exposureTable.width / 2);
        return dualDevice;
    }

    @Override
    public final boolean isCombined() {
        return true;
    }

    @Override
    public final boolean isEnabled() {
        return true;
    }

    @Override
    public final BaseProfile copy() {
        // Constructs from the same model name, then reapplies the saved mode through selectProfile
        // so the copy's active sub-profile matches this one rather than index 0.
        SwitchableProfile switchableProfile = new Ux2Session(this.modelName);
        switchableProfile.mode = this.mode;
        switchableProfile.selectProfile(this.mode);
        return switchableProfile;
    }
}
