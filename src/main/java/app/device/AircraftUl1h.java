/*
 * Configures a camera profile for names beginning "UL-1H ". The configuration fills the exposure
 * table, the engine's low and high level tables and the profile settings with fixed values, runs
 * the base defaults, then loads marker and centre positions from the preference store. The factory
 * overrides build per-session objects from that configuration: createCurve turns rangeValue(0..3)
 * into a chart sized by exposure width and height, and createSession sizes the USB device's block
 * count from the same width. Those overrides read whatever exposure holds, so for a name without
 * the prefix they see the values the base class left there.
 */
package app.device;

import app.util.DrawUtil;

public final class AircraftUl1h extends DefaultProfile2 {
   public AircraftUl1h(String name) {
      super(name);
      // The whole configuration sits inside this check, including applyDefaults and the marker
      // setup. A name without the exact prefix (trailing space included) leaves every field as the
      // superclass constructor set it, and leftMarker, rightMarker and centerOffset are not
      // assigned here.
      if (name.startsWith("UL-1H ")) {
         this.setCode("WLP");
         DeviceSettings.ExposureTable exposure = this.exposure;
         exposure.maxDensity = 100000.0F;
         // The angle is derived from 38.4 by DeviceSettings.angleFromSize rather than written as a
         // constant.
         exposure.angle = DeviceSettings.angleFromSize(38.4F);
         exposure = this.exposure;
         exposure.invertFlag = true;
         exposure.width = 128;
         exposure.height = 512;
         // limits aliases exposure.densityLevels, so these writes change the table itself; the
         // array must already have at least four slots.
         int[] limits = exposure.densityLevels;
         limits[0] = 502;
         limits[1] = 502;
         limits[2] = 502;
         limits[3] = 502;
         exposure.thresholds[0] = 20;
         exposure.thresholds[1] = 40;
         exposure.thresholds[2] = 60;
         exposure.thresholds[3] = 100;
         exposure.lookup = Calibration.create(4);
         exposure = this.exposure;
         exposure.numerator = 4.0E7F;
         int[] rangeSteps = exposure.divisors;
         rangeSteps[0] = 2;
         rangeSteps[1] = 4;
         rangeSteps[2] = 6;
         rangeSteps[3] = 10;
         // Both level tables are filled for first index 0–3 and second index 0–1, which matches
         // colCount = 2.
         AutoParams engine = this.engineSettings;
         engine.rowCount = 1;
         engine.colCount = 2;
         engine.levelsLow[0][0] = 6.0F;
         engine.levelsLow[0][1] = 15.0F;
         engine.levelsLow[1][0] = 9.0F;
         engine.levelsLow[1][1] = 20.0F;
         engine.levelsLow[2][0] = 12.0F;
         engine.levelsLow[2][1] = 25.0F;
         engine.levelsLow[3][0] = 15.0F;
         engine.levelsLow[3][1] = 30.0F;
         engine.levelsHigh[0][0] = 4.0F;
         engine.levelsHigh[0][1] = 9.0F;
         engine.levelsHigh[1][0] = 9.0F;
         engine.levelsHigh[1][1] = 15.0F;
         engine.levelsHigh[2][0] = 9.0F;
         engine.levelsHigh[2][1] = 20.0F;
         engine.levelsHigh[3][0] = 12.0F;
         engine.levelsHigh[3][1] = 25.0F;
         engine.lowLimit = 7.5F;
         engine.highLimit = 10.0F;
         engine.defaultIndex = 3;
         engine.offsets[0] = 0;
         engine.offsets[1] = 7;
         engine.offsets[2] = -7;
         BaseProfile.ProfileSettings settings = this.profileSettings;
         settings.levelCount = 4;
         settings.levels[0] = 6.0F;
         settings.levels[1] = 12.0F;
         settings.levels[2] = 20.0F;
         settings.levels[3] = 25.0F;
         settings.minLevel = 10;
         settings.maxLevel = 16;
         // exposure refers to this.exposure here, so window = 512 / 2 = 256.
         settings.window = exposure.height / 2;
         settings.sampleCount = 4;
         settings.shutters[0] = 1250;
         settings.shutters[1] = 2500;
         settings.shutters[2] = 4000;
         settings.shutters[3] = 6400;
         settings.gain = 6.6666665F;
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
         settings.valueCount = 8;
         settings.shutterTable[0] = 1250;
         settings.shutterTable[1] = 2000;
         settings.shutterTable[2] = 3200;
         settings.shutterTable[3] = 4000;
         settings.shutterTable[4] = 2500;
         settings.shutterTable[5] = 4000;
         settings.shutterTable[6] = 6400;
         settings.shutterTable[7] = 8000;
         settings.echoStep = 8;
         settings.scale = 6.6666665F;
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
         settings.ready = true;
         // acquires and releases this object's monitor before continuing
         synchronized(this) {
         }

         // Every table above is filled before the base defaults run, so anything applyDefaults
         // reads from them already holds these values.
         super.applyDefaults();
         this.setInterval(40);
         this.setFlag(true);
         PrefStore session = PrefStore.getInstance(null);
         String key = this.getLeftKey();
         // The left and right markers are built with −30 and +30 and keyed by getLeftKey and
         // getRightKey, so each side reads its own stored entry from the preference store.
         this.leftMarker = DrawUtil.createMarker(this.exposure.width, 2, -30, session, key);
         key = this.getRightKey();
         this.rightMarker = DrawUtil.createMarker(this.exposure.width, 2, 30, session, key);
         key = this.getCenterKey();
         // The centre offset is read from the preference store under the centre key, with width /
         // 2 = 128 / 2 = 64 passed alongside it.
         this.centerOffset = session.readInt(this.exposure.width / 2, key);
      }

   }

