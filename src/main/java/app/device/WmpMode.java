/*
 * Sets a PanelLayer profile to fixed settings with rising density levels, a polynomial lookup and
 * unit divisors. It builds its sessions directly instead of through the superclass.
 */
package app.device;

public final class WmpMode extends PanelLayer {

   public WmpMode(String name){
      super(name);
      setName("WMP");

      this.settingsData.maxDensity = 16.0f;
      this.settingsData.angle = 1.3962634f;
      this.settingsData.invertFlag = false;
      this.settingsData.width = 128;
      this.settingsData.height = 512;

      this.settingsData.densityLevels[0] = 280;
      this.settingsData.densityLevels[1] = 392;
      this.settingsData.densityLevels[2] = 450;
      this.settingsData.densityLevels[3] = 512;
      this.settingsData.thresholds[0] = 100;
      this.settingsData.thresholds[1] = 140;
      this.settingsData.thresholds[2] = 160;
      this.settingsData.thresholds[3] = 180;
      // The lookup is built from three polynomial coefficients rather than by buildLookup.
      this.settingsData.lookup = Calibration.buildPolynomial(-0.026, 0.27450980392156865, 1.05);

      this.settingsData.numerator = 2222222.0f;
      this.settingsData.divisors[0] = 1;
      this.settingsData.divisors[1] = 1;
      this.settingsData.divisors[2] = 1;
      this.settingsData.divisors[3] = 1;

      // empty block: only takes and releases the monitor
      synchronized (this) {}
   }

   @Override
   public final BaseDevice createSession() {
      // super.createSession is not called here. The packet is enabled, decodes frames at width
      // 128, points back to this profile and starts at level 128 / 2 = 64.
      FlaggedPacket flaggedPacket = new FlaggedPacket();
      flaggedPacket.enabled = true;
      flaggedPacket.display = new FrameDecoder(this.settingsData.width, 0);
      flaggedPacket.profile = this;
      flaggedPacket.setLevel(this.settingsData.width / 2);
      return flaggedPacket;
   }
}
