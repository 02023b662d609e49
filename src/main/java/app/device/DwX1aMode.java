/*
 * Configures a DW-X1A device profile by filling the inherited exposure table, auto-control
 * parameters and profile settings with fixed presets. The constructor fills them only for names
 * with the "DW-X1A " prefix. applyMode later overwrites the same objects with a near-field or
 * low-light preset and records the choice in lowLight. getStyle, createFormat and createParams
 * read only that flag, not the table values. copy rebuilds an instance through the constructor and
 * then applyMode, so a copy carries the applyMode preset.
 */
package app.device;

/**
 * Template configuration/device mode definition.
 */
public final class DwX1aMode extends BaseProfile {

	/**
	 * Create mode configuration with required parameters.
	 *
	 * @param name Device Name used to match vendor string.
	 */
	public DwX1aMode(String name) {
		// The name is dereferenced right after this call, so a null name throws
		// NullPointerException. A name without the prefix skips the whole block, including
		// applyDefaults, and keeps whatever the base class set.
		super(name);
		// Only names with the "DW-X1A " prefix are configured here.
		if (name.startsWith("DW-X1A ")) {
			// Basic device information.
			setModelName("DWP");

			// Sensor / enclosure information.
			final DeviceSettings.ExposureTable sensor = this.exposureTable;
			sensor.maxDensity = 45.0f;
			sensor.angle = 0.85346603f;
			sensor.invertFlag = false;
			sensor.width = 128;
			sensor.height = 512;
			sensor.densityLevels[0] = 512;
			sensor.densityLevels[1] = 512;
			sensor.densityLevels[2] = 512;
			sensor.densityLevels[3] = 512;
			sensor.thresholds[0] = 90;
			sensor.thresholds[1] = 160;
			sensor.thresholds[2] = 220;
			sensor.thresholds[3] = 305;
			// A new lookup is built on each call with size 4, the same count as the four-entry
			// densityLevels, thresholds and divisors arrays.
			sensor.lookup = Calibration.createLookup(4);
			sensor.numerator = 40000000.0f;
			sensor.divisors[0] = 9;
			sensor.divisors[1] = 16;
			sensor.divisors[2] = 22;
			sensor.divisors[3] = 31;

			// Default capture/pipeline control parameters.
			final AutoControl.AutoParams auto = this.autoParams;
			auto.startIndex = 1;
			auto.stepCount = 1;
			auto.rangeA[0][0] = 30.0f;
			auto.rangeA[1][0] = 50.0f;
			auto.rangeA[2][0] = 70.0f;
			auto.rangeA[3][0] = 100.0f;
			auto.rangeB[0][0] = 40.0f;
			auto.rangeB[1][0] = 60.0f;
			auto.rangeB[2][0] = 80.0f;
			auto.rangeB[3][0] = 100.0f;
			// The count of 3 matches the three offsets written next: 0, -7 and 7.
			auto.count = 3;
			auto.offsets[0] = 0;
			auto.offsets[1] = -7;
			auto.offsets[2] = 7;
			auto.scaleA = 3.2f;
			auto.scaleB = 5.0f;

			// Selected capture mode control / configuration parameters.
			final BaseProfile.ProfileSettings profile = this.profileSettings;
			profile.channels = 4;
			profile.levels[0] = 40.0f;
			profile.levels[1] = 60.0f;
			profile.levels[2] = 80.0f;
			profile.levels[3] = 100.0f;
			profile.window = 20;
			profile.bufferSize = 16;
			// Integer arithmetic with the height set above gives 512 * 2 / 5 = 1024 / 5 = 204,
			// with the fraction truncated. Multiplying before dividing matters, because 2 / 5
			// alone would be 0.
			profile.limit = this.exposureTable.height * 2 / 5;
			profile.blockSize = 16;
			profile.capacity = 64;
			profile.frames = 4;
			profile.exposures[0] = 1250;
			profile.exposures[1] = 1600;
			profile.exposures[2] = 2500;
			profile.exposures[3] = 3200;
			profile.gain = 2.5f;
			profile.bits = 16;
			profile.mode = 1;
			profile.flags[0] = 0;
			profile.enabled = false;
			profile.repeats = 4;
			profile.densities[0] = 30;
			profile.densities[1] = 50;
			profile.densities[2] = 80;
			profile.densities[3] = 100;
			profile.stepTotal = 4;
			profile.shutters[0] = 1250;
			profile.shutters[1] = 1600;
			profile.shutters[2] = 2000;
			profile.shutters[3] = 2500;
			profile.depth = 8;
			profile.ratio = 2.5f;
			profile.stride = 1;
			profile.offsets[0] = 0;
			profile.sampleCount = 3;
			profile.colors[0] = 255;
			profile.colors[1] = 128;
			profile.colors[2] = 64;
			profile.flipped = false;

			synchronized (this) {
			}
			// This dispatches to the override below, so prefixed names end with a 40 ms timeout
			// and mirroring off.
			this.applyDefaults();
		}
	}

