/*
 * Switches between three camera profiles for hosts whose name starts with "UX-5C ". The
 * constructor builds all three nested profiles and calls setState(0, false). setState stores the
 * status and flag, picks a delegate (status 0 chooses between the PA-on and PA-off variants by the
 * flag, any other status the UxB profile) and hands that delegate's exposure, tuning and profile
 * settings to useExposure, useAutoParams and useProfileSettings. defaultLimit, getName and
 * createSession then forward to the delegate, so setState must run before them. copy rebuilds a
 * switch from the name and replays the stored status and flag.
 */
package app.device;


public final class UxCameraSwitch extends ModemDelegate {
	/**
	 * All three stay null when the host name lacks the "UX-5C " prefix, because the constructor
	 * returns before building them.
	 */
	public PaOffProfile paOffProfile = null;
	public PaOnProfile paOnProfile = null;
	public UxBCameraProfile uxBProfile = null;

	public UxCameraSwitch(String hostName) {
		super(hostName);
		// Other names stop here: no code is set, no sub-profiles exist and setState is never
		// called.
		if (!hostName.startsWith("UX-5C ")) return;
		setCode("UXC");
		paOffProfile = new PaOffProfile(hostName);
		paOnProfile = new PaOnProfile(hostName);
		uxBProfile = new UxBCameraProfile(hostName);
		// Status 0 with the flag off makes the PA-off profile the starting delegate.
		setState(0, false);
	}

	// Selects the active sub-profile and shares its settings with this one.
	@Override
	public final void setState(int status, boolean paMode) {
		// Both values are kept so that copy can replay them.
		this.mode = status;
		this.enabled = paMode;
		// For example, setState(2, true) ignores the flag and selects the UxB profile.
		this.delegate = status == 0 ? (paMode ? paOnProfile : paOffProfile) : uxBProfile;
		// The delegate is null when the sub-profiles were never built; the mode and flag are still
		// stored, but no settings are adopted.
		if (this.delegate != null) {
			useExposure(delegate.exposure);
			useAutoParams(delegate.autoParams);
			useProfileSettings(delegate.profileSettings);
		}
	}

	@Override
	public final int defaultLimit(int index, boolean panMode) {
		// The answer comes from the current delegate, so index 0 gives 88 (PA-off), 47 or 68
		// (PA-on), or 79 (UxB) depending on the mode.
		return delegate.defaultLimit(index, panMode);
	}

	@Override
	public final BaseDevice createSession() {

		// Builds a new session rather than returning the delegate's. It copies display, format,
		// colour mode, scan lines and exposure time from the delegate's session, then points the
		// profile field at this switch rather than the sub-profile.
		BaseDevice rs = new BaseDevice();
		// The cast requires the delegate's frame source to be a BaseDevice.
		BaseDevice cr = (BaseDevice) delegate.createSession();
		rs.display = cr.display;
		rs.format = cr.format;
		rs.colorMode = cr.colorMode;
		rs.scanLines = cr.scanLines;
		rs.exposureTime = cr.getExposureTime();
		rs.profile = this;
		// Every delegate is 128 wide, so the half width is 64.
		rs.setHalfWidth(delegate.cameraSettings.width / 2);
		return rs;
	}

	@Override
	public final boolean supportsHighResolution() {
		return true;
	}

	@Override
	public final BaseProfile copy() {
		// The constructor resets to status 0 with the flag off, so replaying mode and enabled
		// afterwards restores the selected delegate.
		UxCameraSwitch newProfile = new UxCameraSwitch(name);
		newProfile.setState(this.mode, this.enabled);

		return newProfile;
	}

	@Override
	public final String getName() {

		// Reports the delegate's name, for example "UX-5CA_PAOFF" right after construction.
		return this.delegate.getName();
	}

