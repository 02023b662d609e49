/*
 * Sets up a device profile from fixed tables of exposure, auto-gain and profile settings, with a
 * full-size set and a compact set chosen by applyMode. The id constructor fills the full-size
 * values only when the id starts with a set prefix, and applyMode rewrites the same fields for the
 * chosen mode. Both end by calling initDefaults, which restores the delay and inactive state. The
 * stored compact flag then steers createConfig, createProjection and the mode queries, and copy
 * rebuilds a profile by name before reapplying the same mode.
 */
package app.device;

public final class DeviceProfile extends BaseProfile {

	/**
	 * Sets nothing itself, so the fields keep what BaseProfile's no-arg constructor leaves until
	 * applyMode is called.
	 */
	public DeviceProfile() {}

	public DeviceProfile(final String id) {
		super(id);
		// Any other id only gets super(id), so its tables stay as BaseProfile leaves them until
		// applyMode runs; a null id would throw at startsWith after super(id) has run.
		if (id.startsWith("UX-5CA ")) {
			setCode("WAP");

			// These values match the non-compact branch of applyMode, so a new profile for this
			// prefix starts in full-size form; keep both lists in step when editing either one.
			exposure.maxDensity = 45.0f;
			exposure.angle = 0.85346603f;
			exposure.invertFlag = false;
			exposure.width = 128;
			exposure.height = 512;
			exposure.densityLevels[0] = 512;
			exposure.densityLevels[1] = 512;
			exposure.densityLevels[2] = 512;
			exposure.densityLevels[3] = 512;
			exposure.thresholds[0] = 90;
			exposure.thresholds[1] = 160;
			exposure.thresholds[2] = 220;
			exposure.thresholds[3] = 305;
			// The lookup is fetched again from Calibration.holder on each setup, with 4 as its
			// argument.
			exposure.lookup = Calibration.holder.createLookup(4);
			exposure.numerator = 40000000.0f;
			exposure.divisors[0] = 9;
			exposure.divisors[1] = 16;
			exposure.divisors[2] = 22;
			exposure.divisors[3] = 31;
			autoParams.minGain = 1;
			autoParams.maxGain = 1;
			autoParams.gainTable[0][0] = 30;
			autoParams.gainTable[1][0] = 50;
			autoParams.gainTable[2][0] = 70;
			autoParams.gainTable[3][0] = 100;
			autoParams.exposureTable[0][0] = 40;
			autoParams.exposureTable[1][0] = 60;
			autoParams.exposureTable[2][0] = 80;
			autoParams.exposureTable[3][0] = 100;
			autoParams.startIndex = 0;
			autoParams.indexes[0] = 0;
			autoParams.lowThreshold = 3.20f;
			autoParams.highThreshold = 5.0f;
			profileSettings.levelCount = 4;
			profileSettings.levels[0] = 30.0f;
			profileSettings.levels[1] = 50.0f;
			profileSettings.levels[2] = 70.0f;
			profileSettings.levels[3] = 100.0f;
			profileSettings.gainLimit = 20;
			profileSettings.blockSize = 16;
			// Derived from height, so height must be set first; with height 512 this is 1024 / 5 =
			// 204, as integer division drops the .8.
			profileSettings.sampleCount = ((exposure.height * 2) / 5);
			profileSettings.lineStep = 16;
			profileSettings.maxTaps = 64;
			profileSettings.passCount = 4;
			profileSettings.shutters[0] = 1250;
			profileSettings.shutters[1] = 1600;
			profileSettings.shutters[2] = 2500;
			profileSettings.shutters[3] = 3200;
			profileSettings.ratio = 2.5f;
			profileSettings.window = 16;
			profileSettings.mode = 1;
			profileSettings.offsets[0] = 0;
			profileSettings.smooth = false;
			profileSettings.stages = 4;
			profileSettings.rates[0] = 30;
			profileSettings.rates[1] = 50;
			profileSettings.rates[2] = 80;
			profileSettings.rates[3] = 100;
			profileSettings.rounds = 4;
			profileSettings.intervals[0] = 1250;
			profileSettings.intervals[1] = 1600;
			profileSettings.intervals[2] = 2000;
			profileSettings.intervals[3] = 2500;
			profileSettings.depth = 8;
			profileSettings.scaleFactor = 2.5f;
			profileSettings.step = 1;
			profileSettings.weights[0] = 0;
			profileSettings.kernel = 3;
			profileSettings.limits[0] = 255;
			profileSettings.limits[1] = 128;
			profileSettings.limits[2] = 64;
			profileSettings.reverse = false;
			synchronized (this) {}
			// Runs after the field setup so that the delay of 40 and the inactive state it sets
			// end up in place.
			initDefaults();
		}
	}

