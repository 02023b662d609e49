/*
 * Fills the profile tables for one model family. The constructor applies its constants only when
 * the model string starts with "PL-1C "; otherwise it returns and keeps whatever the parent
 * constructor set. After filling the tables it resets defaults, turns dual mode on and reads
 * stored view and center values while holding the object's monitor. The overrides derive session,
 * decoder and graph settings from the exposure size, pick a limit from the mode and extension
 * flags, and extract a three-bit field from status bytes.
 */
package app.device;

import app.util.DrawUtil;

public final class PlcProfile extends DefaultProfile2 {
   public PlcProfile(String model) {
      super(model);
      // For any other model the suffix, the tables and the synchronized reload below are all
      // skipped.
      if (!model.startsWith("PL-1C ")) {
         return;
      }

      this.setSuffix("PLC");
      DeviceSettings.ExposureTable exposure = this.exposure;
      exposure.maxDensity = 100000.0F;
      // The angle is computed by angleFromSize from 38.4 rather than being set as a constant.
      exposure.angle = DeviceSettings.angleFromSize(38.4F);
      exposure = this.exposure;
      exposure.invertFlag = true;
      exposure.width = 192;
      exposure.height = 512;
      exposure.densityLevels[0] = 502;
      exposure.densityLevels[1] = 502;
      exposure.densityLevels[2] = 502;
      exposure.densityLevels[3] = 502;
      exposure.thresholds[0] = 20;
      exposure.thresholds[1] = 30;
      exposure.thresholds[2] = 40;
      exposure.thresholds[3] = 60;
      exposure.lookup = Calibration.buildLookup(4);
      exposure = this.exposure;
      exposure.numerator = 4.0E7F;
      exposure.divisors[0] = 2;
      exposure.divisors[1] = 3;
      exposure.divisors[2] = 4;
      exposure.divisors[3] = 6;
      AutoControl.AutoParams autoParams = this.autoParams;
      autoParams.rowCount = 1;
      // colCount is 2, so each of the four rows of tableLow and tableHigh holds two entries. The
      // offsets get three values: 0, +7 and -7.
      autoParams.colCount = 2;
      autoParams.tableLow[0][0] = 6.0F;
      autoParams.tableLow[0][1] = 9.0F;
      autoParams.tableLow[1][0] = 6.0F;
      autoParams.tableLow[1][1] = 12.0F;
      autoParams.tableLow[2][0] = 9.0F;
      autoParams.tableLow[2][1] = 15.0F;
      autoParams.tableLow[3][0] = 12.0F;
      autoParams.tableLow[3][1] = 20.0F;
      autoParams.tableHigh[0][0] = 6.0F;
      autoParams.tableHigh[0][1] = 9.0F;
      autoParams.tableHigh[1][0] = 6.0F;
      autoParams.tableHigh[1][1] = 12.0F;
      autoParams.tableHigh[2][0] = 9.0F;
      autoParams.tableHigh[2][1] = 15.0F;
      autoParams.tableHigh[3][0] = 12.0F;
      autoParams.tableHigh[3][1] = 20.0F;
      autoParams.defaultIndex = 3;
      autoParams.offsets[0] = 0;
      autoParams.offsets[1] = 7;
      autoParams.offsets[2] = -7;
      autoParams.minGain = 10.0F;
      autoParams.maxGain = 14.0F;
      BaseProfile.ProfileSettings settings = this.profileSettings;
      settings.levelCount = 4;
      settings.levels[0] = 6.0F;
      settings.levels[1] = 12.0F;
      settings.levels[2] = 20.0F;
      settings.levels[3] = 25.0F;
      settings.minLevel = 20;
      settings.maxLevel = 16;
      // Multiplying before dividing gives 512 * 2 / 5 = 1024 / 5 = 204 with integer division.
      settings.window = this.exposure.height * 2 / 5;
      settings.lowLimit = 16;
      settings.highLimit = 64;
      settings.sampleCount = 4;
      settings.shutters[0] = 2500;
      settings.shutters[1] = 4000;
      settings.shutters[2] = 6400;
      settings.shutters[3] = 8000;
      settings.gain = 8.0F;
      settings.gainLimit = 16;
      settings.modeIndex = 5;
      settings.offsets[0] = 0;
      settings.offsets[1] = 7;
      settings.offsets[2] = 12;
      settings.offsets[3] = -7;
      settings.offsets[4] = -12;
      settings.enabled = true;
      settings.passes = 4;
      settings.values[0] = 6;
      settings.values[1] = 12;
      settings.values[2] = 20;
      settings.values[3] = 25;
      // shutterTable is filled across all eight slots. Slots 4 to 7 (2500, 4000, 6400, 8000)
      // repeat the four shutters values set above.
      settings.valueCount = 8;
      settings.shutterTable[0] = 1250;
      settings.shutterTable[1] = 2000;
      settings.shutterTable[2] = 3200;
      settings.shutterTable[3] = 4000;
      settings.shutterTable[4] = 2500;
      settings.shutterTable[5] = 4000;
      settings.shutterTable[6] = 6400;
      settings.shutterTable[7] = 8000;
      settings.tableSize = 8;
      // scale, altMode and the five steps mirror gain-like settings set earlier. steps repeats the
      // same five values as offsets: 0, 7, 12, -7, -12.
      settings.scale = 6.66667F;
      settings.altMode = 5;
      settings.steps[0] = 0;
      settings.steps[1] = 7;
      settings.steps[2] = 12;
      settings.steps[3] = -7;
      settings.steps[4] = -12;
      settings.bandCount = 3;
      settings.masks[0] = 255;
      settings.masks[1] = 128;
      settings.masks[2] = 64;
      settings.invert = true;
      synchronized(this) {
         super.resetDefaults();
         this.setRate(40);
         // Dual mode is turned on here, whereas AspProfile turns it off.
         this.setDualMode(true);
         PrefStore store = PrefStore.getInstance(null);
         this.nearView = DrawUtil.loadViewSetting(this.exposure.width, 2, -30, store, this.nearKey());
         this.farView = DrawUtil.loadViewSetting(this.exposure.width, 2, 30, store, this.farKey());
         this.centerValue = store.readInt(this.exposure.width / 2, this.centerKey());
      }
   }

