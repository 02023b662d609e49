/*
 * Holds per-device filter settings and provides static helpers for sample frames stored row by
 * row, with rows 512 or 256 bytes wide. The helpers enlarge a frame by inserting rows or columns
 * between existing ones, using either signed averaging that wraps at 128 or plain unsigned
 * averaging. They also shift rows sideways and blank samples whose mask byte passes a threshold.
 * The static helpers are independent of each other; only setAutoGain changes instance state.
 */
package app.device;

import java.util.ArrayList;

public final class SignalFilter {
    public boolean enabled;
    public boolean inverted = false;
    public boolean smoothing = false;
    public int scale = 2;
    public int offset = 0;
    /**
     * Default auto-gain range; setAutoGain replaces it only with a positive value, and only while
     * enabling.
     */
    public int range = 24;
    public final float[] lowTable = new float[256];
    public final float[] highTable = new float[256];
    public int level;
    public boolean hasPulse = false;
    public boolean flipped = false;
    public int phase = 0;
    public final ArrayList<byte[]> frames = new ArrayList<>();
    public byte[] frameData = null;
    public final ArrayList<byte[]> pending = new ArrayList<>();
    public byte[] pendingData = null;
    public boolean autoAdjust;
    public boolean autoMode;
    public int channels;
    public int columns;
    public int count;
    public int defaultLevel;
    public int depth;
    public int lines;
    public int mFudge;
    public int mode;
    public int option;
    public int order;
    public int passes;
    public int rows;
    public int step;
    public int taps;
    public boolean useFilter;

    /** Zero the samples of rows startRow..endRow-1 whose mask value exceeds the threshold. */
    public static void applyThreshold(byte[] input, byte[] lut, int startRow, int endRow, int threshold) {
        // Only the low eight bits of threshold count and the comparison is unsigned, so 300 acts
        // as 44.
        byte thresh = (byte) (threshold & 0xFF);
        int width = 512;
        byte[] filtered = new byte[input.length];
        System.arraycopy(input, 0, filtered, 0, input.length);
        byte[] luma = new byte[lut.length];
        System.arraycopy(lut, 0, luma, 0, lut.length);
        for (int row = startRow; row < endRow; row++) {
            for (int col = 0; col < width; col++) {
                if ((luma[row * width + col] & 0xFF) > (thresh & 0xFF)) {
                    // Each pair of 512-wide mask columns maps to one 256-wide sample, with rows
                    // counted from startRow: row startRow + 1, column 5 clears input index 2 + 256
                    // = 258.
                    filtered[col / 2 + (row - startRow) * 256] = 0;
                }
            }
        }
        // The result is written back into input, which is changed in place; lut is only read.
        System.arraycopy(filtered, 0, input, 0, input.length);
    }

    /** Linearly interpolate between adjacent rows in a column range. */
    public static byte[] interpolateLines(byte[] input, int rowCount, int colStart, int colEnd) {
        int width = 512;
        // rowCount rows become 2 * rowCount - 1: the originals land on even rows and the new rows
        // go between them; columns outside colStart..colEnd stay zero.
        int outRows = rowCount * 2 - 1;
        byte[] output = new byte[width * outRows];
        for (int row = 0; row < rowCount; row++) {
            for (int col = colStart; col <= colEnd; col++) {
                output[row * 2 * width + col] = input[row * width + col];
            }
        }
        for (int row = 1; row < outRows; row += 2) {
            for (int col = colStart; col <= colEnd; col++) {
                int prev = output[(row - 1) * width + col];
                int next = output[(row + 1) * width + col];
                // Samples are treated as signed values on a circle: when neighbours differ in sign
                // by 128 or more, the negative one is raised by 256 so the mean goes the short way
                // round, and a result of 128 or more wraps back. For 120 and -120, next becomes
                // 136 and the mean 128, which is stored as -128 rather than 0.
                if ((prev > 0 && next < 0) || (prev < 0 && next > 0)) {
                    if (prev > next) {
                        if (prev - next >= 128) next += 256;
                    } else {
                        if (next - prev >= 128) prev += 256;
                    }
                }
                int avg = (prev + next) / 2;
                if (avg >= 128) avg -= 256;
                output[row * width + col] = (byte) avg;
            }
        }
        return output;
    }

