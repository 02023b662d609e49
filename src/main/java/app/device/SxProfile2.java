/*
 * Defines the "WHP" profile for four model-name prefixes. The constructor fills exposure,
 * auto-control and profile settings, runs initDefaults, sets rate 40 and activation, and then
 * reads left, right and center band values from the shared PrefStore. The overrides supply a
 * SignalFilter with autoMode off and offset 2, and a chart built from the four shutter speeds.
 */
package app.device;

import app.util.DrawUtil;

public final class SxProfile2 extends BaseProfile {

	public SxProfile2(String model) {
		super(model);

		// Each prefix includes a trailing space, so "SX-4CB" alone does not match; any other model
		// skips all setup below, including initDefaults and the band reads.
		if (!(model.startsWith("SX-4CB ")
				|| model.startsWith("SX-4CSB ")
				|| model.startsWith("SX-5HB ")
				|| model.startsWith("SX-7LB ")))
			return;

		setTag("WHP");

		DeviceSettings.ExposureTable exp = exposure;
        exp.maxDensity = 100000f;
		exp.angle = DeviceSettings.angleFromSize(25.6f);

		exp.invertFlag = true;
		exp.width = 128;
		exp.height = 512;
		// The density levels here are 502 rather than the 512 used by the other profiles.
		exp.densityLevels[0] = exp.densityLevels[1] = 
			exp.densityLevels[2] = exp.densityLevels[3] = 502;

		exp.thresholds[0] = 20;
		exp.thresholds[1] = 40;
		exp.thresholds[2] = 60;
		exp.thresholds[3] = 80;
		exp.lookup = Calibration.holder.buildLookup(4);

		exp.numerator = 40000000f;
		exp.divisors[0] = 2;
		exp.divisors[1] = 4;
		exp.divisors[2] = 6;
		exp.divisors[3] = 8;

		AutoControl.AutoParams ap = autoParams;
		ap.levelCount = 2;
		float[][] fa = ap.levels;
		fa[0][0] = 6;  fa[0][1] = 15;
		fa[1][0] = 9;  fa[1][1] = 20;
		fa[2][0] = 12; fa[2][1] = 25;
		fa[3][0] = 15; fa[3][1] = 30;
		fa = ap.secondaryLevels;
		fa[0][0] = 4;  fa[0][1] = 9;
		fa[1][0] = 9;  fa[1][1] = 15;
		fa[2][0] = 9;  fa[2][1] = 20;
		fa[3][0] = 12; fa[3][1] = 25;
		ap.lowLimit = 10;
		ap.highLimit = 12;
		
		ProfileSettings bf = fields;
		bf.stepCount = 4;
		float[] fl = bf.stepValues;
		fl[0] = 6; fl[1] = 12; fl[2] = 20; fl[3] = 25;
		
		bf.baseLevel = 10;
		bf.stepSize = 16;
		// Integer division gives 512 / 2 = 256.
		bf.rowLimit = exp.height / 2;
		bf.durationCount = 4;
		
		int[] ib = bf.durations;
		ib[0] = 1250;
		ib[1] = 2000;
		ib[2] = 3200;
		ib[3] = 4000;
		
		bf.scale = 8.0f;
		bf.windowSize = 16;
		bf.shiftCount = 5;
		
		int[] ia = bf.shifts;
		ia[0] = 0; ia[1] = 7; ia[2] = 12;
		ia[3] = -7; ia[4] = -12;
		
		// Both enabled and secondEnabled are true here, where the SW-1C profile sets both false.
		bf.enabled = true;
		
		bf.secondStepCount = 4;
		
		ia = bf.secondSteps;
		ia[0] = 6;
		ia[1] = 12;
		ia[2] = 20;
		ia[3] = 25;

		bf.secondDurationCount = 4;
		
		ia = bf.secondDurations;
		ia[0] = 1250;
		ia[1] = 2000;
		ia[2] = 3200;
		ia[3] = 4000;
		
		bf.secondWindowSize = 8;
		bf.secondScale = 8.0f;
		bf.secondShiftCount = 5;
		
		ia = bf.secondShifts;
		ia[0] = 0; ia[1] = 7; ia[2] = 12;
		ia[3] = -7; ia[4] = -12;
		
		bf.maskCount = 3;
		ia = bf.masks;
		ia[0] = 255;
		ia[1] = 128;
		ia[2] = 64;
		
		bf.secondEnabled = true;

		// empty block: only takes and releases this instance's monitor
		synchronized (this) {
		}
		super.initDefaults();
		setRate(40);
		setActive(true);

		// The band reads come after initDefaults. createSegment receives width 128 with offsets
		// -30 and +30, and caption gets the int width / 2 = 64 alongside the center label.
		PrefStore session = PrefStore.getInstance(null);
		String str = leftBandLabel();
		leftBand = DrawUtil.createSegment(exposure.width, 2, -30, session, str);
		str = rightBandLabel();
		this.rightBand = DrawUtil.createSegment(exposure.width, 2, 30, session, str);
		str = centerBandLabel();
		caption = session.readInt(exposure.width / 2, str);
	}

	@Override
	public final SignalFilter createOptions() {
		SignalFilter sc = new SignalFilter();
		sc.autoMode = false;
		sc.offset = 2;
		return sc;
	}
	
	@Override
	public final ImageProcessor createEnvelope() {
		// Shutter speeds for indexes 0 to 3 go to createChart with 0.2 as its first argument,
		// where the SW-1C profile passes 0.3.
		float[] measured = new float[4];
		for (int i = 0; i < 4; i++)
			measured[i] = getShutterSpeed(i);
		
		DeviceSettings.ExposureTable et = exposure;
		return DrawUtil.createChart(0.2f,
				et.width, et.height, measured);
	} 
	
	@Override
	public final boolean isEnabled() {
		return true;
	}

	@Override
	public final boolean isActive() {
		return true;
	}

}
