/*
 * Fills a camera profile's exposure table, tuning parameters and profile settings for hosts whose
 * name starts with "SX-2CA ", then finishes base setup and builds three text labels from the
 * camera width. Order matters in the constructor: the tables are filled first, initBase runs next,
 * and the labels come last because they read cameraSettings.width. The overrides report one
 * channel and high-resolution support, return a protocol config with filtering switched on, and
 * build a frame request sized from the table height.
 */
package app.device;

import app.util.DrawUtil;

public final class SxCameraProfile extends BaseProfile {
	public SxCameraProfile(String hostName) {
		super(hostName);
		
		// Any other host name keeps whatever the base constructor set: no code, tables or labels
		// are applied.
		if (!hostName.startsWith("SX-2CA ")) return;

		setCode("WAP");
		{ DeviceSettings.ExposureTable camera = this.cameraSettings;
			camera.maxDensity = 60.0F;
			camera.angle = 1.0471976F;

			camera.invertFlag = false;
			camera.width = 160;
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

		{ AutoParams settings = this.engineSettings;
			settings.lineGroups = 1;

			settings.timingLow[0][0] = 40.0F;
			settings.timingLow[1][0] = 60.0F;
			settings.timingLow[2][0] = 80.0F;
			settings.timingLow[3][0] = 100.0F;

			settings.timingHigh[0][0] = 40.0F;
			settings.timingHigh[1][0] = 60.0F;
			settings.timingHigh[2][0] = 80.0F;
			settings.timingHigh[3][0] = 100.0F;

			settings.stepMin = 3.2F;
			settings.stepMax = 5.0F;
		}

		{ ProfileSettings profile = profileData;
			profile.levelCount = 4;
			profile.levels[0] = 40.0F;
			profile.levels[1] = 60.0F;
			profile.levels[2] = 80.0F;
			profile.levels[3] = 100.0F;

			profile.minDepth = 10;
			profile.maxDepth = 16;
			// Integer division, so 512 / 3 gives 170.
			profile.bandHeight = this.cameraSettings.height / 3;

			profile.stepCount = 4;
			profile.frequencies[0] = 1000;
			profile.frequencies[1] = 1250;
			profile.frequencies[2] = 1600;
			profile.frequencies[3] = 2000;
			profile.frequencyScale = 3.3333333F;

			profile.blockSize = 16;
			profile.filterType = 1;
			profile.shifts[0] = 0;
			profile.smoothed = false;
			profile.passes = 4;

			profile.gains[0] = 40;
			profile.gains[1] = 60;
			profile.gains[2] = 80;
			profile.gains[3] = 100;
			profile.gainCount = 4;

			profile.exposures[0] = 1250;
			profile.exposures[1] = 1600;
			profile.exposures[2] = 2000;
			profile.exposures[3] = 2500;
			profile.exposureCount = 8;
			profile.exposureScale = 3.3333333F;

			profile.filterMode = 1;
			profile.tapTable[0] = 0;
			profile.tapCount = 3;

			profile.weights[0] = 255;
			profile.weights[1] = 128;
			profile.weights[2] = 64;
			profile.flipped = false;
		}

		// Runs after all three tables are filled, so it sees their final values.
		initBase();
		setTimeout(40);
		setInverted(false);
		PrefStore sess = PrefStore.getInstance(null);
		{
			String captionText = getPrimaryLabel();
			// Both labels take the camera width (160) and differ only in the third argument, -30
			// here and 30 below.
			primaryText = DrawUtil.createLabel(cameraSettings.width, 2, -30, sess, captionText);
			captionText = getSecondaryLabel();
			secondaryText = DrawUtil.createLabel(cameraSettings.width, 2, 30, sess, captionText);
			captionText = getHeaderLabel();
			// The header spans half the width: 160 / 2 = 80.
			headerText = sess.createText(cameraSettings.width / 2, captionText);
		}
	}

	@Override
	public final SignalFilter newProtocolConfig() {
		SignalFilter options = new SignalFilter();

		options.useFilter = true;
		return options;
	}

	@Override
	public final int getChannelCount() {
		return 1;
	}

	@Override
	public final boolean supportsHighResolution() {
		return true;
	}

	@Override
	public final FrameReorder buildRequest() {
		FrameReorder request = new FrameReorder();

		request.height = this.cameraSettings.height;
		// With a height of 512 this gives 256.
		request.halfHeight = request.height / 2;
		request.showGrid = true;
		request.showScale = true;
		request.showLabels = true;
		return request;
	}
}
