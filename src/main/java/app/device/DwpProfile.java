/*
 * Configures one device profile, code DWP, entirely in its constructor. It writes fixed values
 * into the inherited exposure table, auto-control parameters and profile settings, then runs the
 * base defaults, sets the rate and inversion, and reads marker and midpoint values from the
 * preference store. Both factory overrides build a fresh object on each call.
 * createRecordingConfig reads width and height from the exposure table, so it depends on the
 * constructor having set them to 128 by 512.
 */
package app.device;

import app.util.DrawUtil;

public final class DwpProfile
   extends BaseProfile {

   @Override
   public final boolean isEnabled() {
      return true;
   }

   @Override
   public final boolean isHighQuality() {
      return true;
   }

   @Override
   public final SignalFilter createEncoderSettings() {
      SignalFilter signalFilter = new SignalFilter();
      signalFilter.offset = 2;
      return signalFilter;
   }

   @Override
   public final ImageProcessor createRecordingConfig() {
      // Collects getValueAt(0) through getValueAt(3) and passes them to setupConvex with the 128
      // by 512 frame size and two fixed constants.
      float[] values = new float[4];
      for ( int i = 0; i < 4; i++ ) {
         values[i] = getValueAt( i );
      }
      DeviceSettings.ExposureTable exposure = this.exposure;
      int width = exposure.width;
      int height = exposure.height;
      ImageProcessor imageProcessor = new ImageProcessor();
      imageProcessor.setupConvex( 0.2F, 0.122173056F, width, height, values );
      return imageProcessor;
   }

   public DwpProfile( String string ) {
      super( string );
      setCode( "DWP" );
      DeviceSettings.ExposureTable exposure = this.exposure;
      exposure.maxDensity = 100000.0F;
      // The angle is not stored directly but derived by DeviceSettings from the size 25.6.
      exposure.angle = DeviceSettings.angleFromSize( 25.6F );
      DeviceSettings.ExposureTable exposure2 = this.exposure;
      exposure2.invertFlag = true;
      exposure2.width = 128;
      exposure2.height = 512;
      int[] densityLevels = exposure2.densityLevels;
      densityLevels[0] = 502;
      densityLevels[1] = 502;
      densityLevels[2] = 502;
      densityLevels[3] = 502;
      int[] thresholds = exposure2.thresholds;
      thresholds[0] = 20;
      thresholds[1] = 40;
      thresholds[2] = 60;
      thresholds[3] = 100;
      // The lookup is created with a count of 4, the same length as the four threshold and density
      // entries filled in above.
      exposure2.lookup = Calibration.createLookup( 4 );
      DeviceSettings.ExposureTable exposure3 = this.exposure;
      exposure3.numerator = 4.0E7F;
      int[] divisors = exposure3.divisors;
      divisors[0] = 2;
      divisors[1] = 4;
      divisors[2] = 6;
      divisors[3] = 10;
      AutoControl.AutoParams autoParams = this.autoParams;
      // stepCount is 2, and each of the four low and high threshold rows below gets exactly two
      // entries, at indices 0 and 1.
      autoParams.startIndex = 0;
      autoParams.stepCount = 2;
      float[][] lowThresholds = autoParams.lowThresholds;
      float[] _lowThresholds = lowThresholds[0];
      _lowThresholds[0] = 6.0F;
      _lowThresholds[1] = 15.0F;
      _lowThresholds = lowThresholds[1];
      _lowThresholds[0] = 9.0F;
      _lowThresholds[1] = 20.0F;
      _lowThresholds = lowThresholds[2];
      _lowThresholds[0] = 12.0F;
      _lowThresholds[1] = 25.0F;
      _lowThresholds = lowThresholds[3];
      _lowThresholds[0] = 15.0F;
      _lowThresholds[1] = 30.0F;
      float[][] highThresholds = autoParams.highThresholds;
      float[] _highThresholds = highThresholds[0];
      _highThresholds[0] = 4.0F;
      _highThresholds[1] = 9.0F;
      _highThresholds = highThresholds[1];
      _highThresholds[0] = 9.0F;
      _highThresholds[1] = 15.0F;
      _highThresholds = highThresholds[2];
      _highThresholds[0] = 9.0F;
      _highThresholds[1] = 20.0F;
      _highThresholds = highThresholds[3];
      _highThresholds[0] = 12.0F;
      _highThresholds[1] = 25.0F;
      autoParams.lowGain = 10.0F;
      autoParams.highGain = 14.0F;
      BaseProfile.ProfileSettings profileSettings = this.profileSettings;
      profileSettings.channelCount = 4;
      float[] levels = profileSettings.levels;
      levels[0] = 6.0F;
      levels[1] = 12.0F;
      levels[2] = 20.0F;
      levels[3] = 25.0F;
      profileSettings.windowFrames = 10;
      profileSettings.kernelSize = 16;
      // exposure3 is the same object as this.exposure, so this reads the height of 512 set above
      // and gives a row limit of 256; moving it before that assignment would change the result.
      profileSettings.rowLimit = exposure3.height / 2;
      profileSettings.averageCount = 4;
      int[] shutterSpeeds = profileSettings.shutterSpeeds;
      shutterSpeeds[0] = 1250;
      shutterSpeeds[1] = 2000;
      shutterSpeeds[2] = 3200;
      shutterSpeeds[3] = 4000;
      profileSettings.smoothFactor = 8.0F;
      profileSettings.filterTaps = 16;
      // repeatCount 5 matches the five entries written into shifts just below. Further down,
      // passes and offsetTable repeat the same 5 and the same five offsets, just as exposureValues
      // repeats shutterSpeeds.
      profileSettings.repeatCount = 5;
      int[] shifts = profileSettings.shifts;
      shifts[0] = 0;
      shifts[1] = 7;
      shifts[2] = 12;
      shifts[3] = -7;
      shifts[4] = -12;
      profileSettings.autoGain = true;
      profileSettings.sampleStep = 4;
      int[] levelValues = profileSettings.levelValueCodes;
      levelValues[0] = 6;
      levelValues[1] = 12;
      levelValues[2] = 20;
      levelValues[3] = 25;
      profileSettings.rowStep = 4;
      int[] exposureValues = profileSettings.exposureValues;
      exposureValues[0] = 1250;
      exposureValues[1] = 2000;
      exposureValues[2] = 3200;
      exposureValues[3] = 4000;
      profileSettings.blendSize = 8;
      profileSettings.alpha = 8.0F;
      profileSettings.passes = 5;
      int[] offsetTable = profileSettings.offsetTable;
      offsetTable[0] = 0;
      offsetTable[1] = 7;
      offsetTable[2] = 12;
      offsetTable[3] = -7;
      offsetTable[4] = -12;
      profileSettings.channels = 3;
      int[] weights = profileSettings.weights;
      weights[0] = 255;
      weights[1] = 128;
      weights[2] = 64;
      profileSettings.useWindow = true;
      synchronized ( this ) {
      }
      // The base defaults run only after every table above is written, and the rate of 40 and the
      // inversion are set after them.
      super.applyDefaults();
      setRate( 40 );
      setInverted( true );
      PrefStore prefStore = PrefStore.getInstance( null );
      // Both markers take the 128-pixel width with offsets of -30 and +30 and are keyed by lowKey
      // and highKey in the same store.
      this.lowLabel = DrawUtil.createMarker( this.exposure.width, 2, -30, prefStore, lowKey() );
      this.highLabel = DrawUtil.createMarker( this.exposure.width, 2, 30, prefStore, highKey() );
      String key = midKey();
      // With width 128 the first argument is 64, half the frame width.
      this.midValue = prefStore.readInt( this.exposure.width / 2, key );
   }
}