   @Override
   public final SignalFilter createCounter() {
      // Each call returns a new filter, disabled, with offset 2; no instance is shared between
      // callers.
      SignalFilter options = new SignalFilter();
      options.enabled = false;
      options.offset = 2;
      return options;
   }

   @Override
   public final ImageProcessor createCurve() {
      float[] values = new float[4];

      // The four chart values come from rangeValue(0) through rangeValue(3), and the chart is
      // built with 0.3 and the 128 × 512 exposure size.
      for (int i = 0; i < 4; ++i) {
         values[i] = this.rangeValue(i);
      }

      DeviceSettings.ExposureTable exposure = this.exposure;
      ImageProcessor chart = DrawUtil.createChart(0.3F, exposure.width, exposure.height, values);
      // Persistence and frame hold are switched on and the last frame is cleared, so a new chart
      // starts with no held frame.
      chart.persistenceEnabled = true;
      chart.m_holdFrame = true;
      chart.m_lastFrame = null;
      return chart;
   }

   @Override
   public final BaseDevice createSession() {
      // The cast requires the superclass session to be a UsbDevice2, otherwise a
      // ClassCastException is thrown. primaryBlocks follows exposure.width (128), and
      // secondaryBlocks is fixed at 32.
      UsbDevice2 device = (UsbDevice2)super.createSession();
      device.primaryBlocks = this.exposure.width;
      device.secondaryBlocks = 32;
      return device;
   }

   @Override
   public final boolean isEnabled() {
      return true;
   }

   @Override
   public final int defaultLimit(int channel, boolean boosted) {
      // Channels 0 and 1 return 77 when boosted and 59 otherwise. Any other channel returns 111
      // whatever boosted is, so defaultLimit(2, true) gives 111.
      if (channel != 0 && channel != 1) {
         return 111;
      }

      if (boosted) {
         return 77;
      }

      return 59;
   }

   @Override
   public final boolean isActive() {
      return true;
   }

   @Override
   public final boolean isY2Profile() {
      return true;
   }
}
