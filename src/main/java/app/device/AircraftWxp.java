/*
 * Configures the "WXP" camera profile in its constructor and supplies the per-session pieces built
 * from it. The 160 × 512 exposure size set here drives each factory. createSettings derives a
 * frame reorder request from the height, and createCurve and createSensor use the width and
 * height. createSession wires a UDP streamer to a frame buffer and sizes the device buffer from
 * half the width. The chart is set up directly through setupFocused rather than
 * DrawUtil.createChart.
 */
package app.device;

import app.util.DrawUtil;

public final class AircraftWxp extends BaseProfile {
   public AircraftWxp(String name) {
      super(name);
      this.setCode("WXP");
      DeviceSettings.ExposureTable exposure = this.exposure;
      exposure.maxDensity = 60.0F;
      // 1.0471976 is π/3 in float. createCurve passes this angle and the 60.0 of maxDensity again
      // as double literals, so a change here must be repeated there.
      exposure.angle = 1.0471976F;
      exposure.invertFlag = false;
      exposure.width = 160;
      exposure.height = 512;
      int[] limits = exposure.densityLevels;
      limits[0] = 512;
      limits[1] = 512;
      limits[2] = 512;
      limits[3] = 512;
      exposure.thresholds[0] = 90;
      exposure.thresholds[1] = 160;
      exposure.thresholds[2] = 220;
      exposure.thresholds[3] = 305;
      exposure.lookup = Calibration.create(4);
      exposure = this.exposure;
      exposure.numerator = 4.0E7F;
      int[] rangeSteps = exposure.divisors;
      rangeSteps[0] = 9;
      rangeSteps[1] = 16;
      rangeSteps[2] = 22;
      rangeSteps[3] = 31;
      AutoParams engine = this.engineSettings;
      engine.mode = 1;
      // With a single column, the gain and sensitivity tables are filled only at second index 0,
      // for first index 0–3. offsetCount = 3 matches the three offsets written below.
      engine.columnCount = 1;
      engine.gainTable[0][0] = 40.0F;
      engine.gainTable[1][0] = 60.0F;
      engine.gainTable[2][0] = 80.0F;
      engine.gainTable[3][0] = 100.0F;
      engine.sensitivityTable[0][0] = 40.0F;
      engine.sensitivityTable[1][0] = 60.0F;
      engine.sensitivityTable[2][0] = 80.0F;
      engine.sensitivityTable[3][0] = 100.0F;
      engine.offsetCount = 3;
      engine.offsets[0] = 0;
      engine.offsets[1] = -7;
      engine.offsets[2] = 7;
      engine.minScale = 3.2F;
      engine.maxScale = 5.0F;
      BaseProfile.ProfileSettings settings = this.profileSettings;
      settings.levelCount = 4;
      settings.levels[0] = 40.0F;
      settings.levels[1] = 60.0F;
      settings.levels[2] = 80.0F;
      settings.levels[3] = 100.0F;
      settings.stepSize = 20;
      settings.gridSize = 16;
      // Integer arithmetic: 512 * 2 = 1024, and 1024 / 5 = 204, with the .8 dropped.
      settings.span = this.exposure.height * 2 / 5;
      settings.minGap = 16;
      settings.maxGap = 80;
      settings.frequencyCount = 4;
      settings.frequencies[0] = 1000;
      settings.frequencies[1] = 1250;
      settings.frequencies[2] = 1600;
      settings.frequencies[3] = 2000;
      settings.frequencyScale = 2.5F;
      settings.frequencyStep = 16;
      settings.pitchCount = 1;
      settings.pitches[0] = 0;
      settings.enabled = false;
      settings.altLevelCount = 4;
      settings.altLevels[0] = 40;
      settings.altLevels[1] = 60;
      settings.altLevels[2] = 80;
      settings.altLevels[3] = 100;
      settings.altFrequencyCount = 4;
      settings.altFrequencies[0] = 1250;
      settings.altFrequencies[1] = 1600;
      settings.altFrequencies[2] = 2000;
      settings.altFrequencies[3] = 2500;
      settings.altFrequencyStep = 8;
      settings.altFrequencyScale = 2.5F;
      settings.altPitchCount = 1;
      settings.altPitches[0] = 0;
      settings.volumeCount = 3;
      settings.volumes[0] = 255;
      settings.volumes[1] = 128;
      settings.volumes[2] = 64;
      // enabled and ready are both false for this profile. AutoModeAircraft disables pitch on its
      // device when the flag matching its device type is false.
      settings.ready = false;
      // acquires and releases this object's monitor before continuing
      synchronized(this) {
      }

      // All tables are filled before the base defaults run, so applyDefaults sees these values.
      super.applyDefaults();
      this.setInterval(40);
      this.setFlag(false);
      PrefStore session = PrefStore.getInstance(null);
      String key = this.getLeftKey();
      this.leftMarker = DrawUtil.createMarker(this.exposure.width, 2, -30, session, key);
      key = this.getRightKey();
      this.rightMarker = DrawUtil.createMarker(this.exposure.width, 2, 30, session, key);
      key = this.getCenterKey();
      this.centerOffset = session.readInt(this.exposure.width / 2, key);
   }

   @Override
   public final FrameReorder createSettings() {
      FrameReorder request = new FrameReorder();
      // A height of 512 gives halfHeight 256. The request is active and scaled but not locked.
      int height = this.exposure.height;
      request.height = height;
      request.halfHeight = height / 2;
      request.active = true;
      request.scaled = true;
      request.locked = false;
      return request;
   }

   @Override
   public final SignalFilter createCounter() {
      // Each call returns a new filter with count 2.
      SignalFilter options = new SignalFilter();
      options.count = 2;
      return options;
   }

   @Override
   public final ImageProcessor createCurve() {
      float[] values = new float[4];

      for (int i = 0; i < 4; ++i) {
         values[i] = this.rangeValue(i);
      }

      DeviceSettings.ExposureTable exposure = this.exposure;
      int width = exposure.width;
      int height = exposure.height;
      ImageProcessor chart = new ImageProcessor();
      // The chart uses width 160 and height 512. The values 60.0 and π/3 are given as literals
      // rather than read from exposure.maxDensity and exposure.angle, which hold the same values
      // as floats.
      chart.setupFocused(width, height, 60.0D, 1.0471975511965976D, values);
      return chart;
   }

   @Override
   public final BaseDevice createSession() {
      BaseDevice device = (BaseDevice)super.createSession();
      // The device is pointed back at this profile before the streamer is built around it.
      device.profile = this;
      UdpStreamer streamer = new UdpStreamer(device);
      FrameBuffer buffer = new FrameBuffer();
      // The streamer and buffer reference each other: the streamer holds the buffer as its frame
      // assembler, and the buffer's callback is the streamer. Both links are set before the
      // streamer is handed to the device.
      streamer.frameAssembler = buffer;
      buffer.callback = streamer;
      device.setStreamer(streamer);
      // The buffer size is 160 / 2 = 80.
      device.setBufferSize(this.exposure.width / 2);
      return device;
   }

   @Override
   public final FrameDecoder createSensor() {
      // A new decoder is built on each call from the 160 width and 0.
      return new FrameDecoder(this.exposure.width, 0);
   }

   @Override
   public final boolean isEnabled() {
      return true;
   }

   @Override
   public final boolean isActive() {
      return true;
   }

   @Override
   public final int getChannelCount() {
      return 2;
   }

   @Override
   public final boolean hasFeedback() {
      return true;
   }
}