    /** Double each row's columns, linearly interpolating the inserted samples. */
    public static byte[] interpolateColumns(byte[] input, int rowCount, int colStart, int colEnd) {
        int width = 256;
        byte[] output = new byte[rowCount * width * 2];
        for (int row = 0; row < rowCount; row++) {
            for (int col = colStart; col <= colEnd; col++) {
                output[col * 2 + row * width * 2] = input[row * width + col];
            }
            // Originals sit on even output columns; odd columns from 2 * colStart + 1 to 2 *
            // colEnd - 1 are filled from their neighbours, and column 2 * colEnd + 1 stays zero.
            for (int j = colStart * 2 + 1; j < colEnd * 2; j += 2) {
                int idx = row * width * 2 + j;
                int prev = output[idx - 1];
                int next = output[idx + 1];
                if ((prev > 0 && next < 0) || (prev < 0 && next > 0)) {
                    if (prev > next) {
                        if (prev - next >= 128) next += 256;
                    } else {
                        if (next - prev >= 128) prev += 256;
                    }
                }
                int avg = (prev + next) / 2;
                if (avg >= 128) avg -= 256;
                output[idx] = (byte) avg;
            }
        }
        return output;
    }

    /** Average adjacent rows in a column range (unsigned byte space). */
    public static byte[] averageLines(byte[] input, int rowCount, int colStart, int colEnd) {
        int width = 512;
        int outRows = rowCount * 2 - 1;
        byte[] output = new byte[width * outRows];
        for (int row = 0; row < rowCount; row++) {
            for (int col = colStart; col <= colEnd; col++) {
                output[row * 2 * width + col] = input[row * width + col];
            }
        }
        for (int row = 1; row < outRows; row += 2) {
            for (int col = colStart; col <= colEnd; col++) {
                // Unsigned mean with no wrap: 200 and 100 give 150, stored as the byte -106.
                output[row * width + col] = (byte) (((output[(row - 1) * width + col] & 0xFF)
                        + (output[(row + 1) * width + col] & 0xFF)) / 2 & 0xFF);
            }
        }
        return output;
    }

    /** Double each row's columns, averaging the inserted samples (unsigned byte space). */
    public static byte[] averageColumns(byte[] input, int rowCount, int colStart, int colEnd) {
        int width = 256;
        byte[] output = new byte[rowCount * width * 2];
        for (int row = 0; row < rowCount; row++) {
            for (int col = colStart; col <= colEnd; col++) {
                output[col * 2 + row * width * 2] = input[row * width + col];
            }
            for (int j = colStart * 2 + 1; j < colEnd * 2; j += 2) {
                int idx = row * width * 2 + j;
                output[idx] = (byte) (((output[idx - 1] & 0xFF) + (output[idx + 1] & 0xFF)) / 2 & 0xFF);
            }
        }
        return output;
    }

    /** Shift each row by a signed sample offset; samples without a source keep their value. */
    public static byte[] shiftRows(byte[] data, int shift) {
        int width = 256;
        int total = data.length;
        // Integer division: a trailing partial row is not shifted and keeps its copied values.
        int rows = total / width;
        byte[] shifted = new byte[total];
        System.arraycopy(data, 0, shifted, 0, data.length);
        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < width; col++) {
                // A positive shift moves samples right: with shift 7, column 7 takes column 0,
                // while columns 0 to 6 keep their own values from the copy.
                int srcCol = col - shift;
                if (srcCol >= 0 && srcCol < width) {
                    shifted[row * width + col] = data[row * width + col - shift];
                }
            }
        }
        return shifted;
    }

    public void setAutoGain(int range, boolean enabled) {
        this.enabled = enabled;
        // Disabling keeps the previous range, and a range of zero or less is ignored.
        if (enabled && range > 0) {
            this.range = range;
        }
    }
}
