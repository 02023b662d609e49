/*
 * Configures a PaoProfile subclass with fixed settings, engine and profile tables, in two variants
 * chosen by the paoEnabled flag. The constructor writes the variant used when the flag is off,
 * then calls applyDefaults, which derives the text overlays and centre value from
 * settingsData.width. setPaoEnabled rewrites the whole table set for the chosen variant and calls
 * applyDefaults again, and createConfig and defaultLimit read the same flag to pick their results.
 * copy builds a new instance from the name and replays the flag, so the constructor and the off
 * branch of setPaoEnabled must stay equal.
 */
package app.device;

import app.util.DrawUtil;

public final class UscMode extends PaoProfile {
   /**
    * The constructor does not touch paoEnabled and writes only the off variant's tables, so a
    * caller who wants the other variant must call setPaoEnabled(true) afterwards.
    */
   public UscMode(String str){
      super(str);
      UscMode uscMode = this;
      uscMode.setName("USC");
      // Every value from here to the ready flag repeats the off branch of setPaoEnabled one for
      // one. If one place changes and the other does not, a fresh instance will differ from one
      // switched back with setPaoEnabled(false).
      uscMode.settingsData.maxDensity = 60.0f;
      uscMode.settingsData.angle = 1.0471976f;
      uscMode.settingsData.invertFlag = false;
      uscMode.settingsData.width = 128;
      uscMode.settingsData.height = 512;
      uscMode.settingsData.densityLevels[0] = 512;
      uscMode.settingsData.densityLevels[1] = 512;
      uscMode.settingsData.densityLevels[2] = 512;
      uscMode.settingsData.densityLevels[3] = 512;
      uscMode.settingsData.thresholds[0] = 90;
      uscMode.settingsData.thresholds[1] = 160;
      uscMode.settingsData.thresholds[2] = 240;
      uscMode.settingsData.thresholds[3] = 305;
      // buildLookup is called with 4, the same as the four entries written into each of
      // densityLevels, thresholds and divisors.
      uscMode.settingsData.lookup = Calibration.buildLookup(4);
      uscMode.settingsData.numerator = 4.0E7f;
      uscMode.settingsData.divisors[0] = 9;
      uscMode.settingsData.divisors[1] = 16;
      uscMode.settingsData.divisors[2] = 24;
      uscMode.settingsData.divisors[3] = 31;
      // Only column 0 of levelsLow and levelsHigh is set, for rows 0 to 3. This constructor leaves
      // every other cell unwritten.
      uscMode.engine.rowCount = 0;
      uscMode.engine.colCount = 1;
      uscMode.engine.levelsLow[0][0] = 20.0f;
      uscMode.engine.levelsLow[1][0] = 50.0f;
      uscMode.engine.levelsLow[2][0] = 70.0f;
      uscMode.engine.levelsLow[3][0] = 100.0f;
      uscMode.engine.levelsHigh[0][0] = 40.0f;
      uscMode.engine.levelsHigh[1][0] = 60.0f;
      uscMode.engine.levelsHigh[2][0] = 80.0f;
      uscMode.engine.levelsHigh[3][0] = 100.0f;
      uscMode.engine.lowLimit = 3.2f;
      uscMode.engine.highLimit = 4.0f;
      uscMode.profileData.levelCount = 4;
      uscMode.profileData.levels[0] = 30.0f;
      uscMode.profileData.levels[1] = 60.0f;
      uscMode.profileData.levels[2] = 80.0f;
      uscMode.profileData.levels[3] = 100.0f;
      uscMode.profileData.minLevel = 20;
      uscMode.profileData.maxLevel = 16;
      // window is derived from height by integer division: 512 * 2 / 5 = 1024 / 5 = 204, with the
      // remainder dropped. It must follow the height assignment above to see 512.
      uscMode.profileData.window = ((uscMode.settingsData.height * 2) / 5);
      uscMode.profileData.lowLimit = 16;
      uscMode.profileData.highLimit = 64;
      uscMode.profileData.sampleCount = 4;
      uscMode.profileData.shutters[0] = 1250;
      uscMode.profileData.shutters[1] = 1600;
      uscMode.profileData.shutters[2] = 2500;
      uscMode.profileData.shutters[3] = 3200;
      uscMode.profileData.gain = 2.5f;
      uscMode.profileData.gainLimit = 16;
      uscMode.profileData.modeIndex = 1;
      uscMode.profileData.offsets[0] = 0;
      uscMode.profileData.enabled = true;
      uscMode.profileData.passes = 4;
      uscMode.profileData.values[0] = 30;
      uscMode.profileData.values[1] = 60;
      uscMode.profileData.values[2] = 80;
      uscMode.profileData.values[3] = 100;
      uscMode.profileData.valueCount = 4;
      uscMode.profileData.shutterTable[0] = 1250;
      uscMode.profileData.shutterTable[1] = 1600;
      uscMode.profileData.shutterTable[2] = 2000;
      uscMode.profileData.shutterTable[3] = 2500;
      uscMode.profileData.echoStep = 8;
      uscMode.profileData.scale = 2.5f;
      uscMode.profileData.altMode = 1;
      uscMode.profileData.steps[0] = 0;
      uscMode.profileData.bandCount = 3;
      uscMode.profileData.masks[0] = 255;
      uscMode.profileData.masks[1] = 128;
      uscMode.profileData.masks[2] = 64;
      // ready is set only after every profile table is filled. setPaoEnabled sets it again after
      // either branch.
      uscMode.profileData.ready = true;
      // empty block: only takes and releases the monitor
      synchronized (uscMode) {}
      // applyDefaults must come after the width assignment, because it sizes the text overlays and
      // the centre value from settingsData.width.
      uscMode.applyDefaults();
   }

