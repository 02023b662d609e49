/*
 * Sets up one fixed device profile. The constructor fills the inherited exposure, auto-control and
 * profile-settings tables with constants. It then resets base defaults and reads stored view and
 * center values while holding the object's monitor. The overrides build per-session objects from
 * those tables: a frame layout sized by the exposure height, a UDP-streamed session whose level
 * starts at half the exposure width, and a frame assembler sized by that width. The tables must be
 * filled before the synchronized block, because the stored-value reads take exposure.width as an
 * argument.
 */
package app.device;

import app.util.DrawUtil;

public final class AspProfile extends BaseProfile {
  public AspProfile(String model) {
      super(model);
      setSuffix("ASP");
      // The local alias points at the inherited table, so every write lands on this profile's own
      // exposure. Indexes 0 to 3 of densityLevels, thresholds and divisors form four parallel
      // slots, and buildLookup is called with the same number 4.
      DeviceSettings.ExposureTable exposure = this.exposure;
      exposure.maxDensity = 60.0F;
      exposure.angle = 1.0471976F;
      exposure.invertFlag = false;
      exposure.width = 160;
      exposure.height = 512;
      exposure.densityLevels[0] = 512;
      exposure.densityLevels[1] = 512;
      exposure.densityLevels[2] = 512;
      exposure.densityLevels[3] = 512;
      exposure.thresholds[0] = 90;
      exposure.thresholds[1] = 140;
      exposure.thresholds[2] = 160;
      exposure.thresholds[3] = 180;
      exposure.lookup = Calibration.buildLookup(4);
      // This re-reads the same field, so the alias still refers to the inherited table and the
      // numerator and divisor writes below go to the same object.
      exposure = this.exposure;
      exposure.numerator = 4.0E7F;
      exposure.divisors[0] = 9;
      exposure.divisors[1] = 14;
      exposure.divisors[2] = 16;
      exposure.divisors[3] = 18;
      // rowCount and colCount are both 1, so only column 0 of each of the four rows is filled.
      // tableLow and tableHigh get identical values here, 20 to 80 in steps of 20.
      AutoControl.AutoParams autoParams = this.autoParams;
      autoParams.rowCount = 1;
      autoParams.colCount = 1;
      autoParams.tableLow[0][0] = 20.0F;
      autoParams.tableLow[1][0] = 40.0F;
      autoParams.tableLow[2][0] = 60.0F;
      autoParams.tableLow[3][0] = 80.0F;
      autoParams.tableHigh[0][0] = 20.0F;
      autoParams.tableHigh[1][0] = 40.0F;
      autoParams.tableHigh[2][0] = 60.0F;
      autoParams.tableHigh[3][0] = 80.0F;
      autoParams.defaultIndex = 1;
      autoParams.offsets[0] = 0;
      autoParams.minGain = 3.5F;
      autoParams.maxGain = 5.0F;
      BaseProfile.ProfileSettings profileSettings = this.profileSettings;
      profileSettings.levelCount = 4;
      profileSettings.levels[0] = 40.0F;
      profileSettings.levels[1] = 60.0F;
      profileSettings.levels[2] = 80.0F;
      profileSettings.levels[3] = 100.0F;
      profileSettings.minLevel = 10;
      profileSettings.maxLevel = 16;
      // The window is derived from the height with integer division: 512 / 3 = 170.
      profileSettings.window = this.exposure.height / 3;
      profileSettings.lowLimit = 16;
      profileSettings.highLimit = 64;
      profileSettings.sampleCount = 4;
      profileSettings.shutters[0] = 1000;
      profileSettings.shutters[1] = 1250;
      profileSettings.shutters[2] = 1600;
      profileSettings.shutters[3] = 2000;
      profileSettings.gain = 2.5F;
      profileSettings.gainLimit = 16;
      profileSettings.modeIndex = 1;
      profileSettings.offsets[0] = 0;
      profileSettings.enabled = false;
      profileSettings.passes = 4;
      profileSettings.values[0] = 40;
      profileSettings.values[1] = 60;
      profileSettings.values[2] = 80;
      profileSettings.values[3] = 100;
      profileSettings.valueCount = 4;
      profileSettings.shutterTable[0] = 1250;
      profileSettings.shutterTable[1] = 1600;
      profileSettings.shutterTable[2] = 2000;
      profileSettings.shutterTable[3] = 2500;
      profileSettings.tableSize = 8;
      profileSettings.scale = 2.5F;
      profileSettings.altMode = 1;
      profileSettings.steps[0] = 0;
      profileSettings.bandCount = 3;
      profileSettings.masks[0] = 255;
      profileSettings.masks[1] = 128;
      profileSettings.masks[2] = 64;
      profileSettings.invert = false;
      // Holding the monitor keeps other synchronized code on this profile from interleaving with
      // the default reset and the stored-value reads.
      synchronized(this) {
         super.resetDefaults();
         this.setRate(40);
         this.setDualMode(false);
         PrefStore store = PrefStore.getInstance(null);
         // The near and far settings are read with the width 160, the value 2, and -30 for the
         // near view or 30 for the far view, each under its own key.
         this.nearView = DrawUtil.loadViewSetting(this.exposure.width, 2, -30, store, this.nearKey());
         this.farView = DrawUtil.loadViewSetting(this.exposure.width, 2, 30, store, this.farKey());
         // readInt receives half the width, 160 / 2 = 80, together with the center key.
         this.centerValue = store.readInt(this.exposure.width / 2, this.centerKey());
      }
   }

   @Override
   public final FrameReorder getLayoutParams() {
      FrameReorder layout = new FrameReorder();
      // The chained assignment sets fieldHeight to the exposure height of 512 and centerX to half
      // of it, 256.
      layout.centerX = (layout.fieldHeight = this.exposure.height) / 2;
      layout.reverseOdd = true;
      layout.invert = true;
      return layout;
   }

   @Override
   public final ProfileBase createSession() {
      // The parent's session is reused, and its profile is pointed at this object. The attached
      // streamer's frame buffer calls back into that same streamer.
      BaseDevice session = (BaseDevice)super.createSession();
      session.profile = this;
      UdpStreamer streamer = new UdpStreamer(session);
      streamer.frameAssembler = new FrameBuffer();
      streamer.frameAssembler.callback = streamer;
      // host is a static field of UdpStreamer, so this assignment affects every streamer, not only
      // this one.
      UdpStreamer.host = "203.0.113.8";
      session.attachStreamer(streamer);
      // The session's level starts at half the exposure width, 160 / 2 = 80.
      session.setLevel(this.exposure.width / 2);
      return session;
   }

   @Override
   public final FrameDecoder createFilter() {
      // The assembler is sized by the exposure width, 160.
      return new FrameAssembler(exposure.width);
   }

   @Override
   public final boolean supportsCalibration() {
      return true;
   }

   @Override
   public final boolean isInverted() {
      return false;
   }

   @Override
   public final boolean isReversed() {
      return false;
   }

   @Override
   public final boolean isContinuous() {
      return true;
   }
}
