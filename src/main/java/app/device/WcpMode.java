package app.device;

/**
 * Device profile that applies fixed settings on top of AutoControl and shows sessions mirrored.
 * Later subclasses cannot change it, since the class is final.
 */
public final class WcpMode extends AutoControl {

   public WcpMode(String name){
      super(name);
      // The profile name is always "WCP", whatever name was passed to the constructor.
      setName("WCP");

      this.settingsData.maxDensity = 20.0f;
      this.settingsData.angle = 1.7435839f;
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
      // The lookup table is built from 5 here, while the WAP and USC profiles use 4.
      this.settingsData.lookup = Calibration.buildLookup(5);

      this.settingsData.numerator = 5.0E7f;
      this.settingsData.divisors[0] = 11;
      this.settingsData.divisors[1] = 16;
      this.settingsData.divisors[2] = 20;
      this.settingsData.divisors[3] = 25;
      // Only columns 0 and 1 of each range row are set below, matching this count of 2.
      this.engine.count = 2;

      this.engine.lowRanges[0][0] = 20.0f;
      this.engine.lowRanges[0][1] = 50.0f;
      this.engine.lowRanges[1][0] = 30.0f;
      this.engine.lowRanges[1][1] = 70.0f;
      this.engine.lowRanges[2][0] = 30.0f;
      this.engine.lowRanges[2][1] = 80.0f;
      this.engine.lowRanges[3][0] = 30.0f;
      this.engine.lowRanges[3][1] = 100.0f;
      this.engine.highRanges[0][0] = 20.0f;
      this.engine.highRanges[0][1] = 50.0f;
      this.engine.highRanges[1][0] = 30.0f;
      this.engine.highRanges[1][1] = 70.0f;
      this.engine.highRanges[2][0] = 30.0f;
      this.engine.highRanges[2][1] = 80.0f;
      this.engine.highRanges[3][0] = 30.0f;
      this.engine.highRanges[3][1] = 100.0f;
      this.engine.scaleA = 3.2f;
      this.engine.scaleB = 5.0f;

      // empty block: only takes and releases the monitor
      synchronized (this) {}
   }

   @Override
   public final BaseDevice createSession() {
      // The base session is kept and only its display is set to mirrored, so everything else comes
      // from AutoControl.
      BaseDevice session = (BaseDevice) super.createSession();
      session.display.mirrored = true;
      return session;
   }
}
