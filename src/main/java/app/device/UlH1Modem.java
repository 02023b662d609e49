/*
 * Sets up the UL-1H profile. For names with that prefix, the constructor fills the camera, engine
 * and profile tables with fixed values, runs initProfile, sets a timeout of 40 with duplex on, and
 * restores slider positions from the preference store. createConfig gives a SignalFilter with
 * inverted off and offset 2. createFilter builds a sector chart from the four current levels and
 * switches on frame persistence with no frame held yet. isEnabled and isActive report true.
 */
package app.device;

import app.util.DrawUtil;

public final class UlH1Modem extends BaseProfile
{  
  @Override
  public final SignalFilter createConfig()
  {
    SignalFilter config = new SignalFilter();
    config.inverted = false;
    config.offset = 2;
    return config;
  }
  
  public UlH1Modem(String name)
  {
    super(name);
    // Only this model name gets the settings below
    if (!name.startsWith("UL-1H ")) {
      // Any other name, including "UL-1H" without the trailing space, stops here with only
      // BaseProfile's setup applied.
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

    cameraSettings.thresholds[3] = 100;
    
    cameraSettings.lookup = 
      Calibration.buildDensityTable(4);
    

    cameraSettings.numerator = 40000000.0F;
    
    cameraSettings.divisors[0] = 2;
    
    cameraSettings.divisors[1] = 4;
    
    cameraSettings.divisors[2] = 6;
    
    cameraSettings.divisors[3] = 10;
    
    // colCount is 2, matching the two columns, indexes 0 and 1, written in each row of levelsLow
    // and levelsHigh below.
    engineSettings.colCount = 2;
    


    engineSettings.levelsLow[0][0] = 6.0F;

    engineSettings.levelsLow[1][0] = 9.0F;

    engineSettings.levelsLow[2][0] = 12.0F;

    engineSettings.levelsLow[3][0] = 15.0F;
    
    engineSettings.levelsLow[0][1] = 15.0F;

    engineSettings.levelsLow[1][1] = 20.0F;

    engineSettings.levelsLow[2][1] = 25.0F;

    engineSettings.levelsLow[3][1] = 30.0F;
    
    // Each levelsHigh entry is no greater than the levelsLow entry in the same place; for example,
    // row 0 runs 4 to 9 against 6 to 15.
    engineSettings.levelsHigh[0][0] = 4.0F;

    engineSettings.levelsHigh[1][0] = 9.0F;

    engineSettings.levelsHigh[2][0] = 9.0F;

    engineSettings.levelsHigh[3][0] = 12.0F;
    
    engineSettings.levelsHigh[0][1] = 9.0F;

    engineSettings.levelsHigh[1][1] = 15.0F;

    engineSettings.levelsHigh[2][1] = 20.0F;

    engineSettings.levelsHigh[3][1] = 25.0F;
    
    engineSettings.lowLimit = 7.5F;
    engineSettings.highLimit = 10.0F;
    

    profileData.levelCount = 4;
    
    profileData.levels[0] = 6.0F;

    profileData.levels[1] = 12.0F;

    profileData.levels[2] = 20.0F;

    profileData.levels[3] = 25.0F;
    
    profileData.minLevel = 10;
    
    profileData.maxLevel = 16;
    
    // window is 512 / 2 = 256. It is derived from the height above, so it must stay after that
    // assignment.
    profileData.window = (cameraSettings.height / 2);
    

    profileData.sampleCount = 4;
    
    profileData.shutters[0] = 1250;

    profileData.shutters[1] = 2500;

    profileData.shutters[2] = 4000;

    profileData.shutters[3] = 6400;
    
    profileData.gain = 6.6666665F;
    
    profileData.gainLimit = 16;
    
    profileData.modeIndex = 5;
    
    profileData.offsets[0] = 0;

    profileData.offsets[1] = 7;

    profileData.offsets[2] = 12;

    profileData.offsets[3] = -7;

    profileData.offsets[4] = -12;
    
    profileData.enabled = true;
    

    profileData.passes = 4;
    
    profileData.values[0] = 6;

    profileData.values[1] = 12;

    profileData.values[2] = 20;

    profileData.values[3] = 25;
    
    // valueCount 8 covers all eight shutterTable entries. The first four are 1250, 2000, 3200 and
    // 4000, and the last four are shutters[1] to shutters[3] followed by 8000.
    profileData.valueCount = 8;
    
    profileData.shutterTable[0] = 1250;

    profileData.shutterTable[1] = 2000;

    profileData.shutterTable[2] = 3200;

    profileData.shutterTable[3] = 4000;

    profileData.shutterTable[4] = 2500;

    profileData.shutterTable[5] = 4000;

    profileData.shutterTable[6] = 6400;

    profileData.shutterTable[7] = 8000;
    
    profileData.echoStep = 8;
    
    profileData.scale = 6.6666665F;
    

    // altMode is 5 like modeIndex, matching the five steps entries, which hold the same 0, 7, 12,
    // -7 and -12 as offsets.
    profileData.altMode = 5;
    
    profileData.steps[0] = 0;

    profileData.steps[1] = 7;

    profileData.steps[2] = 12;

    profileData.steps[3] = -7;

    profileData.steps[4] = -12;
    
    profileData.bandCount = 3;
    
    profileData.masks[0] = 255;

    profileData.masks[1] = 128;

    profileData.masks[2] = 64;
    
    profileData.ready = true;
    

    // initProfile comes after every table is set, so settings placed below it would not be in
    // place when it runs.
    initProfile();
    setTimeout(40);
    

    setDuplex(true);
    

    PrefStore session = PrefStore.getInstance(null);
    

    // Both slider ranges use the width of 128 set above; the low one gets -30 and the high one 30.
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
    // Each call builds a new chart. Setting m_lastFrame to null means the chart starts with no
    // held frame, even though persistence and hold are switched on here.
    ImageProcessor tramp = DrawUtil.createSectorChart(0.3F, cameraSettings.width, cameraSettings.height, levels);
    
    tramp.persistenceEnabled = true;
    tramp.m_holdFrame = true;
    tramp.m_lastFrame = null;
    
    return tramp;
  }
}
