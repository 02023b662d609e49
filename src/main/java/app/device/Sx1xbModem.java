/*
 * Sets up the SX-1XB profile. Its constructor fills the camera, engine and profile tables with
 * fixed values, then runs initProfile, sets a timeout of 40 with duplex on, and restores slider
 * positions from the preference store. The tables are filled only when the name starts with the
 * model prefix; otherwise BaseProfile's setup stands. The other overrides build a signal filter
 * with mFudge set, a frame decoder as wide as the camera, and a sector chart from the four current
 * levels, and they report enabled, active and burst as true.
 */
package app.device;

import app.util.DrawUtil;

public final class Sx1xbModem extends BaseProfile
{  
  @Override
  public final SignalFilter createConfig()
  {
    // Each call returns a new SignalFilter. Only mFudge is changed; every other field keeps what
    // SignalFilter's constructor gives it.
    SignalFilter config = new SignalFilter();
    config.mFudge = 2;
    return config;
  }
  
  public Sx1xbModem(String name)
  {
    super(name);
    // Only this model name gets the settings below
    if (!name.startsWith("SX-1XB ")) {
      // The prefix includes the trailing space, so a name of just "SX-1XB" is rejected. Returning
      // here also skips initProfile and the sliders.
      return;
    }
    setCode("WLP");
    cameraSettings.maxDensity = 100000.0F;
    cameraSettings.angle = DeviceSettings.angleFromSize(38.4F);
    cameraSettings.invertFlag = true;
    cameraSettings.width = 128;
    cameraSettings.height = 512;
    

    cameraSettings.densityLevels[0] = 502;

    cameraSettings.densityLevels[1] = 502;

    cameraSettings.densityLevels[2] = 502;

    cameraSettings.densityLevels[3] = 502;
    
    cameraSettings.thresholds[0] = 20;

    cameraSettings.thresholds[1] = 40;

    cameraSettings.thresholds[2] = 60;

    cameraSettings.thresholds[3] = 80;
    
    cameraSettings.lookup = 
      Calibration.buildDensityTable(4);
    

    cameraSettings.numerator = 40000000.0F;
    
    cameraSettings.divisors[0] = 2;
    
    cameraSettings.divisors[1] = 4;
    
    cameraSettings.divisors[2] = 6;
    
    cameraSettings.divisors[3] = 8;
    
    engineSettings.startMode = 0;
    engineSettings.endMode = 2;
    


    // In every row the first column is below the second: 6 to 15, 9 to 20, 12 to 25 and 15 to 30.
    engineSettings.timeRanges[0][0] = 6.0F;

    engineSettings.timeRanges[1][0] = 9.0F;

    engineSettings.timeRanges[2][0] = 12.0F;

    engineSettings.timeRanges[3][0] = 15.0F;
    
    engineSettings.timeRanges[0][1] = 15.0F;

    engineSettings.timeRanges[1][1] = 20.0F;

    engineSettings.timeRanges[2][1] = 25.0F;

    engineSettings.timeRanges[3][1] = 30.0F;
    
    engineSettings.altTimeRanges[0][0] = 4.0F;

    engineSettings.altTimeRanges[1][0] = 9.0F;

    engineSettings.altTimeRanges[2][0] = 9.0F;

    engineSettings.altTimeRanges[3][0] = 12.0F;
    
    engineSettings.altTimeRanges[0][1] = 9.0F;

    engineSettings.altTimeRanges[1][1] = 15.0F;

    engineSettings.altTimeRanges[2][1] = 20.0F;

    engineSettings.altTimeRanges[3][1] = 25.0F;
    
    engineSettings.minGain = 7.5F;
    engineSettings.maxGain = 10.0F;
    
    profileData.levelCount = 4;
    
    profileData.levelValues[0] = 6.0F;

    profileData.levelValues[1] = 12.0F;

    profileData.levelValues[2] = 20.0F;

    profileData.levelValues[3] = 25.0F;
    
    profileData.startLevel = 10;
    
    profileData.blockSize = 16;
    
    // This is derived from the height assigned above, so it must stay after that line: 512 / 2
    // gives 256.
    profileData.blockHeight = (cameraSettings.height / 2);
    
    profileData.blockCount = 16;
    
    profileData.blockLimit = 64;
    
    profileData.rateCount = 4;
    
    profileData.rates[0] = 1250;

    profileData.rates[1] = 2000;

    profileData.rates[2] = 3200;

    profileData.rates[3] = 4000;
    
    profileData.rateScale = 6.6666665F;
    
    profileData.stepSize = 16;
    
    // maxStep matches the five stepTable entries written below, at indexes 0 to 4, which hold 0
    // and plus and minus 7 and 12.
    profileData.maxStep = 5;
    
    profileData.stepTable[0] = 0;

    profileData.stepTable[1] = 7;

    profileData.stepTable[2] = 12;

    profileData.stepTable[3] = -7;

    profileData.stepTable[4] = -12;
    
    profileData.enabledFlag = true;
    

    profileData.altCount = 4;
    
    profileData.altLevels[0] = 6;

    profileData.altLevels[1] = 12;

    profileData.altLevels[2] = 20;

    profileData.altLevels[3] = 25;
    
    profileData.altRateCount = 4;
    
    profileData.altRates[0] = 1250;

    profileData.altRates[1] = 2000;

    profileData.altRates[2] = 3200;

    profileData.altRates[3] = 4000;
    
    // The alt values mirror levelValues, rates, rateScale, maxStep and stepTable above. Only the
    // step size differs, 8 against 16.
    profileData.altStepSize = 8;
    
    profileData.altRateScale = 6.6666665F;
    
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
    
    profileData.altEnabled = true;
    

    // initProfile runs only after every table above is filled, so new settings belong above this
    // call if it is to see them.
    initProfile();
    setTimeout(40);
    

    setDuplex(true);
    

    PrefStore session = PrefStore.getInstance(null);
    

    // The sliders need cameraSettings.width, which is set above. The low slider takes -30 and the
    // high one 30, each with its own key into the store.
    lowSlider = DrawUtil.createSlider(cameraSettings.width, 2, -30, session, getLowSliderKey());
    
    highSlider = DrawUtil.createSlider(cameraSettings.width, 2, 30, session, getHighSliderKey());
    
    midValue = session.readInt(cameraSettings.width / 2, getMidValueKey());
  }
  
  @Override
  public final FrameDecoder createBuffer()
  {
    // The buffer is a FrameDecoder of the camera width, not the FrameDecoder of width × 32 that WupModem
    // builds.
    return new FrameDecoder(cameraSettings.width, 0);
  }
  
  /**
   * These flags are true whatever name was given, even when the constructor returned early.
   */
  @Override
  public final boolean isEnabled()
  {
    return true;
  }
  
  @Override
  public final boolean isActive()
  {
    return true;
  }
  
  @Override
  public final boolean isBurst()
  {
    return true;
  }
  
  @Override
  public final ImageProcessor createFilter()
  {
    // The levels are read through getLevelAt each time this is called, so every chart is built
    // from the levels as they are then.
    float[] levels = new float[4];
    for (int i = 0; i < 4; i++) {
      levels[i] = getLevelAt(i);
    }
    return DrawUtil.createSectorChart(0.3F, cameraSettings.width, cameraSettings.height, levels);
  }
}
