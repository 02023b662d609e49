/*
 * Sets exposure constants for a 128 × 512 device and builds a UDP-streamed session for it. The
 * lookup comes from buildCurveLookup with three coefficients, and all four divisors are 1, so the
 * numerator is divided equally for every slot.
 */
package app.device;

public final class WmpProfile2 extends PanelLayer {
   public WmpProfile2(String model) {
      super(model);
      this.setSuffix("WMP");
      DeviceSettings.ExposureTable exposure = this.exposure;
      exposure.maxDensity = 16.0F;
      exposure.angle = 1.3962634F;
      exposure.invertFlag = false;
      exposure.width = 128;
      exposure.height = 512;
      exposure.densityLevels[0] = 280;
      exposure.densityLevels[1] = 392;
      exposure.densityLevels[2] = 450;
      exposure.densityLevels[3] = 512;
      exposure.thresholds[0] = 100;
      exposure.thresholds[1] = 140;
      exposure.thresholds[2] = 160;
      exposure.thresholds[3] = 180;
      exposure.lookup = Calibration.buildCurveLookup(-0.026D, 0.27450980392156865D, 1.05D);
      exposure = this.exposure;
      exposure.numerator = 2222222.0F;
      exposure.divisors[0] = 1;
      exposure.divisors[1] = 1;
      exposure.divisors[2] = 1;
      exposure.divisors[3] = 1;
   }

   @Override
   public final ProfileBase createSession() {
      // A new BaseDevice is built directly instead of calling super.createSession(), and it is
      // pointed at this profile. The streamer's frame buffer calls back into the streamer itself.
      BaseDevice session;
      (session = new BaseDevice()).profile = this;
      UdpStreamer streamer;
      (streamer = new UdpStreamer(session)).frameAssembler = new FrameBuffer();
      streamer.frameAssembler.callback = streamer;
      // host is a static field of UdpStreamer, so this assignment affects every streamer.
      UdpStreamer.host = "203.0.113.3";
      session.attachStreamer(streamer);
      // The level starts at 128 / 2 = 64.
      session.setLevel(this.exposure.width / 2);
      return session;
   }

   @Override
   public final boolean supportsCalibration() {
      return true;
   }
}
