/*
 * Fills the exposure, timing and profile tables for specs starting with "UW-1C ", then lets the
 * parent apply its defaults before the default gain and auto focus are set. The other methods
 * report fixed capabilities and build a session, an image processor and a frame decoder sized from
 * the exposure width. The session and the decoder both use 32 secondary blocks.
 */
package app.device;

import app.util.DrawUtil;

public final class UwProbe extends DefaultProfile2 {
	public UwProbe(String rawSpec) {
		super(rawSpec);
		// Other specs return here, skipping every setting below, including applyDefaults.
		if (!rawSpec.startsWith("UW-1C ")) return;
		setCode("UWP");
		this.exposure.maxDensity = 100000.0f;
		this.exposure.angle = angleFromSize(76.8f);
		this.exposure.invertFlag = true;
		// Width 256 later sizes the session's primary blocks and the frame decoder.
		this.exposure.width = 256;
		this.exposure.height = 512;
		int[] densityLevels = this.exposure.densityLevels;
		densityLevels[0] = 512;
		densityLevels[1] = 512;
		densityLevels[2] = 512;
		densityLevels[3] = 512;
		int[] thresholds = this.exposure.thresholds;
		thresholds[0] = 20;
		thresholds[1] = 40;
		thresholds[2] = 60;
		thresholds[3] = 100;
		this.exposure.lookup = Calibration.create(4);
		this.exposure.numerator = 4E07F;
		int[] divisors = this.exposure.divisors;
		divisors[0] = 2;
		divisors[1] = 4;
		divisors[2] = 6;
		divisors[3] = 10;
		this.timing.mode = 1;
		this.timing.subMode = 2;
		this.timing.rangeTable[0][0] = 10.0f;
		this.timing.rangeTable[0][1] = 20.0f;
		this.timing.rangeTable[1][0] = 10.0f;
		this.timing.rangeTable[1][1] = 25.0f;
		this.timing.rangeTable[2][0] = 15.0f;
		this.timing.rangeTable[2][1] = 30.0f;
		this.timing.rangeTable[3][0] = 15.0f;
		this.timing.rangeTable[3][1] = 40.0f;
		this.timing.altRangeTable[0][0] = 10.0f;
		this.timing.altRangeTable[0][1] = 20.0f;
		this.timing.altRangeTable[1][0] = 10.0f;
		this.timing.altRangeTable[1][1] = 25.0f;
		this.timing.altRangeTable[2][0] = 15.0f;
		this.timing.altRangeTable[2][1] = 30.0f;
		this.timing.altRangeTable[3][0] = 15.0f;
		this.timing.altRangeTable[3][1] = 35.0f;
		this.timing.offsetCount = 3;
		// Three offsets are filled, matching offsetCount.
		int[] offsets = this.timing.offsets;
		offsets[0] = 0;
		offsets[1] = 7;
		offsets[2] = -7;
		this.timing.scanWidth = 7.5f;
		this.timing.scanSpeed = 10.0f;
		this.profileSettings.sectorCount = 4;
		this.profileSettings.gains[0] = 10.0f;
		this.profileSettings.gains[1] = 20.0f;
		this.profileSettings.gains[2] = 30.0f;
		this.profileSettings.gains[3] = 40.0f;
		this.profileSettings.lineCount = 20;
		this.profileSettings.sampleCount = 16;
		// Integer math on height 512: 512 * 2 = 1024, then 1024 / 5 = 204.
		this.profileSettings.sampleWidth = this.exposure.height * 2 / 5;
		this.profileSettings.bitDepth = 16;
		this.profileSettings.pulseWidth = 64;
		this.profileSettings.pulseCount = 4;
		int[] pulseFrequencies = this.profileSettings.pulseFrequencies;
		pulseFrequencies[0] = 1250;
		pulseFrequencies[1] = 2000;
		pulseFrequencies[2] = 3200;
		pulseFrequencies[3] = 4000;
		this.profileSettings.pulseScale = 6.666667f;
		this.profileSettings.pulseWindow = 16;
		this.profileSettings.burstLength = 5;
		// Five burst offsets are filled, matching burstLength 5.
		int[] burstOffsets = this.profileSettings.burstOffsets;
		burstOffsets[0] = 0;
		burstOffsets[1] = 7;
		burstOffsets[2] = 12;
		burstOffsets[3] = -7;
		burstOffsets[4] = -12;
		this.profileSettings.invertEnabled = false;
		this.profileSettings.echoCount = 4;
		int[] echoGains = this.profileSettings.echoGains;
		echoGains[0] = 10;
		echoGains[1] = 20;
		echoGains[2] = 30;
		echoGains[3] = 40;
		this.profileSettings.echoStep = 4;
		int[] echoFrequencies = this.profileSettings.echoFrequencies;
		echoFrequencies[0] = 1250;
		echoFrequencies[1] = 2000;
		echoFrequencies[2] = 3200;
		echoFrequencies[3] = 4000;
		this.profileSettings.echoLength = 8;
		this.profileSettings.echoScale = 6.666667f;
		this.profileSettings.echoRepeat = 5;
		int[] echoOffsets = this.profileSettings.echoOffsets;
		echoOffsets[0] = 0;
		echoOffsets[1] = 7;
		echoOffsets[2] = 12;
		echoOffsets[3] = -7;
		echoOffsets[4] = -12;
		this.profileSettings.echoDepth = 3;
		int[] colorMap = this.profileSettings.colorMap;
		colorMap[0] = 255;
		colorMap[1] = 128;
		colorMap[2] = 64;
		this.profileSettings.grayscale = false;
		synchronized (this) {
		}
		// Parent defaults run only after all fields above are set, and the gain and auto focus are
		// applied after them.
		super.applyDefaults();
		setDefaultGain(40);
		setAutoFocus(true);
	}

	@Override
	public final int getChannelCount() {
		return 2;
	}

	@Override
	public final boolean isEnabled() {
		return true;
	}

	@Override 
	public final boolean isActive() {
		return true;
	}

	@Override 
	public final int defaultLimit(int type, boolean strict) {
		// Types 0 and 1 give 83 and any other type gives 111; strict is not consulted.
		return (type == 0 || type == 1) ? 83 : 111;
	}

	@Override 
	public final SignalFilter newSettings() {
		SignalFilter filter = new SignalFilter();
		filter.offset = 2;
		return filter;
	}

	@Override
	public final int extractNibble(byte b) {
		// Keeps bits 4 to 6, giving a value from 0 to 7; e.g. 0xF5 gives 7 and 0x25 gives 2.
		return (b & 0x70) >> 4;
	}

	@Override 
	public final ImageProcessor createImageFilter() {
		// Fills four values from getGainAt(0) to getGainAt(3), then passes them with factor 0.3
		// and the exposure size to the processor.
		float[] viewingAngles = new float[4];
		int i = 0;
		while (i < 4) {
			viewingAngles[i] = getGainAt(i);
			++i;
		}
		return DrawUtil.createProcessor(0.3f, this.exposure.width, this.exposure.height, viewingAngles);
	}

	@Override 
	public final ProfileBase createSession() {
		// Relies on the parent returning a UsbDevice2; any other type makes the cast throw.
		UsbDevice2 session = (UsbDevice2)super.createSession();
		session.primaryBlocks = this.exposure.width;
		session.secondaryBlocks = 32;
		return session;
	}

	@Override 
	public final FrameDecoder createDisplayConfig() {
		// Uses the same 32 as secondaryBlocks in createSession.
		return new FrameDecoder(this.exposure.width, 32, 0);
	}
}
