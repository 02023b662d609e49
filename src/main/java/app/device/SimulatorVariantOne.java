/*
 * Defines a simulated device profile with two modes, normal and alternate, whose settings live in
 * the inherited exposure, timing and profileData objects. The constructor loads the normal preset
 * and builds labels. applyMode rewrites the settings for either mode, resets flipped and rebuilds
 * labels, so buildLabels sees the width chosen for that mode. The factory methods read the
 * alternate flag and the current exposure values when called: createCurveModel returns null in
 * alternate mode, createControlState picks a grid, and createViewConfig uses the current width.
 * copySimulator rebuilds an instance from its name and mode alone.
 */
package app.device;

import app.util.DrawUtil;

public final class SimulatorVariantOne extends BaseProfile {
   public SimulatorVariantOne(String nm) {
      super(nm);
      // setCode is called only here, so applyMode leaves the code as "DWP" in both modes.
      this.setCode("DWP");
      // These values are the same as the normal branch of applyMode, and flipped is set to false
      // in both places. Keep the two copies in step when changing a value.
      this.exposure.maxDensity = 10.0F;
      this.exposure.angle = 2.6354473F;
      this.exposure.invertFlag = false;
      this.exposure.width = 256;
      this.exposure.height = 512;
      this.exposure.densityLevels[0] = 512;
      this.exposure.densityLevels[1] = 512;
      this.exposure.densityLevels[2] = 512;
      this.exposure.densityLevels[3] = 512;
      this.exposure.thresholds[0] = 30;
      this.exposure.thresholds[1] = 60;
      this.exposure.thresholds[2] = 90;
      this.exposure.thresholds[3] = 120;
      this.exposure.lookup = Calibration.createLookup(4);
      this.exposure.numerator = 4.0E7F;
      this.exposure.divisors[0] = 3;
      this.exposure.divisors[1] = 6;
      this.exposure.divisors[2] = 9;
      this.exposure.divisors[3] = 12;
      this.timing.minLevel = 1;
      this.timing.maxLevel = 2;
      this.timing.upperTable[0][0] = 10.0F;
      this.timing.upperTable[0][1] = 20.0F;
      this.timing.upperTable[1][0] = 10.0F;
      this.timing.upperTable[1][1] = 30.0F;
      this.timing.upperTable[2][0] = 15.0F;
      this.timing.upperTable[2][1] = 40.0F;
      this.timing.upperTable[3][0] = 15.0F;
      this.timing.upperTable[3][1] = 60.0F;
      this.timing.lowerTable[0][0] = 10.0F;
      this.timing.lowerTable[0][1] = 20.0F;
      this.timing.lowerTable[1][0] = 10.0F;
      this.timing.lowerTable[1][1] = 25.0F;
      this.timing.lowerTable[2][0] = 15.0F;
      this.timing.lowerTable[2][1] = 30.0F;
      this.timing.lowerTable[3][0] = 15.0F;
      this.timing.lowerTable[3][1] = 40.0F;
      // pivot 3 matches the three timing.offsets entries set below (0, 7, -7). The alternate
      // branch of applyMode uses pivot 1 and sets only offsets[0].
      this.timing.pivot = 3;
      this.timing.offsets[0] = 0;
      this.timing.offsets[1] = 7;
      this.timing.offsets[2] = -7;
      this.timing.ratioA = 6.5F;
      this.timing.ratioB = 8.0F;
      this.profileData.channels = 4;
      this.profileData.gains[0] = 10.0F;
      this.profileData.gains[1] = 20.0F;
      this.profileData.gains[2] = 30.0F;
      this.profileData.gains[3] = 40.0F;
      this.profileData.threshold = 10;
      this.profileData.window = 16;
      // stride comes from height by integer division: 512 / 3 = 170, with the remainder 2 dropped.
      // height must be assigned first.
      this.profileData.stride = this.exposure.height / 3;
      this.profileData.smoothWindow = 16;
      this.profileData.maxOffset = 64;
      this.profileData.lineCount = 4;
      this.profileData.shutterTimes[0] = 1250;
      this.profileData.shutterTimes[1] = 2000;
      this.profileData.shutterTimes[2] = 3200;
      this.profileData.shutterTimes[3] = 4000;
      this.profileData.frameRate = 6.6666665F;
      this.profileData.passes = 16;
      // pulses is 3 and exactly three pulseOffsets follow.
      this.profileData.pulses = 3;
      this.profileData.pulseOffsets[0] = 0;
      this.profileData.pulseOffsets[1] = 7;
      this.profileData.pulseOffsets[2] = -7;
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
      this.profileData.rate = 6.6666665F;
      this.profileData.level = 1;
      this.profileData.offsets[0] = 0;
      this.profileData.taps = 3;
      this.profileData.levels[0] = 255;
      this.profileData.levels[1] = 128;
      this.profileData.levels[2] = 64;
      // flipped is the last setting, so buildLabels runs with every value in place, in the same
      // order applyMode uses.
      this.profileData.flipped = false;
      // acquire and release the monitor once
      synchronized(this) {}
      // Labels are built last because buildLabels reads exposure.width and profileData.maxOffset,
      // which must already hold their final values.
      this.buildLabels();
   }

