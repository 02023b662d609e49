/*
 * Sets up a four-level exposure table with a curve-based lookup and unit divisors. It also builds
 * a streaming session that links the device, streamer and frame buffer.
 */
package app.device;

// WMP profile
public final class ProfileWmp extends PanelLayer {

	public ProfileWmp(String file) {
		super(file);

		setTag("WMP");

		var t = exposureTable;
		t.maxDensity = 16f;
		t.angle = 1.3962634f; // 80 degrees in radians
		t.invertFlag = false;
		t.width = 128;
		t.height = 512;

		t.densityLevels[0] = 280;
		t.densityLevels[1] = 392;
		t.densityLevels[2] = 450;
		t.densityLevels[3] = 512;

		t.thresholds[0] = 100;
		t.thresholds[1] = 140;
		t.thresholds[2] = 160;
		t.thresholds[3] = 180;

		t.lookup = Calibration.createCurveLookup(-0.026, 0.27450980392156865, 1.05);
		t.numerator = 2222222f;

		t.divisors[0] = 1;
		t.divisors[1] = 1;
		t.divisors[2] = 1;
		t.divisors[3] = 1;
	}

	// session streaming from the device host
	@Override public ProfileBase createSession() {
		var s = new BaseDevice();
		s.profile = this;
		var w = new UdpStreamer(s);
		w.frameAssembler = new FrameBuffer();
		// Points the buffer's callback at the streamer that owns it, forming a two-way link.
		w.frameAssembler.callback = w;
		// A static field, so this assignment changes the host for every UdpStreamer, not just this
		// one.
		UdpStreamer.host = "203.0.113.1";
		s.attachStreamer(w);
		s.setSize(exposureTable.width / 2);
		return s;
	}

	@Override public boolean isTypeX0() { return true; }
}
