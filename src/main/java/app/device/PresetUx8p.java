/*
 * Wraps two sub-profiles, a TrackPresetA and a ProfileWlp, behind one composite profile, and
 * forwards work to whichever one selectProfile has made active. createSession builds a session
 * from the active profile's own session and points it back at this wrapper. copy rebuilds from the
 * model name, then restores the mode and the primary's narrow setting.
 */
package app.device;

import app.util.DrawUtil;

public final class PresetUx8p extends SwitchableProfile {

    public PresetUx8p(String s)
    {
        super(s);
        // For any other name the sub-profiles stay unset and no profile is selected.
        if(!s.startsWith("UX-8P ")) {
            return;
        }
        setTypeCode("UXC");

        // derive the two sub-profile names by suffixing the model prefix
        int i = s.indexOf(" ");
        StringBuilder builder = new StringBuilder();
        DrawUtil.appendRange(s, 0, i, builder, "A");
        String s1 = DrawUtil.appendRest(s, i, builder);
        StringBuilder builder1 = new StringBuilder();
        DrawUtil.appendRange(s, 0, i, builder1, "B");
        String s2 = DrawUtil.appendRest(s, i, builder1);

        primaryProfile = new TrackPresetA(s1);
        secondaryProfile = new ProfileWlp(s2);

        selectProfile(0);
    }

    @Override
    public final ProfileBase createSession() {
        BaseDevice c = new BaseDevice();
        // source and buffer are assigned by reference, so the new session shares them with the
        // active profile's session; settings go through copySettings.
        BaseDevice cur = (BaseDevice) activeProfile.createSession();
        c.source = cur.source;
        c.startValue = cur.startValue;
        c.endValue = cur.endValue;
        c.buffer = cur.buffer;
        c.settings = cur.copySettings();
        c.profile = this;
        // The midpoint is half the active profile's width, so it follows the active sub-profile's
        // layout.
        c.setMidpoint(activeProfile.exposureTable.width / 2);
        return c;
    }

    @Override
    public final boolean
        isComposite()
    {
        return true;
    }

    @Override
    public final boolean
        hasChannelSelect()
    {
        return true;
    }

    @Override
    public final BaseProfile
        copy()
    {
        PresetUx8p c = new PresetUx8p(modelName);
        // mode is set before the primary's narrow setting is replayed; selectProfile(mode) then
        // activates the matching sub-profile.
        c.mode = mode;
        ((TrackPresetA) c.primaryProfile).applyMode(
                ((TrackPresetA) primaryProfile).narrowMode);
        c.selectProfile(mode);
        return c;
    }
}