   @Override
   public ImageProcessor createCurveModel() {
      // In alternate mode no curve model is built, and callers receive null.
      if(this.alternate) {
         return null;
      } else {
         float[] angs = new float[4];

         // The loop index runs from 0 to 3, giving one angle per slot of the array.
         for(int width = 0; width < 4; ++width) {
            angs[width] = this.getAngleAt(width);
         }

         int w = this.exposure.width;
         int h = this.exposure.height;
         ImageProcessor chart = new ImageProcessor();
         // 10.0 and 2.6354471705114375 match exposure.maxDensity and exposure.angle for the normal
         // mode, as doubles; they are literals, so changing those settings does not move this
         // chart.
         chart.setupFocused(w, h, 10.0D, 2.6354471705114375D, angs);
         return chart;
      }
   }

   @Override
   public SignalFilter createControlState() {
      // Alternate mode gets a 2 by 3 grid; normal mode keeps the SignalFilter defaults.
      if(this.alternate) {
         SignalFilter options = new SignalFilter();
         options.columns = 2;
         options.rows = 3;
         return options;
      } else {
         return new SignalFilter();
      }
   }

   @Override
   public FrameDecoder createViewConfig() {
      // The width is read at call time: 256 in normal mode and 128 after applyMode(true). The 32
      // and the 0 are fixed.
      return new FrameDecoder(this.exposure.width, 32, 0);
   }

   @Override
   public int extractLevel(byte b) {
      // Masking with 112 keeps bits 4 to 6 before the shift, so the result is always 0 to 7 and a
      // negative byte's sign extension is discarded. For example, b = 90 gives 90 & 112 = 80 and
      // 80 >> 4 = 5, and b = -1 gives 112 >> 4 = 7.
      return (b & 112) >> 4;
   }

   @Override
   public boolean isReady() {
      return true;
   }

   @Override
   public void buildLabels() {
      // super.buildLabels runs first. This override then hides the labels and assigns top, middle
      // and bottom itself, replacing anything the base version left in those fields.
      super.buildLabels();
      this.setLabelsVisible(false);
      PrefStore session = PrefStore.getInstance(null);
      String title = this.getTopTitle();
      // The values depend on exposure.width and profileData.maxOffset. In normal mode, top reads
      // at 256 / 2 - 64 / 2 = 96, middle gets createLabel(64, 2, 128, ...) and bottom reads at
      // 128. In alternate mode, width 128 gives top 64 - 32 = 32, middle at 64 and bottom at 64.
      this.top = session.readInt(this.exposure.width / 2 - this.profileData.maxOffset / 2, title);
      title = this.getMiddleTitle();
      this.middle = DrawUtil.createLabel(this.profileData.maxOffset, 2, this.exposure.width / 2, session, title);
      title = this.getBottomTitle();
      this.bottom = session.readInt(this.exposure.width / 2, title);
   }

