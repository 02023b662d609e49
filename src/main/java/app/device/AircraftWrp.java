/*
 * Configures the "WRP" camera profile unconditionally in its constructor. It fills the exposure
 * table, the two-column gain and sensitivity tables, the primary and alternate level, frequency
 * and pitch lists, and the volume list, then runs the base defaults with interval 40 and the flag
 * off. Marker and centre positions are then read from the preference store. createSession builds
 * on the superclass session by attaching a new SignalFilter and a chart made from rangeValue(0..3)
 * and the exposure size, so each session depends on the exposure values set here.
 */
package app.device;

import app.util.DrawUtil;

public final class AircraftWrp extends BaseProfile {
   public AircraftWrp(String name) {
      super(name);
      this.setCode("WRP");
      DeviceSettings.ExposureTable exposure = this.exposure;
      exposure.maxDensity = 100000.0F;
      // The angle is derived from 51.2 by DeviceSettings.angleFromSize.
      exposure.angle = DeviceSettings.angleFromSize(51.2F);
      exposure = this.exposure;
      exposure.invertFlag = true;
      exposure.width = 128;
      exposure.height = 512;
      int[] limits = exposure.densityLevels;
      limits[0] = 502;
      limits[1] = 502;
      limits[2] = 502;
      limits[3] = 502;
      exposure.thresholds[0] = 40;
      exposure.thresholds[1] = 60;
      exposure.thresholds[2] = 80;
      exposure.thresholds[3] = 100;
      exposure.lookup = Calibration.create(4);
      exposure = this.exposure;
      exposure.numerator = 4.0E7F;
      // rangeSteps aliases exposure.divisors, so these four values are written into the table
      // itself.
      int[] rangeSteps = exposure.divisors;
      rangeSteps[0] = 4;
      rangeSteps[1] = 6;
      rangeSteps[2] = 8;
      rangeSteps[3] = 10;
      AutoParams engine = this.engineSettings;
      // The gain and sensitivity tables are filled for first index 0–3 and second index 0–1, which
      // matches columnCount = 2.
      engine.columnCount = 2;
      engine.gainTable[0][0] = 10.0F;
      engine.gainTable[0][1] = 20.0F;
      engine.gainTable[1][0] = 10.0F;
      engine.gainTable[1][1] = 30.0F;
      engine.gainTable[2][0] = 15.0F;
      engine.gainTable[2][1] = 40.0F;
      engine.gainTable[3][0] = 15.0F;
      engine.gainTable[3][1] = 70.0F;
      engine.sensitivityTable[0][0] = 10.0F;
      engine.sensitivityTable[0][1] = 20.0F;
      engine.sensitivityTable[1][0] = 10.0F;
      engine.sensitivityTable[1][1] = 25.0F;
      engine.sensitivityTable[2][0] = 15.0F;
      engine.sensitivityTable[2][1] = 30.0F;
      engine.sensitivityTable[3][0] = 15.0F;
      engine.sensitivityTable[3][1] = 40.0F;
      engine.minScale = 6.5F;
      engine.maxScale = 8.0F;
      BaseProfile.ProfileSettings settings = this.profileSettings;
      settings.levelCount = 4;
      settings.levels[0] = 10.0F;
      settings.levels[1] = 20.0F;
      settings.levels[2] = 30.0F;
      settings.levels[3] = 50.0F;
      settings.stepSize = 10;
      settings.gridSize = 16;
      // exposure is this.exposure here, giving span = 512 / 2 = 256.
      settings.span = exposure.height / 2;
      settings.frequencyCount = 4;
      settings.frequencies[0] = 1250;
      settings.frequencies[1] = 2000;
      settings.frequencies[2] = 3200;
      settings.frequencies[3] = 4000;
      settings.frequencyScale = 6.6666665F;
      settings.frequencyStep = 16;
      // pitchCount and altPitchCount are each 3, covering exactly the three pitches written after
      // each of them.
      settings.pitchCount = 3;
      settings.pitches[0] = 0;
      settings.pitches[1] = 7;
      settings.pitches[2] = -7;
      settings.enabled = true;
      settings.altLevelCount = 4;
      settings.altLevels[0] = 10;
      settings.altLevels[1] = 20;
      settings.altLevels[2] = 30;
      settings.altLevels[3] = 50;
      settings.altFrequencyCount = 4;
      settings.altFrequencies[0] = 1250;
      settings.altFrequencies[1] = 2000;
      settings.altFrequencies[2] = 3200;
      settings.altFrequencies[3] = 4000;
      settings.altFrequencyStep = 8;
      settings.altFrequencyScale = 6.6666665F;
      settings.altPitchCount = 3;
      settings.altPitches[0] = 0;
      settings.altPitches[1] = 7;
      settings.altPitches[2] = -7;
      settings.volumeCount = 3;
      settings.volumes[0] = 255;
      settings.volumes[1] = 128;
      settings.volumes[2] = 64;
      settings.ready = true;
      // acquires and releases this object's monitor before continuing
      synchronized(this) {
      }

      // All tables are filled before applyDefaults runs, so it sees these values rather than the
      // base ones.
      super.applyDefaults();
      this.setInterval(40);
      this.setFlag(false);
      PrefStore session = PrefStore.getInstance(null);
      String key = this.getLeftKey();
      // The markers use −30 and +30 with separate keys, and the centre is read with width / 2 =
      // 64, so the three positions are stored independently.
      this.leftMarker = DrawUtil.createMarker(this.exposure.width, 2, -30, session, key);
      key = this.getRightKey();
      this.rightMarker = DrawUtil.createMarker(this.exposure.width, 2, 30, session, key);
      key = this.getCenterKey();
      this.centerOffset = session.readInt(this.exposure.width / 2, key);
   }

   @Override
   public final BaseDevice createSession() {
      // The cast requires super.createSession() to return a BaseDevice. The filter and chart are
      // new on each call, and the chart is built with 0.4 and the 128 × 512 exposure size.
      BaseDevice device = (BaseDevice)super.createSession();
      device.options = new SignalFilter();
      float[] values = new float[4];

      for (int i = 0; i < 4; ++i) {
         values[i] = this.rangeValue(i);
      }

      DeviceSettings.ExposureTable exposure = this.exposure;
      device.chart = DrawUtil.createChart(0.4F, exposure.width, exposure.height, values);
      return device;
   }

   @Override
   public final boolean isActive() {
      return true;
   }
}
