/*
 * Configures the USC profile. The constructor fills exposure, a single-stage autoParams table with
 * three offset steps, and settings including the pulse fields, then applies the settings and
 * builds labels from exposure.width. The overrides supply a signal filter with smoothing off and
 * offset 2, and a frame decoder 160 wide with 32 as its second argument. They also report two
 * channels and an enabled profile.
 */
package app.device;

import app.util.DrawUtil;

public final class UscProfile extends BaseProfile {
	public UscProfile(String model) {
		super(model);
		
		setName("USC");
		
		exposure.maxDensity = 60.0f;
		exposure.angle = 1.0471976f;

		exposure.invertFlag = false;

		exposure.width = 160;
		exposure.height = 512;

		exposure.densityLevels[0] = 512;
		exposure.densityLevels[1] = 512;
		exposure.densityLevels[2] = 512;
		exposure.densityLevels[3] = 512;

		exposure.thresholds[0] = 90;
		exposure.thresholds[1] = 160;
		exposure.thresholds[2] = 220;
		exposure.thresholds[3] = 305;

		exposure.lookup = Calibration.buildLookup(4);

		exposure.numerator = 40000000;
		exposure.divisors[0] = 9;
		exposure.divisors[1] = 16;
		exposure.divisors[2] = 22;
		exposure.divisors[3] = 31;
		
		autoParams.sampleMode = 1;
		// With one stage, only column 0 of each upper and lower row is set.
		autoParams.stageCount = 1;
		autoParams.upper[0][0] = 40.0f;
		autoParams.upper[1][0] = 60.0f;
		autoParams.upper[2][0] = 80.0f;
		autoParams.upper[3][0] = 100.0f;
		autoParams.lower[0][0] = 40.0f;
		autoParams.lower[1][0] = 60.0f;
		autoParams.lower[2][0] = 80.0f;
		autoParams.lower[3][0] = 100.0f;
		autoParams.offsetCount = 3;
		// Three entries to match offsetCount: 0, then +7 and -7.
		autoParams.offsetSteps[0] = 0; autoParams.offsetSteps[1] = 7; autoParams.offsetSteps[2] = -7;
		autoParams.gainScale = 3.2f;
		autoParams.gainLimit = 5.0f;

		settings.lanes = 4;
		settings.delays[0] = 40; settings.delays[1] = 60;
		settings.delays[2] = 80; settings.delays[3] = 100;
		
		settings.maxStep = 10;
		settings.bufferSize = 16;
		// 512 / 3 truncates to 170.
		settings.window = exposure.height / 3;
		settings.pulseWidth = 16;
		settings.pulseCount = 64;
		
		settings.timingCount = 4;
		settings.timings[0] = 1000; settings.timings[1] = 1250;
		settings.timings[2] = 1600; settings.timings[3] = 2000;
		// Evaluated in float, exactly 2.5.
		settings.timingFactor = 5.0f / 2.0f;
		settings.timingSteps = 16;
		settings.timingPasses = 1;
		settings.timingOffsets[0] = 0;
		settings.timingFlag = false;
		
		settings.gainCount = 4;
		settings.gains[0] = 40; settings.gains[1] = 60;
		settings.gains[2] = 80; settings.gains[3] = 100;

		// Each alternate timing equals the next main timing (1250, 1600, 2000), with 2500 added at
		// the end.
		settings.altTimingCount = 4;
		settings.altTimings[0] = 1250; settings.altTimings[1] = 1600;
		settings.altTimings[2] = 2000; settings.altTimings[3] = 2500;
		settings.altTimingSteps = 8;
		settings.altTimingFactor = 5.0f / 2.0f;
		
		settings.passes = 1;
		settings.offsets[0] = 0;

		settings.levelCount = 3;
		settings.levels[0] = 255;
		settings.levels[1] = 128;
		settings.levels[2] = 64;
		settings.levelFlag = false;

		synchronized (this) {}
		// Runs after all settings fields are assigned and before the labels are built.
		super.applySettings();
		setRefreshInterval(40);
		setFlipped(false);

		PrefStore style = PrefStore.getInstance(null);
		String leftText = leftLabelText();
		leftLabel = DrawUtil.makeSideLabel(exposure.width, 2, -30, style, leftText);
		String rightText = rightLabelText();
		rightLabel = DrawUtil.makeSideLabel(exposure.width, 2, 30, style, rightText);
		String centerText = centerLabelText();
		// Centre label at width / 2, which is 80 here.
		centerLabel = style.makeLabel(exposure.width / 2, centerText);
	}

	@Override
	public final SignalFilter createMetrics() {
		SignalFilter target = new SignalFilter();
		target.smoothing = false;
		target.offset = 2;
		return target;
	}

	@Override
	public final FrameDecoder createBuffer() {
		// Reads exposure.width, so once the constructor has run it gives a 160-wide decoder.
		return new FrameDecoder(exposure.width, 32);
	}

	@Override
	public final boolean isEnabled() {
		return true;
	}

	@Override
	public final int getChannelCount() {
		return 2;
	}
}
