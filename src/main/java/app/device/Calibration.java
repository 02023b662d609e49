package app.device;

/** Builds the 256-entry grey-level lookup of an exposure table: by slot, by gamma or by curve. */
public final class Calibration {
    public static final Calibration holder = new Calibration();
    public static final Calibration CalibrationHolder = holder;
    public static final Calibration ExposureTablesHelper = holder;

    /** Slot 4 is linear; each slot above or below bends the curve by a gamma step of 0.1. */
    public static int[] buildLookup(int slot) {
        return buildCurve(1.0f + 0.1f * (slot - 4));
    }

    /** out = 255 * (in / 255) ^ gamma. */
    public static int[] buildCurve(float gamma) {
        int[] lookup = new int[256];
        for (int i = 0; i < 256; i++) {
            lookup[i] = clamp(255.0 * Math.pow(i / 255.0, gamma));
        }
        return lookup;
    }

    /** out = 255 * (c * (1 - e^(-x / b)) + a * x), x = in / 255: a log-like compression. */
    public static int[] buildCurveLookup(double a, double b, double c) {
        int[] lookup = new int[256];
        for (int i = 0; i < 256; i++) {
            double x = i / 255.0;
            lookup[i] = clamp(255.0 * (c * (1.0 - Math.exp(-x / b)) + a * x));
        }
        return lookup;
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    public static int[] createLookup(int slot) { return buildLookup(slot); }
    public static int[] createTable(int slot) { return buildLookup(slot); }
    public static int[] buildTable(int slot) { return buildLookup(slot); }
    public static int[] stepLookup(int slot) { return buildLookup(slot); }
    public static int[] getProfile(int slot) { return buildLookup(slot); }
    public static int[] createInfo(int slot) { return buildLookup(slot); }
    public static int[] create(int slot) { return buildLookup(slot); }
    public static int[] makeLookup(int slot) { return buildLookup(slot); }
    public static int[] load(int slot) { return buildLookup(slot); }
    public static int[] get(int slot) { return buildLookup(slot); }
    public static int[] lookupByIndex(int slot) { return buildLookup(slot); }
    public static int[] createCalibration(int slot) { return buildLookup(slot); }
    public static int[] lookupForLevel(int slot) { return buildLookup(slot); }
    public static int[] buildDensityTable(int slot) { return buildLookup(slot); }
    public static int[] lookupFromSteps(int slot) { return buildLookup(slot); }
    public static int[] forScale(float gamma) { return buildCurve(gamma); }
    public static int[] createScale(float gamma) { return buildCurve(gamma); }
    public static int[] scaleLookup(float gamma) { return buildCurve(gamma); }
    public static int[] buildScaledLookup(float gamma) { return buildCurve(gamma); }
    public static int[] createLinear(float gamma) { return buildCurve(gamma); }
    public static int[] getForRatio(float gamma) { return buildCurve(gamma); }
    public static int[] lookupByScale(float gamma) { return buildCurve(gamma); }
    public static int[] lookupFor(float gamma) { return buildCurve(gamma); }
    public static int[] buildExposureTable(float gamma) { return buildCurve(gamma); }
    public static int[] lookupFromScale(float gamma) { return buildCurve(gamma); }
    public static int[] buildCurveTable(float gamma) { return buildCurve(gamma); }
    public static int[] scaleAngle(float gamma) { return buildCurve(gamma); }
    public static int[] buildPolynomial(double a, double b, double c) { return buildCurveLookup(a, b, c); }
    public static int[] createCurve(double a, double b, double c) { return buildCurveLookup(a, b, c); }
    public static int[] createCurveLookup(double a, double b, double c) { return buildCurveLookup(a, b, c); }
    public static int[] buildCurve(double a, double b, double c) { return buildCurveLookup(a, b, c); }
}
