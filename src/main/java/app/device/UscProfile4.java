/*
 * Configures the USC device profile in its constructor, writing a 256 by 512 exposure table,
 * single-step auto-control thresholds and profile settings, then applying defaults, a rate of 40,
 * no inversion and preference-backed markers. The overrides decode a frame type from a header byte
 * and turn smoothing off in the encoder settings. They also build a frame decoder and a focused
 * image processor, both sized from the same exposure table.
 */
package app.device;

import app.util.DrawUtil;

public final class UscProfile4
   extends BaseProfile {

   @Override
   public final boolean isEnabled() {
      return true;
   }

   @Override
   public final int getFrameType( byte b ) {
      // Keeps bits 4 to 6 of the byte, so the result lies in 0 to 7. For 0xB5 (-75 as a signed
      // byte) the shift gives -5 and the mask gives 3, so sign extension never reaches the result.
      return b >> 4 & 7;
   }

   @Override
   public final SignalFilter createEncoderSettings() {
      SignalFilter signalFilter = new SignalFilter();
      signalFilter.smoothing = false;
      return signalFilter;
   }

   @Override
   public final FrameDecoder createBufferConfig() {
      return new FrameDecoder(this.exposure.width, 32, 0);
   }

   @Override
   public final ImageProcessor createRecordingConfig() {
      float[] values = new float[4];
      for ( int i = 0; i < 4; i++ ) {
         values[i] = getValueAt( i );
      }

      DeviceSettings.ExposureTable exposure = this.exposure;
      int width = exposure.width;
      int height = exposure.height;
      ImageProcessor imageProcessor = new ImageProcessor();
      // The 20.0 and 1.9050268785518105 repeat, as doubles, the maxDensity and angle set in the
      // constructor, so changing one there does not change this call.
      imageProcessor.setupFocused( width, height, 20.0, 1.9050268785518105, values );
      return imageProcessor;
   }

   public UscProfile4( String name ) {
      super( name );
      setCode( "USC" );
      DeviceSettings.ExposureTable exposure = this.exposure;
      exposure.maxDensity = 20.0F;
      exposure.angle = 1.9050269F;
      exposure.invertFlag = false;
      exposure.width = 256;
      exposure.height = 512;
      int[] densityLevels = exposure.densityLevels;
      densityLevels[0] = 512;
      densityLevels[1] = 512;
      densityLevels[2] = 512;
      densityLevels[3] = 512;
      int[] thresholds = exposure.thresholds;
      thresholds[0] = 30;
      thresholds[1] = 60;
      thresholds[2] = 90;
      thresholds[3] = 120;
      exposure.lookup = Calibration.createLookup( 4 );
      DeviceSettings.ExposureTable exposure2 = this.exposure;
      exposure2.numerator = 4.0E7F;
      int[] divisors = exposure2.divisors;
      divisors[0] = 3;
      divisors[1] = 6;
      divisors[2] = 9;
      divisors[3] = 12;
      AutoControl.AutoParams autoParams = this.autoParams;
      // With stepCount 1 only column 0 of each of the four threshold rows is written, and the low
      // and high rows get the same values, 15 to 60.
      autoParams.startIndex = 1;
      autoParams.stepCount = 1;
      float[][] lowThresholds = autoParams.lowThresholds;
      lowThresholds[0][0] = 15.0F;
      lowThresholds[1][0] = 25.0F;
      lowThresholds[2][0] = 40.0F;
      lowThresholds[3][0] = 60.0F;
      float[][] highThresholds = autoParams.highThresholds;
      highThresholds[0][0] = 15.0F;
      highThresholds[1][0] = 25.0F;
      highThresholds[2][0] = 40.0F;
      highThresholds[3][0] = 60.0F;
      // An offsetCount of 3 matches the three offsets written below.
      autoParams.offsetCount = 3;
      int[] offsets = autoParams.offsets;
      offsets[0] = 0;
      offsets[1] = 7;
      offsets[2] = -7;
      autoParams.lowGain = 6.0F;
      autoParams.highGain = 8.0F;
      BaseProfile.ProfileSettings profileSettings = this.profileSettings;
      profileSettings.channelCount = 4;
      float[] levels = profileSettings.levels;
      levels[0] = 15.0F;
      levels[1] = 25.0F;
      levels[2] = 40.0F;
      levels[3] = 60.0F;
      profileSettings.windowFrames = 10;
      profileSettings.kernelSize = 16;
      // Integer division: 512 / 3 gives 170.
      profileSettings.rowLimit = this.exposure.height / 3;
      profileSettings.stepSize = 16;
      profileSettings.bufferSize = 64;
      profileSettings.averageCount = 4;
      int[] shutterSpeeds = profileSettings.shutterSpeeds;
      shutterSpeeds[0] = 1250;
      shutterSpeeds[1] = 2000;
      shutterSpeeds[2] = 3200;
      shutterSpeeds[3] = 4000;
      profileSettings.smoothFactor = 5.0F;
      profileSettings.filterTaps = 16;
      // With repeatCount and passes both 1, only the first shift and the first offsetTable entry
      // are set, each to 0.
      profileSettings.repeatCount = 1;
      profileSettings.shifts[0] = 0;
      profileSettings.autoGain = false;
      profileSettings.sampleStep = 4;
      int[] levelValues = profileSettings.levelValueCodes;
      levelValues[0] = 15;
      levelValues[1] = 25;
      levelValues[2] = 40;
      levelValues[3] = 60;
      profileSettings.rowStep = 4;
      int[] exposureValues = profileSettings.exposureValues;
      exposureValues[0] = 1250;
      exposureValues[1] = 2000;
      exposureValues[2] = 3200;
      exposureValues[3] = 4000;
      profileSettings.blendSize = 8;
      profileSettings.alpha = 5.0F;
      profileSettings.passes = 1;
      profileSettings.offsetTable[0] = 0;
      profileSettings.channels = 3;
      int[] weights = profileSettings.weights;
      weights[0] = 255;
      weights[1] = 128;
      weights[2] = 64;
      // Unlike the DWP profile, auto gain and the window are both off here, and inversion is set
      // false below to match invertFlag.
      profileSettings.useWindow = false;
      synchronized ( this ) {
      }
      super.applyDefaults();
      setRate( 40 );
      setInverted( false );
      PrefStore prefStore = PrefStore.getInstance( null );
      this.lowLabel = DrawUtil.createMarker( this.exposure.width, 2, -30, prefStore, lowKey() );
      // Markers span the 256-pixel width at -30 and +30, and the midpoint read uses 128 as its
      // first argument.
      this.highLabel = DrawUtil.createMarker( this.exposure.width, 2, 30, prefStore, highKey() );
      String key = midKey();
      this.midValue = prefStore.readInt( this.exposure.width / 2, key );
   }
}