	/**
	 * PA-on variant: it fills its tables only for "UX-5C " names, reports zero channels, and
	 * returns null from both buildRequest and createRenderer.
	 */
	public static final class PaOnProfile extends DefaultProfile2 {
		public PaOnProfile(String hostName) {
			super(hostName);
			if (!hostName.startsWith("UX-5C ")) return;

			setCode("UXC");
			{
				DeviceSettings.ExposureTable camera = this.cameraSettings;

				camera.maxDensity = 0.0F;
				camera.angle = 0.83775806F;

				camera.invertFlag = false;
				camera.width = 128;
				camera.height = 512;

				camera.densityLevels[0] = 512;
				camera.densityLevels[1] = 512;
				camera.densityLevels[2] = 512;
				camera.densityLevels[3] = 512;

				camera.thresholds[0] = 90;
				camera.thresholds[1] = 120;
				camera.thresholds[2] = 140;
				camera.thresholds[3] = 160;

				camera.lookup = Calibration.buildLookup(4);
				camera.numerator = 40000000F;

				camera.divisors[0] = 9;
				camera.divisors[1] = 12;
				camera.divisors[2] = 14;
				camera.divisors[3] = 16;
			}

			{
				AutoParams settings = this.engineSettings;

				settings.phaseCount = 1;
				settings.lineGroups = 1;
				settings.timingLow[0][0] = 50.0F;
				settings.timingLow[1][0] = 50.0F;
				// Rows 0 and 1 share 50 and rows 2 and 3 share 80, and the levels and gains below
				// repeat the same pairs.
				settings.timingLow[2][0] = 80.0F;
				settings.timingLow[3][0] = 80.0F;
				settings.timingHigh[0][0] = 50.0F;
				settings.timingHigh[1][0] = 50.0F;
				settings.timingHigh[2][0] = 80.0F;
				settings.timingHigh[3][0] = 80.0F;
				// No offsets are used for this variant; only the single 0 entry is written.
				settings.offsetCount = 0;
				settings.offsets[0] = 0;
				settings.stepMin = 2.5F;
				settings.stepMax = 5.0F;
			}

			{
				ProfileSettings profile = profileData;

				profile.levelCount = 4;
				profile.levels[0] = 50.0F;
				profile.levels[1] = 50.0F;
				profile.levels[2] = 80.0F;
				profile.levels[3] = 80.0F;

				profile.minDepth = 20;
				profile.maxDepth = 16;
				// Integer arithmetic: 512 * 2 / 5 = 1024 / 5 = 204.
				profile.bandHeight = cameraSettings.height * 2 / 5;
				profile.gridSize = 16;
				profile.windowSize = 64;

				profile.stepCount = 4;
				profile.frequencies[0] = 2500;
				profile.frequencies[1] = 3200;
				profile.frequencies[2] = 4000;
				profile.frequencies[3] = 5000;
				profile.frequencyScale = 2.5F;
				profile.blockSize = 16;

				profile.filterType = 1;
				profile.shifts[0] = 0;
				profile.smoothed = false;
				profile.passes = 4;

				profile.gains[0] = 50;
				profile.gains[1] = 50;
				profile.gains[2] = 80;
				profile.gains[3] = 80;
				profile.gainCount = 4;

				profile.exposures[0] = 2000;
				profile.exposures[1] = 2500;
				profile.exposures[2] = 3200;
				profile.exposures[3] = 4000;
				profile.exposureCount = 8;
				profile.exposureScale = 2.5F;

				profile.filterMode = 1;
				profile.tapTable[0] = 0;
				profile.tapCount = 3;

				profile.weights[0] = 255;
				profile.weights[1] = 128;
				profile.weights[2] = 64;
				profile.flipped = false;
			}

			this.initBase();
			this.setTimeout(40);
			this.setInverted(false);
		}

		@Override
		public final String getName() {
			return "UX-5CA_PAON";
		}

		@Override
		public final SignalFilter newProtocolConfig() {

			SignalFilter options = new SignalFilter();

			options.level = 1;
			options.passes = 2;
			options.scale = 3;
			options.setAutoGain(48, true);

			return options;
		}

		@Override
		public final boolean isDualMode() {
			return true;
		}

		@Override
		public final boolean isLocked() {

			return false;
		}

