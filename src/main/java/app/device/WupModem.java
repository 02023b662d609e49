/*
 * Sets up the WUP profile for any name, since unlike the other profiles it has no name check. The
 * constructor fills the camera, engine and profile tables, runs initProfile, sets a timeout of 40
 * with duplex off, then restores slider positions and four more stored values from the preference
 * store. Its camera is 256 wide and its lookup comes from an exposure table. The overrides give a
 * two-channel, non-inverted, non-doubled profile whose level is taken from bits 4 to 6 of a byte.
 */
package app.device;

import app.util.DrawUtil;

public final class WupModem extends BaseProfile
{  
  @Override
  public final SignalFilter createConfig()
  {
    SignalFilter config = new SignalFilter();
    config.mFudge = 2;
    return config;
  }
  
  public WupModem(String name)
  {
    super(name);
    // With no prefix test, these values overwrite BaseProfile's setup for every name passed in.
    setCode("WUP");
    cameraSettings.maxDensity = 100000.0F;
    // The angle is derived from a size of 180 by DeviceSettings.angleFromSize. The other profiles pass
    // 38.4 or set a fixed angle.
    cameraSettings.angle = DeviceSettings.angleFromSize(180.0F);
    cameraSettings.invertFlag = true;
    cameraSettings.width = 256;
    cameraSettings.height = 512;
    

    cameraSettings.densityLevels[0] = 512;

    cameraSettings.densityLevels[1] = 512;

    cameraSettings.densityLevels[2] = 512;

    cameraSettings.densityLevels[3] = 512;
    
    cameraSettings.thresholds[0] = 80;

    cameraSettings.thresholds[1] = 120;

    cameraSettings.thresholds[2] = 140;

    cameraSettings.thresholds[3] = 160;
    
    // Only this profile builds its lookup with buildExposureTable; the others call
    // buildDensityTable(4).
    cameraSettings.lookup = 
      Calibration.buildExposureTable(1.0F);
    

    cameraSettings.numerator = 40000000.0F;
    
    cameraSettings.divisors[0] = 8;
    
    cameraSettings.divisors[1] = 12;
    
    cameraSettings.divisors[2] = 14;
    
    cameraSettings.divisors[3] = 16;
    
    engineSettings.startMode = 1;
    engineSettings.endMode = 1;
    


    // Only column 0 of timeRanges and altTimeRanges is written, so column 1 keeps whatever it held
    // before.
    engineSettings.timeRanges[0][0] = 20.0F;

    engineSettings.timeRanges[1][0] = 40.0F;

    engineSettings.timeRanges[2][0] = 60.0F;

    engineSettings.timeRanges[3][0] = 80.0F;
    
    engineSettings.altTimeRanges[0][0] = 20.0F;

    engineSettings.altTimeRanges[1][0] = 40.0F;

    engineSettings.altTimeRanges[2][0] = 60.0F;

    engineSettings.altTimeRanges[3][0] = 80.0F;
    
    engineSettings.rangeCount = 3;
    
    // rangeOffsets here run 0, -7, 7, the reverse sign order of the UX-2DB profile's 0, 7, -7.
    engineSettings.rangeOffsets[0] = 0;
    
    engineSettings.rangeOffsets[1] = -7;
    
    engineSettings.rangeOffsets[2] = 7;
    
    engineSettings.minGain = 3.5F;
    engineSettings.maxGain = 5.0F;
    
    profileData.levelCount = 4;
    
    profileData.levelValues[0] = 10.0F;

    profileData.levelValues[1] = 20.0F;

    profileData.levelValues[2] = 30.0F;

    profileData.levelValues[3] = 40.0F;
    
    // rateCount is 4, matching the writes below to indexes 0, 1, 2 and 3.
    profileData.rateCount = 4;
    
    profileData.rates[0] = 1250;

    profileData.rates[1] = 2000;

    profileData.rates[2] = 3200;

    profileData.rates[3] = 4000;
    
    profileData.rateScale = 6.666667F;
    
    profileData.stepSize = 16;
    
    profileData.maxStep = 5;
    
    profileData.stepTable[0] = 0;

    profileData.stepTable[1] = 7;

    profileData.stepTable[2] = 12;

    profileData.stepTable[3] = -7;

    profileData.stepTable[4] = -12;
    
    profileData.altCount = 4;
    
    profileData.altLevels[0] = 10;

    profileData.altLevels[1] = 20;

    profileData.altLevels[2] = 30;

    profileData.altLevels[3] = 40;
    
    profileData.altRateCount = 4;
    
    profileData.altRates[0] = 1250;

    profileData.altRates[1] = 2000;

    profileData.altRates[2] = 3200;

    profileData.altRates[3] = 4000;
    
    profileData.altStepSize = 8;
    
    profileData.altRateScale = 6.666667F;
    

    profileData.altMaxStep = 5;
    
    profileData.altStepTable[0] = 0;

    profileData.altStepTable[1] = 7;

    profileData.altStepTable[2] = 12;

    profileData.altStepTable[3] = -7;

    profileData.altStepTable[4] = -12;
    
    profileData.flagCount = 3;
    
    profileData.flagValues[0] = 255;

    profileData.flagValues[1] = 128;

    profileData.flagValues[2] = 64;
    
    // Both enabled flags are false, whereas the SX-1XB profile sets both to true.
    profileData.enabledFlag = false;
    

    profileData.altEnabled = false;
    
    initProfile();
    setTimeout(40);
    

    setDuplex(false);
    

    // Restore the stored slider positions and settings
    PrefStore session = PrefStore.getInstance(null);
    

    // The sliders and midValue use the width of 256 set above, so midValue is read with 256 / 2 =
    // 128 passed alongside its key.
    lowSlider = DrawUtil.createSlider(cameraSettings.width, 2, -30, session, getLowSliderKey());
    
    highSlider = DrawUtil.createSlider(cameraSettings.width, 2, 30, session, getHighSliderKey());
    
    midValue = session.readInt(cameraSettings.width / 2, getMidValueKey());
    
    // countValue, offsetValue and limitValue are read with 2, 0 and 80 beside their keys, and
    // flagEnabled is read with false.
    countValue = session.readInt(2, getCountKey());
    
    offsetValue = session.readInt(0, getOffsetKey());
    
    limitValue = session.readInt(80, getLimitKey());
    
    flagEnabled = session.readBoolean(getFlagKey(), false);
  }
  
