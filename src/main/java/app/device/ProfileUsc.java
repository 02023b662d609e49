/*
 * Fills the inherited exposure table, auto parameters and profile settings with one of two fixed
 * parameter sets, then rebuilds labels through applyDefaults. The constructor loads the normal
 * set. setLowPower writes either the low-power set or the normal set again, marks the settings
 * ready and reruns applyDefaults, and createOptions branches on the same flag. copy builds a fresh
 * instance and replays the flag, so the copy carries the mode as well as the file name.
 */
package app.device;

// USC profile with a switchable low-power parameter set
public final class ProfileUsc extends BaseProfile {

	public ProfileUsc(String file) {
		super(file);

		setTag("USC");

		var t = exposureTable;
		t.maxDensity = 60f;
		t.angle = 1.0471976f; // 60 degrees in radians
		t.invertFlag = false;
		t.width = 128;
		t.height = 512;

		t.densityLevels[0] = 512;
		t.densityLevels[1] = 512;
		t.densityLevels[2] = 512;
		t.densityLevels[3] = 512;

		t.thresholds[0] = 90;
		t.thresholds[1] = 160;
		t.thresholds[2] = 240;
		t.thresholds[3] = 305;

		t.lookup = Calibration.createLookup(4);
		t.numerator = 40000000f;

		t.divisors[0] = 9;
		t.divisors[1] = 16;
		t.divisors[2] = 24;
		t.divisors[3] = 31;

		var a = autoParams;
		a.rowCount = 0;
		a.colCount = 1;
		a.levelsLow[0][0] = 20f;
		a.levelsLow[1][0] = 50f;
		a.levelsLow[2][0] = 70f;
		a.levelsLow[3][0] = 100f;
		a.levelsHigh[0][0] = 40f;
		a.levelsHigh[1][0] = 60f;
		a.levelsHigh[2][0] = 80f;
		a.levelsHigh[3][0] = 100f;
		a.lowLimit = 3.2f;
		a.highLimit = 4f;

		var st = profileSettings;
		st.levelCount = 4;
		st.levels[0] = 30f;
		st.levels[1] = 60f;
		st.levels[2] = 80f;
		st.levels[3] = 100f;
		st.minLevel = 20;
		st.maxLevel = 16;
		// Integer arithmetic: 512 * 2 / 5 is 1024 / 5, which truncates to 204.
		st.window = t.height * 2 / 5;
		st.lowLimit = 16;
		st.highLimit = 64;
		st.sampleCount = 4;
		st.shutters[0] = 1250;
		st.shutters[1] = 1600;
		st.shutters[2] = 2500;
		st.shutters[3] = 3200;
		st.gain = 2.5f;
		st.gainLimit = 16;
		st.modeIndex = 1;
		st.offsets[0] = 0;
		st.enabled = true;
		st.passes = 4;
		st.values[0] = 30;
		st.values[1] = 60;
		st.values[2] = 80;
		st.values[3] = 100;
		st.valueCount = 4;
		st.shutterTable[0] = 1250;
		st.shutterTable[1] = 1600;
		st.shutterTable[2] = 2000;
		st.shutterTable[3] = 2500;
		st.echoStep = 8;
		st.scale = 2.5f;
		st.altMode = 1;
		st.steps[0] = 0;
		st.bandCount = 3;
		st.masks[0] = 255;
		st.masks[1] = 128;
		st.masks[2] = 64;
		st.ready = true;

		// monitor barrier before applying defaults
		synchronized (this) {}
		// Runs only after every table and settings field is filled, since the labels it builds
		// read exposureTable.width.
		applyDefaults();
	}

	/**
	 * Resets base defaults, then rebuilds the three labels from the current width: with width 128
	 * the side labels use offsets -30 and +30 and the centre label renders at 64. Changing
	 * exposureTable.width leaves the labels stale until this runs again.
	 */
	@Override public void applyDefaults() {
		super.applyDefaults();
		setLimit(40);
		setInverted(false);
		var renderer = PrefStore.getInstance(null);
		String leftText = getLeftLabelText();
		leftLabel = app.util.DrawUtil.buildLabel(exposureTable.width, 2, -30, renderer, leftText);
		String rightText = getRightLabelText();
		rightLabel = app.util.DrawUtil.buildLabel(exposureTable.width, 2, 30, renderer, rightText);
		String centerText = getCenterLabelText();
		centerLabel = renderer.render(exposureTable.width / 2, centerText);
	}

	// filter builder
	@Override public SignalFilter createOptions() {
		// Low power gives a larger scale, a level of 1 and auto gain at 24; the normal filter sets
		// only offset and scale.
		if (lowPower) {
			var f = new SignalFilter();
			f.offset = 2;
			f.scale = 3;
			f.level = 1;
			f.setAutoGain(24, true);
			return f;
		}
		var f = new SignalFilter();
		f.offset = 2;
		f.scale = 2;
		return f;
	}

