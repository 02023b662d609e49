/*
 * Sets an AutoControl profile to fixed settings and engine ranges, and returns the AutoControl
 * session with its display mirrored. The settings match WcpMode's values except maxDensity, angle
 * and the engine tables, which here use count 3.
 */
package app.device;

public final class WspMode extends AutoControl {

   public WspMode(String name){
      super(name);
      setName("WSP");

      this.settingsData.maxDensity = 60.0f;
      this.settingsData.angle = 1.0471976f;
      this.settingsData.invertFlag = false;
      this.settingsData.width = 160;
      this.settingsData.height = 512;

      this.settingsData.densityLevels[0] = 512;
      this.settingsData.densityLevels[1] = 512;
      this.settingsData.densityLevels[2] = 512;
      this.settingsData.densityLevels[3] = 512;
      this.settingsData.thresholds[0] = 90;
      this.settingsData.thresholds[1] = 130;
      this.settingsData.thresholds[2] = 160;
      this.settingsData.thresholds[3] = 200;
      this.settingsData.lookup = Calibration.buildLookup(5);

      this.settingsData.numerator = 5.0E7f;
      this.settingsData.divisors[0] = 11;
      this.settingsData.divisors[1] = 16;
      this.settingsData.divisors[2] = 20;
      this.settingsData.divisors[3] = 25;
      // With count 3, each lowRanges row gets three columns and each highRanges row gets two.
      this.engine.count = 3;

      this.engine.lowRanges[0][0] = 20.0f;
      this.engine.lowRanges[0][1] = 40.0f;
      this.engine.lowRanges[0][2] = 60.0f;
      this.engine.lowRanges[1][0] = 30.0f;
      this.engine.lowRanges[1][1] = 50.0f;
      this.engine.lowRanges[1][2] = 70.0f;
      this.engine.lowRanges[2][0] = 30.0f;
      this.engine.lowRanges[2][1] = 50.0f;
      this.engine.lowRanges[2][2] = 80.0f;
      this.engine.lowRanges[3][0] = 30.0f;
      this.engine.lowRanges[3][1] = 60.0f;
      this.engine.lowRanges[3][2] = 100.0f;
      this.engine.highRanges[0][0] = 30.0f;
      this.engine.highRanges[0][1] = 50.0f;
      this.engine.highRanges[1][0] = 30.0f;
      this.engine.highRanges[1][1] = 70.0f;
      this.engine.highRanges[2][0] = 40.0f;
      this.engine.highRanges[2][1] = 80.0f;
      this.engine.highRanges[3][0] = 50.0f;
      this.engine.highRanges[3][1] = 100.0f;
      this.engine.scaleA = 3.2f;
      this.engine.scaleB = 5.0f;

      // empty block: only takes and releases the monitor
      synchronized (this) {}
   }

   @Override
   public final BaseDevice createSession() {
      // Only the display is changed on the session AutoControl builds. A null display would throw
      // NullPointerException at the next line.
      BaseDevice session = (BaseDevice) super.createSession();
      session.display.mirrored = true;
      return session;
   }
}
