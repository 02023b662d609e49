/*
 * Configures a base profile for "ULC" models with a 160 by 512 image, four-rate density, divisor,
 * stage, rate and sensor tables, and a three-tap filter table. The model code is set for any
 * pattern given. After the tables are filled, it applies base defaults, sets level 40 and turns
 * auto mode off. It then loads the lower, upper and centre values from the shared preference
 * store. Its timing settings come from a disabled two-channel signal filter.
 */
package app.device;

import app.util.DrawUtil;

/** Profile for "ULC" models.
 */

public final class UlcProfile2 extends BaseProfile
{
  public UlcProfile2 (String pattern)
  {
    super (pattern);
    setModelCode ("ULC");

    exposure.maxDensity = 100000;

    exposure.angle = DeviceSettings.angleFromSize (33.6F);
    exposure.invertFlag = true;
    exposure.width = 160;
    exposure.height = 512;

    exposure.densityLevels [0] = 502;  exposure.thresholds [0] = 20;
    exposure.densityLevels [1] = 502;  exposure.thresholds [1] = 40;
    exposure.densityLevels [2] = 502;  exposure.thresholds [2] = 60;
    exposure.densityLevels [3] = 502;  exposure.thresholds [3] = 80;

    exposure.lookup =
      Calibration.createLookup (4);
    exposure.numerator = 4e7f;

    exposure.divisors [0] = 2;
    exposure.divisors [1] = 4;
    exposure.divisors [2] = 6;
    exposure.divisors [3] = 8;

    engine.startIndex = 0;
    engine.modeCount   = 2;
    engine.primaryRanges [0][0] = 6; engine.primaryRanges [0][1] = 15;
    engine.primaryRanges [1][0] = 9; engine.primaryRanges [1][1] = 20;
    engine.primaryRanges [2][0] = 9; engine.primaryRanges [2][1] = 25;
    engine.primaryRanges [3][0] = 9; engine.primaryRanges [3][1] = 30;
    engine.secondaryRanges [0][0] = 6; engine.secondaryRanges [0][1] = 15;
    engine.secondaryRanges [1][0] = 9; engine.secondaryRanges [1][1] = 20;
    engine.secondaryRanges [2][0] = 9; engine.secondaryRanges [2][1] = 25;
    engine.secondaryRanges [3][0] = 9; engine.secondaryRanges [3][1] = 30;

    engine.minRate = 7.5f;  engine.maxRate = 10.0f;
    profileSettings.stageCount = 4;
    profileSettings.stageGains [0] =  9;
    profileSettings.stageGains [1] = 15;
    profileSettings.stageGains [2] = 20;
    profileSettings.stageGains [3] = 30;

    profileSettings.blockCount = 10;
    profileSettings.blockSize = 16;
    // 256 here, half the 512-sample height.
    profileSettings.windowSize = exposure.height / 2;
    profileSettings.rateCount = 4;
    profileSettings.rates [0] = 1250;
    profileSettings.rates [1] = 2000;
    profileSettings.rates [2] = 3200;
    profileSettings.rates [3] = 4000;
    // Float division gives about 6.667; integer 20 / 3 would give 6.
    profileSettings.rateScale = 20.0f / 3;
    profileSettings.rateLimit = 16;
    profileSettings.channelCount = 1;
    profileSettings.offsets [0] = 0;
    profileSettings.enableFlag = true;

    profileSettings.sensorRateCount = 4;
    profileSettings.sensorRates [0] = 9;
    profileSettings.sensorRates [1] = 15;
    profileSettings.sensorRates [2] = 20;
    profileSettings.sensorRates [3] = 30;
    profileSettings.sensorGroups = 4;
    profileSettings.sensorLimits [0] = 1600;
    profileSettings.sensorLimits [1] = 2500;
    profileSettings.sensorLimits [2] = 4000;
    profileSettings.sensorLimits [3] = 6400;

    profileSettings.gainStepCount = 8;
    profileSettings.gainScale = 20.0f / 3;
    profileSettings.gainMode = 1;
    profileSettings.gainTable [0] = 0;

    profileSettings.filterOrder = 3;
    profileSettings.filterTapTable [0] = 255;
    profileSettings.filterTapTable [1] = 128;
    profileSettings.filterTapTable [2] = 64;

    profileSettings.invertOutput = true;

    synchronized (this) {}
    // Runs after every field above is set and before the level and auto mode are applied.
    super.applyDefaults ();
    setLevel (40);

    setAutoMode (false);

    // Stored values, with defaults derived from the image width
    PrefStore ps = PrefStore.getInstance (null);
    String k = lowerValueKey ();
    lowerValue = DrawUtil.loadOffset (exposure.width, 2, -30, ps, k);
    k = upperValueKey ();
    upperValue = DrawUtil.loadOffset (exposure.width, 2, 30, ps, k);

    k = centerValueKey ();
    // Centre falls back to half of exposure.width, 80 here.
    centerValue = ps.readInt (exposure.width / 2, k);

    return;
  } // Constructor

  @Override
  public final SignalFilter createTimingSettings()
  {
    SignalFilter nfs = new SignalFilter ();
    nfs.enabled = false;
    nfs.channels = 2;
    return nfs;
  }

  @Override
  public final boolean supportsSteering ()
  {
    return true;
  }

} // class UlcProfile2
