package app.curl;

/**
 * Colour maps of the flow images, rows of {R, G, B}: forward (flow towards the probe, red to
 * yellow, 128 rows), inverse (away, blue to cyan, 129 rows, row = magnitude) and the power map
 * (dark red to yellow, 128 rows).
 */
public final class ConfigUtil {
    public static ConfigUtil instance;
    public final int[][] forward = new int[128][];
    public final int[][] inverse = new int[129][];
    public final int[][] finalTable = new int[128][];
    public final int[][] forwardTable = forward;
    public final int[][] inverseTable = inverse;

    public ConfigUtil() {
        for (int i = 0; i < 128; i++) {
            forward[i] = new int[] {Math.min(255, 90 + i * 2), Math.max(0, (i - 80) * 5), 0};
            finalTable[i] = new int[] {Math.min(255, 60 + i * 2), Math.max(0, Math.min(255, (i - 40) * 3)), Math.max(0, (i - 100) * 6)};
        }
        for (int i = 0; i < 129; i++) {
            inverse[i] = new int[] {0, Math.max(0, (i - 80) * 5), Math.min(255, 90 + i * 2)};
        }
    }

    public static synchronized ConfigUtil getInstance() {
        if (instance == null) {
            instance = new ConfigUtil();
        }
        return instance;
    }

    public static ConfigUtil getTables() {
        return getInstance();
    }
}
