/*
 * Builds a fixed device profile. The constructor fills the inherited exposure table and
 * auto-control parameters with constants, and the overrides answer queries with fixed values.
 * createSession takes the session made by the parent and adds three things to it: an image
 * processor configured from this profile, a frame decoder sized to the table width, and a centre
 * at half that width.
 */
package app.device;

public final class HighPowerProfile extends AutoControl {
    public HighPowerProfile(String label) {
        super(label);
        this.setCode("WHP");
        short width = 128;
        short height = 512;
        float density = 100000.0f;
        float angle = DeviceSettings.angleFromSize(25.6f);
        boolean invert = true;

        // table and params are local references to the inherited objects, so each assignment below
        // writes into this profile's own state.
        DeviceSettings.ExposureTable table = this.table;
        table.maxDensity = density;
        table.angle = angle;
        table.invertFlag = invert;
        table.width = width;
        table.height = height;
        table.densityLevels[0] = 502;
        table.densityLevels[1] = 502;
        table.densityLevels[2] = 502;
        table.densityLevels[3] = 502;
        table.thresholds[0] = 20;
        table.thresholds[1] = 30;
        table.thresholds[2] = 40;
        table.thresholds[3] = 55;
        table.lookup = Calibration.holder.buildLookup(5);
        table.numerator = 5E07f;
        table.divisors[0] = 3;
        table.divisors[1] = 4;
        table.divisors[2] = 5;
        table.divisors[3] = 7;
        AutoControl.AutoParams params = this.autoParams;
        // count is 2 and every bound row sets two columns. Each upper bound is at or above the
        // lower bound in the same slot; for example, row 0 holds 6 and 12 against 4 and 9.
        params.count = 2;
        params.upperBounds[0][0] = 6.0f;
        params.upperBounds[0][1] = 12.0f;
        params.upperBounds[1][0] = 9.0f;
        params.upperBounds[1][1] = 15.0f;
        params.upperBounds[2][0] = 9.0f;
        params.upperBounds[2][1] = 20.0f;
        params.upperBounds[3][0] = 9.0f;
        params.upperBounds[3][1] = 25.0f;
        // Each pair writes slot [i][0] and then slot [i][1], so both columns of every row are
        // set.
        params.lowerBounds[0][0] = 4.0f;
        params.lowerBounds[0][1] = 9.0f;
        params.lowerBounds[1][0] = 6.0f;
        params.lowerBounds[1][1] = 12.0f;
        params.lowerBounds[2][0] = 9.0f;
        params.lowerBounds[2][1] = 15.0f;
        params.lowerBounds[3][0] = 9.0f;
        params.lowerBounds[3][1] = 20.0f;
        params.minGain = 10.0f;
        params.maxGain = 14.0f;
        this.setDualScan(true);
        // takes and releases this object's monitor
        synchronized (this) {
        }
    }

    @Override
    public final float getAngle() {
        // Returns a fixed constant, not the table.angle value that the constructor stores.
        return 0.122173056f;
    }

    @Override
    public final boolean isSupported() {
        return true;
    }

    @Override
    public final ProfileBase createSession() {
        BaseDevice model = (BaseDevice)super.createSession();
        ImageProcessor chart = new ImageProcessor();
        chart.configure(this);
        model.chart = chart;
        model.decoder = new FrameDecoder(this.table.width, 0);
        model.profile = this;
        // With a table width of 128, the decoder gets 128 and the centre is 64.
        model.setCenter(this.table.width / 2);
        return model;
    }

    @Override
    public final float getLevel(int index) {
        // Indices 0 to 7 map straight into the array, so getLevel(3) gives 20.0f. A negative
        // index, or one of 8 or more, gives 0.0f instead of throwing. The array is rebuilt on
        // every call.
        int[] levels = new int[]{ 0, 8, 16, 20, 24, 28, 32, 36 };
        if (index < 0 || index >= levels.length) {
            return 0.0f;
        }
        return levels[index];
    }

    @Override
    public final float getDutyRatio() {
        return 0.2f;
    }

    @Override
    public final boolean isActive() {
        return true;
    }
}
