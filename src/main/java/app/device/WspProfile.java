/*
 * Configures the WSP profile by filling only the inherited exposure table; settings, autoParams
 * and session creation keep DefaultSession's behaviour.
 */
package app.device;

public final class WspProfile extends DefaultSession {
	public WspProfile(String model) {
		super(model);

		setName("WSP");
		
		exposure.maxDensity = 41.0f;
		exposure.angle = 1.3613569f;

		exposure.invertFlag = false;

		exposure.width = 128;
		exposure.height = 512;
		
		exposure.densityLevels[0] = 512;
		exposure.densityLevels[1] = 512;
		exposure.densityLevels[2] = 512;
		exposure.densityLevels[3] = 512;

		exposure.thresholds[0] = 90;
		exposure.thresholds[1] = 120;
		exposure.thresholds[2] = 160;
		exposure.thresholds[3] = 200;

		// Built by scaleAngle(1.3f), not by buildLookup or buildCurve.
		exposure.lookup = Calibration.scaleAngle(1.3f);

		exposure.numerator = 50000000;
		exposure.divisors[0] = 11;
		exposure.divisors[1] = 16;
		exposure.divisors[2] = 20;
		exposure.divisors[3] = 25;

		synchronized (this) {}
	}
}
