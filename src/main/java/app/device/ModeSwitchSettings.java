package app.device;

import app.util.DrawUtil;

/**
 * Device profile that switches between the UX-8CA PAON/PAOFF modes and the UX-8CB mode.
 */
public final class ModeSwitchSettings extends ModemDelegate {
	public PaoffMode paoffMode = null;
	public PaonMode paonMode = null;
	public Ux8cbMode ux8cbMode = null;

	/**
	 * Instantiate device configuration state.
	 *
	 * @param name Device Name used to match vendor string.
	 */
	public ModeSwitchSettings(String name) {
		super(name);
		// Basic device information.
		setModelName("MX6");
		this.paoffMode = new PaoffMode(name);
		this.paonMode = new PaonMode(name);
		this.ux8cbMode = new Ux8cbMode(name);
		// Starts in PAOFF, mode 0 with enabled false, so the shared tables point at paoffMode from
		// the start.
		this.setState(0, false);
	}

	/**
	 * Select the active mode and copy its settings.
	 *
	 * @param mode    0 selects a UX-8CA mode; any other value selects UX-8CB.
	 * @param enabled with mode 0, true selects PAON and false selects PAOFF.
	 */
	@Override
	public void setState(int mode, boolean enabled) {
		this.mode = mode;
		this.enabled = enabled;
		// Any nonzero mode selects UX-8CB, and enabled is ignored in that case.
		this.delegate = (mode == 0 ? (enabled ? this.paonMode : this.paoffMode) : this.ux8cbMode);

		// The delegate is always non-null here because the constructor creates all three modes
		// first; if one of the fields is cleared later, the tables below are left as they were.
		if (this.delegate != null) {
			// The references are shared rather than copied: editing these tables through this
			// profile changes the selected mode's own tables.
			useExposure(this.delegate.exposure);
			useAutoParams(this.delegate.autoParams);
			useProfileSettings(this.delegate.profileSettings);
		}
	}

	/**
	 * Create frame source if required.
	 *
	 * @return Auto-mode instance configured to wrap selected implementation.
	 */
	@Override
	public ProfileBase createSession() {
		final AutoModeAircraft uvc = new AutoModeAircraft();
		// The cast assumes every delegate's createFrameSource returns a BaseDevice; any other type
		// throws ClassCastException here.
		final BaseDevice device = (BaseDevice) this.delegate.createSession();
		uvc.sensorId = device.sensorId;
		uvc.channelMask = device.channelMask;
		uvc.sampleRate = device.sampleRate;
		uvc.gainLevel = device.gainLevel;
		uvc.baseRatio = device.getBaseRatio();
		// The wrapper points back at this switching profile, not at the delegate, so later mode
		// switches are visible through it.
		uvc.profile = this;
		// With width 128 this passes 64.
		uvc.setLevel(this.delegate.exposureTable.width / 2);
		return uvc;
	}

	/**
	 * Delegate to the active mode.
	 *
	 * @param index  gain smoothing index.
	 * @param active true if the shutter is in use.
	 * @return result of the active mode's {@code defaultLimit(int, boolean)}.
	 */
	@Override
	public int defaultLimit(int index, boolean active) {
		// Each mode defines its own limits, so the result changes whenever setState selects a
		// different delegate.
		return this.delegate.defaultLimit(index, active);
	}

	/**
	 * Enable preview.
	 *
	 * @return true
	 */
	@Override
	public boolean supportsPreview() {
		return true;
	}

	/**
	 * @see BaseProfile#copy()
	 */
	@Override
	public BaseProfile copy() {
		final ModeSwitchSettings uvc = new ModeSwitchSettings(this.name);
		// Fields set directly on this instance after construction are not carried over; only mode
		// and enabled are copied.
		uvc.setState(this.mode, this.enabled);
		return uvc;
	}

	/**
	 * Delegate {@link #getName()} to active instance.
	 *
	 * @return result of delegate call.
	 * @see #delegate
	 */
	@Override
	public String getName() {
		// The name comes from the active mode, for example "UX-8CA_PAON", not from the name given
		// to the constructor.
		return this.delegate.getName();
	}

