/*
 * Configures the SAP profile by filling the inherited exposure and autoParams tables; it leaves
 * settings untouched and does not call applySettings. Its session comes from the AutoControl
 * parent, with the display mirrored.
 */
package app.device;

public final class SapProfile extends AutoControl {
	public SapProfile(String model) {
		super(model);
		
		setName("SAP");
		
		exposure.maxDensity = 60.0f;
		exposure.angle = 1.0471976f;

		exposure.invertFlag = false;

		exposure.width = 160;
		exposure.height = 512;
		
		exposure.densityLevels[0] = 512;
		exposure.densityLevels[1] = 512;
		exposure.densityLevels[2] = 512;
		exposure.densityLevels[3] = 512;

		exposure.thresholds[0] = 90;
		exposure.thresholds[1] = 160;
		exposure.thresholds[2] = 200;
		exposure.thresholds[3] = 280;

		exposure.lookup = Calibration.buildLookup(5);

		exposure.numerator = 50000000;
		exposure.divisors[0] = 11;
		exposure.divisors[1] = 20;
		exposure.divisors[2] = 25;
		exposure.divisors[3] = 36;
		
		// Two stages, so only columns 0 and 1 of each upper and lower row are set; upper and lower
		// hold equal values here.
		autoParams.stageCount = 2;
		autoParams.upper[0][0] = 20.0f; autoParams.upper[0][1] = 60.0f;
		autoParams.upper[1][0] = 30.0f; autoParams.upper[1][1] = 70.0f;
		autoParams.upper[2][0] = 40.0f; autoParams.upper[2][1] = 80.0f;
		autoParams.upper[3][0] = 50.0f; autoParams.upper[3][1] = 100.0f;
		autoParams.lower[0][0] = 20.0f; autoParams.lower[0][1] = 60.0f;
		autoParams.lower[1][0] = 30.0f; autoParams.lower[1][1] = 70.0f;
		autoParams.lower[2][0] = 40.0f; autoParams.lower[2][1] = 80.0f;
		autoParams.lower[3][0] = 50.0f; autoParams.lower[3][1] = 100.0f;
		autoParams.gainScale = 3.2f;
		autoParams.gainLimit = 5.0f;

		synchronized (this) {}
	}

	@Override
	public final ProfileBase createSession() {
		// The parent builds the session first; only the mirrored flag on its display is changed
		// afterwards.
		ProfileBase session = super.createSession();
		session.display.mirrored = true;
		return session;
	}
}