	@Override
	public void applyMode(final boolean compact) {
		// Stored before the branch so that isCompact, getModeIndex, createConfig and
		// createProjection follow the mode chosen here.
		this.compact = compact;
		if (compact == false) {
			exposure.maxDensity = 45.0f;
			exposure.angle = 0.85346603f;
			exposure.invertFlag = false;
			exposure.width = 128;
			exposure.height = 512;
			exposure.densityLevels[0] = 512;
			exposure.densityLevels[1] = 512;
			exposure.densityLevels[2] = 512;
			exposure.densityLevels[3] = 512;
			exposure.thresholds[0] = 90;
			exposure.thresholds[1] = 160;
			exposure.thresholds[2] = 220;
			exposure.thresholds[3] = 305;
			exposure.lookup = Calibration.holder.createLookup(4);
			exposure.numerator = 40000000.0f;
			exposure.divisors[0] = 9;
			exposure.divisors[1] = 16;
			exposure.divisors[2] = 22;
			exposure.divisors[3] = 31;
			autoParams.minGain = 1;
			autoParams.maxGain = 1;
			autoParams.gainTable[0][0] = 30;
			autoParams.gainTable[1][0] = 50;
			autoParams.gainTable[2][0] = 70;
			autoParams.gainTable[3][0] = 100;
			autoParams.exposureTable[0][0] = 40;
			autoParams.exposureTable[1][0] = 60;
			autoParams.exposureTable[2][0] = 80;
			autoParams.exposureTable[3][0] = 100;
			autoParams.startIndex = 0;
			autoParams.indexes[0] = 0;
			autoParams.lowThreshold = 3.20f;
			autoParams.highThreshold = 5.0f;
			profileSettings.levelCount = 4;
			profileSettings.levels[0] = 30.0f;
			profileSettings.levels[1] = 50.0f;
			profileSettings.levels[2] = 70.0f;
			profileSettings.levels[3] = 100.0f;
			profileSettings.gainLimit = 20;
			profileSettings.blockSize = 16;
			profileSettings.sampleCount = ((exposure.height * 2) / 5);
			profileSettings.lineStep = 16;
			profileSettings.maxTaps = 64;
			profileSettings.passCount = 4;
			profileSettings.shutters[0] = 1250;
			profileSettings.shutters[1] = 1600;
			profileSettings.shutters[2] = 2500;
			profileSettings.shutters[3] = 3200;
			profileSettings.ratio = 2.5f;
			profileSettings.window = 16;
			profileSettings.mode = 1;
			profileSettings.offsets[0] = 0;
			profileSettings.smooth = false;
			profileSettings.stages = 4;
			profileSettings.rates[0] = 30;
			profileSettings.rates[1] = 50;
			profileSettings.rates[2] = 80;
			profileSettings.rates[3] = 100;
			profileSettings.rounds = 4;
			profileSettings.intervals[0] = 1250;
			profileSettings.intervals[1] = 1600;
			profileSettings.intervals[2] = 2000;
			profileSettings.intervals[3] = 2500;
			profileSettings.depth = 8;
			profileSettings.scaleFactor = 2.5f;
			profileSettings.step = 1;
			profileSettings.weights[0] = 0;
			profileSettings.kernel = 3;
			profileSettings.limits[0] = 255;
			profileSettings.limits[1] = 128;
			profileSettings.limits[2] = 64;
		} else {
			// Compact differs from full-size in maxDensity 0, the angle, thresholds 90/120/140/160
			// and divisors 9/12/14/16. Gain, exposure, level and rate steps become 50/50/80/80,
			// lowThreshold drops to 2.5, and shutters and intervals are longer; width and height
			// stay 128 by 512.
			exposure.maxDensity = 0.0f;
			exposure.angle = 0.83775806f;
			exposure.invertFlag = false;
			exposure.width = 128;
			exposure.height = 512;
			exposure.densityLevels[0] = 512;
			exposure.densityLevels[1] = 512;
			exposure.densityLevels[2] = 512;
			exposure.densityLevels[3] = 512;
			exposure.thresholds[0] = 90;
			exposure.thresholds[1] = 120;
			exposure.thresholds[2] = 140;
			exposure.thresholds[3] = 160;
			exposure.lookup = Calibration.holder.createLookup(4);
			exposure.numerator = 40000000.0f;
			exposure.divisors[0] = 9;
			exposure.divisors[1] = 12;
			exposure.divisors[2] = 14;
			exposure.divisors[3] = 16;
			autoParams.minGain = 1;
			autoParams.maxGain = 1;
			autoParams.gainTable[0][0] = 50;
			autoParams.gainTable[1][0] = 50;
			autoParams.gainTable[2][0] = 80;
			autoParams.gainTable[3][0] = 80;
			autoParams.exposureTable[0][0] = 50;
			autoParams.exposureTable[1][0] = 50;
			autoParams.exposureTable[2][0] = 80;
			autoParams.exposureTable[3][0] = 80;
			autoParams.startIndex = 0;
			autoParams.indexes[0] = 0;
			autoParams.lowThreshold = 2.5f;
			autoParams.highThreshold = 5.0f;
			profileSettings.levelCount = 4;
			profileSettings.levels[0] = 50.0f;
			profileSettings.levels[1] = 50.0f;
			profileSettings.levels[2] = 80.0f;
			profileSettings.levels[3] = 80.0f;
			profileSettings.gainLimit = 20;
			profileSettings.blockSize = 16;
			// Comes out as 204, the same as the full-size branch, since height is 512 in both.
			profileSettings.sampleCount = ((exposure.height * 2) / 5);
			profileSettings.lineStep = 16;
			profileSettings.maxTaps = 64;
			profileSettings.passCount = 4;
			profileSettings.shutters[0] = 2500;
			profileSettings.shutters[1] = 3200;
			profileSettings.shutters[2] = 4000;
			profileSettings.shutters[3] = 5000;
			profileSettings.ratio = 2.5f;
			profileSettings.window = 16;
			profileSettings.mode = 1;
			profileSettings.offsets[0] = 0;
			profileSettings.smooth = false;
			profileSettings.stages = 4;
			profileSettings.rates[0] = 50;
			profileSettings.rates[1] = 50;
			profileSettings.rates[2] = 80;
			profileSettings.rates[3] = 80;
			profileSettings.rounds = 4;
			profileSettings.intervals[0] = 2000;
			profileSettings.intervals[1] = 2500;
			profileSettings.intervals[2] = 3200;
			profileSettings.intervals[3] = 4000;
			profileSettings.depth = 8;
			profileSettings.scaleFactor = 2.5f;
			profileSettings.step = 1;
			profileSettings.weights[0] = 0;
			profileSettings.kernel = 3;
			profileSettings.limits[0] = 255;
			profileSettings.limits[1] = 128;
			profileSettings.limits[2] = 64;
		}
		// Set after the branch so that both modes end with reverse false, as the constructor does.
		profileSettings.reverse = false;
		// Called on every mode change, so any delay or active state set earlier is reset to 40 and
		// inactive.
		initDefaults();
	}