   @Override
   public final void applyDefaults() {
      // The base defaults run first, so the span, auto flag, overlays and centre written below are
      // the last values set.
      super.applyDefaults();
      setSpan(40);
      setAuto(false);
      PrefStore prefs = PrefStore.getInstance(null);
      // Both overlays get the full width (128) and the argument 2. They differ only by the -30
      // against 30 offset and by their label.
      this.primary = DrawUtil.createText(this.settingsData.width, 2, -30, prefs, primaryLabel());
      this.secondary = DrawUtil.createText(this.settingsData.width, 2, 30, prefs, secondaryLabel());
      // The centre is read from the preference store under centerLabel, with half the width passed
      // alongside: 128 / 2 = 64.
      this.center = prefs.readInt(this.settingsData.width / 2, centerLabel());
   }

   @Override
   public final SignalFilter createConfig() {
      // The flag alone decides between the two filter setups. The off variant sets only offset and
      // scale, leaving level and auto gain as a new SignalFilter has them.
      if (this.paoEnabled) {
         SignalFilter cfg = new SignalFilter();
         cfg.offset = 2;
         cfg.scale = 3;
         cfg.level = 1;
         // Auto gain is switched on, with 24, only in the enabled variant.
         cfg.setAutoGain(24, true);
         return cfg;
      }
      SignalFilter cfg2 = new SignalFilter();
      cfg2.offset = 2;
      cfg2.scale = 2;
      return cfg2;
   }

