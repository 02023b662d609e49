/*
 * Configures a fixed simulated device profile. The constructor fills the inherited exposure,
 * timing and profileData settings with one preset and builds labels, then sets top, middle and
 * bottom from PrefStore and DrawUtil. The factory overrides read those settings when they are
 * called. createCurveModel and createPanelLayout take width and height from exposure, and
 * createViewConfig takes the width, so later changes to exposure show up in what they build.
 * isRecording and isReady always return true, and getKind always returns 2.
 */
package app.device;

import app.util.DrawUtil;

public final class SimulatorVariantFour extends BaseProfile {
   public SimulatorVariantFour(String nm) {
      super(nm);
      this.setCode("WAP");
      this.exposure.maxDensity = 60.0F;
      this.exposure.angle = 1.0471976F;
      this.exposure.invertFlag = false;
      this.exposure.width = 160;
      this.exposure.height = 512;
      this.exposure.densityLevels[0] = 512;
      this.exposure.densityLevels[1] = 512;
      this.exposure.densityLevels[2] = 512;
      this.exposure.densityLevels[3] = 512;
      this.exposure.thresholds[0] = 90;
      this.exposure.thresholds[1] = 160;
      this.exposure.thresholds[2] = 220;
      this.exposure.thresholds[3] = 305;
      this.exposure.lookup = Calibration.createLookup(4);
      this.exposure.numerator = 4.0E7F;
      this.exposure.divisors[0] = 9;
      this.exposure.divisors[1] = 16;
      this.exposure.divisors[2] = 22;
      this.exposure.divisors[3] = 31;
      this.timing.minLevel = 1;
      this.timing.maxLevel = 1;
      this.timing.upperTable[0][0] = 40.0F;
      this.timing.upperTable[1][0] = 60.0F;
      this.timing.upperTable[2][0] = 80.0F;
      this.timing.upperTable[3][0] = 100.0F;
      this.timing.lowerTable[0][0] = 40.0F;
      this.timing.lowerTable[1][0] = 60.0F;
      this.timing.lowerTable[2][0] = 80.0F;
      this.timing.lowerTable[3][0] = 100.0F;
      this.timing.pivot = 3;
      this.timing.offsets[0] = 0;
      this.timing.offsets[1] = 7;
      this.timing.offsets[2] = -7;
      this.timing.ratioA = 3.2F;
      this.timing.ratioB = 5.0F;
      this.profileData.channels = 4;
      this.profileData.gains[0] = 40.0F;
      this.profileData.gains[1] = 60.0F;
      this.profileData.gains[2] = 80.0F;
      this.profileData.gains[3] = 100.0F;
      this.profileData.threshold = 20;
      this.profileData.window = 16;
      // stride is derived from height with integer division: 2 * 512 / 5 = 1024 / 5 = 204, with
      // the remainder 4 dropped. exposure.height must therefore be assigned before this line.
      this.profileData.stride = 2 * this.exposure.height / 5;
      this.profileData.smoothWindow = 16;
      this.profileData.maxOffset = 80;
      this.profileData.lineCount = 4;
      this.profileData.shutterTimes[0] = 1000;
      this.profileData.shutterTimes[1] = 1250;
      this.profileData.shutterTimes[2] = 1600;
      this.profileData.shutterTimes[3] = 2000;
      this.profileData.frameRate = 2.5F;
      this.profileData.passes = 16;
      this.profileData.pulses = 3;
      this.profileData.pulseOffsets[0] = 0;
      this.profileData.pulseOffsets[1] = 7;
      this.profileData.pulseOffsets[2] = -7;
      this.profileData.reversed = false;
      this.profileData.frameCount = 4;
      this.profileData.gainSteps[0] = 40;
      this.profileData.gainSteps[1] = 60;
      this.profileData.gainSteps[2] = 80;
      this.profileData.gainSteps[3] = 100;
      this.profileData.gainCount = 4;
      this.profileData.exposureSteps[0] = 1250;
      this.profileData.exposureSteps[1] = 1600;
      this.profileData.exposureSteps[2] = 2000;
      this.profileData.exposureSteps[3] = 2500;
      this.profileData.blockSize = 8;
      this.profileData.rate = 2.5F;
      this.profileData.level = 1;
      this.profileData.offsets[0] = 0;
      this.profileData.taps = 3;
      this.profileData.levels[0] = 255;
      this.profileData.levels[1] = 128;
      this.profileData.levels[2] = 64;
      this.profileData.flipped = false;
      // acquire and release the monitor once
      synchronized(this) {}
      // buildLabels runs after every setting is assigned. The top, middle and bottom fields are
      // assigned below it, so those assignments are the values the fields hold when the
      // constructor returns.
      this.buildLabels();
      this.setPanelHeight(40);
      this.setLabelsVisible(true);
      // One PrefStore instance feeds all three labels. top and middle come from
      // DrawUtil.createLabel with the full width 160 and third arguments -30 and 30. bottom comes
      // from readInt at half the width, 160 / 2 = 80.
      PrefStore ses = PrefStore.getInstance(null);
      String title = this.getTopTitle();
      this.top = DrawUtil.createLabel(this.exposure.width, 2, -30, ses, title);
      title = this.getMiddleTitle();
      this.middle = DrawUtil.createLabel(this.exposure.width, 2, 30, ses, title);
      title = this.getBottomTitle();
      this.bottom = ses.readInt(this.exposure.width / 2, title);
   }

   @Override
   public boolean isRecording() {
      // Returns true whatever the state of the profile.
      return true;
   }

   @Override
   public boolean isReady() {
      return true;
   }

   @Override
   public ImageProcessor createCurveModel() {
      // Four angles, one for each index from 0 to 3, are taken from getAngleAt and handed to the
      // chart with the exposure size.
      float[] ags = new float[4];

      for(int i = 0; i < 4; ++i) {
         ags[i] = this.getAngleAt(i);
      }

      int w = this.exposure.width;
      int h = this.exposure.height;
      ImageProcessor chart = new ImageProcessor();
      // The literals 60.0 and 1.0471975511965976 match the float values of exposure.maxDensity and
      // exposure.angle. Because they are fixed here, editing those fields does not change this
      // chart.
      chart.setupFocused(w, h, 60.0D, 1.0471975511965976D, ags);
      return chart;
   }

   @Override
   public SignalFilter createControlState() {
      SignalFilter cfg = new SignalFilter();
      // Only columns is changed from the SignalFilter defaults.
      cfg.columns = 2;
      return cfg;
   }

   @Override
   public FrameReorder createPanelLayout() {
      FrameReorder result = new FrameReorder();
      result.height = this.exposure.height;
      // centerRow is half the exposure height, 512 / 2 = 256 with this preset; an odd height would
      // round down.
      result.centerRow = result.height / 2;
      result.sequential = true;
      result.fastMode = true;
      result.mirrored = false;
      return result;
   }

   @Override
   public FrameDecoder createViewConfig() {
      // The second argument, 40, is the same value the constructor passes to setPanelHeight.
      return new FrameDecoder(this.exposure.width, 40);
   }

   @Override
   public int getKind() {
      return 2;
   }
}
