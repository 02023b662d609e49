/*
 * Configures a device profile for codes that begin with "SX-2CSA ". It fills the exposure, auto
 * and profile tables before calling applyDefaults, setting border and direction, and building the
 * PrefStore-backed indicators. The overrides build a focused image processor from width, height
 * and the four angles from angleAt. They also build a frame reorder sized by exposureTable.height,
 * a decoder sized by width, and a filter with offset 2.
 */
package app.device;

import app.util.DrawUtil;

public final class Wap2csaVariant extends BaseProfile {

	public  Wap2csaVariant(String code) {
		super(code);
		// The prefix includes a trailing space. Any other code returns right after super(code),
		// leaving every field below as the base profile set it.
		if (!code.startsWith("SX-2CSA ")) return;

		setCode("WAP");
		exposureTable.maxDensity  = 60f;
		exposureTable.angle       = 1.0471976f;
		exposureTable.invertFlag  = false;
		exposureTable.width       = 160;
		exposureTable.height      = 512;
		exposureTable.densityLevels[0] = 512;
		exposureTable.densityLevels[1] = 512;
		exposureTable.densityLevels[2] = 512;
		exposureTable.densityLevels[3] = 512;
		exposureTable.thresholds[0] = 90;
		exposureTable.thresholds[1] = 160;
		exposureTable.thresholds[2] = 220;
		exposureTable.thresholds[3] = 305;
		exposureTable.lookup      = Calibration.createTable(4);
		exposureTable.numerator   = 40000000f;
		exposureTable.divisors[0] = 9;
		exposureTable.divisors[1] = 16;
		exposureTable.divisors[2] = 22;
		exposureTable.divisors[3] = 31;

		autoParams.startChannel   = 1;
		autoParams.channelCount   = 1;
		autoParams.lowRanges[0][0]  = 40.0f;
		autoParams.lowRanges[1][0]  = 60.0f;
		autoParams.lowRanges[2][0]  = 80.0f;
		autoParams.lowRanges[3][0]  = 100.0f;
		autoParams.highRanges[0][0] = 40.0f;
		autoParams.highRanges[1][0] = 60.0f;
		autoParams.highRanges[2][0] = 80.0f;
		autoParams.highRanges[3][0] = 100.0f;
		autoParams.steps          = 3;
		autoParams.channelOffsets[0] = 0;
		// Channel offsets run 0, -7, 7, the reverse sign order of the 0, 7, -7 used by UscVariant.
		autoParams.channelOffsets[1] = -7;
		autoParams.channelOffsets[2] = 7;
		autoParams.gainLow        = 3.2f;
		autoParams.gainHigh       = 5.0f;

		profileSettings.streamCount = 4;
		profileSettings.angles[0]   = 40.0f;
		profileSettings.angles[1]   = 60.0f;
		profileSettings.angles[2]   = 80.0f;
		profileSettings.angles[3]   = 100.0f;
		profileSettings.bufferLines = 20;
		profileSettings.blockSize   = 16;
		// 512 * 2 / 5 truncates to 204 lines.
		profileSettings.limitLines  = exposureTable.height * 2 / 5;
		profileSettings.groupSize   = 4;
		profileSettings.frequencies[0] = 1000;
		profileSettings.frequencies[1] = 1250;
		profileSettings.frequencies[2] = 1600;
		profileSettings.frequencies[3] = 2000;
		profileSettings.rate        = 2.5f;
		profileSettings.burstSize   = 16;
		profileSettings.burstCount  = 1;
		profileSettings.offsets[0]  = 0;
		profileSettings.enableOffsets = false;
		profileSettings.channelLimit = 4;
		profileSettings.levels[0]   = 40;
		profileSettings.levels[1]   = 60;
		profileSettings.levels[2]   = 80;
		profileSettings.levels[3]   = 100;
		profileSettings.levelCount  = 4;
		profileSettings.altFrequencies[0] = 1250;
		profileSettings.altFrequencies[1] = 1600;
		profileSettings.altFrequencies[2] = 2000;
		profileSettings.altFrequencies[3] = 2500;
		profileSettings.altCount    = 8;
		profileSettings.altRate     = 2.5f;
		profileSettings.altBurst    = 1;
		profileSettings.altOffsets[0] = 0;
		profileSettings.rawDepth    = 3;
		profileSettings.palette[0]  = 255;
		profileSettings.palette[1]  = 128;
		profileSettings.palette[2]  = 64;
		profileSettings.fastMode    = false;

		// 内存屏障
		synchronized (this) {}
		applyDefaults();
		setBorder(40);
		setDirection(true);
		PrefStore store = PrefStore.getInstance(null);
		leftIndicator  = DrawUtil.buildLabel(exposureTable.width, 2, -30, store, leftKey());
		rightIndicator = DrawUtil.buildLabel(exposureTable.width, 2,  30, store, rightKey());
		// width / 2 is 80 here.
		centerValue = store.readInt(exposureTable.width / 2, centerKey());
	}

	@Override
	public SignalFilter createSensorSettings() {
		SignalFilter filter = new SignalFilter();
		filter.offset = 2;
		return filter;
	}

	@Override
	public ImageProcessor buildFlightModel() {
		float[] angles = new float[4];
		for (int i = 0; i < 4; i++)
			angles[i] = angleAt(i);
		ImageProcessor f = new ImageProcessor();
		// Rather than calling DrawUtil.buildGeometry, this sets up the processor directly with
		// 60.0 and Math.PI / 3.0, alongside width, height and the four angles.
		f.setupFocused(exposureTable.width, exposureTable.height, 60.0, Math.PI / 3.0, angles);
		return f;
	}

	/**
	 * The crew count is fixed at 2.
	 */
	@Override
	public int getCrewCount() {return 2;}
	@Override
	public boolean hasFeature() {return true;}

	@Override
	public FrameReorder createSpecs() {
		FrameReorder reorder = new FrameReorder();
		// 半尺寸取自总尺寸
		reorder.halfSize = (reorder.size = exposureTable.height) / 2;
		// Both reverse flags are set and mirroring is turned off.
		reorder.reverse = true;
		reorder.sliceReverse = true;
		reorder.mirror = false;
		return reorder;
	}

	@Override
	public FrameDecoder createTerrainInfo() {
		// Each call returns a new decoder sized by width (160), with 40 as the second argument.
		return new FrameDecoder(exposureTable.width, 40);
	}

	@Override
	public boolean supportsReuse() {return true;}
}