		@Override
		public final int defaultLimit(int index, boolean swap) {
			// Index 0 or 1 sets 68 when swap is true and 47 otherwise, then falls through to the
			// shared return. Any other index returns 111.
			int result = 111;

			switch (index) {
			case 0:
			case 1:
				result = swap ? 68 : 47;
			case 2:
			default:
				return result;
			}
		}

		@Override
		public final int getChannelCount() {
			// Zero channels, against one for the PA-off variant.
			return 0;
		}

		@Override
		public final FrameReorder buildRequest() {
			// Null here, whereas the PA-off variant also returns null and the UxB profile inherits
			// its request.
			return null;
		}

		@Override
		public final ImageProcessor createRenderer() {
			return null;
		}

		@Override
		public final FrameDecoder createSurface() {
			return super.createSurface();
		}
	}

	/**
	 * PA-off variant and the switch's starting delegate: it reports one channel, builds no frame
	 * request, and renders through a focused chart.
	 */
	public static final class PaOffProfile extends DefaultProfile2 {
		public PaOffProfile(String hostName) {
			super(hostName);
			if (!hostName.startsWith("UX-5C ")) return;

			setCode("UXC");
			{
				DeviceSettings.ExposureTable camera = this.cameraSettings;

				camera.maxDensity = 45.0F;
				camera.angle = 0.85346603F;

				camera.invertFlag = false;
				camera.width = 128;
				camera.height = 512;

				camera.densityLevels[0] = 512;
				camera.densityLevels[1] = 512;
				camera.densityLevels[2] = 512;
				camera.densityLevels[3] = 512;

				camera.thresholds[0] = 90;
				camera.thresholds[1] = 160;
				camera.thresholds[2] = 220;
				camera.thresholds[3] = 305;

				camera.lookup = Calibration.buildLookup(4);
				camera.numerator = 40000000F;

				camera.divisors[0] = 9;
				camera.divisors[1] = 16;
				camera.divisors[2] = 22;
				camera.divisors[3] = 31;
			}

			{
				AutoParams settings = this.engineSettings;

				settings.phaseCount = 1;
				settings.lineGroups = 1;
				settings.timingLow[0][0] = 30.0F;
				settings.timingLow[1][0] = 50.0F;
				settings.timingLow[2][0] = 70.0F;
				settings.timingLow[3][0] = 100.0F;
				settings.timingHigh[0][0] = 40.0F;
				settings.timingHigh[1][0] = 60.0F;
				settings.timingHigh[2][0] = 80.0F;
				settings.timingHigh[3][0] = 100.0F;
				settings.offsetCount = 0;
				settings.offsets[0] = 0;
				settings.stepMin = 3.2F;
				settings.stepMax = 5.0F;
			}

			{
				ProfileSettings profile = profileData;

				profile.levelCount = 4;
				profile.levels[0] = 30.0F;
				profile.levels[1] = 50.0F;
				profile.levels[2] = 70.0F;
				profile.levels[3] = 100.0F;

				profile.minDepth = 20;
				profile.maxDepth = 16;
				// Same integer result as the PA-on variant: 204.
				profile.bandHeight = cameraSettings.height * 2 / 5;
				profile.gridSize = 16;
				profile.windowSize = 64;

				profile.stepCount = 4;
				profile.frequencies[0] = 1250;
				profile.frequencies[1] = 1600;
				profile.frequencies[2] = 2500;
				profile.frequencies[3] = 3200;
				profile.frequencyScale = 2.5F;
				profile.blockSize = 16;

				profile.filterType = 1;
				profile.shifts[0] = 0;
				profile.smoothed = false;
				profile.passes = 4;

				profile.gains[0] = 30;
				profile.gains[1] = 50;
				profile.gains[2] = 80;
				profile.gains[3] = 100;
				profile.gainCount = 4;

				profile.exposures[0] = 1250;
				profile.exposures[1] = 1600;
				profile.exposures[2] = 2000;
				profile.exposures[3] = 2500;
				profile.exposureCount = 8;
				profile.exposureScale = 2.5F;

				profile.filterMode = 1;
				profile.tapTable[0] = 0;
				profile.tapCount = 3;

				profile.weights[0] = 255;
				profile.weights[1] = 128;
				profile.weights[2] = 64;
				profile.flipped = false;
			}

			initBase();
			setTimeout(40);
			setInverted(false);
		}

