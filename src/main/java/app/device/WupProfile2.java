/*
 * Sets up a square 256 by 256 WUP profile on top of AutoControl and gives its sessions a
 * fixed-size frame decoder. The constructor fills only exposure and autoParams; settings, labels
 * and layout stay as the base class leaves them.
 */
package app.device;

public final class WupProfile2 extends AutoControl {

    public WupProfile2(final String name) {

        super(name);

        setTag("WUP");


        exposure.maxDensity = 100000.0f;
        exposure.angle = DeviceSettings.angleFromSize(180);
        exposure.invertFlag = true;
        exposure.width = 256;
        exposure.height = 256;

        exposure.densityLevels[0] = 256;
        exposure.densityLevels[1] = 256;
        exposure.densityLevels[2] = 256;
        exposure.densityLevels[3] = 256;

        exposure.thresholds[0] = 80;
        exposure.thresholds[1] = 120;
        exposure.thresholds[2] = 160;
        exposure.thresholds[3] = 200;

        // A single scale of 1.0 rather than the four-entry table the other profiles build.
        exposure.lookup = Calibration.createScale(1.0f);
        exposure.numerator = 40.0e6f;

        exposure.divisors[0] = 16;
        exposure.divisors[1] = 24;
        exposure.divisors[2] = 32;
        exposure.divisors[3] = 40;


        // Primary rows get two columns, while secondary rows get column 0 only.
        autoParams.columnCount = 2;

        autoParams.primaryTable[0][0] = 30f;
        autoParams.primaryTable[0][1] = 40f;

        autoParams.primaryTable[1][0] = 40f;
        autoParams.primaryTable[1][1] = 60f;

        autoParams.primaryTable[2][0] = 40f;
        autoParams.primaryTable[2][1] = 70f;

        autoParams.primaryTable[3][0] = 40f;
        autoParams.primaryTable[3][1] = 100f;

        autoParams.secondaryTable[0][0] = 40f;
        autoParams.secondaryTable[1][0] = 60f;
        autoParams.secondaryTable[2][0] = 80f;
        autoParams.secondaryTable[3][0] = 100f;

        autoParams.minScale = 3.5f;
        autoParams.maxScale = 5.0f;
    }

    @Override
    public final BaseDevice createSession(){

        final BaseDevice out = (BaseDevice)super.createSession();
        // The width of 128 is fixed rather than taken from exposure.width (256), so changing the
        // exposure size leaves this decoder unchanged.
        out.display = new FrameDecoder(128, 0);
        out.profile = this;

        return out;
    }
}
