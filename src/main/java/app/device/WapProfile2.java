/*
 * Configures the "WAP" profile on top of DefaultSession, setting only the exposure table in its
 * constructor.
 */
package app.device;

public final class WapProfile2 extends DefaultSession {
	
	public WapProfile2(String model) {
		super(model);
		setTag("WAP");
		
		DeviceSettings.ExposureTable exp = exposure;
		exp.maxDensity = 60f;
		// The angle is set directly to pi/3 rather than through angleFromSize, and invertFlag is
		// false, unlike the other profiles.
		exp.angle = (float)(Math.PI / 3);
		exp.invertFlag = false;
		exp.width = 128;
		exp.height = 512;
		exp.densityLevels[0] = exp.densityLevels[1]= exp.densityLevels[2] =
			exp.densityLevels[3] = 512;

		exp.thresholds[0] = 90;
		exp.thresholds[1] = 120;
		exp.thresholds[2] = 160;
		exp.thresholds[3] = 200;

		exp.lookup = Calibration.holder.buildCurve(1f);
		exp.numerator = 50000000f;
		exp.divisors[0] = 11;
		exp.divisors[1] = 16;
		exp.divisors[2] = 20;
		exp.divisors[3] = 25;
		// empty block: only takes and releases this instance's monitor
		synchronized (this) {
		}
	}

}
