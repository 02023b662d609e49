package app.device;

import app.util.DrawUtil;

public final class AircraftUl1h extends DefaultProfile2 {
   public AircraftUl1h(String name) {
      super(name);
      // Only names starting with "UL-1H " are configured; any other name keeps the base-class
      // defaults and loads no markers.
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
         int[] limits = exposure.limits;
         limits[0] = 502;
         limits[1] = 502;
         limits[2] = 502;
         limits[3] = 502;
         exposure.ranges[0] = 20;
         exposure.ranges[1] = 40;
         exposure.ranges[2] = 60;
         exposure.ranges[3] = 100;
         exposure.lookup = Calibration.create(4);
         exposure = this.exposure;
         exposure.numerator = 4.0E7F;
         int[] rangeSteps = exposure.rangeSteps;
         rangeSteps[0] = 2;
         rangeSteps[1] = 4;
         rangeSteps[2] = 6;
         rangeSteps[3] = 10;
         AutoParams engine = this.engineSettings;
         engine.mode = 1;
         // Two columns, so every row of the gain and sensitivity tables fills indices 0 and 1.
         engine.columnCount = 2;
         engine.gainTable[0][0] = 6.0F;
         engine.gainTable[0][1] = 15.0F;
         engine.gainTable[1][0] = 9.0F;
         engine.gainTable[1][1] = 20.0F;
         engine.gainTable[2][0] = 12.0F;
         engine.gainTable[2][1] = 25.0F;
         engine.gainTable[3][0] = 15.0F;
         engine.gainTable[3][1] = 30.0F;
         engine.sensitivityTable[0][0] = 4.0F;
         engine.sensitivityTable[0][1] = 9.0F;
         engine.sensitivityTable[1][0] = 9.0F;
         engine.sensitivityTable[1][1] = 15.0F;
         engine.sensitivityTable[2][0] = 9.0F;
         engine.sensitivityTable[2][1] = 20.0F;
         engine.sensitivityTable[3][0] = 12.0F;
         engine.sensitivityTable[3][1] = 25.0F;
         engine.minScale = 7.5F;
         engine.maxScale = 10.0F;
         engine.offsetCount = 3;
         engine.offsets[0] = 0;
         engine.offsets[1] = 7;
         engine.offsets[2] = -7;
         BaseProfile.ProfileSettings settings = this.profileSettings;
         settings.levelCount = 4;
         settings.levels[0] = 6.0F;
         settings.levels[1] = 12.0F;
         settings.levels[2] = 20.0F;
         settings.levels[3] = 25.0F;
         settings.stepSize = 10;
         settings.gridSize = 16;
         // 512 / 2 = 256.
         settings.span = exposure.height / 2;
         settings.frequencyCount = 4;
         settings.frequencies[0] = 1250;
         settings.frequencies[1] = 2500;
         settings.frequencies[2] = 4000;
         settings.frequencies[3] = 6400;
         settings.frequencyScale = 6.6666665F;
         settings.frequencyStep = 16;
         // pitchCount 5 matches the five pitches set below: 0, ±7 and ±12.
         settings.pitchCount = 5;
         settings.pitches[0] = 0;
         settings.pitches[1] = 7;
         settings.pitches[2] = 12;
         settings.pitches[3] = -7;
         settings.pitches[4] = -12;
         settings.pitchEnabled = true;
         settings.altLevelCount = 4;
         settings.altLevels[0] = 6;
         settings.altLevels[1] = 12;
         settings.altLevels[2] = 20;
         settings.altLevels[3] = 25;
         // Eight alternate frequencies, indices 0 to 7; the counts for the main and alternate
         // frequencies differ here.
         settings.altFrequencyCount = 8;
         settings.altFrequencies[0] = 1250;
         settings.altFrequencies[1] = 2000;
         settings.altFrequencies[2] = 3200;
         settings.altFrequencies[3] = 4000;
         settings.altFrequencies[4] = 2500;
         settings.altFrequencies[5] = 4000;
         settings.altFrequencies[6] = 6400;
         settings.altFrequencies[7] = 8000;
         settings.altFrequencyStep = 8;
         settings.altFrequencyScale = 6.6666665F;
         settings.altPitchCount = 5;
         settings.altPitches[0] = 0;
         settings.altPitches[1] = 7;
         settings.altPitches[2] = 12;
         settings.altPitches[3] = -7;
         settings.altPitches[4] = -12;
         settings.volumeCount = 3;
         settings.volumes[0] = 255;
         settings.volumes[1] = 128;
         settings.volumes[2] = 64;
         settings.altPitchEnabled = true;
         // acquires and releases this object's monitor before continuing
         synchronized(this) {
         }

         super.applyDefaults();
         this.setInterval(40);
         // Unlike the other two profiles, this one passes true.
         this.setFlag(true);
         PrefStore session = PrefStore.getInstance(null);
         String key = this.getLeftKey();
         this.leftMarker = DrawUtil.createMarker(this.exposure.width, 2, -30, session, key);
         key = this.getRightKey();
         this.rightMarker = DrawUtil.createMarker(this.exposure.width, 2, 30, session, key);
         key = this.getCenterKey();
         this.centerOffset = session.readInt(this.exposure.width / 2, key);
      }

   }

   @Override
   public final SignalFilter createCounter() {
      SignalFilter options = new SignalFilter();
      options.enabled = false;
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
      // The chart keeps the previous frame, and previousFrame starts null, so the first frame has
      // nothing to blend with.
      ImageProcessor chart = DrawUtil.createChart(0.3F, exposure.width, exposure.height, values);
      chart.persistenceEnabled = true;
      chart.holdPrevious = true;
      chart.previousFrame = null;
      return chart;
   }

   @Override
   public final CameraMode createMode() {
      UsbDevice2 device = (UsbDevice2)super.createMode();
      // One primary block per exposure column (128), with the secondary count fixed at 32.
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
      // Any channel other than 0 or 1 gets 111 whether or not it is boosted.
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
