/*
 * Configures a WLP-tagged profile on top of AutoControl, setting only table and autoParams values.
 * The constructor sets no settings, defaults, buffer size or markers. The class also overrides
 * mirrorLines to overwrite the first line and the last three lines of a pixel buffer in place,
 * using nearby lines as the source.
 */
package app.device;

public final class WlpModel extends AutoControl {

    public WlpModel(String profileName) {
        super(profileName);
        setTag("WLP");
        table.maxDensity = 100000.0f;
        // The angle comes from the same DeviceSettings.angleFromSize(38.4f) call that SxSbModel
        // uses.
        table.angle = DeviceSettings.angleFromSize(38.4f);
        table.invertFlag = true;
        table.width = 128;
        table.height = 512;
        table.densityLevels[0] = 512;
        table.densityLevels[1] = 512;
        table.densityLevels[2] = 512;
        table.densityLevels[3] = 512;
        table.thresholds[0] = 20;
        table.thresholds[1] = 30;
        table.thresholds[2] = 40;
        table.thresholds[3] = 55;
        // The lookup is built with 5 and the numerator is 5.0E7f, where the other profiles here
        // use 4 and 4.0E7f.
        table.lookup = Calibration.buildLookup(5);
        table.numerator = 5.0E7f;
        table.divisors[0] = 3;
        table.divisors[1] = 4;
        table.divisors[2] = 5;
        table.divisors[3] = 7;
        // With two levels, each threshold row gets both columns, but deltas are written only in
        // column 0.
        autoParams.levelCount = 2;
        autoParams.thresholds[0][0] = 8.0f;
        autoParams.thresholds[0][1] = 15.0f;
        autoParams.thresholds[1][0] = 10.0f;
        autoParams.thresholds[1][1] = 20.0f;
        autoParams.thresholds[2][0] = 10.0f;
        autoParams.thresholds[2][1] = 25.0f;
        autoParams.thresholds[3][0] = 10.0f;
        autoParams.thresholds[3][1] = 30.0f;
        autoParams.deltas[0][0] = 8.0f;
        autoParams.deltas[1][0] = 15.0f;
        autoParams.deltas[2][0] = 20.0f;
        autoParams.deltas[3][0] = 25.0f;
        autoParams.maxContrast = 7.5f;
        autoParams.minContrast = 10.0f;
        synchronized (this) {
        }
    }

    /**
     * Custom line mirroring for the WLP model. Copies line 1 over line 0
     * and line (width - 4) over the last three lines of the buffer.
     */
    @Override
    public final byte[] mirrorLines(byte[] pixels) {
        // The buffer is laid out as cols lines of rows bytes each, with line L starting at index L
        // * rows. The array must hold at least 128 * 512 = 65536 bytes, and the width must be at
        // least 4, or the indexing throws.
        int cols = table.width;
        int rows = table.height;

        // Despite its name, col runs over positions within a line, from 0 to rows - 1. For col =
        // 0, pixels[0] takes pixels[512], and pixels[65024], pixels[64512] and pixels[64000] all
        // take pixels[63488].
        for (int col = 0; col < rows; col++) {
            pixels[col] = pixels[rows + col];
            pixels[(cols - 1) * rows + col] = pixels[(cols - 4) * rows + col];
            pixels[(cols - 2) * rows + col] = pixels[(cols - 4) * rows + col];
            pixels[(cols - 3) * rows + col] = pixels[(cols - 4) * rows + col];
        }
        // The same array is modified in place and then returned.
        return pixels;
    }
}
