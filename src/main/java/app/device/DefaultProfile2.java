package app.device;

/** Profile whose sessions are {@link UsbDevice2} instances. **/

public class DefaultProfile2 extends BaseProfile
{
  /** Creates a new session bound to this profile. **/

  @Override
  public ProfileBase createSession ()
  {
    UsbDevice2 ud = new UsbDevice2 ();
    ud.profile = this;
    // Centre is half the width; frame info and processor are built after the profile is attached.
    ud.setCenterIndex (exposure.width / 2);
    ud.frameInfo = createFrameInfo ();
    ud.processor = createProcessor ();
    ud.captureRequest = createSettings ();
    ud.timingSettings = createTimingSettings ();
    ud.descriptor = createDescriptor ();

    return ud;
  } // createSession

  /** Code value for a position 0..2; 0 for any other position. **/

  public byte codeAt (int pos)
  {
    byte result [] = new byte [] {0, 1, 3};
    // Out-of-range positions give 0, the same as position 0.
    return (pos >= 0 && pos <= 2) ? result [pos] : 0;
  } // codeAt

  public int defaultLimit (int lineIndex, boolean pos)
  {
    return 100;
  } // defaultLimit

  public boolean isPlcProfile ()
  {
    // True for PlcProfile and any subclass of it.
    return this instanceof PlcProfile;
  } // isPlcProfile

  public DefaultProfile2 ()
  {
    super ();
  }

  public DefaultProfile2 (String filter)
  {
    super (filter);
  }

} // class DefaultProfile2
