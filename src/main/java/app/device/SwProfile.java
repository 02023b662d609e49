/*
 * Defines the "WWP" profile for models whose name starts with "SW-1C ". The constructor fills
 * exposure, auto-control and profile settings, then calls initDefaults, sets a rate of 40 and
 * activates the profile. The overridden factories build a SignalFilter with offset 2, a chart from
 * the four shutter speeds, and a FrameDecoder sized to the exposure width. extractField pulls a
 * 3-bit value out of a byte.
 */
package app.device;

import app.util.DrawUtil;

public final class SwProfile extends BaseProfile {
	public SwProfile(String model) {
		super(model);
		
		// Any other model returns here with only the superclass setup: no tag, no tables, and no
		// initDefaults, setRate or setActive call.
		if (!model.startsWith("SW-1C "))
			return;

		setTag("WWP");

		DeviceSettings.ExposureTable exp = exposure;
		exp.maxDensity = 100000f;
		exp.angle = DeviceSettings.angleFromSize(76.8f);

		exp.invertFlag = true;
		exp.width = 256;
		exp.height = 512;
		exp.densityLevels[0] = exp.densityLevels[3] =
			exp.densityLevels[1] = exp.densityLevels[2] = 512;

		exp.thresholds[0] = 20;
		exp.thresholds[1] = 40;
		exp.thresholds[2] = 60;
		exp.thresholds[3] = 100;
		exp.lookup = Calibration.holder.buildLookup(4);

		exp.numerator = 40000000f;
		exp.divisors[0] = 2;
		exp.divisors[1] = 4;
		exp.divisors[2] = 6;
		exp.divisors[3] = 10;

		AutoControl.AutoParams ap = autoParams;
		ap.mode = 1;
		ap.levelCount = 2;
		float[][] fa = ap.levels;
		fa[0][0] = 10; fa[0][1] = 20;
		fa[1][0] = 10; fa[1][1] = 25;
		fa[2][0] = 15; fa[2][1] = 30;
		fa[3][0] = 15; fa[3][1] = 40;
		fa = ap.secondaryLevels;
		fa[0][0] = 10; fa[0][1] = 20;
		fa[1][0] = 10; fa[1][1] = 25;
		fa[2][0] = 15; fa[2][1] = 30;
		fa[3][0] = 15; fa[3][1] = 35;
		// offsetCount 3 matches the three offsets written on the next lines: 0, 7 and -7.
		ap.offsetCount = 3;
		int[] ia = ap.offsets;
		ia[0] = 0; ia[1] = 7; ia[2] = -7;
		ap.lowLimit = 7.5f;
		ap.highLimit = 10;
		
		ProfileSettings bf = fields;
		bf.stepCount = 4;
		float[] fl = bf.stepValues;
		fl[0] = 10; fl[1] = 20; fl[2] = 30; fl[3] = 40;
		
		bf.baseLevel = 20;
		bf.stepSize = 16;
		// Integer arithmetic gives 512 * 2 / 5 = 1024 / 5 = 204, with the remainder dropped.
		bf.rowLimit = exp.height * 2 / 5;
		bf.minBlock = 16;
		bf.maxBlock = 64;
		bf.durationCount = 4;
		
		int[] ib = bf.durations;
		ib[0] = 1250;
		ib[1] = 2000;
		ib[2] = 3200;
		ib[3] = 4000;
		
		bf.scale = 6.666667f;
		bf.windowSize = 16;
		bf.shiftCount = 5;
		
		ia = bf.shifts;
		ia[0] = 0; ia[1] = 7; ia[2] = 12;
		ia[3] = -7; ia[4] = -12;
		
		bf.enabled = false;
		
		bf.secondStepCount = 4;

		ia = bf.secondSteps;
		ia[0] = 10;
		ia[1] = 20;
		ia[2] = 30;
		ia[3] = 40;
		
		bf.secondDurationCount = 4;
		
		ia = bf.secondDurations;
		ia[0] = 1250;
		ia[1] = 2000;
		ia[2] = 3200;
		ia[3] = 4000;
		
		bf.secondWindowSize = 8;
		bf.secondScale = 6.666667f;
		bf.secondShiftCount = 5;
		
		ia = bf.secondShifts;
		ia[0] = 0; ia[1] = 7; ia[2] = 12;
		ia[3] = -7; ia[4] = -12;
		
		bf.maskCount = 3;
		ia = bf.masks;
		ia[0] = 255;
		ia[1] = 128;
		ia[2] = 64;
		
		bf.secondEnabled = false;

		// empty block: only takes and releases this instance's monitor
		synchronized (this) {
		}
		// initDefaults runs only after every table above is filled, and the rate and active state
		// are set after it.
		super.initDefaults();
		setRate(40);
		setActive(true);
	}

	@Override
	public final SignalFilter createOptions() {
		SignalFilter sc = new SignalFilter();
		sc.offset = 2;
		return sc;
	}

	@Override
	public final ImageProcessor createEnvelope() {
		// getShutterSpeed is read for indexes 0 to 3, one per slot of the four-entry tables, and
		// the values go to createChart with 0.3 as its first argument.
		float[] measured = new float[4];
		for (int i = 0; i < 4; i++)
			measured[i] = getShutterSpeed(i);
		
		DeviceSettings.ExposureTable et = exposure;
		return DrawUtil.createChart(0.3f,
				et.width, et.height, measured);
	} 

	@Override
	public final FrameDecoder createCurve() {
		return new FrameDecoder(exposure.width, 32, 0);
	} 
	
	@Override
	public final boolean isEnabled() {
		return true;
	}

	@Override
	public final boolean isActive() {
		return true;
	}

	@Override
	public final int extractField(byte b) {
		// The mask keeps bits 4 to 6 before the shift, so a negative byte's sign extension cannot
		// leak in and the result is 0 to 7; for example 0x5A gives 0x50 >> 4 = 5.
		return (b & 0x70) >> 4;
	}

	@Override
	public final int getChannelCount() {
		return 2;
	}

}
