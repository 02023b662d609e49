/*
 * Configures a simulated device profile on top of DefaultProfile2, but only when the name begins
 * with "KW-1C " including the trailing space. Any other name leaves the code, exposure, timing,
 * profileData and labels as the superclass constructor set them. The overrides never check that
 * condition. createCurveModel, createViewConfig and createSession read exposure.width and height
 * whatever they hold. isRecording, isReady, getKind and defaultLimit return fixed answers.
 */
package app.device;

import app.util.DrawUtil;

public final class SimulatorVariantTwo extends DefaultProfile2 {
   public SimulatorVariantTwo(String nm) {
      super(nm);
      // startsWith is case-sensitive and needs the space, so "KW-1C" alone or "kw-1c x" does not
      // match. A null name throws NullPointerException here.
      if(nm.startsWith("KW-1C ")) {
         this.setCode("KWA");
         this.exposure.maxDensity = 100000.0F;
         this.exposure.angle = DeviceSettings.angleFromSize(76.8F);
         this.exposure.invertFlag = true;
         this.exposure.width = 256;
         this.exposure.height = 512;
         this.exposure.densityLevels[0] = 512;
         this.exposure.densityLevels[1] = 512;
         this.exposure.densityLevels[2] = 512;
         this.exposure.densityLevels[3] = 512;
         this.exposure.thresholds[0] = 20;
         this.exposure.thresholds[1] = 40;
         this.exposure.thresholds[2] = 60;
         this.exposure.thresholds[3] = 100;
         this.exposure.lookup = Calibration.createLookup(4);
         this.exposure.numerator = 4.0E7F;
         this.exposure.divisors[0] = 2;
         this.exposure.divisors[1] = 4;
         this.exposure.divisors[2] = 6;
         this.exposure.divisors[3] = 10;
         this.timing.minLevel = 1;
         this.timing.maxLevel = 2;
         this.timing.upperTable[0][0] = 10.0F;
         this.timing.upperTable[0][1] = 20.0F;
         this.timing.upperTable[1][0] = 10.0F;
         this.timing.upperTable[1][1] = 25.0F;
         this.timing.upperTable[2][0] = 15.0F;
         this.timing.upperTable[2][1] = 30.0F;
         this.timing.upperTable[3][0] = 15.0F;
         this.timing.upperTable[3][1] = 40.0F;
         this.timing.lowerTable[0][0] = 10.0F;
         this.timing.lowerTable[0][1] = 20.0F;
         this.timing.lowerTable[1][0] = 10.0F;
         this.timing.lowerTable[1][1] = 25.0F;
         this.timing.lowerTable[2][0] = 15.0F;
         this.timing.lowerTable[2][1] = 30.0F;
         this.timing.lowerTable[3][0] = 15.0F;
         this.timing.lowerTable[3][1] = 35.0F;
         this.timing.pivot = 3;
         this.timing.offsets[0] = 0;
         this.timing.offsets[1] = 7;
         this.timing.offsets[2] = -7;
         this.timing.ratioA = 7.5F;
         this.timing.ratioB = 10.0F;
         this.profileData.channels = 4;
         this.profileData.gains[0] = 10.0F;
         this.profileData.gains[1] = 20.0F;
         this.profileData.gains[2] = 30.0F;
         this.profileData.gains[3] = 40.0F;
         this.profileData.threshold = 20;
         this.profileData.window = 16;
         // Integer division: 2 * 512 / 5 = 204, so height must already be set.
         this.profileData.stride = 2 * this.exposure.height / 5;
         this.profileData.smoothWindow = 16;
         this.profileData.maxOffset = 64;
         this.profileData.lineCount = 4;
         this.profileData.shutterTimes[0] = 1250;
         this.profileData.shutterTimes[1] = 2000;
         this.profileData.shutterTimes[2] = 3200;
         this.profileData.shutterTimes[3] = 4000;
         this.profileData.frameRate = 6.666667F;
         this.profileData.passes = 16;
         // pulses 5 goes with five pulseOffsets, and level 5 below goes with five
         // profileData.offsets entries; both lists are 0, 7, 12, -7, -12.
         this.profileData.pulses = 5;
         this.profileData.pulseOffsets[0] = 0;
         this.profileData.pulseOffsets[1] = 7;
         this.profileData.pulseOffsets[2] = 12;
         this.profileData.pulseOffsets[3] = -7;
         this.profileData.pulseOffsets[4] = -12;
         this.profileData.reversed = false;
         this.profileData.frameCount = 4;
         this.profileData.gainSteps[0] = 10;
         this.profileData.gainSteps[1] = 20;
         this.profileData.gainSteps[2] = 30;
         this.profileData.gainSteps[3] = 40;
         this.profileData.gainCount = 4;
         this.profileData.exposureSteps[0] = 1250;
         this.profileData.exposureSteps[1] = 2000;
         this.profileData.exposureSteps[2] = 3200;
         this.profileData.exposureSteps[3] = 4000;
         this.profileData.blockSize = 8;
         this.profileData.rate = 6.666667F;
         this.profileData.level = 5;
         this.profileData.offsets[0] = 0;
         this.profileData.offsets[1] = 7;
         this.profileData.offsets[2] = 12;
         this.profileData.offsets[3] = -7;
         this.profileData.offsets[4] = -12;
         this.profileData.taps = 3;
         this.profileData.levels[0] = 255;
         this.profileData.levels[1] = 128;
         this.profileData.levels[2] = 64;
         this.profileData.flipped = false;
         // acquire and release the monitor once
         synchronized(this) {}
         // buildLabels, setPanelHeight and setLabelsVisible run only inside the matching branch,
         // after every setting. Names that do not match get none of these calls here.
         this.buildLabels();
         this.setPanelHeight(40);
         this.setLabelsVisible(true);
      }

   }

   @Override
   public boolean isRecording() {
      return true;
   }

   @Override
   public boolean isReady() {
      return true;
   }

   @Override
   public ImageProcessor createCurveModel() {
      float[] arr = new float[4];

      for(int i = 0; i < 4; ++i) {
         arr[i] = this.getAngleAt(i);
      }

      // The model is a sector built by DrawUtil from a fixed 0.3, the current exposure size and
      // the four angles from getAngleAt.
      return DrawUtil.createSector(0.3F, this.exposure.width, this.exposure.height, arr);
   }

   @Override
   public SignalFilter createControlState() {
      SignalFilter cfg = new SignalFilter();
      cfg.columns = 2;
      return cfg;
   }

   @Override
   public FrameDecoder createViewConfig() {
      return new FrameDecoder(this.exposure.width, 32, 0);
   }

   @Override
   public int extractLevel(byte b) {
      // Keeps bits 4 to 6 as a value from 0 to 7. For example, b = 48 gives 48 & 112 = 48 and 48
      // >> 4 = 3.
      return (b & 112) >> 4;
   }

   @Override
   public BaseDevice createSession() {
      // The cast assumes the base class returns a BaseDevice; any other type throws
      // ClassCastException.
      BaseDevice result = (BaseDevice)super.createSession();
      // primaryBlocks follows the current width, which is 256 when the name matched.
      result.primaryBlocks = this.exposure.width;
      // 32 secondary blocks matches the 32 passed to the view FrameDecoder.
      result.secondaryBlocks = 32;
      return result;
   }

   @Override
   public int defaultLimit(int mode, boolean flag) {
      // Modes 0 and 1 give 83, and every other mode, including negative ones, gives 111. flag is
      // never read.
      return mode != 0 && mode != 1?111:83;
   }

   @Override
   public int getKind() {
      return 2;
   }
}
