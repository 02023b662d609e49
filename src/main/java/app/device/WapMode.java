/*
 * Builds a BaseProfile whose fixed settings, engine ranges and profile tables are written only for
 * names carrying one model prefix. For those names it then applies base defaults and derives text
 * overlays and a centre value from the width of 160. createConfig returns a filter with smoothing
 * on, and isEnabled reports true for every name, prefixed or not.
 */
package app.device;

import app.util.DrawUtil;

/**
 * The WAP settings are applied only when the name starts with the "SX-3CB " prefix. Any other name
 * keeps the BaseProfile defaults, including its name.
 */
public final class WapMode extends BaseProfile {

   public WapMode(String name){
      // super runs with the name first. A null name throws NullPointerException at startsWith
      // below.
      super(name);
      // only this model family gets the settings below
      if (!name.startsWith("SX-3CB ")) {
         // Returning here also skips the span, auto flag, overlay and centre steps at the end, so
         // this constructor does not set them for other names.
         return;
      }

      setName("WAP");

      this.settingsData.maxDensity = 20.0f;
      this.settingsData.angle = 1.7453293f;
      this.settingsData.invertFlag = false;
      this.settingsData.width = 160;
      this.settingsData.height = 512;

      this.settingsData.densityLevels[0] = 512;
      this.settingsData.densityLevels[1] = 512;
      this.settingsData.densityLevels[2] = 512;
      this.settingsData.densityLevels[3] = 512;
      this.settingsData.thresholds[0] = 60;
      this.settingsData.thresholds[1] = 90;
      this.settingsData.thresholds[2] = 120;
      this.settingsData.thresholds[3] = 160;
      this.settingsData.lookup = Calibration.buildLookup(4);

      this.settingsData.numerator = 4.0E7f;
      this.settingsData.divisors[0] = 6;
      this.settingsData.divisors[1] = 9;
      this.settingsData.divisors[2] = 12;
      this.settingsData.divisors[3] = 16;
      // Each of the four rows in lowRanges and highRanges gets two columns, matching count 2, and
      // both tables hold the same pairs.
      this.engine.count = 2;

      this.engine.lowRanges[0][0] = 20.0f;
      this.engine.lowRanges[0][1] = 40.0f;
      this.engine.lowRanges[1][0] = 30.0f;
      this.engine.lowRanges[1][1] = 60.0f;
      this.engine.lowRanges[2][0] = 40.0f;
      this.engine.lowRanges[2][1] = 80.0f;
      this.engine.lowRanges[3][0] = 50.0f;
      this.engine.lowRanges[3][1] = 100.0f;
      this.engine.highRanges[0][0] = 20.0f;
      this.engine.highRanges[0][1] = 40.0f;
      this.engine.highRanges[1][0] = 30.0f;
      this.engine.highRanges[1][1] = 60.0f;
      this.engine.highRanges[2][0] = 40.0f;
      this.engine.highRanges[2][1] = 80.0f;
      this.engine.highRanges[3][0] = 50.0f;
      this.engine.highRanges[3][1] = 100.0f;
      this.engine.scaleA = 5.0f;
      this.engine.scaleB = 7.0f;

      this.profileData.levelCount = 4;
      this.profileData.levels[0] = 20.0f;
      this.profileData.levels[1] = 40.0f;
      this.profileData.levels[2] = 60.0f;
      this.profileData.levels[3] = 80.0f;
      this.profileData.stepA = 10;
      this.profileData.stepB = 16;
      // This uses integer division: 512 / 3 = 170, with the remainder dropped. It reads height, so
      // it must stay after the height assignment.
      this.profileData.sizeDiv = this.settingsData.height
            / 3;
      this.profileData.sampleCount = 4;
      this.profileData.thresholdsA[0] = 1000;
      this.profileData.thresholdsA[1] = 1250;
      this.profileData.thresholdsA[2] = 1600;
      this.profileData.thresholdsA[3] = 2000;

      this.profileData.gainScale = 5.0f;
      this.profileData.depthLimit = 16;
      this.profileData.modeIndex = 1;
      this.profileData.flags[0] = 0;
      this.profileData.reversed = false;
      this.profileData.passCount = 4;
      this.profileData.valuesA[0] = 20;
      this.profileData.valuesA[1] = 40;
      this.profileData.valuesA[2] = 60;
      this.profileData.valuesA[3] = 80;
      this.profileData.blockCount = 4;
      this.profileData.valuesB[0] = 1250;
      this.profileData.valuesB[1] = 1600;
      this.profileData.valuesB[2] = 2000;
      this.profileData.valuesB[3] = 2500;
      this.profileData.tileSize = 8;
      this.profileData.tileScale = 5.0f;
      this.profileData.version = 1;
      this.profileData.offsets[0] = 0;
      this.profileData.channels = 3;
      this.profileData.masks[0] = 255;
      this.profileData.masks[1] = 128;
      this.profileData.masks[2] = 64;
      this.profileData.enabledFlag = false;

      // empty block: only takes and releases the monitor
      synchronized (this) {}

      // Defaults are applied only after all the tables are filled, so the overlays below see width
      // 160.
      super.applyDefaults();
      setSpan(40);
      setAuto(false);

      PrefStore prefStore = PrefStore.getInstance(null);
      String primaryLabel = primaryLabel();

      int width = this.settingsData.width;
      // Each overlay gets width 160, with offsets -30 and 30 and their own labels. The centre
      // below gets 160 / 2 = 80 with centerLabel.
      this.primary = DrawUtil.createText(width, 2, -30, prefStore, primaryLabel);
      String secondaryLabel = secondaryLabel();

      width = this.settingsData.width;
      this.secondary = DrawUtil.createText(width, 2, 30, prefStore, secondaryLabel);

      String centerLabel = centerLabel();

      width = this.settingsData.width;
      this.center = prefStore.readInt(width / 2, centerLabel);
   }

   @Override
   public final SignalFilter createConfig() {
      SignalFilter signalFilter = new SignalFilter();
      // Only smoothing is set; every other field keeps the value a new SignalFilter has.
      signalFilter.smoothing = true;
      return signalFilter;
   }

   @Override
   public final boolean isEnabled() {
      return true;
   }
}
