/*
 * Configures only the WMP profile's exposure, with a computed lookup curve and unequal density
 * levels. Its sessions stream over UDP through a frame buffer that calls back into the streamer.
 */
package app.device;

public final class WmpProfile extends PanelLayer {
	public WmpProfile(String model) {
		super(model);
		
		setName("WMP");
		
		exposure.maxDensity = 16.0f;
		exposure.angle = 1.3962634f;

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

		exposure.lookup = Calibration.buildCurve(-0.026, 70.0 / 255.0, 1.05);

		exposure.numerator = 2222222;
		exposure.divisors[0] = 1;
		exposure.divisors[1] = 1;
		exposure.divisors[2] = 1;
		exposure.divisors[3] = 1;
	}

	@Override
	public final ProfileBase createSession() {
		BaseDevice session = new BaseDevice();
		session.profile = this;
		
		UdpStreamer streamer = new UdpStreamer(session);
		streamer.frameAssembler = new FrameBuffer();
		// The assembler and the streamer now refer to each other.
		streamer.frameAssembler.callback = streamer;
		// host is static, so this sets it for every UdpStreamer, not just this one.
		UdpStreamer.host = "203.0.113.1";
		session.attachStreamer(streamer);
		
		// Auto-start sessions begin paused, with no start delay.
		if (session.autoStart) {
			session.startDelay = 0;
			session.paused = true;
		}
		
		// Level is 128 / 2 = 64.
		session.setLevel(exposure.width / 2);
		return session;
	}

	@Override
	public final boolean isEnabled() {
		return true;
	}
}
