/*
 * Configures a camera profile under code "ULC" for any host name, because there is no name check
 * before the values are written. The constructor fills the exposure table, two-column timing
 * tables and profile settings, runs base setup, then builds labels from the camera width. It also
 * answers mode-dependent default limits and sets the session it gets from the base class to a
 * 128-wide, 32-line geometry. Its renderer is a sector built from four angles read back through
 * getAngleAt, and its protocol config turns filtering off and asks for two passes.
 */
package app.device;

import app.util.DrawUtil;

public final class UlcCameraProfile extends DefaultProfile2 {
	public UlcCameraProfile(String hostName) {
		super(hostName);
		setCode("ULC");
		{ DeviceSettings.ExposureTable camera = this.cameraSettings;
			camera.maxDensity = 100000;
			// The angle is derived from a size through the settings helper rather than written as
			// a literal.
			camera.angle = DeviceSettings.angleFromSize(25.6F);
			camera.invertFlag = true;
			camera.width = 128;
			camera.height = 512;
			camera.densityLevels[0] = 502;
			camera.densityLevels[1] = 502;
			camera.densityLevels[2] = 502;
			camera.densityLevels[3] = 502;
			camera.thresholds[0] = 20;
			camera.thresholds[1] = 40;
			camera.thresholds[2] = 60;
			camera.thresholds[3] = 100;
			camera.lookup = Calibration.buildLookup(4);
			camera.numerator = 40000000F;
			camera.divisors[0] = 2;
			camera.divisors[1] = 4;
			camera.divisors[2] = 6;
			camera.divisors[3] = 10;
		}

		{ AutoParams settings = this.engineSettings;
			settings.phaseCount = 1;
			// Two line groups, so each timing row below fills columns 0 and 1.
			settings.lineGroups = 2;
			settings.timingLow[0][0] = 6.0F;
			settings.timingLow[0][1] = 15.0F;
			settings.timingLow[1][0] = 9.0F;
			settings.timingLow[1][1] = 20.0F;
			settings.timingLow[2][0] = 12.0F;
			settings.timingLow[2][1] = 25.0F;
			settings.timingLow[3][0] = 15.0F;
			settings.timingLow[3][1] = 30.0F;
			settings.timingHigh[0][0] = 4.0F;
			settings.timingHigh[0][1] = 9.0F;
			settings.timingHigh[1][0] = 9.0F;
			settings.timingHigh[1][1] = 15.0F;
			settings.timingHigh[2][0] = 9.0F;
			settings.timingHigh[2][1] = 20.0F;
			settings.timingHigh[3][0] = 12.0F;
			settings.timingHigh[3][1] = 25.0F;
			settings.offsetCount = 3;
			settings.offsets[0] = 0;
			settings.offsets[1] = 7;
			settings.offsets[2] = -7;
			settings.stepMin = 10.0F;
			settings.stepMax = 14.0F;
		}

		{
			ProfileSettings profile = profileData;

			profile.levelCount = 4;
			profile.levels[0] = 6.0F;
			profile.levels[1] = 12.0F;
			profile.levels[2] = 20.0F;
			profile.levels[3] = 25.0F;
			profile.minDepth = 10;
			profile.maxDepth = 16;
			// Half the height: 512 / 2 = 256.
			profile.bandHeight = this.cameraSettings.height / 2;
			profile.stepCount = 4;
			profile.frequencies[0] = 1250;
			profile.frequencies[1] = 2000;
			profile.frequencies[2] = 3200;
			profile.frequencies[3] = 4000;
			profile.frequencyScale = 8.0F;
			profile.blockSize = 16;
			profile.filterType = 5;
			profile.shifts[0] = 0;
			profile.shifts[1] = 7;
			profile.shifts[2] = 12;
			profile.shifts[3] = -7;
			profile.shifts[4] = -12;
			profile.smoothed = true;
			profile.passes = 4;
			profile.gains[0] = 6;
			profile.gains[1] = 12;
			profile.gains[2] = 20;
			profile.gains[3] = 25;
			profile.gainCount = 4;
			profile.exposures[0] = 1250;
			profile.exposures[1] = 2000;
			profile.exposures[2] = 3200;
			profile.exposures[3] = 4000;
			profile.exposureCount = 8;
			profile.exposureScale = 8.0F;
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
		// Matches invertFlag = true on the exposure table above.
		setInverted(true);
		{

			PrefStore sess = PrefStore.getInstance(null);
			String captionText = getPrimaryLabel();
			// Labels come after the tables because they read cameraSettings.width (128).
			primaryText = DrawUtil.createLabel(cameraSettings.width, 2, -30, sess, captionText);
			captionText = getSecondaryLabel();
			secondaryText = DrawUtil.createLabel(cameraSettings.width, 2, 30, sess, captionText);
			captionText = getHeaderLabel();
			headerText = sess.createText(cameraSettings.width / 2, captionText);
		}
	}

	@Override
	public final SignalFilter newProtocolConfig() {

		SignalFilter options = new SignalFilter();
		options.useFilter = false;
		options.passes = 2;
		return options;
	}

	@Override
	public final boolean supportsHighResolution() {
		return true;
	}

	@Override
	public final boolean supportsAngle() {
		return true;
	}

	@Override
	public final int defaultLimit(int mode, boolean swap) {
		// Modes 0 and 1 give 77 when swap is true and 57 otherwise. Mode 2 and any other value,
		// negatives included, give 120. For example, defaultLimit(1, true) returns 77.
		int result = 120;

		switch (mode) {
		case 0:
		case 1:
			result = swap ? 77 : 57;
			break;
		case 2:
		default:
			result = 120;
		}
		return result;
	}

	@Override
	public final BaseDevice createSession() {

		// The cast requires the base frame source to be a BaseDevice.
		BaseDevice captureDev = (BaseDevice) super.createSession();
		// Line width follows the camera width, 128 here.
		captureDev.lineWidth = cameraSettings.width;
		captureDev.lineCount = 32;
		return captureDev;
	}

	@Override
	public final ImageProcessor createRenderer() {
		// Collects the angles at indexes 0 to 3 and passes them, with the width and height, to the
		// sector builder.
		float[] points = new float[4];

		for (int index = 0; index < 4; ++index) {
			points[index] = getAngleAt(index);
		}

		return DrawUtil.createSector(0.2F, cameraSettings.width, cameraSettings.height, points);
	}
}