	/**
	 * Apply general defaults.
	 */
	@Override
	public void applyDefaults() {
		// The base defaults run first, so the two settings below take precedence over anything the
		// base sets for them.
		super.applyDefaults();
		// Default parameters.
		this.setTimeoutMs(40);
		this.setMirrored(false);
	}

	/**
	 * Create frame source hook if required.
	 *
	 * @return null (not used)
	 */
	@Override
	public FrameReorder getSource() {
		// Returns null in both modes, so no frame source is supplied.
		return null;
	}

	/**
	 * @return {@link #lowLight flag}.
	 */
	@Override
	public boolean isLowLight() {return this.lowLight;}

	/**
	 * Enable preview.
	 *
	 * @return true.
	 */
	@Override
	public boolean supportsPreview() {
		return true;
	}

	/**
	 * Style of the current mode.
	 *
	 * @return 1 if {@link #lowLight} is false; otherwise 0.
	 */
	@Override
	public int getStyle() {return (this.lowLight ? 0 : 1);}

	/**
	 * Generate focused imaging format for mode.
	 *
	 * @return focused processor, or null in low-light mode.
	 */
	@Override
	public ImageProcessor createFormat() {
		// In low-light mode callers receive null instead of a processor.
		if (this.lowLight) {
			// No processor in low-light mode.
			return null;
		}
		// Generate density array from exposure table.
		final float[] densityLevels = new float[4];
		for (int i = 0; i < 4; i++) {
			// Note getAngle(int) may be overridden.
			densityLevels[i] = this.getAngle(i);
		}
		final ImageProcessor proc = new ImageProcessor();
		final DeviceSettings.ExposureTable e = this.exposureTable;
		// Only width and height come from the table. The density 45.0 and the angle are literals
		// equal to the near-field preset values, so editing maxDensity or angle in the table does
		// not change this processor.
		proc.setupFocused(e.width, e.height, 45.0, 0.8709192967451703, densityLevels);
		return proc;
	}

	/**
	 * Default constructor.
	 */
	public DwX1aMode() {super();}

	/**
	 * Generate default signal filter.
	 *
	 * @return near-field or low-light filter depending on {@link #lowLight} mode.
	 */
	@Override
	public SignalFilter createParams() {
		// The low-light filter adds scale 3, level 1 and auto gain 48. The other filter sets only
		// offset 2 and scale 2 and leaves every other field at the SignalFilter defaults.
		if (this.lowLight) {
			final SignalFilter params = new SignalFilter();
			params.offset = 2;
			params.scale = 3;
			params.level = 1;
			params.setAutoGain(48, true);
			return params;
		}
		final SignalFilter params = new SignalFilter();
		params.offset = 2;
		params.scale = 2;
		return params;
	}

