/*
 * Configures a single-channel profile whose tables, tag and labels are set only when the file name
 * carries the required prefix. Otherwise the object keeps whatever the base constructor left.
 * createSettings and createOptions build fresh objects on every call, with the settings sized from
 * the current table height.
 */
package app.device;

// WAP profile; only configured for SX-4CA devices
public final class ProfileWap extends BaseProfile {

	public ProfileWap(String file) {
		super(file);

		// The match includes the trailing space and is case-sensitive; any other name returns
		// before setTag, so that object skips defaults and label building entirely.
		if (!file.startsWith("SX-4CA ")) { return; }

		setTag("WAP");

		var t = exposureTable;
		t.maxDensity = 60f;
		t.angle = 1.0471976f; // 60 degrees in radians
		t.invertFlag = false;
		t.width = 160;
		t.height = 512;

		t.densityLevels[0] = 512;
		t.densityLevels[1] = 512;
		t.densityLevels[2] = 512;
		t.densityLevels[3] = 512;

		t.thresholds[0] = 90;
		t.thresholds[1] = 160;
		t.thresholds[2] = 220;
		t.thresholds[3] = 305;

		t.lookup = Calibration.createLookup(4);
		t.numerator = 40000000f;

		t.divisors[0] = 9;
		t.divisors[1] = 16;
		t.divisors[2] = 22;
		t.divisors[3] = 31;

		var a = autoParams;
		a.count = 1;
		a.upperLevels[0][0] = 40f;
		a.upperLevels[1][0] = 60f;
		a.upperLevels[2][0] = 80f;
		a.upperLevels[3][0] = 100f;
		a.lowerLevels[0][0] = 40f;
		a.lowerLevels[1][0] = 60f;
		a.lowerLevels[2][0] = 80f;
		a.lowerLevels[3][0] = 100f;
		a.slope = 3.2f;
		a.threshold = 5f;

		var st = profileSettings;
		st.stageCount = 4;
		st.levels[0] = 40f;
		st.levels[1] = 60f;
		st.levels[2] = 80f;
		st.levels[3] = 100f;
		st.settleTime = 10;
		st.blockSize = 16;
		// Integer division: 512 / 3 truncates to 170.
		st.sampleWidth = t.height / 3;
		st.channelCount = 4;
		st.frequencies[0] = 1000;
		st.frequencies[1] = 1250;
		st.frequencies[2] = 1600;
		st.frequencies[3] = 2000;
		st.gainScale = 10f / 3f;
		st.windowSize = 16;
		st.repeatCount = 1;
		st.offsets[0] = 0;
		st.enabled = false;
		st.pulseCount = 4;
		st.limits[0] = 40;
		st.limits[1] = 60;
		st.limits[2] = 80;
		st.limits[3] = 100;
		st.pointCount = 4;
		st.timeouts[0] = 1250;
		st.timeouts[1] = 1600;
		st.timeouts[2] = 2000;
		st.timeouts[3] = 2500;
		st.queueDepth = 8;
		// Same value as gainScale, written as a float literal instead of 10f / 3f.
		st.scaleFactor = 3.3333333f;
		st.iterations = 1;
		st.steps[0] = 0;
		st.filterOrder = 3;
		st.palette[0] = 255;
		st.palette[1] = 128;
		st.palette[2] = 64;
		st.autoGain = false;

		// monitor barrier before applying defaults
		synchronized (this) {}
		super.applyDefaults();
		setLimit(40);
		setInverted(false);
		var renderer = PrefStore.getInstance(null);
		String leftText = getLeftLabelText();
		// Labels are sized from width 160, so the centre label renders at 80.
		leftLabel = app.util.DrawUtil.buildLabel(exposureTable.width, 2, -30, renderer, leftText);
		String rightText = getRightLabelText();
		rightLabel = app.util.DrawUtil.buildLabel(exposureTable.width, 2, 30, renderer, rightText);
		String centerText = getCenterLabelText();
		centerLabel = renderer.render(exposureTable.width / 2, centerText);
	}

	// settings builder
	@Override public FrameReorder createSettings() {
		var s = new FrameReorder();
		s.fullSize = exposureTable.height;
		// With height 512 this is 256; for an unconfigured profile both values follow whatever
		// height the base left.
		s.halfSize = s.fullSize / 2;
		s.reverseBlocks = true;
		s.sliceReverse = true;
		s.interleaved = true;
		return s;
	}

	// filter builder
	@Override public SignalFilter createOptions() {
		var f = new SignalFilter();
		f.smoothing = true;
		return f;
	}

	@Override public int getChannelCount() { return 1; }
	@Override public boolean isSupported() { return true; }
}
