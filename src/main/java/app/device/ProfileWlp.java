/*
 * Configures an inverted profile. The constructor fills the exposure table, a two-column
 * auto-parameter grid and an eight-entry shutter table. It then applies defaults, turns inversion
 * on and builds labels. createCurve turns the four current levels into a chart curve sized to the
 * table, and isCurveEnabled reports that curve as available.
 */
package app.device;

// WLP profile
public final class ProfileWlp extends BaseProfile {

	public ProfileWlp(String file) {
		super(file);

		setTag("WLP");

		var t = exposureTable;
		t.maxDensity = 100000f;
		t.angle = DeviceSettings.angleFromSize(25.6f);
		t.invertFlag = true;
		t.width = 128;
		t.height = 512;

		t.densityLevels[0] = 502;
		t.densityLevels[1] = 502;
		t.densityLevels[2] = 502;
		t.densityLevels[3] = 502;

		t.thresholds[0] = 20;
		t.thresholds[1] = 40;
		t.thresholds[2] = 60;
		t.thresholds[3] = 100;

		t.lookup = Calibration.createLookup(4);
		t.numerator = 40000000f;

		t.divisors[0] = 2;
		t.divisors[1] = 4;
		t.divisors[2] = 6;
		t.divisors[3] = 10;

		var a = autoParams;
		// Two columns per level: each row i of levelsLow and levelsHigh holds two values, one for
		// each column.
		a.colCount = 2;
		a.levelsLow[0][0] = 6f;
		a.levelsLow[0][1] = 15f;
		a.levelsLow[1][0] = 10f;
		a.levelsLow[1][1] = 20f;
		a.levelsLow[2][0] = 15f;
		a.levelsLow[2][1] = 30f;
		a.levelsLow[3][0] = 20f;
		a.levelsLow[3][1] = 40f;
		a.levelsHigh[0][0] = 6f;
		a.levelsHigh[0][1] = 10f;
		a.levelsHigh[1][0] = 10f;
		a.levelsHigh[1][1] = 20f;
		a.levelsHigh[2][0] = 15f;
		a.levelsHigh[2][1] = 25f;
		a.levelsHigh[3][0] = 15f;
		a.levelsHigh[3][1] = 30f;
		a.lowLimit = 7.5f;
		a.highLimit = 10f;

		var st = profileSettings;
		st.levelCount = 4;
		st.levels[0] = 10f;
		st.levels[1] = 15f;
		st.levels[2] = 25f;
		st.levels[3] = 35f;
		st.minLevel = 10;
		st.maxLevel = 16;
		// 512 / 2 gives 256.
		st.window = t.height / 2;
		st.sampleCount = 4;
		st.shutters[0] = 1250;
		st.shutters[1] = 2000;
		st.shutters[2] = 3200;
		st.shutters[3] = 4000;
		st.gain = 5f;
		st.gainLimit = 16;
		// Five offset entries follow, matching this count; altMode and steps below pair the same
		// way, again with five entries.
		st.modeIndex = 5;
		st.offsets[0] = 0;
		st.offsets[1] = 7;
		st.offsets[2] = 12;
		st.offsets[3] = -7;
		st.offsets[4] = -12;
		st.enabled = true;
		st.passes = 4;
		st.values[0] = 10;
		st.values[1] = 15;
		st.values[2] = 25;
		st.values[3] = 35;
		// Eight entries: the first four match shutters, and the last four are a second, longer
		// set.
		st.valueCount = 8;
		st.shutterTable[0] = 1250;
		st.shutterTable[1] = 2000;
		st.shutterTable[2] = 3200;
		st.shutterTable[3] = 4000;
		st.shutterTable[4] = 2500;
		st.shutterTable[5] = 4000;
		st.shutterTable[6] = 6400;
		st.shutterTable[7] = 8000;
		st.echoStep = 8;
		st.scale = 5f;
		st.altMode = 5;
		st.steps[0] = 0;
		st.steps[1] = 7;
		st.steps[2] = 12;
		st.steps[3] = -7;
		st.steps[4] = -12;
		st.bandCount = 3;
		st.masks[0] = 255;
		st.masks[1] = 128;
		st.masks[2] = 64;
		st.ready = true;

		// monitor barrier before applying defaults
		synchronized (this) {}
		super.applyDefaults();
		setLimit(40);
		setInverted(true);
		var renderer = PrefStore.getInstance(null);
		String leftText = getLeftLabelText();
		leftLabel = app.util.DrawUtil.buildLabel(exposureTable.width, 2, -30, renderer, leftText);
		String rightText = getRightLabelText();
		rightLabel = app.util.DrawUtil.buildLabel(exposureTable.width, 2, 30, renderer, rightText);
		String centerText = getCenterLabelText();
		centerLabel = renderer.render(exposureTable.width / 2, centerText);
	}

	// filters
	@Override public SignalFilter createOptions() {
		var f = new SignalFilter();
		f.offset = 2;
		return f;
	}

	// chart curve
	@Override
	public ImageProcessor createCurve() {
		var y = new float[4];
		// getLevel is read at call time, so the curve reflects the levels as they stand when it is
		// built; indices 0..3 cover the four configured levels.
		for(int i=0; i<4; i++) { y[i] = getLevel(i); }
		var t = exposureTable;
		return app.util.DrawUtil.buildCurve(0.2f, t.width, t.height, y);
	}

	@Override public boolean isCurveEnabled() { return true; }

	@Override public boolean isSupported() { return true; }
}
