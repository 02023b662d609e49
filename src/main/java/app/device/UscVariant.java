/*
 * Configures a device profile for any code passed in, with no prefix check, so setup always runs.
 * After the tables are filled it calls applyDefaults, sets border and direction, and builds the
 * PrefStore-backed indicators and center value. Its overrides turn the inherited session into a
 * UsbDevice2 sized from exposureTable.width, map indices to fixed codes, pick a limit from the
 * call number, and create a decoder and a filter.
 */
package app.device;

import app.util.DrawUtil;

public final class UscVariant extends DefaultProfile2 {

	public UscVariant(String code) {
		super(code);
		setCode("USC");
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
		autoParams.channelOffsets[1] = 7;
		autoParams.channelOffsets[2] = -7;
		autoParams.gainLow        = 3.2f;
		autoParams.gainHigh       = 5.0f;

		profileSettings.streamCount = 4;
		profileSettings.angles[0]   = 40.0f;
		profileSettings.angles[1]   = 60.0f;
		profileSettings.angles[2]   = 80.0f;
		profileSettings.angles[3]   = 100.0f;
		profileSettings.bufferLines = 10;
		profileSettings.blockSize   = 16;
		// 512 / 3 truncates to 170 lines.
		profileSettings.limitLines  = exposureTable.height / 3;
		profileSettings.pageSize    = 16;
		profileSettings.pageStride  = 64;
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
		setDirection(false);
		PrefStore store = PrefStore.getInstance(null);
		leftIndicator  = DrawUtil.buildLabel(exposureTable.width, 2, -30, store, leftKey());
		rightIndicator = DrawUtil.buildLabel(exposureTable.width, 2,  30, store, rightKey());
		// width / 2 is 80 for this profile.
		centerValue = store.readInt(exposureTable.width / 2, centerKey());
	}

	@Override
	public SignalFilter createSensorSettings() {
		SignalFilter filter = new SignalFilter();
		// Smoothing is switched off and offset is set to 2. Every call returns a fresh filter.
		filter.smoothing = false;
		filter.offset = 2;
		return filter;
	}

	@Override
	public ProfileBase createSession() {
		// The cast requires the parent's createSession to return a UsbDevice2. Any other
		// ProfileBase subtype throws ClassCastException here.
		UsbDevice2 usb = (UsbDevice2)super.createSession();
		// The returned session is configured in place: primary blocks follow exposureTable.width
		// (160) and secondary blocks are fixed at 32.
		usb.primaryBlocks = exposureTable.width;
		usb.secondaryBlocks  = 32;
		return usb;
	}

	@Override
	public byte codeAt(int i) {
		// The array is rebuilt on each call. Indices 0, 1 and 2 map to themselves, so codeAt(1)
		// returns 1.
		final byte[] code = {0, 1, 2};
		// Indices out of range, negative or above 2, fall back to 0 rather than throwing, so
		// codeAt(5) and codeAt(-1) both return 0.
		return i >=0 && i <= 2 ? code[i] : 0;
	}

	@Override
	public int defaultLimit(int call, boolean useCamera) {
		// Only call decides the result: 0 or 1 gives 111, and any other value, negatives included,
		// gives 188. useCamera does not change the result.
		if (call == 0 || call == 1) return 111;
		else return 188;
	}

	@Override
	public FrameDecoder createTerrainInfo() {
		// Uses the two-argument decoder with 32, the same value that createSession assigns to
		// secondaryBlocks.
		return new FrameDecoder(exposureTable.width, 32);
	}

	@Override
	public boolean hasFeature() {return true;}

	/**
	 * The crew count is fixed at 2.
	 */
	@Override
	public int getCrewCount() {return 2;}
}
