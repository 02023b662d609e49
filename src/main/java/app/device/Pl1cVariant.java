/*
 * Configures a device profile for codes that begin with "PL-1C ". The constructor fills the
 * inherited exposureTable, autoParams and profileSettings, then calls applyDefaults and sets the
 * border and direction. After that it builds the left and right indicators and the center value
 * from the shared PrefStore. The overridden factory methods build per-profile helpers from that
 * same exposureTable, so width, height and the angles read through angleAt must already be set
 * before they are called.
 */
package app.device;

import app.util.DrawUtil;

/**
 * extractFlags masks with 0x70 before shifting, so the result stays in 0..7 even for negative
 * bytes, because the mask clears their sign-extended high bits: 0x5A gives 0x50 and then 5, and
 * (byte)0xF0 gives 0x70 and then 7.
 */
public final class Pl1cVariant extends BaseProfile {

	// 取字节的第 4~6 位
	@Override
	public int extractFlags(byte b) {return (b & 0x70) >> 4;}

	public Pl1cVariant(String code) {
		super(code);
		// The prefix must match including its trailing space. For any other code the constructor
		// returns right after super(code), so this class sets none of the tables, defaults,
		// border, direction or indicators below.
		if (!code.startsWith("PL-1C ")) return;

		// 配置参数
		setCode("PLC");
		exposureTable.maxDensity  = 100000f;
		exposureTable.angle       = DeviceSettings.angleFromSize(38.4f);
		exposureTable.invertFlag  = true;
		exposureTable.width       = 192;
		exposureTable.height      = 512;
		exposureTable.densityLevels[0] = 502;
		exposureTable.densityLevels[1] = 502;
		exposureTable.densityLevels[2] = 502;
		exposureTable.densityLevels[3] = 502;
		exposureTable.thresholds[0] = 20;
		exposureTable.thresholds[1] = 30;
		exposureTable.thresholds[2] = 40;
		exposureTable.thresholds[3] = 60;
		exposureTable.lookup      = Calibration.createTable(4);
		exposureTable.numerator   = 40000000f;
		exposureTable.divisors[0] = 2;
		exposureTable.divisors[1] = 3;
		exposureTable.divisors[2] = 4;
		exposureTable.divisors[3] = 6;

		autoParams.startChannel = 1;
		autoParams.channelCount = 2;
		autoParams.lowRanges[0][0]  = 6.0f;
		autoParams.lowRanges[0][1]  = 9.0f;
		autoParams.lowRanges[1][0]  = 6.0f;
		autoParams.lowRanges[1][1]  = 12.0f;
		autoParams.lowRanges[2][0]  = 9.0f;
		autoParams.lowRanges[2][1]  = 15.0f;
		autoParams.lowRanges[3][0]  = 12.0f;
		autoParams.lowRanges[3][1]  = 20.0f;
		autoParams.highRanges[0][0] = 6.0f;
		autoParams.highRanges[0][1] = 9.0f;
		autoParams.highRanges[1][0] = 6.0f;
		autoParams.highRanges[1][1] = 12.0f;
		autoParams.highRanges[2][0] = 9.0f;
		autoParams.highRanges[2][1] = 15.0f;
		autoParams.highRanges[3][0] = 12.0f;
		autoParams.highRanges[3][1] = 20.0f;
		autoParams.steps          = 3;
		autoParams.channelOffsets[0] = 0;
		autoParams.channelOffsets[1] = 7;
		autoParams.channelOffsets[2] = -7;
		autoParams.gainLow        = 10f;
		autoParams.gainHigh       = 14f;

		profileSettings.streamCount = 4;
		profileSettings.angles[0]   = 6.0f;
		profileSettings.angles[1]   = 12.0f;
		profileSettings.angles[2]   = 20.0f;
		profileSettings.angles[3]   = 25.0f;
		profileSettings.bufferLines = 20;
		profileSettings.blockSize   = 16;
		// Integer division truncates here: 512 * 2 / 5 = 1024 / 5 = 204 lines. Height is assigned
		// above, so this line has to stay after it.
		profileSettings.limitLines  = exposureTable.height * 2 / 5;
		profileSettings.pageSize    = 16;
		profileSettings.pageStride  = 64;
		profileSettings.groupSize   = 4;
		profileSettings.frequencies[0] = 2500;
		profileSettings.frequencies[1] = 4000;
		profileSettings.frequencies[2] = 6400;
		profileSettings.frequencies[3] = 8000;
		profileSettings.rate        = 6.666667f;
		profileSettings.burstSize   = 16;
		profileSettings.burstCount  = 5;
		profileSettings.offsets[0]  = 0;
		profileSettings.offsets[1]  = 7;
		profileSettings.offsets[2]  = 12;
		profileSettings.offsets[3]  = -7;
		profileSettings.offsets[4]  = -12;
		profileSettings.enableOffsets = true;
		profileSettings.channelLimit = 4;
		profileSettings.levels[0]   = 6;
		profileSettings.levels[1]   = 12;
		profileSettings.levels[2]   = 20;
		profileSettings.levels[3]   = 25;
		profileSettings.levelCount  = 8;
		profileSettings.altFrequencies[0] = 1250;
		profileSettings.altFrequencies[1] = 2000;
		profileSettings.altFrequencies[2] = 3200;
		profileSettings.altFrequencies[3] = 4000;
		profileSettings.altFrequencies[4] = 2500;
		profileSettings.altFrequencies[5] = 4000;
		profileSettings.altFrequencies[6] = 6400;
		profileSettings.altFrequencies[7] = 8000;
		profileSettings.altCount    = 8;
		profileSettings.altRate     = 6.66667f;
		profileSettings.altBurst    = 5;
		profileSettings.altOffsets[0] = 0;
		profileSettings.altOffsets[1] = 7;
		profileSettings.altOffsets[2] = 12;
		profileSettings.altOffsets[3] = -7;
		profileSettings.altOffsets[4] = -12;
		profileSettings.rawDepth    = 3;
		profileSettings.palette[0]  = 255;
		profileSettings.palette[1]  = 128;
		profileSettings.palette[2]  = 64;
		profileSettings.fastMode    = true;

		// 内存屏障
		synchronized (this) {}
		applyDefaults();
		setBorder(40);
		setDirection(true);
		PrefStore store = PrefStore.getInstance(null);
		// Both indicators are built from exposureTable.width (192 here) and the store. They differ
		// only in the -30/+30 argument and their key, so width must be assigned before this point.
		leftIndicator  = DrawUtil.buildLabel(exposureTable.width, 2, -30, store, leftKey());
		rightIndicator = DrawUtil.buildLabel(exposureTable.width, 2,  30, store, rightKey());
		// The store is read with exposureTable.width / 2, which is 96 for this profile, together
		// with the key from centerKey().
		centerValue = store.readInt(exposureTable.width / 2, centerKey());
	}

	@Override
	public SignalFilter createSensorSettings() {
		// Each call returns a new filter in which only offset is changed from its defaults.
		SignalFilter filter = new SignalFilter();
		filter.offset = 2;
		return filter;
	}

	@Override
	public ImageProcessor buildFlightModel() {
		// One angle is collected through angleAt for each index 0..3.
		float[] angles = new float[4];
		for (int i = 0; i < 4; i++)
			angles[i] = angleAt(i);
		ImageProcessor f = DrawUtil.buildGeometry(0.2f,
			exposureTable.width, exposureTable.height, angles);
		// The DrawUtil geometry is adjusted after it is built: persistence and frame holding are
		// switched on and any stored last frame is cleared to null.
		f.persistenceEnabled = true;
		f.m_holdFrame = true;
		f.m_lastFrame = null;
		return f;
	}

	@Override
	public FrameDecoder createTerrainInfo() {
		// Each call creates a new decoder sized by exposureTable.width, passing the further
		// arguments 40 and 0.
		return new FrameDecoder(exposureTable.width, 40, 0);
	}

	/**
	 * hasFeature and supportsReuse both return true unconditionally.
	 */
	@Override
	public boolean hasFeature()  {return true;}
	@Override
	public boolean supportsReuse() {return true;}
}
