package app.device;

import app.util.DrawUtil;

/**
 * Profile for names that start with "UL-1H " (trailing space included). Any other name keeps only
 * the base settings.
 */
public final class UlH1Modem extends BaseProfile
{  
  @Override
  public final SignalFilter createConfig()
  {
    SignalFilter config = new SignalFilter();
    // mInverted is set to false explicitly. The other profiles leave it at its default.
    config.mInverted = false;
    config.mFudge = 2;
    return config;
  }
  
  public UlH1Modem(String name)
  {
    super(name);
    // Only this model name gets the settings below
    if (!name.startsWith("UL-1H ")) {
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

    // The last threshold rises to 100 and the last divisor to 10, while SX-1XB uses 80 and 8. The
    // other values are the same.
    cameraSettings.thresholds[3] = 100;
    
    cameraSettings.lookup = 
      Calibration.buildDensityTable(4);
    

    cameraSettings.numerator = 40000000.0F;
    
    cameraSettings.divisors[0] = 2;
    
    cameraSettings.divisors[1] = 4;
    
    cameraSettings.divisors[2] = 6;
    
    cameraSettings.divisors[3] = 10;
    
    // startMode is never assigned here, so it keeps its inherited value.
    engineSettings.endMode = 2;
    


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
    
    // The block height is 512 / 2 = 256. blockCount and blockLimit are not set in this profile.
    profileData.blockHeight = (cameraSettings.height / 2);
    

    profileData.rateCount = 4;
    
    profileData.rates[0] = 1250;

    // The primary rates climb higher than in the other profiles, up to 6400.
    profileData.rates[1] = 2500;

    profileData.rates[2] = 4000;

    profileData.rates[3] = 6400;
    
    profileData.rateScale = 6.6666665F;
    
    profileData.stepSize = 16;
    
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
    
    // altRateCount of 8 matches the eight alternate rates below. The last four repeat a higher
    // set.
    profileData.altRateCount = 8;
    
    profileData.altRates[0] = 1250;

    profileData.altRates[1] = 2000;

    profileData.altRates[2] = 3200;

    profileData.altRates[3] = 4000;

    profileData.altRates[4] = 2500;

    profileData.altRates[5] = 4000;

    profileData.altRates[6] = 6400;

    profileData.altRates[7] = 8000;
    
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
    

    initProfile();
    setTimeout(40);
    

    setDuplex(true);
    

    PrefStore session = PrefStore.getInstance(null);
    

    lowSlider = DrawUtil.createSlider(cameraSettings.width, 2, -30, session, getLowSliderKey());
    
    highSlider = DrawUtil.createSlider(cameraSettings.width, 2, 30, session, getHighSliderKey());
    
    midValue = session.readInt(cameraSettings.width / 2, getMidValueKey());
  }
  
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
  public final ImageProcessor createFilter()
  {
    float[] levels = new float[4];
    for (int i = 0; i < 4; i++) {
      levels[i] = getLevelAt(i);
    }
    ImageProcessor tramp = DrawUtil.createSectorChart(0.3F, cameraSettings.width, cameraSettings.height, levels);
    
    // Persistence is enabled with holdPrevious set. previousFrame starts as null, so the first
    // frame has nothing to hold.
    tramp.persistenceEnabled = true;
    tramp.holdPrevious = true;
    tramp.previousFrame = null;
    
    return tramp;
  }
}
