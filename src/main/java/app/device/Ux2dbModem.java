/*
 * Sets up the UX-2DB profile. For names with that prefix, the constructor fills the camera, engine
 * and profile tables, runs initProfile, sets a timeout of 60 with duplex off, and restores slider
 * positions from the preference store. Unlike the other profiles here, it keeps invertFlag false,
 * uses a fixed angle and a maximum density of 10, and its three-entry step and offset tables hold
 * only 0, 7 and -7. createFilter builds a focused ImageProcessor rather than a sector chart.
 */
package app.device;

public final class Ux2dbModem extends BaseProfile
{  
  public Ux2dbModem(String name)
  {
    super(name);
    // Only this model name gets the settings below
    if (!name.startsWith("UX-2DB ")) {
      // Names lacking the exact prefix, trailing space included, return here and keep
      // BaseProfile's setup.
      return;
    }
    setCode("UXC");
    cameraSettings.maxDensity = 10.0F;
    cameraSettings.angle = 2.1118484F;
    cameraSettings.invertFlag = false;
    cameraSettings.width = 128;
    cameraSettings.height = 512;
    

    cameraSettings.densityLevels[0] = 502;

    cameraSettings.densityLevels[1] = 502;

    cameraSettings.densityLevels[2] = 502;

    cameraSettings.densityLevels[3] = 502;
    
    cameraSettings.thresholds[0] = 40;

    cameraSettings.thresholds[1] = 60;

    cameraSettings.thresholds[2] = 80;

    cameraSettings.thresholds[3] = 100;
    
    cameraSettings.lookup = 
      Calibration.buildDensityTable(4);
    

    cameraSettings.numerator = 40000000.0F;
    
    cameraSettings.divisors[0] = 4;
    
    cameraSettings.divisors[1] = 6;
    
    cameraSettings.divisors[2] = 8;
    
    cameraSettings.divisors[3] = 10;
    
    engineSettings.startMode = 1;
    engineSettings.endMode = 2;
    


    // Each row's first column does not exceed its second. Rows 0 and 1 share a start of 10, and
    // rows 2 and 3 share a start of 15.
    engineSettings.timeRanges[0][0] = 10.0F;

    engineSettings.timeRanges[1][0] = 10.0F;

    engineSettings.timeRanges[2][0] = 15.0F;

    engineSettings.timeRanges[3][0] = 15.0F;
    
    engineSettings.timeRanges[0][1] = 20.0F;

    engineSettings.timeRanges[1][1] = 30.0F;

    engineSettings.timeRanges[2][1] = 40.0F;

    engineSettings.timeRanges[3][1] = 60.0F;
    
    engineSettings.altTimeRanges[0][0] = 10.0F;

    engineSettings.altTimeRanges[1][0] = 10.0F;

    engineSettings.altTimeRanges[2][0] = 15.0F;

    engineSettings.altTimeRanges[3][0] = 15.0F;
    
    engineSettings.altTimeRanges[0][1] = 20.0F;

    engineSettings.altTimeRanges[1][1] = 25.0F;

    engineSettings.altTimeRanges[2][1] = 30.0F;

    engineSettings.altTimeRanges[3][1] = 40.0F;
    
    // rangeCount 3 matches the three rangeOffsets written next.
    engineSettings.rangeCount = 3;
    
    engineSettings.rangeOffsets[0] = 0;
    
    engineSettings.rangeOffsets[1] = 7;
    
    engineSettings.rangeOffsets[2] = -7;
    
    engineSettings.minGain = 6.5F;
    engineSettings.maxGain = 8.0F;
    
    profileData.levelCount = 4;
    
    profileData.levelValues[0] = 10.0F;

    profileData.levelValues[1] = 20.0F;

    profileData.levelValues[2] = 30.0F;

    profileData.levelValues[3] = 40.0F;
    
    profileData.startLevel = 16;
    
    profileData.blockSize = 16;
    
    // This uses integer division: 512 / 3 gives 170 with the fraction dropped. The line must
    // follow the height assignment.
    profileData.blockHeight = (cameraSettings.height / 3);
    
    profileData.rateCount = 4;
    
    profileData.rates[0] = 1250;

    profileData.rates[1] = 2000;

    profileData.rates[2] = 3200;

    profileData.rates[3] = 4000;
    
    profileData.rateScale = 6.6666665F;
    
    profileData.stepSize = 16;
    
    // maxStep 3 matches the three stepTable entries written below, 0, 7 and -7, and altMaxStep
    // follows the same rule for altStepTable.
    profileData.maxStep = 3;
    
    profileData.stepTable[0] = 0;

    profileData.stepTable[1] = 7;

    profileData.stepTable[2] = -7;
    
    profileData.enabledFlag = true;
    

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
    
    profileData.altRateScale = 6.6666665F;
    
    profileData.altMaxStep = 3;
    
    profileData.altStepTable[0] = 0;

    profileData.altStepTable[1] = 7;

    profileData.altStepTable[2] = -7;
    
    profileData.flagCount = 3;
    
    profileData.flagValues[0] = 255;

    profileData.flagValues[1] = 128;

    profileData.flagValues[2] = 64;
    
    profileData.altEnabled = false;
    

    initProfile();
    // The timeout is 60, where the other profiles in this package use 40.
    setTimeout(60);
    

    setDuplex(false);
    

    PrefStore session = PrefStore.getInstance(null);
    

    lowSlider = app.util.DrawUtil.createSlider(cameraSettings.width, 2, -30, session, getLowSliderKey());
    
    highSlider = app.util.DrawUtil.createSlider(cameraSettings.width, 2, 30, session, getHighSliderKey());
    
    midValue = session.readInt(cameraSettings.width / 2, getMidValueKey());
  }
  
  @Override
  public final SignalFilter createConfig()
  {
    // This returns a plain SignalFilter with no field changed, unlike the other profiles, which
    // set mFudge or inverted and offset.
    return new SignalFilter();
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
    int stride = cameraSettings.width;
    int endIndex = cameraSettings.height;
    // range and angle repeat maxDensity and angle from the constructor as separate literals.
    // Changing those settings does not change this chart, so both places must be edited together.
    double range = 10.0;
    double angle = 2.111848394913139;
    
    // Each call builds a new ImageProcessor, and setupFocused fills it from the width, height,
    // range, angle and the four levels read just above.
    ImageProcessor chart = new ImageProcessor();
    chart.setupFocused(stride, endIndex, range, angle, levels);
    return chart;
  }
}
