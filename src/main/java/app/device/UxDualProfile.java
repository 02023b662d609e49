/*
 * Combines two sub-profiles built from a name starting with "UX-2D ", starting with the first
 * selected. Sessions come from the active sub-profile and are rewrapped so their profile is this
 * composite.
 */
package app.device;

import app.util.DrawUtil;

/** Composite profile for two sub-profiles, "UX-2D".
 */

public final class UxDualProfile extends SwitchableProfile
{
  public UxDualProfile (String pattern)
  {
    super (pattern);
    if (!pattern.startsWith ("UX-2D "))
      return;

    setModelCode ("UXC");

    // Sub-profile names: model prefix with "A" / "B" appended, then the rest of the name
    int space = pattern.indexOf (" ");

    String suffix [] = {"A", "B"};
    String p [] = new String [2];
    for (int i = 0; i < 2; ++i)
    {
      StringBuilder builder = new StringBuilder ();
      DrawUtil.appendSlice (pattern, 0, space, builder, suffix [i]);
      p [i] = DrawUtil.appendTail (pattern, space, builder);
    }

    primaryProfile   = new AircraftWrp (p [0]);
    secondaryProfile = new Ux2dbModem (p [1]);

    selectProfile (0);
    return;
  } // Constructor

  @Override
  public final ProfileBase createSession ()
  {
    BaseDevice session = new BaseDevice ();

    // The active profile's session must be a BaseDevice; its parts are reused by reference, not
    // rebuilt.
    BaseDevice ud = (BaseDevice) activeProfile.createSession ();
    session.frameInfo = ud.frameInfo;
    session.settings = ud.settings;
    session.processor = ud.processor;
    session.timingSettings = ud.timingSettings;
    session.descriptor = ud.getDescriptor ();

    session.profile = this;

    session.setCenterIndex (activeProfile.exposure.width / 2);

    return session;
  } // createSession

  @Override
  public final boolean supportsSteering ()
  {
    return true;
  }

  @Override
  public final BaseProfile copyProfile ()
  {
    // Rebuilds from the name, then copies mode and reselects that sub-profile.
    SwitchableProfile copy = new UxDualProfile (name);
    copy.mode = mode;
    copy.selectProfile (mode);
    return copy;
  } // copyProfile

} // class UxDualProfile
