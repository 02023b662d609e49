/*
 * Configures the "WRP" profile for any code, with no prefix check. It fills the exposure, auto and
 * profile tables, then runs applyDefaults, border, direction and the PrefStore-backed indicator
 * setup in that order. The overrides return a default SignalFilter and an image processor that
 * DrawUtil builds from width, height and four angles read through angleAt.
 */
package app.device;

import app.util.DrawUtil;

public final class WrpVariant extends BaseProfile {

	public WrpVariant(String code) {
		super(code);
		setCode("WRP");
		exposureTable.maxDensity  = 100000f;
		exposureTable.angle       = DeviceSettings.angleFromSize(64.128f);
		exposureTable.invertFlag  = true;
		exposureTable.width       = 128;
		exposureTable.height      = 512;
		exposureTable.densityLevels[0] = 502;
		exposureTable.densityLevels[1] = 502;
		exposureTable.densityLevels[2] = 502;
		exposureTable.densityLevels[3] = 502;
		exposureTable.thresholds[0] = 40;
		exposureTable.thresholds[1] = 60;
		exposureTable.thresholds[2] = 80;
		exposureTable.thresholds[3] = 100;
		exposureTable.lookup      = Calibration.createTable(4);
		exposureTable.numerator   = 40000000f;
		exposureTable.divisors[0] = 4;
		exposureTable.divisors[1] = 6;
		exposureTable.divisors[2] = 8;
		exposureTable.divisors[3] = 10;

		// startChannel, steps and channelOffsets are not assigned here, so they keep whatever
		// BaseProfile gave them. Only channelCount, the ranges and the gains are set.
		autoParams.channelCount = 2;
		autoParams.lowRanges[0][0]  = 10.0f;
		autoParams.lowRanges[0][1]  = 20.0f;
		autoParams.lowRanges[1][0]  = 10.0f;
		autoParams.lowRanges[1][1]  = 30.0f;
		autoParams.lowRanges[2][0]  = 15.0f;
		autoParams.lowRanges[2][1]  = 40.0f;
		autoParams.lowRanges[3][0]  = 15.0f;
		autoParams.lowRanges[3][1]  = 70.0f;
		autoParams.highRanges[0][0] = 10.0f;
		autoParams.highRanges[0][1] = 20.0f;
		autoParams.highRanges[1][0] = 10.0f;
		autoParams.highRanges[1][1] = 25.0f;
		autoParams.highRanges[2][0] = 15.0f;
		autoParams.highRanges[2][1] = 30.0f;
		autoParams.highRanges[3][0] = 15.0f;
		autoParams.highRanges[3][1] = 40.0f;
		autoParams.gainLow        = 6.5f;
		autoParams.gainHigh       = 8.0f;

		profileSettings.streamCount = 4;
		profileSettings.angles[0]   = 10.0f;
		profileSettings.angles[1]   = 20.0f;
		profileSettings.angles[2]   = 30.0f;
		profileSettings.angles[3]   = 50.0f;
		profileSettings.bufferLines = 10;
		profileSettings.blockSize   = 16;
		// 512 / 2 gives exactly 256 lines.
		profileSettings.limitLines  = exposureTable.height / 2;
		profileSettings.groupSize   = 4;
		profileSettings.frequencies[0] = 1250;
		profileSettings.frequencies[1] = 2000;
		profileSettings.frequencies[2] = 3200;
		profileSettings.frequencies[3] = 4000;
		// 20f / 3f is evaluated in float, giving about 6.6666665, and altRate below uses the same
		// expression.
		profileSettings.rate        = 20f / 3f;
		profileSettings.burstSize   = 16;
		profileSettings.burstCount  = 3;
		profileSettings.offsets[0]  = 0;
		profileSettings.offsets[1]  = 7;
		profileSettings.offsets[2]  = -7;
		profileSettings.enableOffsets = true;
		profileSettings.channelLimit = 4;
		profileSettings.levels[0]   = 10;
		profileSettings.levels[1]   = 20;
		profileSettings.levels[2]   = 30;
		profileSettings.levels[3]   = 50;
		profileSettings.levelCount  = 4;
		profileSettings.altFrequencies[0] = 1250;
		profileSettings.altFrequencies[1] = 2000;
		profileSettings.altFrequencies[2] = 3200;
		profileSettings.altFrequencies[3] = 4000;
		profileSettings.altCount    = 8;
		profileSettings.altRate     = 20f / 3f;
		profileSettings.altBurst    = 3;
		profileSettings.altOffsets[0] = 0;
		profileSettings.altOffsets[1] = 7;
		profileSettings.altOffsets[2] = -7;
		profileSettings.rawDepth    = 3;
		profileSettings.palette[0]  = 255;
		profileSettings.palette[1]  = 128;
		profileSettings.palette[2]  = 64;
		profileSettings.fastMode    = true;

		// 内存屏障
		synchronized (this) {}
		applyDefaults();
		setBorder(40);
		setDirection(false);
		PrefStore store = PrefStore.getInstance(null);
		leftIndicator  = DrawUtil.buildLabel(exposureTable.width, 2, -30, store, leftKey());
		rightIndicator = DrawUtil.buildLabel(exposureTable.width, 2,  30, store, rightKey());
		// width / 2 is 64 for this profile.
		centerValue = store.readInt(exposureTable.width / 2, centerKey());
	}

	@Override
	public SignalFilter createSensorSettings() {
		// Returns a filter with every field at its constructor defaults, unlike the other profiles
		// here, which set offset.
		return new SignalFilter();
	}

	@Override
	public ImageProcessor buildFlightModel() {
		float[] angles = new float[4];
		for (int i = 0; i < 4; i++)
			angles[i] = angleAt(i);
		// The DrawUtil result is returned as built, without the persistence and hold-frame flags
		// that Pl1cVariant sets. This profile passes 0.3f where Pl1cVariant passes 0.2f.
		return DrawUtil.buildGeometry(0.3f,
			exposureTable.width, exposureTable.height, angles);
	}

	@Override
	public boolean hasFeature() {return true;}
}