   @Override
   public final SignalFilter getChannelConfig() {
      // Only offset is changed, to 2. Every other field keeps SignalFilter's defaults.
      SignalFilter filter;
      (filter = new SignalFilter()).offset = 2;
      return filter;
   }

   @Override
   public final ImageProcessor getGraphConfig() {
      // The values from valueAt(0) to valueAt(3) are collected and passed, with 0.2 and the 192 ×
      // 512 exposure size, to build the processor.
      float[] values = new float[4];

      for (int i = 0; i < 4; ++i) {
         values[i] = this.valueAt(i);
      }

      ImageProcessor processor = DrawUtil.createImageProcessor(0.2F, this.exposure.width, this.exposure.height, values);
      // Persistence and frame hold are enabled while the last-frame reference is cleared, so the
      // processor starts with no held frame.
      processor.persistenceEnabled = true;
      processor.m_holdFrame = true;
      processor.m_lastFrame = null;
      return processor;
   }

   @Override
   public final ProfileBase createSession() {
      // The cast requires the parent to return a UsbDevice2 and throws ClassCastException
      // otherwise. The 192 primary blocks and 40 secondary blocks match the arguments given to the
      // decoder in createFilter.
      UsbDevice2 device = (UsbDevice2)super.createSession();
      device.primaryBlocks = this.exposure.width;
      device.secondaryBlocks = 40;
      return device;
   }

   @Override
   public final FrameDecoder createFilter() {
      return new FrameDecoder(this.exposure.width, 40, 0);
   }

   @Override
   public final boolean isActive() {
      return true;
   }

   @Override
   public final int defaultLimit(int mode, boolean extended) {
      // Modes 0 and 1 give 77 when extended and 59 otherwise. Modes 5 and 6 give 140 only while
      // calibrationState is 0. Every other case gives 111, including modes 5 and 6 after
      // calibration.
      if (mode != 0 && mode != 1) {
         if ((mode == 5 || mode == 6) && this.calibrationState == 0) {
            return 140;
         }

         return 111;
      }

      return extended ? 77 : 59;
   }

   @Override
   public final boolean supportsCalibration() {
      return true;
   }

   @Override
   public final int decodeByte(byte value) {
      // The mask keeps bits 4 to 6 (112 is 0x70) and the shift moves them down, giving a value
      // from 0 to 7. For example, 0x35 gives 0x30 >> 4 = 3. Negative bytes work too, because the
      // mask removes the sign-extended bits.
      return (value & 112) >> 4;
   }
}