		@Override
		public final String getName() {
			return "UX-5CA_PAOFF";
		}

		@Override
		public final SignalFilter newProtocolConfig() {

			SignalFilter options = new SignalFilter();

			// Two passes with scale 2, whereas the PA-on config uses scale 3 plus auto gain.
			options.passes = 2;
			options.scale = 2;
			return options;
		}

		@Override
		public final FrameReorder buildRequest() {
			return null;
		}

		@Override
		public final int getChannelCount() {
			return 1;
		}

		@Override
		public final boolean isDualMode() {
			return true;
		}

		@Override
		public final int defaultLimit(int index, boolean swap) {

			// Index 0 or 1 gives 88 whatever swap is; every other index gives 151.
			int result = 151;

			switch (index) {
			case 0:
			case 1:
				result = 88;
				break;
			case 2:
			default:
				result = 151;
			}
			return result;
		}

		@Override
		public final boolean isLocked() {

			return false;
		}

		@Override
		public final ImageProcessor createRenderer() {
			// The four angles from getAngleAt fill the points array. The 45.0 passed below repeats
			// maxDensity as a literal, so editing that field alone won't change the chart.
			float[] points = new float[4];

			for (int index = 0; index < 4; ++index) {
				points[index] = getAngleAt(index);
			}

			ImageProcessor chart = new ImageProcessor();
			chart.setupFocused(cameraSettings.width, cameraSettings.height, 45.0D, 0.8709192967451703D, points);
			return chart;
		}

		@Override
		public final FrameDecoder createSurface() {
			return super.createSurface();
		}
	}

