/*
 * Configures the WAP profile for models starting with "SA-1C "; any other model returns right
 * after the base constructor. A matching model gets exposure, two-stage autoParams with offset
 * steps, three-pass timing settings, a refresh interval of 40 and flipped orientation. The
 * overrides build a focused image processor from per-index angles, a signal filter with offset 2
 * and a 256-wide frame decoder. They also extract a 3-bit mode from a byte and report two channels
 * and an active, enabled profile.
 */
package app.device;

public final class WapProfile extends BaseProfile {
	public WapProfile(String model) {
		super(model);
		
		// Case-sensitive, and the trailing space is required, so "SA-1C-X" does not match.
		if (!model.startsWith("SA-1C ")) {
			return;
		}
		
		setName("WAP");
		
		exposure.maxDensity = -360.0f;
		exposure.angle = 0.20018926f;

		exposure.invertFlag = false;

		exposure.width = 256;
		exposure.height = 512;

		exposure.densityLevels[0] = 512;
		exposure.densityLevels[1] = 512;
		exposure.densityLevels[2] = 512;
		exposure.densityLevels[3] = 512;

		exposure.thresholds[0] = 20;
		exposure.thresholds[1] = 40;
		exposure.thresholds[2] = 60;
		exposure.thresholds[3] = 100;

		exposure.lookup = Calibration.buildLookup(4);

		exposure.numerator = 40000000;
		exposure.divisors[0] = 2;
		exposure.divisors[1] = 4;
		exposure.divisors[2] = 6;
		exposure.divisors[3] = 10;
		
		autoParams.sampleMode = 1;
		autoParams.stageCount = 2;
		autoParams.upper[0][0] = 10.0f; autoParams.upper[0][1] = 20.0f;
		autoParams.upper[1][0] = 10.0f; autoParams.upper[1][1] = 25.0f;
		autoParams.upper[2][0] = 15.0f; autoParams.upper[2][1] = 30.0f;
		autoParams.upper[3][0] = 15.0f; autoParams.upper[3][1] = 40.0f;
		autoParams.lower[0][0] = 10.0f; autoParams.lower[0][1] = 20.0f;
		autoParams.lower[1][0] = 10.0f; autoParams.lower[1][1] = 25.0f;
		autoParams.lower[2][0] = 15.0f; autoParams.lower[2][1] = 30.0f;
		autoParams.lower[3][0] = 15.0f; autoParams.lower[3][1] = 35.0f;
		autoParams.offsetCount = 3;
		autoParams.offsetSteps[0] = 0; autoParams.offsetSteps[1] = 7; autoParams.offsetSteps[2] = -7;
		autoParams.gainScale = 7.5f;
		autoParams.gainLimit = 10.0f;

		settings.lanes = 4;
		settings.delays[0] = 10; settings.delays[1] = 20;
		settings.delays[2] = 30; settings.delays[3] = 40;
		
		settings.maxStep = 20;
		settings.bufferSize = 16;
		// Multiplies before dividing: 512 * 2 = 1024, and 1024 / 5 truncates to 204.
		settings.window = exposure.height * 2 / 5;
		settings.pulseWidth = 16;
		settings.pulseCount = 64;
		
		settings.timingCount = 4;
		settings.timings[0] = 1250; settings.timings[1] = 2000;
		settings.timings[2] = 3200; settings.timings[3] = 4000;
		settings.timingFactor = 6.666667f;
		settings.timingSteps = 16;
		// Three passes, one per timingOffsets entry (0, 7, -7); passes and offsets below repeat
		// the same three.
		settings.timingPasses = 3;
		settings.timingOffsets[0] = 0; settings.timingOffsets[1] = 7; settings.timingOffsets[2] = -7;
		settings.timingFlag = false;
		
		settings.gainCount = 4;
		settings.gains[0] = 10; settings.gains[1] = 20;
		settings.gains[2] = 30; settings.gains[3] = 40;

		settings.altTimingCount = 4;
		settings.altTimings[0] = 1250; settings.altTimings[1] = 2000;
		settings.altTimings[2] = 3200; settings.altTimings[3] = 4000;
		settings.altTimingSteps = 8;
		settings.altTimingFactor = 6.666667f;
		
		settings.passes = 3;
		settings.offsets[0] = 0; settings.offsets[1] = 7; settings.offsets[2] = -7;

		settings.levelCount = 3;
		settings.levels[0] = 255;
		settings.levels[1] = 128;
		settings.levels[2] = 64;
		settings.levelFlag = false;

		synchronized (this) {}
		super.applySettings();
		setRefreshInterval(40);
		setFlipped(true);
	}

	@Override
	public final SignalFilter createMetrics() {
		SignalFilter target = new SignalFilter();
		target.offset = 2;
		return target;
	}

	@Override
	public final ImageProcessor createFilter() {
		float[] angles = new float[4];
		// Fills four angles, from angleAt(0) to angleAt(3).
		for (int index = 0; index < 4; ++index)
			angles[index] = angleAt(index);
		
		int width = exposure.width;
		int height = exposure.height;
		
		ImageProcessor filter = new ImageProcessor();
		// Passes literal constants, not exposure.maxDensity or exposure.angle, so editing those
		// fields in the constructor does not reach this filter.
		filter.setupFocused(width, height, -360.0f, 0.20018928f, angles);
		return filter;
	}

	@Override
	public final FrameDecoder createBuffer() {
		// Reads exposure.width: 256 for a matching model.
		return new FrameDecoder(exposure.width, 32, 0);
	}

	@Override
	public final boolean isActive() {
		return true;
	}

	@Override
	public final boolean isEnabled() {
		return true;
	}

	@Override
	public final int extractMode(byte mask) {
		// Keeps bits 4 to 6 and shifts them down, giving 0 to 7; mask 0x5A gives 0x50 >> 4 = 5.
		// The & promotes the byte to int and clears the sign-extended bits, so (byte) 0xF3 gives
		// 7.
		return (int) ((mask & 0x70) >> 4);
	}

	@Override
	public final int getChannelCount() {
		return 2;
	}
}
