/*
 * Configures the KCB profile. The constructor fills the inherited exposure, autoParams and
 * settings tables with fixed values, then applies the settings, sets the refresh interval and
 * orientation, and builds three labels sized from exposure.width. createSettings derives a frame
 * reorder from exposure.height, so both it and the labels depend on the constructor having set
 * width and height first. The overrides report the profile as enabled and supply a default signal
 * filter.
 */
package app.device;

import app.util.DrawUtil;

public final class KcbProfile extends BaseProfile {
	public KcbProfile(String model) {
		super(model);
		
		setName("KCB");
		
		exposure.maxDensity = 10.0f;
		exposure.angle = 2.5399776f;

		exposure.invertFlag = false;

		// Width and height must be set here, before the window, the label positions and
		// createSettings read them.
		exposure.width = 128;
		exposure.height = 512;

		exposure.densityLevels[0] = 512;
		exposure.densityLevels[1] = 512;
		exposure.densityLevels[2] = 512;
		exposure.densityLevels[3] = 512;

		exposure.thresholds[0] = 30;
		exposure.thresholds[1] = 60;
		exposure.thresholds[2] = 90;
		exposure.thresholds[3] = 120;

		exposure.lookup = Calibration.buildLookup(4);

		exposure.numerator = 40000000;
		exposure.divisors[0] = 3;
		exposure.divisors[1] = 6;
		exposure.divisors[2] = 9;
		exposure.divisors[3] = 12;
		
		// Two stages are used, so only columns 0 and 1 of each four-row upper and lower table are
		// filled.
		autoParams.stageCount = 2;
		autoParams.upper[0][0] = 10.0f; autoParams.upper[0][1] = 20.0f;
		autoParams.upper[1][0] = 10.0f; autoParams.upper[1][1] = 30.0f;
		autoParams.upper[2][0] = 15.0f; autoParams.upper[2][1] = 40.0f;
		autoParams.upper[3][0] = 15.0f; autoParams.upper[3][1] = 60.0f;
		autoParams.lower[0][0] = 10.0f; autoParams.lower[0][1] = 20.0f;
		autoParams.lower[1][0] = 10.0f; autoParams.lower[1][1] = 25.0f;
		autoParams.lower[2][0] = 15.0f; autoParams.lower[2][1] = 30.0f;
		autoParams.lower[3][0] = 15.0f; autoParams.lower[3][1] = 40.0f;
		autoParams.gainScale = 6.5f;
		autoParams.gainLimit = 8.0f;

		settings.lanes = 4;
		settings.delays[0] = 10; settings.delays[1] = 20;
		settings.delays[2] = 30; settings.delays[3] = 40;
		
		settings.maxStep = 10;
		settings.bufferSize = 16;
		// Integer division: 512 / 3 gives 170.
		settings.window = exposure.height / 3;
		
		settings.timingCount = 4;
		settings.timings[0] = 1250; settings.timings[1] = 2000;
		settings.timings[2] = 3200; settings.timings[3] = 4000;
		// Evaluated in float, about 6.6667.
		settings.timingFactor = 20.0f / 3.0f;
		settings.timingSteps = 16;
		settings.timingPasses = 1;
		settings.timingOffsets[0] = 0;
		settings.timingFlag = false;
		
		settings.gainCount = 4;
		settings.gains[0] = 10; settings.gains[1] = 20;
		settings.gains[2] = 30; settings.gains[3] = 40;

		settings.altTimingCount = 4;
		settings.altTimings[0] = 1250; settings.altTimings[1] = 2000;
		settings.altTimings[2] = 3200; settings.altTimings[3] = 4000;
		settings.altTimingSteps = 8;
		settings.altTimingFactor = 20.0f / 3.0f;
		settings.passes = 1;
		settings.offsets[0] = 0;

		settings.levelCount = 3;
		settings.levels[0] = 255;
		settings.levels[1] = 128;
		settings.levels[2] = 64;
		settings.levelFlag = false;

		synchronized (this) {}
		// Runs only after every settings field above has been assigned.
		super.applySettings();
		setRefreshInterval(40);
		setFlipped(false);

		PrefStore style = PrefStore.getInstance(null);
		String leftText = leftLabelText();
		// The two side labels differ only in the sign of the offset, -30 here and 30 for the right
		// one; the centre label sits at width / 2, which is 64.
		leftLabel = DrawUtil.makeSideLabel(exposure.width, 2, -30, style, leftText);
		String rightText = rightLabelText();
		rightLabel = DrawUtil.makeSideLabel(exposure.width, 2, 30, style, rightText);
		String centerText = centerLabelText();
		centerLabel = style.makeLabel(exposure.width / 2, centerText);
	}

	@Override
	public final FrameReorder createSettings() {
		FrameReorder target = new FrameReorder();
		// Assigns frameHeight = 512 first, then splitRow = 256, its midpoint.
		target.splitRow = (target.frameHeight = exposure.height) / 2;
		target.sliceReverse = true;
		target.rowReverse = true;
		target.interleaved = false;
		return target;
	}

	@Override
	public final SignalFilter createMetrics() {
		return new SignalFilter();
	}

	@Override
	public final boolean isEnabled() {
		return true;
	}
}
