/*
 * Configures a base profile for names starting with "SX-1TB ": image size, four per-rate density,
 * threshold and divisor settings, engine ranges and three channels. Names without that prefix
 * return right after the base constructor and keep its defaults. It also builds a sector image
 * processor and a frame decoder sized from exposure.width. It reports dual focus and steering
 * support, but not color flow or power.
 */
package app.device;

import app.util.DrawUtil;

/** Profile for "SX-1TB" models.
 */

public final class Sx1TbProfile extends BaseProfile
{
  public Sx1TbProfile (String pattern)
  {
    super (pattern);
    if (!pattern.startsWith ("SX-1TB "))
      return;
    setModelCode ("WLP");

    exposure.maxDensity = 100000;

    exposure.angle = DeviceSettings.angleFromSize (38.4F);
    exposure.invertFlag = true;
    // 128 lines of 512 samples; createProcessor and createFrameInfo read these sizes later.
    exposure.width = 128;
    exposure.height = 512;

    exposure.densityLevels [0] = 512;  exposure.thresholds [0] = 20;
    exposure.densityLevels [1] = 512;  exposure.thresholds [1] = 30;
    exposure.densityLevels [2] = 512;  exposure.thresholds [2] = 40;
    exposure.densityLevels [3] = 512;  exposure.thresholds [3] = 60;

    exposure.lookup =
      Calibration.createLookup (4);
    exposure.numerator = 4e7f;

    exposure.divisors [0] = 2;
    exposure.divisors [1] = 3;
    exposure.divisors [2] = 4;
    exposure.divisors [3] = 6;

    // Each range pair below is indexed by rate 0..3; the second entry of each pair is larger than
    // its first.
    engine.modeCount   = 2;
    engine.primaryRanges [0][0] =  8;  engine.primaryRanges [0][1] = 15;
    engine.primaryRanges [1][0] = 10;  engine.primaryRanges [1][1] = 20;
    engine.primaryRanges [2][0] = 10;  engine.primaryRanges [2][1] = 25;
    engine.primaryRanges [3][0] = 10;  engine.primaryRanges [3][1] = 30;
    engine.secondaryRanges [0][0] =  4;  engine.secondaryRanges [0][1] = 10;
    engine.secondaryRanges [1][0] =  8;  engine.secondaryRanges [1][1] = 15;
    engine.secondaryRanges [2][0] =  8;  engine.secondaryRanges [2][1] = 20;
    engine.secondaryRanges [3][0] =  8;  engine.secondaryRanges [3][1] = 25;

    engine.minRate = 7.5f;  engine.maxRate = 10.0f;

    profileSettings.channelCount = 3;
    profileSettings.offsets [0] =  0;
    profileSettings.offsets [1] = -7;
    profileSettings.offsets [2] = +7;

    setAutoMode (true);

    synchronized (this) {}

    return;
  } // Constructor

  /** Sector processor built from the per-rate pitch values **/
  @Override
  public final ImageProcessor createProcessor()
  {
    // One pitch per rate index 0..3, passed with the image size to the sector processor.
    float angles [] = new float [4];
    for (int i = 0; i < 4; ++i)
      angles [i] = pitchFor (i);

    return DrawUtil.createSectorProcessor
      (0.3F, exposure.width, exposure.height,
       angles);
  } // createProcessor

  @Override
  public final FrameDecoder createFrameInfo()
  {
    return new FrameDecoder (exposure.width, 0);
  }

  @Override
  public final boolean supportsDualFocus ()
  {
    return true;
  }

  @Override
  public final boolean supportsSteering ()
  {
    return true;
  }

  @Override
  public final boolean supportsColorFlow ()
  {
    return false;
  }

  @Override
  public final boolean supportsPower ()
  {
    return false;
  }

  /** Extracts bits 4..6 of the status byte **/
  @Override
  public final int extractModeBits (byte meta)
  {
    // Mask 0x70 keeps bits 4..6 and drops the sign, so the result is 0..7: 0x5A gives 5, a
    // negative byte 0xF3 gives 7.
    return (meta & 0x70) >> 4;
  } // extractModeBits

} // class Sx1TbProfile