	/**
	 * {@inheritDoc}
	 * <p>
	 * Adjust mode and all sub-components.
	 *
	 * @param lowLight true for low-light; false for near-field
	 * @see #lowLight
	 */
	@Override
	public void applyMode(boolean lowLight) {
		// The flag is stored before the presets so the mode-dependent methods follow the new
		// choice. Nothing below reads it.
		this.lowLight = lowLight;
		final BaseProfile.ProfileSettings profile;
		// The near-field preset differs from the constructor's: the angle is 0.8709193 instead of
		// 0.85346603, auto.count is 0 instead of 3, and the levels are 30/50/70/100 instead of
		// 40/60/80/100.
		if (!lowLight) {
			final DeviceSettings.ExposureTable sensor = this.exposureTable;
			sensor.maxDensity = 45.0f;
			sensor.angle = 0.8709193f;
			sensor.invertFlag = false;
			sensor.width = 128;
			sensor.height = 512;
			sensor.densityLevels[0] = 512;
			sensor.densityLevels[1] = 512;
			sensor.densityLevels[2] = 512;
			sensor.densityLevels[3] = 512;
			sensor.thresholds[0] = 90;
			sensor.thresholds[1] = 160;
			sensor.thresholds[2] = 220;
			sensor.thresholds[3] = 305;
			sensor.lookup = Calibration.createLookup(4);
			sensor.numerator = 40000000.0f;
			sensor.divisors[0] = 9;
			sensor.divisors[1] = 16;
			sensor.divisors[2] = 22;
			sensor.divisors[3] = 31;

			final AutoControl.AutoParams auto = this.autoParams;
			auto.startIndex = 1;
			auto.stepCount = 1;
			auto.rangeA[0][0] = 30.0f;
			auto.rangeA[1][0] = 50.0f;
			auto.rangeA[2][0] = 70.0f;
			auto.rangeA[3][0] = 100.0f;
			auto.rangeB[0][0] = 40.0f;
			auto.rangeB[1][0] = 60.0f;
			auto.rangeB[2][0] = 80.0f;
			auto.rangeB[3][0] = 100.0f;
			// With count 0, only offsets[0] is rewritten. Entries 1 and 2 keep earlier values,
			// such as the -7 and 7 set by the constructor.
			auto.count = 0;
			auto.offsets[0] = 0;
			auto.scaleA = 3.2f;
			auto.scaleB = 5.0f;

			profile = this.profileSettings;
			profile.channels = 4;
			profile.levels[0] = 30.0f;
			profile.levels[1] = 50.0f;
			profile.levels[2] = 70.0f;
			profile.levels[3] = 100.0f;
			profile.window = 20;
			profile.bufferSize = 16;
			profile.limit = this.exposureTable.height * 2 / 5;
			profile.blockSize = 16;
			profile.capacity = 64;
			profile.frames = 4;
			profile.exposures[0] = 1250;
			profile.exposures[1] = 1600;
			profile.exposures[2] = 2500;
			profile.exposures[3] = 3200;
			profile.gain = 2.5f;
			profile.bits = 16;
			profile.mode = 1;
			profile.flags[0] = 0;
			profile.enabled = false;
			profile.repeats = 4;
			profile.densities[0] = 30;
			profile.densities[1] = 50;
			profile.densities[2] = 80;
			profile.densities[3] = 100;
			profile.stepTotal = 4;
			profile.shutters[0] = 1250;
			profile.shutters[1] = 1600;
			profile.shutters[2] = 2000;
			profile.shutters[3] = 2500;
			profile.depth = 8;
			profile.ratio = 2.5f;
			profile.stride = 1;
			profile.offsets[0] = 0;
			profile.sampleCount = 3;
			profile.colors[0] = 255;
			profile.colors[1] = 128;
			profile.colors[2] = 64;
		} else {
			// The low-light preset zeroes maxDensity and uses a smaller angle. It narrows the
			// thresholds to 90–160 and the divisors to 9–16, and pairs its ranges, levels and
			// densities as 50, 50, 80, 80.
			final DeviceSettings.ExposureTable sensor = this.exposureTable;
			sensor.maxDensity = 0.0f;
			sensor.angle = 0.83775806f;
			sensor.invertFlag = false;
			sensor.width = 128;
			sensor.height = 512;
			sensor.densityLevels[0] = 512;
			sensor.densityLevels[1] = 512;
			sensor.densityLevels[2] = 512;
			sensor.densityLevels[3] = 512;
			sensor.thresholds[0] = 90;
			sensor.thresholds[1] = 120;
			sensor.thresholds[2] = 140;
			sensor.thresholds[3] = 160;
			sensor.lookup = Calibration.createLookup(4);
			sensor.numerator = 40000000.0f;
			sensor.divisors[0] = 9;
			sensor.divisors[1] = 12;
			sensor.divisors[2] = 14;
			sensor.divisors[3] = 16;

			final AutoControl.AutoParams auto = this.autoParams;
			auto.startIndex = 1;
			auto.stepCount = 1;
			auto.rangeA[0][0] = 50.0f;
			auto.rangeA[1][0] = 50.0f;
			auto.rangeA[2][0] = 80.0f;
			auto.rangeA[3][0] = 80.0f;
			auto.rangeB[0][0] = 50.0f;
			auto.rangeB[1][0] = 50.0f;
			auto.rangeB[2][0] = 80.0f;
			auto.rangeB[3][0] = 80.0f;
			auto.count = 0;
			auto.offsets[0] = 0;
			auto.scaleA = 2.5f;
			auto.scaleB = 5.0f;

			profile = this.profileSettings;
			profile.channels = 4;
			profile.levels[0] = 50.0f;
			profile.levels[1] = 50.0f;
			profile.levels[2] = 80.0f;
			profile.levels[3] = 80.0f;
			profile.window = 20;
			profile.bufferSize = 16;
			profile.limit = this.exposureTable.height * 2 / 5;
			profile.blockSize = 16;
			profile.capacity = 64;
			profile.frames = 4;
			// The low-light exposures of 2500–5000 and shutters of 2000–4000 are longer than the
			// near-field 1250–3200 and 1250–2500.
			profile.exposures[0] = 2500;
			profile.exposures[1] = 3200;
			profile.exposures[2] = 4000;
			profile.exposures[3] = 5000;
			profile.gain = 2.5f;
			profile.bits = 16;
			profile.mode = 1;
			profile.flags[0] = 0;
			profile.enabled = false;
			profile.repeats = 4;
			profile.densities[0] = 50;
			profile.densities[1] = 50;
			profile.densities[2] = 80;
			profile.densities[3] = 80;
			profile.stepTotal = 4;
			profile.shutters[0] = 2000;
			profile.shutters[1] = 2500;
			profile.shutters[2] = 3200;
			profile.shutters[3] = 4000;
			profile.depth = 8;
			profile.ratio = 2.5f;
			profile.stride = 1;
			profile.offsets[0] = 0;
			profile.sampleCount = 3;
			profile.colors[0] = 255;
			profile.colors[1] = 128;
			profile.colors[2] = 64;
		}
		// Set after the branch so both presets end unflipped.
		profile.flipped = false;
		// Reapplies the defaults after the presets, restoring the 40 ms timeout and mirroring off
		// whichever branch ran.
		this.applyDefaults();
	}

	/**
	 * @return copy of this instance.
	 */
	@Override
	public BaseProfile copy() {
		// For a prefixed name the constructor fills its preset, and applyMode then overwrites it.
		// For any other name only applyMode configures the copy, so the copy is fully set even
		// though the constructor did nothing.
		final DwX1aMode obj = new DwX1aMode(this.name);
		obj.applyMode(this.lowLight);
		return obj;
	}

}