	/**
	 * Profile used for any non-zero status. It has two line groups with offsets 0, 7 and -7, and
	 * eight exposure entries where the other two variants set four.
	 */
	public static final class UxBCameraProfile extends DefaultProfile2 {
		public UxBCameraProfile(String hostName) {
			super(hostName);
			if (!hostName.startsWith("UX-5C ")) return;

			setCode("UXC");
			{
				DeviceSettings.ExposureTable settings = this.cameraSettings;

				settings.maxDensity = 10.0F;
				settings.angle = 2.1118484F;

				settings.invertFlag = false;
				settings.width = 128;
				settings.height = 512;

				settings.densityLevels[0] = 512;
				settings.densityLevels[1] = 512;
				settings.densityLevels[2] = 512;
				settings.densityLevels[3] = 512;

				settings.thresholds[0] = 40;
				settings.thresholds[1] = 60;
				settings.thresholds[2] = 80;
				settings.thresholds[3] = 100;

				settings.lookup = Calibration.buildLookup(4);
				settings.numerator = 40000000F;

				settings.divisors[0] = 2;
				settings.divisors[1] = 4;
				settings.divisors[2] = 6;
				settings.divisors[3] = 10;
			}

			{
				AutoParams settings = this.engineSettings;
				settings.phaseCount = 1;
				// Two line groups, so every timing row below fills columns 0 and 1.
				settings.lineGroups = 2;
				settings.timingLow[0][0] = 10.0F;
				settings.timingLow[0][1] = 20.0F;
				settings.timingLow[1][0] = 10.0F;
				settings.timingLow[1][1] = 30.0F;
				settings.timingLow[2][0] = 15.0F;
				settings.timingLow[2][1] = 40.0F;
				settings.timingLow[3][0] = 15.0F;
				settings.timingLow[3][1] = 60.0F;
				settings.timingHigh[0][0] = 10.0F;
				settings.timingHigh[0][1] = 20.0F;
				settings.timingHigh[1][0] = 10.0F;
				settings.timingHigh[1][1] = 25.0F;
				settings.timingHigh[2][0] = 15.0F;
				settings.timingHigh[2][1] = 30.0F;
				settings.timingHigh[3][0] = 15.0F;
				settings.timingHigh[3][1] = 40.0F;
				settings.offsetCount = 3;
				settings.offsets[0] = 0;
				settings.offsets[1] = 7;
				settings.offsets[2] = -7;
				settings.stepMin = 6.5F;
				settings.stepMax = 8.0F;
			}

			{
				ProfileSettings profile = profileData;

				profile.levelCount = 4;
				profile.levels[0] = 10.0F;
				profile.levels[1] = 20.0F;
				profile.levels[2] = 30.0F;
				profile.levels[3] = 50.0F;

				profile.minDepth = 16;
				profile.maxDepth = 16;
				// 512 / 3 gives 170 under integer division.
				profile.bandHeight = cameraSettings.height / 3;

				profile.stepCount = 4;
				profile.frequencies[0] = 1250;
				profile.frequencies[1] = 2000;
				profile.frequencies[2] = 3200;
				profile.frequencies[3] = 4000;
				profile.frequencyScale = 5.0F;

				profile.blockSize = 16;

				profile.filterType = 5;
				profile.shifts[0] = 0;
				profile.shifts[1] = 7;
				profile.shifts[2] = 12;
				profile.shifts[3] = -7;
				profile.shifts[4] = -12;
				profile.smoothed = true;
				profile.passes = 4;

				profile.gains[0] = 10;
				profile.gains[1] = 20;
				profile.gains[2] = 30;
				profile.gains[3] = 50;
				profile.gainCount = 4;

				profile.exposures[0] = 1250;
				profile.exposures[1] = 2000;
				profile.exposures[2] = 3200;
				profile.exposures[3] = 4000;
				// Entries 4 to 7 fill the rest of the eight counted by exposureCount.
				profile.exposures[4] = 2500;
				profile.exposures[5] = 4000;
				profile.exposures[6] = 6400;
				profile.exposures[7] = 8000;
				profile.exposureCount = 8;
				profile.exposureScale = 5.0F;

				profile.filterMode = 5;
				profile.tapTable[0] = 0;
				profile.tapTable[1] = 7;
				profile.tapTable[2] = 12;
				profile.tapTable[3] = -7;
				profile.tapTable[4] = -12;
				profile.tapCount = 3;
				profile.weights[0] = 255;
				profile.weights[1] = 128;
				profile.weights[2] = 64;
				profile.flipped = true;
			}

			initBase();
			setTimeout(40);
			setInverted(false);
		}

		@Override
		public final String getName() {
			return "UX-5CB";
		}

		@Override
		public final SignalFilter newProtocolConfig() {

			// Returns a config with no fields changed.
			return new SignalFilter();
		}

		@Override
		public final boolean supportsHighResolution() {
			return true;
		}

		@Override
		public final int defaultLimit(int index, boolean swap) {

			// Index 0 or 1 gives 79 and index 7 depends on the session; 2 to 6 and every other
			// index give 142.
			int result = 142;

			switch (index) {
			case 0:
			case 1:
				result = 79;
				break;
			case 7:
				// Index 7 reads the shared host session, which must be a BaseDevice. A sequence
				// number above 3 gives 80, and any lower number gives 142.
				BaseDevice info = (BaseDevice) DeviceManager.getInstance(null).session;
				result = info.getSequenceNumber() > 3 ? 80 : 142;
				break;
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			default:
				result = 142;
			}
			return result;
		}

		@Override
		public final ImageProcessor createRenderer() {
			float[] points = new float[4];

			for (int i = 0; i < 4; ++i) {
				points[i] = getAngleAt(i);
			}

			ImageProcessor chart = new ImageProcessor();
			// The 10.0 and 2.111848394913139 arguments repeat maxDensity and angle as literals, so
			// editing those fields alone won't change the chart.
			chart.setupFocused(cameraSettings.width, cameraSettings.height, 10.0D, 2.111848394913139D, points);
			return chart;
		}
	}
}