   @Override
   public final void setPaoEnabled(boolean z) {
      // The flag is stored first and the matching table set is then written in full, so a repeated
      // call with the same value rewrites identical values.
      this.paoEnabled = z;
      if (!z) {
         this.settingsData.maxDensity = 60.0f;
         this.settingsData.angle = 1.0471976f;
         this.settingsData.invertFlag = false;
         this.settingsData.width = 128;
         this.settingsData.height = 512;
         this.settingsData.densityLevels[0] = 512;
         this.settingsData.densityLevels[1] = 512;
         this.settingsData.densityLevels[2] = 512;
         this.settingsData.densityLevels[3] = 512;
         this.settingsData.thresholds[0] = 90;
         this.settingsData.thresholds[1] = 160;
         this.settingsData.thresholds[2] = 240;
         this.settingsData.thresholds[3] = 305;
         this.settingsData.lookup = Calibration.buildLookup(4);
         this.settingsData.numerator = 4.0E7f;
         this.settingsData.divisors[0] = 9;
         this.settingsData.divisors[1] = 16;
         this.settingsData.divisors[2] = 24;
         this.settingsData.divisors[3] = 31;
         this.engine.rowCount = 0;
         this.engine.colCount = 1;
         this.engine.levelsLow[0][0] = 20.0f;
         this.engine.levelsLow[1][0] = 50.0f;
         this.engine.levelsLow[2][0] = 70.0f;
         this.engine.levelsLow[3][0] = 100.0f;
         this.engine.levelsHigh[0][0] = 40.0f;
         this.engine.levelsHigh[1][0] = 60.0f;
         this.engine.levelsHigh[2][0] = 80.0f;
         this.engine.levelsHigh[3][0] = 100.0f;
         this.engine.lowLimit = 3.2f;
         this.engine.highLimit = 4.0f;
         this.profileData.levelCount = 4;
         this.profileData.levels[0] = 30.0f;
         this.profileData.levels[1] = 60.0f;
         this.profileData.levels[2] = 80.0f;
         this.profileData.levels[3] = 100.0f;
         this.profileData.minLevel = 20;
         this.profileData.maxLevel = 16;
         this.profileData.window = ((this.settingsData.height * 2) / 5);
         this.profileData.lowLimit = 16;
         this.profileData.highLimit = 64;
         this.profileData.sampleCount = 4;
         this.profileData.shutters[0] = 1250;
         this.profileData.shutters[1] = 1600;
         this.profileData.shutters[2] = 2500;
         this.profileData.shutters[3] = 3200;
         this.profileData.gain = 2.5f;
         this.profileData.gainLimit = 16;
         this.profileData.modeIndex = 1;
         this.profileData.offsets[0] = 0;
         this.profileData.enabled = true;
         this.profileData.passes = 4;
         this.profileData.values[0] = 30;
         this.profileData.values[1] = 60;
         this.profileData.values[2] = 80;
         this.profileData.values[3] = 100;
         this.profileData.valueCount = 4;
         this.profileData.shutterTable[0] = 1250;
         this.profileData.shutterTable[1] = 1600;
         this.profileData.shutterTable[2] = 2000;
         this.profileData.shutterTable[3] = 2500;
         this.profileData.echoStep = 8;
         this.profileData.scale = 2.5f;
         this.profileData.altMode = 1;
         this.profileData.steps[0] = 0;
         this.profileData.bandCount = 3;
         this.profileData.masks[0] = 255;
         this.profileData.masks[1] = 128;
         this.profileData.masks[2] = 64;
      } else {
         // The enabled variant differs from the off one in several values. These are maxDensity 0,
         // angle, thresholds 90/130/160/200, divisors 9/13/16/20, paired engine levels 50, 50, 80,
         // 80, lowLimit 3.6, levels, values, shutters 2500 to 5000 and shutterTable 2000 to 4000.
         // Width and height stay 128 by 512.
         this.settingsData.maxDensity = 0.0f;
         this.settingsData.angle = 1.3962634f;
         this.settingsData.invertFlag = false;
         this.settingsData.width = 128;
         this.settingsData.height = 512;
         this.settingsData.densityLevels[0] = 512;
         this.settingsData.densityLevels[1] = 512;
         this.settingsData.densityLevels[2] = 512;
         this.settingsData.densityLevels[3] = 512;
         this.settingsData.thresholds[0] = 90;
         this.settingsData.thresholds[1] = 130;
         this.settingsData.thresholds[2] = 160;
         this.settingsData.thresholds[3] = 200;
         this.settingsData.lookup = Calibration.buildLookup(4);
         this.settingsData.numerator = 4.0E7f;
         this.settingsData.divisors[0] = 9;
         this.settingsData.divisors[1] = 13;
         this.settingsData.divisors[2] = 16;
         this.settingsData.divisors[3] = 20;
         this.engine.rowCount = 0;
         this.engine.colCount = 1;
         this.engine.levelsLow[0][0] = 50.0f;
         this.engine.levelsLow[1][0] = 50.0f;
         this.engine.levelsLow[2][0] = 80.0f;
         this.engine.levelsLow[3][0] = 80.0f;
         this.engine.levelsHigh[0][0] = 50.0f;
         this.engine.levelsHigh[1][0] = 50.0f;
         this.engine.levelsHigh[2][0] = 80.0f;
         this.engine.levelsHigh[3][0] = 80.0f;
         this.engine.lowLimit = 3.6f;
         this.engine.highLimit = 4.0f;
         this.profileData.levelCount = 4;
         this.profileData.levels[0] = 30.0f;
         this.profileData.levels[1] = 50.0f;
         this.profileData.levels[2] = 80.0f;
         this.profileData.levels[3] = 80.0f;
         this.profileData.minLevel = 20;
         this.profileData.maxLevel = 16;
         // height is 512 in both branches, so window comes out as 204 either way.
         this.profileData.window = ((this.settingsData.height * 2) / 5);
         this.profileData.lowLimit = 16;
         this.profileData.highLimit = 64;
         this.profileData.sampleCount = 4;
         this.profileData.shutters[0] = 2500;
         this.profileData.shutters[1] = 3200;
         this.profileData.shutters[2] = 4000;
         this.profileData.shutters[3] = 5000;
         this.profileData.gain = 2.5f;
         this.profileData.gainLimit = 16;
         this.profileData.modeIndex = 1;
         this.profileData.offsets[0] = 0;
         this.profileData.enabled = true;
         this.profileData.passes = 4;
         this.profileData.values[0] = 50;
         this.profileData.values[1] = 50;
         this.profileData.values[2] = 80;
         this.profileData.values[3] = 80;
         this.profileData.valueCount = 4;
         this.profileData.shutterTable[0] = 2000;
         this.profileData.shutterTable[1] = 2500;
         this.profileData.shutterTable[2] = 3200;
         this.profileData.shutterTable[3] = 4000;
         this.profileData.echoStep = 8;
         this.profileData.scale = 2.5f;
         this.profileData.altMode = 1;
         this.profileData.steps[0] = 0;
         this.profileData.bandCount = 3;
         this.profileData.masks[0] = 255;
         this.profileData.masks[1] = 128;
         this.profileData.masks[2] = 64;
      }
      // This is set after both branches, so either variant ends ready.
      this.profileData.ready = true;
      // The overlays and centre are rebuilt last, from the width just written.
      applyDefaults();
   }