	/**
	 * Default value parameters for PAON mode
	 */
	public static final class PaonMode extends DefaultProfile2 {
		/**
		 * @param name Device Name used to match vendor string.
		 */
		public PaonMode(final String name) {
			super(name);
			// Basic device information.
			setModelName("UXC");

			// Sensor / enclosure information.
			final DeviceSettings.ExposureTable sensor = this.exposureTable;
			// These values match the low-light branch of DwX1aMode.applyMode, so PAON acts as the
			// low-light variant.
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

			// Default capture/pipeline control parameters.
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

			// Selected capture mode control / configuration parameters.
			final BaseProfile.ProfileSettings profile = this.profileSettings;
			profile.channels = 4;
			profile.levels[0] = 50.0f;
			profile.levels[1] = 50.0f;
			profile.levels[2] = 80.0f;
			profile.levels[3] = 80.0f;
			profile.window = 20;
			profile.bufferSize = 16;
			// 512 * 2 / 5 = 204.
			profile.limit = this.exposureTable.height * 2 / 5;
			profile.blockSize = 16;
			profile.capacity = 64;
			profile.frames = 4;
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
			profile.flipped = false;
			// Default parameters.
			super.applyDefaults();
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
			return null;
		}

		/**
		 * Uses the base implementation.
		 *
		 * @return result of the base implementation.
		 */
		@Override
		public FrameDecoder getMetadata() {
			return super.getMetadata();
		}

		/**
		 * @return false
		 */
		@Override
		public boolean isLowLight() {return false;}

		/**
		 * @return true.
		 */
		@Override
		public boolean isSubMode() {
			return true;
		}

		/**
		 * @return 0
		 */
		@Override
		public int getStyle() {return 0;}

		/**
		 * @param shutter shutter index
		 * @param hd      high-definition flag
		 * @return limit for the given shutter index
		 */
		@Override
		public int defaultLimit(int shutter, boolean hd) {
			if (shutter == 0 || shutter == 1) {
				// Shutters 0 and 1 return 68 in high-definition mode and 47 otherwise; every other
				// index returns 137.
				return hd ? 68 : 47;
			}
			return 137;
		}

		/**
		 * Generate focused imaging format for mode.
		 *
		 * @return null (not used)
		 */
		@Override
		public ImageProcessor createFormat() {
			return null;
		}

		/**
		 * @return the profile name.
		 */
		@Override
		public String getName() {
			return "UX-8CA_PAON";
		}

		/**
		 * Generate default signal filter.
		 *
		 * @return low-light filter configuration.
		 */
		@Override
		public SignalFilter createParams() {
			final SignalFilter params = new SignalFilter();
			params.offset = 2;
			params.scale = 3;
			params.level = 1;
			params.setAutoGain(48, true);
			// Unlike DwX1aMode's low-light filter, this one sets flipped and a phase of 6.
			params.flipped = true;
			params.phase = 6;
			return params;
		}
	}

	/**
	 * Default value parameters for PAOFF mode
	 */
	public static final class PaoffMode extends DefaultProfile2 {

		public PaoffMode(final String name) {
			super(name);
			// Basic device information.
			setModelName("UXC");
			// Sensor / enclosure information.
			final DeviceSettings.ExposureTable sensor = this.exposureTable;
			sensor.maxDensity = 45.0f;
			// This angle matches the value passed to setupFocused in createFormat below.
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
			// These three offsets stay in effect because no mode switch here resets count.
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
			// Default parameters.
			super.applyDefaults();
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
			return null;
		}

		/**
		 * Uses the base implementation.
		 *
		 * @return result of the base implementation.
		 */
		@Override
		public FrameDecoder getMetadata() {
			return super.getMetadata();
		}

		/**
		 * @return false
		 */
		@Override
		public boolean isLowLight() {return false;}

		/**
		 * @return true.
		 */
		@Override
		public boolean isSubMode() {
			return true;
		}

