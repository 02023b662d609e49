/*
 * Configures the "WFP" profile on top of PanelLayer by filling only the exposure table in its
 * constructor.
 */
package app.device;

public final class WfpProfile extends PanelLayer {

	public WfpProfile(String model) {
		super(model);
		setTag("WFP");

		DeviceSettings.ExposureTable exp = exposure;
		exp.maxDensity = 100000f;
		exp.angle = DeviceSettings.angleFromSize(38.4f);

		exp.invertFlag = true;
		exp.width = 128;
		exp.height = 512;
		// The chain skips index 2, which gets 395 on the next line, while the other three levels
		// share 512.
		exp.densityLevels[0] = exp.densityLevels[1] =
			exp.densityLevels[3] = 512;
		exp.densityLevels[2] = 395;

		exp.thresholds[0] = 45;
		exp.thresholds[1] = 60;
		exp.thresholds[2] = 80;
		exp.thresholds[3] = 120;
		exp.lookup = Calibration.holder.buildCurve(1.1f);

		exp.numerator = 50000000f;
		exp.divisors[0] = 6;
		exp.divisors[1] = 8;
		exp.divisors[2] = 13;
		exp.divisors[3] = 15;
	}

}
