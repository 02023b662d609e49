/*
 * Sets only the exposure table for the "WMP" code on top of PanelLayer. It uses four rising
 * density levels, a scale lookup from Calibration.createScale(1.0f) and divisors of 1 throughout.
 * Unlike the other profiles, this constructor calls no applyDefaults, border, direction or
 * indicator setup.
 */
package app.device;

public final class WmpVariant extends PanelLayer {

	public WmpVariant(String code) {
		super(code);
		setCode("WMP");
		exposureTable.maxDensity  = 16.0f;
		exposureTable.angle       = 1.3962634f;
		exposureTable.invertFlag  = false;
		exposureTable.width       = 128;
		exposureTable.height      = 512;
		exposureTable.densityLevels[0] = 280;
		exposureTable.densityLevels[1] = 392;
		exposureTable.densityLevels[2] = 450;
		exposureTable.densityLevels[3] = 512;
		exposureTable.thresholds[0] = 100;
		exposureTable.thresholds[1] = 140;
		exposureTable.thresholds[2] = 160;
		exposureTable.thresholds[3] = 180;
		exposureTable.lookup      = Calibration.createScale(1.0f);
		exposureTable.numerator   = 2222222.0f;
		exposureTable.divisors[0] = 1;
		exposureTable.divisors[1] = 1;
		exposureTable.divisors[2] = 1;
		exposureTable.divisors[3] = 1;
		// 内存屏障
		synchronized (this) {}
	}
}