	@Override
	public boolean isSupported() {
		return true;
	}

	@Override
	public boolean isCompact() {
		// Returns the stored flag unchanged.
		return compact ? true : false;
	}

	@Override
	public int getModeIndex() {
		// Compact maps to 0 and full-size to 1.
		return compact ? 0 : 1;
	}

	@Override
	public SignalFilter createConfig() {
		// The compact filter uses scale 3, level 1 and auto gain 48 turned on; the full-size
		// filter below sets only offset 2 and scale 2, leaving level and auto gain at
		// SignalFilter's defaults.
		if (compact) {
			SignalFilter config = new SignalFilter();
			config.offset = 2;
			config.scale = 3;
			config.level = 1;
			config.setAutoGain(48, true);
			return config;
		}
		SignalFilter config = new SignalFilter();
		config.offset = 2;
		config.scale = 2;
		return config;
	}

	@Override
	public FrameReorder getOverlay() {
		// Always null, for either mode.
		return null;
	}

	@Override
	public void initDefaults() {
		// Super runs first, so setDelay(40) and setActive(false) override anything it sets.
		super.initDefaults();
		setDelay(40);
		setActive(false);
	}

	@Override
	public ImageProcessor createProjection() {
		// Compact mode yields no projection, so callers must handle null.
		if (compact) return null;
		final float[] offsets = new float[4];
		// Fills four offsets, one each from angleAt(0) to angleAt(3).
		for (int i = 0; i < 4; i++) {
			offsets[i] = angleAt(i);
		}
		// Width and height come from exposure, which is 128 by 512 once this class has filled the
		// tables.
		final int stripeWidth = exposure.width;
		final int stripeHeight = exposure.height;
		final ImageProcessor result = new ImageProcessor();
		result.setupFocused(stripeWidth, stripeHeight, 45.0, 0.8709192967451703, offsets);
		return result;
	}

	@Override
	public BaseProfile copy() {
		// The id constructor fills the full-size tables only for the prefix, so applyMode follows
		// to set the tables and compact flag to match this profile's mode for any name.
		final DeviceProfile profile = new DeviceProfile(name);
		profile.applyMode(compact);
		return profile;
	}
}