	// low power mode
	@Override
	public void setLowPower(boolean state) {
		lowPower = state;

		var t = exposureTable;
		var a = autoParams;
		var st = profileSettings;

		// The low-power set uses an 80-degree angle, zero max density, lower thresholds and
		// divisors, and longer shutter values than the normal set.
		if (lowPower) {
			t.maxDensity = 0f;
			t.angle = 1.3962634f; // 80 degrees in radians
			t.invertFlag = false;
			t.width = 128;
			t.height = 512;

			t.densityLevels[0] = 512;
			t.densityLevels[1] = 512;
			t.densityLevels[2] = 512;
			t.densityLevels[3] = 512;

			t.thresholds[0] = 90;
			t.thresholds[1] = 130;
			t.thresholds[2] = 160;
			t.thresholds[3] = 200;

			t.lookup = Calibration.createLookup(4);
			t.numerator = 40000000f;

			t.divisors[0] = 9;
			t.divisors[1] = 13;
			t.divisors[2] = 16;
			t.divisors[3] = 20;

			a.rowCount = 0;
			a.colCount = 1;
			a.levelsLow[0][0] = 50f;
			a.levelsLow[1][0] = 50f;
			a.levelsLow[2][0] = 80f;
			a.levelsLow[3][0] = 80f;
			a.levelsHigh[0][0] = 50f;
			a.levelsHigh[1][0] = 50f;
			a.levelsHigh[2][0] = 80f;
			a.levelsHigh[3][0] = 80f;
			a.lowLimit = 3.6f;
			a.highLimit = 4f;

			st.levelCount = 4;
			st.levels[0] = 30f;
			st.levels[1] = 50f;
			st.levels[2] = 80f;
			st.levels[3] = 80f;
			st.minLevel = 20;
			st.maxLevel = 16;
			st.window = t.height * 2 / 5;
			st.lowLimit = 16;
			st.highLimit = 64;
			st.sampleCount = 4;
			st.shutters[0] = 2500;
			st.shutters[1] = 3200;
			st.shutters[2] = 4000;
			st.shutters[3] = 5000;
			st.gain = 2.5f;
			st.gainLimit = 16;
			st.modeIndex = 1;
			st.offsets[0] = 0;
			st.enabled = true;
			st.passes = 4;
			st.values[0] = 50;
			st.values[1] = 50;
			st.values[2] = 80;
			st.values[3] = 80;
			st.valueCount = 4;
			st.shutterTable[0] = 2000;
			st.shutterTable[1] = 2500;
			st.shutterTable[2] = 3200;
			st.shutterTable[3] = 4000;
			st.echoStep = 8;
			st.scale = 2.5f;
			st.altMode = 1;
			st.steps[0] = 0;
			st.bandCount = 3;
			st.masks[0] = 255;
			st.masks[1] = 128;
			st.masks[2] = 64;
		} else {
			t.maxDensity = 60f;
			t.angle = 1.0471976f; // 60 degrees in radians
			t.invertFlag = false;
			t.width = 128;
			t.height = 512;

			t.densityLevels[0] = 512;
			t.densityLevels[1] = 512;
			t.densityLevels[2] = 512;
			t.densityLevels[3] = 512;

			t.thresholds[0] = 90;
			t.thresholds[1] = 160;
			t.thresholds[2] = 240;
			t.thresholds[3] = 305;

			t.lookup = Calibration.createLookup(4);
			t.numerator = 40000000f;

			t.divisors[0] = 9;
			t.divisors[1] = 16;
			t.divisors[2] = 24;
			t.divisors[3] = 31;

			a.rowCount = 0;
			a.colCount = 1;
			a.levelsLow[0][0] = 20f;
			a.levelsLow[1][0] = 50f;
			a.levelsLow[2][0] = 70f;
			a.levelsLow[3][0] = 100f;
			a.levelsHigh[0][0] = 40f;
			a.levelsHigh[1][0] = 60f;
			a.levelsHigh[2][0] = 80f;
			a.levelsHigh[3][0] = 100f;
			a.lowLimit = 3.2f;
			a.highLimit = 4f;

			st.levelCount = 4;
			st.levels[0] = 30f;
			st.levels[1] = 60f;
			st.levels[2] = 80f;
			st.levels[3] = 100f;
			st.minLevel = 20;
			st.maxLevel = 16;
			st.window = t.height * 2 / 5;
			st.lowLimit = 16;
			st.highLimit = 64;
			st.sampleCount = 4;
			st.shutters[0] = 1250;
			st.shutters[1] = 1600;
			st.shutters[2] = 2500;
			st.shutters[3] = 3200;
			st.gain = 2.5f;
			st.gainLimit = 16;
			st.modeIndex = 1;
			st.offsets[0] = 0;
			st.enabled = true;
			st.passes = 4;
			st.values[0] = 30;
			st.values[1] = 60;
			st.values[2] = 80;
			st.values[3] = 100;
			st.valueCount = 4;
			st.shutterTable[0] = 1250;
			st.shutterTable[1] = 1600;
			st.shutterTable[2] = 2000;
			st.shutterTable[3] = 2500;
			st.echoStep = 8;
			st.scale = 2.5f;
			st.altMode = 1;
			st.steps[0] = 0;
			st.bandCount = 3;
			st.masks[0] = 255;
			st.masks[1] = 128;
			st.masks[2] = 64;
		}

		// Set after either branch, so applyDefaults then rebuilds labels against whichever table
		// was just written.
		st.ready = true;
		applyDefaults();
	}

	@Override public FrameDecoder createBuffer() {
		// Sized from the current table width, which is 128 in both modes.
		return new FrameDecoder(exposureTable.width, 32);
	}

	@Override
	public BaseProfile copy() {
		// The constructor already applies the normal set; setLowPower then overwrites the tables
		// with the source's mode and reruns applyDefaults a second time.
		var p = new ProfileUsc(name);
		p.setLowPower(lowPower);
		return p;
	}

	@Override public boolean isSupported() { return true; }
}