		/**
		 * @return 1
		 */
		@Override
		public int getStyle() {
			return 1;
		}

		/**
		 * @param shutter shutter index
		 * @param hd      high-definition flag
		 * @return limit for the given shutter index
		 */
		@Override
		public int defaultLimit(int shutter, boolean hd) {
			if (shutter == 0 || shutter == 1) {
				// Shutters 0 and 1 return 110 in high-definition mode and 109 otherwise; every
				// other index returns 141.
				return hd ? 110 : 109;
			}
			return 141;
		}

		/**
		 * Generate focused imaging format for mode.
		 *
		 * @return focused processor.
		 */
		@Override
		public ImageProcessor createFormat() {
			// Generate density array from exposure table.
			final float[] densityLevels = new float[4];
			for (int i = 0; i < 4; i++) {
				// Note getAngle(int) may be overridden.
				densityLevels[i] = this.getAngle(i);
			}
			final ImageProcessor proc = new ImageProcessor();
			final DeviceSettings.ExposureTable e = this.exposureTable;
			proc.setupFocused(e.width, e.height, 45.0, 0.8534660042252271, densityLevels);
			return proc;
		}

		/**
		 * @return the profile name.
		 */
		@Override
		public String getName() {
			return "UX-8CA_PAOFF";
		}

		/**
		 * Generate default signal filter.
		 *
		 * @return near-field filter configuration.
		 */
		@Override
		public SignalFilter createParams() {
			final SignalFilter params = new SignalFilter();
			params.offset = 2;
			params.scale = 2;
			params.flipped = true;
			params.phase = 6;
			return params;
		}

	}

	public static final class Ux8cbMode extends DefaultProfile2 {

		/**
		 * Create mode configuration with required parameters.
		 *
		 * @param name Device Name used to match vendor string.
		 */
		public Ux8cbMode(String name) {
			super(name);
			// Basic device information.
			setModelName("WLP");

			// Sensor / enclosure information.
			final DeviceSettings.ExposureTable sensor = this.exposureTable;
			sensor.maxDensity = 100000.0f;
			// The angle is computed from a size of 25.6 instead of being a fixed constant like the
			// UX-8CA modes.
			sensor.angle = DeviceSettings.angleFromSize(25.6f);
			sensor.invertFlag = true;
			sensor.width = 128;
			sensor.height = 512;
			sensor.densityLevels[0] = 502;
			sensor.densityLevels[1] = 502;
			sensor.densityLevels[2] = 502;
			sensor.densityLevels[3] = 502;
			sensor.thresholds[0] = 20;
			sensor.thresholds[1] = 40;
			sensor.thresholds[2] = 60;
			sensor.thresholds[3] = 100;
			sensor.lookup = Calibration.createLookup(4);
			sensor.numerator = 40000000.0f;
			sensor.divisors[0] = 2;
			sensor.divisors[1] = 4;
			sensor.divisors[2] = 6;
			sensor.divisors[3] = 10;

			// Default capture/pipeline control parameters.
			final AutoControl.AutoParams auto = this.autoParams;
			auto.startIndex = 1;
			// Two steps per range, so both columns of rangeA and rangeB are filled in.
			auto.stepCount = 2;
			auto.rangeA[0][0] = 6.0f;
			auto.rangeA[0][1] = 15.0f;
			auto.rangeA[1][0] = 10.0f;
			auto.rangeA[1][1] = 20.0f;
			auto.rangeA[2][0] = 15.0f;
			auto.rangeA[2][1] = 30.0f;
			auto.rangeA[3][0] = 20.0f;
			auto.rangeA[3][1] = 40.0f;
			auto.rangeB[0][0] = 6.0f;
			auto.rangeB[0][1] = 10.0f;
			auto.rangeB[1][0] = 10.0f;
			auto.rangeB[1][1] = 20.0f;
			auto.rangeB[2][0] = 15.0f;
			auto.rangeB[2][1] = 25.0f;
			auto.rangeB[3][0] = 15.0f;
			auto.rangeB[3][1] = 30.0f;
			auto.scaleA = 7.5f;
			auto.scaleB = 10.0f;
			auto.count = 3;
			auto.offsets[0] = 0;
			auto.offsets[1] = 7;
			auto.offsets[2] = -7;

			// Selected capture mode control / configuration parameters.
			final BaseProfile.ProfileSettings profile = this.profileSettings;
			profile.channels = 4;
			profile.levels[0] = 10.0f;
			profile.levels[1] = 15.0f;
			profile.levels[2] = 25.0f;
			profile.levels[3] = 35.0f;
			profile.window = 10;
			profile.bufferSize = 16;
			// Half the height: 512 / 2 = 256.
			profile.limit = this.exposureTable.height / 2;
			profile.frames = 4;
			profile.exposures[0] = 1250;
			profile.exposures[1] = 2000;
			profile.exposures[2] = 3200;
			profile.exposures[3] = 4000;
			profile.gain = 5.0f;
			profile.bits = 16;
			// Mode 5 goes with the five flag entries and five offsets set below.
			profile.mode = 5;
			profile.flags[0] = 0;
			profile.flags[1] = 7;
			profile.flags[2] = 12;
			profile.flags[3] = -7;
			profile.flags[4] = -12;
			profile.enabled = true;
			profile.repeats = 4;
			profile.densities[0] = 10;
			profile.densities[1] = 15;
			profile.densities[2] = 25;
			profile.densities[3] = 35;
			// Eight steps go with the eight shutters set below.
			profile.stepTotal = 8;
			profile.shutters[0] = 1250;
			profile.shutters[1] = 2000;
			profile.shutters[2] = 3200;
			profile.shutters[3] = 4000;
			profile.shutters[4] = 2500;
			profile.shutters[5] = 4000;
			profile.shutters[6] = 6400;
			profile.shutters[7] = 8000;
			profile.depth = 8;
			profile.ratio = 5.0f;
			profile.stride = 5;
			profile.offsets[0] = 0;
			profile.offsets[1] = 7;
			profile.offsets[2] = 12;
			profile.offsets[3] = -7;
			profile.offsets[4] = -12;
			profile.sampleCount = 3;
			profile.colors[0] = 255;
			profile.colors[1] = 128;
			profile.colors[2] = 64;
			profile.flipped = true;

			synchronized (this) {
			}
			// Default parameters.
			super.applyDefaults();
			this.setTimeoutMs(40);
			this.setMirrored(true);
		}

