/*
 * Configures the WAP device profile with two sets of tables, day and night, chosen by the
 * nightMode flag. The constructor writes one day configuration and runs applyDefaults.
 * setNightMode stores the flag, rewrites every exposure, auto-control and profile setting for the
 * chosen mode, and then runs applyDefaults again. The query and factory overrides read nightMode
 * at call time, so the encoder settings, preview mode and recording config follow the last
 * setNightMode call. copy reproduces a profile by replaying that call on a fresh instance.
 */
package app.device;

public final class WapProfile3
extends BaseProfile {
  @Override
  public final boolean isEnabled() {
    return true;
  }
  
  @Override
  public final boolean isLowLightActive() {
    if (this.nightMode)
      return true; 
    return false;
  }
  
  @Override
  public final void applyDefaults() {
    super.applyDefaults();
    setRate(40);
    setInverted(false);
  }
  
  @Override
  public final int getPreviewMode() {
    if (this.nightMode)
      return 0; 
    return 1;
  }
  
  @Override
  public final SignalFilter createEncoderSettings() {
    if (this.nightMode) {
      SignalFilter signalFilter = new SignalFilter();
      signalFilter.offset = 2;
      signalFilter.scale = 3;
      signalFilter.level = 1;
      signalFilter.setAutoGain(48, true);
      return signalFilter;
    } 
    SignalFilter signalFilter1 = new SignalFilter();
    signalFilter1.offset = 2;
    signalFilter1.scale = 2;
    return signalFilter1;
  }
  
  @Override
  public final ImageProcessor createRecordingConfig() {
    // In night mode no image processor is built and callers receive null.
    if (this.nightMode)
      return null; 
    float[] values = new float[4];
    for (int i = 0; i < 4; ) {
      values[i] = getValueAt(i);
      i++;
    } 
    DeviceSettings.ExposureTable exposureTable = this.exposure;
    int width = exposureTable.width;
    int height = exposureTable.height;
    ImageProcessor imageProcessor = new ImageProcessor();
    // The 45.0 repeats the day maxDensity as a double; width and height are the only values read
    // from the exposure table.
    imageProcessor.setupFocused(width, height, 45.0, 0.8709192967451703, values);
    return imageProcessor;
  }
  
  public WapProfile3(String name) {
    super(name);
    setCode("WAP");
    DeviceSettings.ExposureTable exposureTable = this.exposure;
    exposureTable.maxDensity = 45.0F;
    exposureTable.angle = 0.85346603F;
    exposureTable.invertFlag = false;
    exposureTable.width = 128;
    exposureTable.height = 512;
    // table is reused, first for the density levels and then for the thresholds; steps and values
    // below are reused the same way across several arrays.
    int[] table = exposureTable.densityLevels;
    table[0] = 512;
    table[1] = 512;
    table[2] = 512;
    table[3] = 512;
    table = exposureTable.thresholds;
    table[0] = 90;
    table[1] = 160;
    table[2] = 220;
    table[3] = 305;
    exposureTable.lookup = Calibration.createLookup(4);
    exposureTable = this.exposure;
    exposureTable.numerator = 4.0E7F;
    int[] steps = exposureTable.divisors;
    steps[0] = 9;
    steps[1] = 16;
    steps[2] = 22;
    steps[3] = 31;
    AutoControl.AutoParams autoParams = this.autoParams;
    autoParams.startIndex = 1;
    autoParams.stepCount = 1;
    float[][] thresholdTable = autoParams.lowThresholds;
    thresholdTable[0][0] = 30.0F;
    thresholdTable[1][0] = 50.0F;
    thresholdTable[2][0] = 70.0F;
    thresholdTable[3][0] = 100.0F;
    thresholdTable = autoParams.highThresholds;
    thresholdTable[0][0] = 40.0F;
    thresholdTable[1][0] = 60.0F;
    thresholdTable[2][0] = 80.0F;
    thresholdTable[3][0] = 100.0F;
    // These day values differ from the day branch of setNightMode. Here offsetCount is 3 with
    // offsets 0, -7 and 7, and levels run 40 to 100; that branch sets offsetCount 0 and levels 30
    // to 100. A new profile and one switched back to day are therefore not configured identically.
    autoParams.offsetCount = 3;
    steps = autoParams.offsets;
    steps[0] = 0;
    steps[1] = -7;
    steps[2] = 7;
    autoParams.lowGain = 3.2F;
    autoParams.highGain = 5.0F;
    BaseProfile.ProfileSettings profileSettings = this.profileSettings;
    profileSettings.channelCount = 4;
    float[] levels = profileSettings.levels;
    levels[0] = 40.0F;
    levels[1] = 60.0F;
    levels[2] = 80.0F;
    levels[3] = 100.0F;
    profileSettings.windowFrames = 20;
    profileSettings.kernelSize = 16;
    // Multiplying first keeps the fraction: 512 * 2 / 5 is 1024 / 5, which is 204 in integer
    // division, whereas 2 / 5 on its own would be 0.
    profileSettings.rowLimit = this.exposure.height * 2 / 5;
    profileSettings.stepSize = 16;
    profileSettings.bufferSize = 64;
    profileSettings.averageCount = 4;
    int[] speeds = profileSettings.shutterSpeeds;
    speeds[0] = 1250;
    speeds[1] = 1600;
    speeds[2] = 2500;
    speeds[3] = 3200;
    profileSettings.smoothFactor = 2.5F;
    profileSettings.filterTaps = 16;
    profileSettings.repeatCount = 1;
    profileSettings.shifts[0] = 0;
    profileSettings.autoGain = true;
    profileSettings.sampleStep = 4;
    int[] values = profileSettings.levelValueCodes;
    values[0] = 30;
    values[1] = 50;
    values[2] = 80;
    values[3] = 100;
    profileSettings.rowStep = 4;
    // Here the exposure values (1250 to 2500) do not repeat the shutter speeds (1250 to 3200).
    values = profileSettings.exposureValues;
    values[0] = 1250;
    values[1] = 1600;
    values[2] = 2000;
    values[3] = 2500;
    profileSettings.blendSize = 8;
    profileSettings.alpha = 2.5F;
    profileSettings.passes = 1;
    profileSettings.offsetTable[0] = 0;
    profileSettings.channels = 3;
    values = profileSettings.weights;
    values[0] = 255;
    values[1] = 128;
    values[2] = 64;
    profileSettings.useWindow = true;
    synchronized (this) {
    }
    // applyDefaults is this class's final override, so it runs the base defaults and then sets
    // rate 40 and no inversion.
    applyDefaults();
  }
  
  /**
   * Only the superclass no-argument constructor runs; none of this class's tables is filled.
   */
  public WapProfile3() {}
  
  @Override
  public final void setNightMode(boolean enabled) {
    // The flag is stored before the tables are rewritten. Both branches write the same fields, so
    // values from the previous mode survive only in fields neither branch touches.
    this.nightMode = enabled;
    BaseProfile.ProfileSettings profileFields;
    if (!enabled) {
      // --- Day settings ---
      DeviceSettings.ExposureTable exposureFields = this.exposure;
      exposureFields.maxDensity = 45.0F;
      exposureFields.angle = 0.85346603F;
      exposureFields.invertFlag = false;
      exposureFields.width = 128;
      exposureFields.height = 512;
      exposureFields.densityLevels[0] = 512;
      exposureFields.densityLevels[1] = 512;
      exposureFields.densityLevels[2] = 512;
      exposureFields.densityLevels[3] = 512;
      exposureFields.thresholds[0] = 90;
      exposureFields.thresholds[1] = 160;
      exposureFields.thresholds[2] = 220;
      exposureFields.thresholds[3] = 305;
      exposureFields.lookup = Calibration.createLookup(4);
      exposureFields.numerator = 4.0E7F;
      exposureFields.divisors[0] = 9;
      exposureFields.divisors[1] = 16;
      exposureFields.divisors[2] = 22;
      exposureFields.divisors[3] = 31;

      AutoControl.AutoParams autoParamsFields = this.autoParams;
      autoParamsFields.startIndex = 1;
      autoParamsFields.stepCount = 1;
      autoParamsFields.lowThresholds[0][0] = 30.0F;
      autoParamsFields.lowThresholds[1][0] = 50.0F;
      autoParamsFields.lowThresholds[2][0] = 70.0F;
      autoParamsFields.lowThresholds[3][0] = 100.0F;
      autoParamsFields.highThresholds[0][0] = 40.0F;
      autoParamsFields.highThresholds[1][0] = 60.0F;
      autoParamsFields.highThresholds[2][0] = 80.0F;
      autoParamsFields.highThresholds[3][0] = 100.0F;
      autoParamsFields.offsetCount = 0;
      autoParamsFields.offsets[0] = 0;
      autoParamsFields.lowGain = 3.2F;
      autoParamsFields.highGain = 5.0F;

      profileFields = this.profileSettings;
      profileFields.channelCount = 4;
      profileFields.levels[0] = 30.0F;
      profileFields.levels[1] = 50.0F;
      profileFields.levels[2] = 70.0F;
      profileFields.levels[3] = 100.0F;
      profileFields.windowFrames = 20;
      profileFields.kernelSize = 16;
      profileFields.rowLimit = this.exposure.height * 2 / 5;
      profileFields.stepSize = 16;
      profileFields.bufferSize = 64;
      profileFields.averageCount = 4;
      profileFields.shutterSpeeds[0] = 1250;
      profileFields.shutterSpeeds[1] = 1600;
      profileFields.shutterSpeeds[2] = 2500;
      profileFields.shutterSpeeds[3] = 3200;
      profileFields.smoothFactor = 2.5F;
      profileFields.filterTaps = 16;
      profileFields.repeatCount = 1;
      profileFields.shifts[0] = 0;
      profileFields.autoGain = true;
      profileFields.sampleStep = 4;
      profileFields.levelValueCodes[0] = 30;
      profileFields.levelValueCodes[1] = 50;
      profileFields.levelValueCodes[2] = 80;
      profileFields.levelValueCodes[3] = 100;
      profileFields.rowStep = 4;
      profileFields.exposureValues[0] = 1250;
      profileFields.exposureValues[1] = 1600;
      profileFields.exposureValues[2] = 2000;
      profileFields.exposureValues[3] = 2500;
      profileFields.blendSize = 8;
      profileFields.alpha = 2.5F;
      profileFields.passes = 1;
      profileFields.offsetTable[0] = 0;
      profileFields.channels = 3;
      profileFields.weights[0] = 255;
      profileFields.weights[1] = 128;
      profileFields.weights[2] = 64;
    } else {
      // --- Night settings ---
      DeviceSettings.ExposureTable exposureFields = this.exposure;
      // Night mode sets maxDensity to 0 and a larger angle, and narrows the thresholds to 90
      // through 160 and the divisors to 9 through 16.
      exposureFields.maxDensity = 0.0F;
      exposureFields.angle = 1.3962634F;
      exposureFields.invertFlag = false;
      exposureFields.width = 128;
      exposureFields.height = 512;
      exposureFields.densityLevels[0] = 512;
      exposureFields.densityLevels[1] = 512;
      exposureFields.densityLevels[2] = 512;
      exposureFields.densityLevels[3] = 512;
      exposureFields.thresholds[0] = 90;
      exposureFields.thresholds[1] = 120;
      exposureFields.thresholds[2] = 140;
      exposureFields.thresholds[3] = 160;
      exposureFields.lookup = Calibration.createLookup(4);
      exposureFields.numerator = 4.0E7F;
      exposureFields.divisors[0] = 9;
      exposureFields.divisors[1] = 12;
      exposureFields.divisors[2] = 14;
      exposureFields.divisors[3] = 16;

      AutoControl.AutoParams autoParamsFields = this.autoParams;
      autoParamsFields.startIndex = 1;
      autoParamsFields.stepCount = 1;
      // Night thresholds come in repeated pairs, 50, 50, 80, 80, and the levels and level codes
      // below follow the same pattern.
      autoParamsFields.lowThresholds[0][0] = 50.0F;
      autoParamsFields.lowThresholds[1][0] = 50.0F;
      autoParamsFields.lowThresholds[2][0] = 80.0F;
      autoParamsFields.lowThresholds[3][0] = 80.0F;
      autoParamsFields.highThresholds[0][0] = 50.0F;
      autoParamsFields.highThresholds[1][0] = 50.0F;
      autoParamsFields.highThresholds[2][0] = 80.0F;
      autoParamsFields.highThresholds[3][0] = 80.0F;
      autoParamsFields.offsetCount = 0;
      autoParamsFields.offsets[0] = 0;
      autoParamsFields.lowGain = 2.5F;
      autoParamsFields.highGain = 5.0F;

      profileFields = this.profileSettings;
      profileFields.channelCount = 4;
      profileFields.levels[0] = 50.0F;
      profileFields.levels[1] = 50.0F;
      profileFields.levels[2] = 80.0F;
      profileFields.levels[3] = 80.0F;
      profileFields.windowFrames = 20;
      profileFields.kernelSize = 16;
      profileFields.rowLimit = this.exposure.height * 2 / 5;
      profileFields.stepSize = 16;
      profileFields.bufferSize = 64;
      profileFields.averageCount = 4;
      // Night shutter speeds run 2500 to 5000 and exposure values 2000 to 4000, both higher than
      // in the day tables.
      profileFields.shutterSpeeds[0] = 2500;
      profileFields.shutterSpeeds[1] = 3200;
      profileFields.shutterSpeeds[2] = 4000;
      profileFields.shutterSpeeds[3] = 5000;
      profileFields.smoothFactor = 2.5F;
      profileFields.filterTaps = 16;
      profileFields.repeatCount = 1;
      profileFields.shifts[0] = 0;
      profileFields.autoGain = true;
      profileFields.sampleStep = 4;
      profileFields.levelValueCodes[0] = 50;
      profileFields.levelValueCodes[1] = 50;
      profileFields.levelValueCodes[2] = 80;
      profileFields.levelValueCodes[3] = 80;
      profileFields.rowStep = 4;
      profileFields.exposureValues[0] = 2000;
      profileFields.exposureValues[1] = 2500;
      profileFields.exposureValues[2] = 3200;
      profileFields.exposureValues[3] = 4000;
      profileFields.blendSize = 8;
      profileFields.alpha = 2.5F;
      profileFields.passes = 1;
      profileFields.offsetTable[0] = 0;
      profileFields.channels = 3;
      profileFields.weights[0] = 255;
      profileFields.weights[1] = 128;
      profileFields.weights[2] = 64;
    }
    // profileFields is assigned in both branches, so it is definitely assigned here; the window
    // flag and applyDefaults apply to either mode.
    profileFields.useWindow = true;
    applyDefaults();
  }
  
  @Override
  public final BaseProfile copy() {
    // The constructor fills its own day tables, then setNightMode overwrites them with the branch
    // for the current mode. Even a copy of a day profile therefore gets the setNightMode day
    // values, such as offsetCount 0.
    WapProfile3 wapProfile3 = new WapProfile3(this.name);
    wapProfile3.setNightMode(this.nightMode);
    return wapProfile3;
  }
  
  @Override
  public final FrameReorder createSecondaryConfig() {
    return null;
  }
}