   @Override
   public final BaseDevice createSession() {
      // The cast requires PaoProfile's createSession to return a UsbDevice2. Any other type throws
      // ClassCastException here.
      UsbDevice2 dev = (UsbDevice2) super.createSession();
      // The primary block count follows the width, which is 128 in both variants, while the
      // secondary count is fixed at 32.
      dev.primaryBlocks = this.settingsData.width;
      dev.secondaryBlocks = 32;
      return dev;
   }

   @Override
   public final int defaultLimit(int channel, boolean front) {
      // The result depends on the channel and the flag. For example, channel 7 gives 100 when
      // enabled and 109 when not, channel 1 gives 66 or 131, and channel 5 gives 100 or 196.
      if (this.paoEnabled) {
         if (channel == 0 || channel == 1) {
            return 66;
         }
         return 100;
      } else if (channel == 0 || channel == 1) {
         return 131;
      } else {
         // Besides 0 and 1, channel 7 is the only channel with its own limit, and only in the off
         // variant.
         if (channel == 7) {
            return 109;
         }
         return 196;
      }
   }

   @Override
   public final boolean isEnabled() {
      // Returns true whatever the flag or tables hold.
      return true;
   }

   @Override
   public final BaseProfile copy() {
      // The constructor yields the off variant, so the copy's flag is replayed next. That call
      // rewrites the tables and runs applyDefaults a second time.
      UscMode copy = new UscMode(this.name);
      copy.setPaoEnabled(this.paoEnabled);
      return copy;
   }
}
