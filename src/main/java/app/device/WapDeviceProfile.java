/*
 * Configures a profile whose type code, exposure and auto-control levels are set for every id with
 * no prefix check, and whose sessions have their display made visible.
 */
package app.device;

public final class WapDeviceProfile extends AutoControl {
    public WapDeviceProfile(String device_id) {
        super(device_id);

        setTypeCode("WAP");

        this.exposure.maxDensity = 60.0f;
        // Converts 60 degrees to radians in float arithmetic, about 1.047.
        this.exposure.angle = 60.0f * (float)Math.PI / 180.0f;
        this.exposure.invertFlag = false;

        this.exposure.width = 160;
        this.exposure.height = 512;

        this.exposure.densityLevels[0] = this.exposure.height;
        this.exposure.densityLevels[1] = this.exposure.height;
        this.exposure.densityLevels[2] = this.exposure.height;
        this.exposure.densityLevels[3] = this.exposure.height;

        this.exposure.thresholds[0] = 90;
        this.exposure.thresholds[1] = 160;
        this.exposure.thresholds[2] = 200;
        this.exposure.thresholds[3] = 280;

        this.exposure.lookup = Calibration.buildTable(5);
        this.exposure.numerator = 50000000.0f;

        this.exposure.divisors[0] = 11;
        this.exposure.divisors[1] = 20;
        this.exposure.divisors[2] = 25;
        this.exposure.divisors[3] = 36;

        // Both columns of primaryLevels and secondaryLevels are filled for all four rows, matching
        // valueCount = 2; the two tables hold identical values.
        autoParams.valueCount = 2;

        autoParams.primaryLevels[0][0] = 20;
        autoParams.primaryLevels[0][1] = 60;
        autoParams.primaryLevels[1][0] = 30;
        autoParams.primaryLevels[1][1] = 70;
        autoParams.primaryLevels[2][0] = 40;
        autoParams.primaryLevels[2][1] = 80;
        autoParams.primaryLevels[3][0] = 50;
        autoParams.primaryLevels[3][1] = 100;

        autoParams.secondaryLevels[0][0] = 20;
        autoParams.secondaryLevels[0][1] = 60;
        autoParams.secondaryLevels[1][0] = 30;
        autoParams.secondaryLevels[1][1] = 70;
        autoParams.secondaryLevels[2][0] = 40;
        autoParams.secondaryLevels[2][1] = 80;
        autoParams.secondaryLevels[3][0] = 50;
        autoParams.secondaryLevels[3][1] = 100;
			
        autoParams.minScale = 3.2f;
        autoParams.maxScale = 5.0f;
    }

    @Override
    public final ProfileBase createSession() {
        // Takes the session built by the superclass and only switches its display to visible
        // before returning it.
        ProfileBase object = super.createSession();

        object.display.visible = true;

        return object;
    }
}