   @Override
   public BaseProfile copySimulator() {
      // The new instance starts from the constructor's normal preset, then applyMode with this
      // instance's flag rewrites the settings for that mode. Only the name and the mode are
      // passed, so other changes made to this instance are not carried over.
      SimulatorVariantOne copy = new SimulatorVariantOne(this.name);
      copy.applyMode(this.alternate);
      return copy;
   }

   @Override
   public void applyMode(boolean alternate) {
      // The flag is stored before the settings change, so createCurveModel and createControlState
      // see the new mode on their next call.
      this.alternate = alternate;
      if(!alternate) {
         this.exposure.maxDensity = 10.0F;
         this.exposure.angle = 2.6354473F;
         this.exposure.invertFlag = false;
         this.exposure.width = 256;
         this.exposure.height = 512;
         this.exposure.densityLevels[0] = 512;
         this.exposure.densityLevels[1] = 512;
         this.exposure.densityLevels[2] = 512;
         this.exposure.densityLevels[3] = 512;
         this.exposure.thresholds[0] = 30;
         this.exposure.thresholds[1] = 60;
         this.exposure.thresholds[2] = 90;
         this.exposure.thresholds[3] = 120;
         this.exposure.lookup = Calibration.createLookup(4);
         this.exposure.numerator = 4.0E7F;
         this.exposure.divisors[0] = 3;
         this.exposure.divisors[1] = 6;
         this.exposure.divisors[2] = 9;
         this.exposure.divisors[3] = 12;
         this.timing.minLevel = 1;
         this.timing.maxLevel = 2;
         this.timing.upperTable[0][0] = 10.0F;
         this.timing.upperTable[0][1] = 20.0F;
         this.timing.upperTable[1][0] = 10.0F;
         this.timing.upperTable[1][1] = 30.0F;
         this.timing.upperTable[2][0] = 15.0F;
         this.timing.upperTable[2][1] = 40.0F;
         this.timing.upperTable[3][0] = 15.0F;
         this.timing.upperTable[3][1] = 60.0F;
         this.timing.lowerTable[0][0] = 10.0F;
         this.timing.lowerTable[0][1] = 20.0F;
         this.timing.lowerTable[1][0] = 10.0F;
         this.timing.lowerTable[1][1] = 25.0F;
         this.timing.lowerTable[2][0] = 15.0F;
         this.timing.lowerTable[2][1] = 30.0F;
         this.timing.lowerTable[3][0] = 15.0F;
         this.timing.lowerTable[3][1] = 40.0F;
         this.timing.pivot = 3;
         this.timing.offsets[0] = 0;
         this.timing.offsets[1] = 7;
         this.timing.offsets[2] = -7;
         this.timing.ratioA = 6.5F;
         this.timing.ratioB = 8.0F;
         this.profileData.channels = 4;
         this.profileData.gains[0] = 10.0F;
         this.profileData.gains[1] = 20.0F;
         this.profileData.gains[2] = 30.0F;
         this.profileData.gains[3] = 40.0F;
         this.profileData.threshold = 10;
         this.profileData.window = 16;
         // Same integer division as in the constructor: 512 / 3 = 170.
         this.profileData.stride = this.exposure.height / 3;
         this.profileData.smoothWindow = 16;
         this.profileData.maxOffset = 64;
         this.profileData.lineCount = 4;
         this.profileData.shutterTimes[0] = 1250;
         this.profileData.shutterTimes[1] = 2000;
         this.profileData.shutterTimes[2] = 3200;
         this.profileData.shutterTimes[3] = 4000;
         this.profileData.frameRate = 6.6666665F;
         this.profileData.passes = 16;
         this.profileData.pulses = 3;
         this.profileData.pulseOffsets[0] = 0;
         this.profileData.pulseOffsets[1] = 7;
         this.profileData.pulseOffsets[2] = -7;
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
         this.profileData.rate = 6.6666665F;
         this.profileData.level = 1;
         this.profileData.offsets[0] = 0;
         this.profileData.taps = 3;
         this.profileData.levels[0] = 255;
         this.profileData.levels[1] = 128;
         this.profileData.levels[2] = 64;
      } else {
         this.exposure.maxDensity = 10.0F;
         // Alternate mode differs from normal in angle, in width (128 instead of 256) and in
         // timing.pivot (1 instead of 3), and it sets only timing.offsets[0]. Fields this branch
         // does not assign keep the values they already held; after construction those are
         // profileData.smoothWindow 16, profileData.maxOffset 64 and timing.offsets[1] and [2] at
         // 7 and -7.
         this.exposure.angle = 1.3177236F;
         this.exposure.invertFlag = false;
         this.exposure.width = 128;
         this.exposure.height = 512;
         this.exposure.densityLevels[0] = 512;
         this.exposure.densityLevels[1] = 512;
         this.exposure.densityLevels[2] = 512;
         this.exposure.densityLevels[3] = 512;
         this.exposure.thresholds[0] = 30;
         this.exposure.thresholds[1] = 60;
         this.exposure.thresholds[2] = 90;
         this.exposure.thresholds[3] = 120;
         this.exposure.lookup = Calibration.createLookup(4);
         this.exposure.numerator = 4.0E7F;
         this.exposure.divisors[0] = 3;
         this.exposure.divisors[1] = 6;
         this.exposure.divisors[2] = 9;
         this.exposure.divisors[3] = 12;
         this.timing.minLevel = 1;
         this.timing.maxLevel = 2;
         this.timing.upperTable[0][0] = 10.0F;
         this.timing.upperTable[0][1] = 20.0F;
         this.timing.upperTable[1][0] = 10.0F;
         this.timing.upperTable[1][1] = 30.0F;
         this.timing.upperTable[2][0] = 15.0F;
         this.timing.upperTable[2][1] = 40.0F;
         this.timing.upperTable[3][0] = 15.0F;
         this.timing.upperTable[3][1] = 60.0F;
         this.timing.lowerTable[0][0] = 10.0F;
         this.timing.lowerTable[0][1] = 20.0F;
         this.timing.lowerTable[1][0] = 10.0F;
         this.timing.lowerTable[1][1] = 25.0F;
         this.timing.lowerTable[2][0] = 15.0F;
         this.timing.lowerTable[2][1] = 30.0F;
         this.timing.lowerTable[3][0] = 15.0F;
         this.timing.lowerTable[3][1] = 40.0F;
         this.timing.pivot = 1;
         this.timing.offsets[0] = 0;
         this.timing.ratioA = 6.5F;
         this.timing.ratioB = 8.0F;
         this.profileData.channels = 4;
         this.profileData.gains[0] = 10.0F;
         this.profileData.gains[1] = 20.0F;
         this.profileData.gains[2] = 30.0F;
         this.profileData.gains[3] = 40.0F;
         this.profileData.threshold = 10;
         this.profileData.window = 16;
         // The height is 512 in both modes, so stride stays 170 after switching.
         this.profileData.stride = this.exposure.height / 3;
         this.profileData.lineCount = 4;
         this.profileData.shutterTimes[0] = 1250;
         this.profileData.shutterTimes[1] = 2000;
         this.profileData.shutterTimes[2] = 3200;
         this.profileData.shutterTimes[3] = 4000;
         this.profileData.frameRate = 6.6666665F;
         this.profileData.passes = 16;
         this.profileData.pulses = 3;
         this.profileData.pulseOffsets[0] = 0;
         this.profileData.pulseOffsets[1] = 7;
         this.profileData.pulseOffsets[2] = -7;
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
         this.profileData.rate = 6.6666665F;
         this.profileData.level = 1;
         this.profileData.offsets[0] = 0;
         this.profileData.taps = 3;
         this.profileData.levels[0] = 255;
         this.profileData.levels[1] = 128;
         this.profileData.levels[2] = 64;
      }

      // Both branches end here: flipped is reset, and labels are rebuilt from the width just set,
      // so label placement follows the mode.
      this.profileData.flipped = false;
      this.buildLabels();
   }
}