		/**
		 * Generate default signal filter.
		 *
		 * @return filter with offset 2.
		 */
		@Override
		public SignalFilter createParams() {
			final SignalFilter params = new SignalFilter();
			params.offset = 2;
			return params;
		}

		/**
		 * Generate imaging format for mode.
		 *
		 * @return processor built from the exposure table and per-step angles.
		 */
		@Override
		public ImageProcessor createFormat() {
			float[] profileLevels = new float[4];
			for (int i = 0; i < 4; i++) {
				profileLevels[i] = this.getAngle(i);
			}
			final DeviceSettings.ExposureTable sensor = this.exposureTable;
			return DrawUtil.createProcessor(0.2f, sensor.width, sensor.height, profileLevels);
		}

		/**
		 * @param shutter shutter index
		 * @param hd      high-definition flag (unused)
		 * @return limit for the given shutter index
		 */
		@Override
		public int defaultLimit(int shutter, boolean hd) {
			if (shutter == 0 || shutter == 1) {
				return 79;
			} else if (shutter == 7) {
				// Asks the device manager for the current session on every call; this fails unless
				// the session is a UsbDevice2 and is present.
				int sequence = ((UsbDevice2) DeviceManager.getInstance(null).session).sequenceNumber();
				// A sequence above 3 lowers the shutter-7 limit from 120 to 80.
				return sequence > 3 ? 80 : 120;
			}
			return 120;
		}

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
		 * @return true.
		 */
		@Override
		public boolean supportsFlash() {
			return true;
		}

		/**
		 * @return the profile name.
		 */
		@Override
		public String getName() {
			return "UX-8CB";
		}
	}

}