  @Override
  public final FrameDecoder createBuffer()
  {
    // The three-argument decoder takes the width of 256 and 32, where SX-1XB passes only the width
    // and 0.
    return new FrameDecoder(cameraSettings.width, 32, 0);
  }
  
  @Override
  public final boolean isActive()
  {
    return true;
  }
  
  @Override
  public final boolean isEnabled()
  {
    return true;
  }
  
  @Override
  public final boolean isInverted()
  {
    return false;
  }
  
  @Override
  public final boolean isDoubled()
  {
    return false;
  }
  
  @Override
  public final int getChannelCount()
  {
    // This is always 2, whatever the stored settings.
    return 2;
  }
  
  @Override
  public final int extractLevel(byte x)
  {
    // Masks bits 4 to 6 and shifts them down, giving 0 to 7. The mask also drops the sign bits
    // added when the byte widens to int, so the result is never negative. For example, 0xF5 masks
    // to 0x70 and gives 7, and 0x35 masks to 0x30 and gives 3.
    return (x & 0x70) >> 4;
  }
  
  @Override
  public final ImageProcessor createFilter()
  {
    float[] levels = new float[4];
    for (int i = 0; i < 4; i++) {
      levels[i] = getLevelAt(i);
    }
    // This is the same sector chart as SX-1XB, but with 0.696 as the first argument and this
    // profile's 256 by 512 size.
    return DrawUtil.createSectorChart(0.696F, cameraSettings.width, cameraSettings.height, levels);
  }
}
