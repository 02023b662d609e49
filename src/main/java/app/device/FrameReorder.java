/*
 * Holds switches and sizes for two byte-array reorderings. reverseBlocks reverses the order of
 * blockSize-byte blocks, and sliceReverse takes a run of rowSize-byte rows from the array's start
 * and reverses them. Each method hands back its input array itself when its switch is off or the
 * input does not qualify, and a new array otherwise.
 */
package app.device;

public final class FrameReorder
{
    public boolean reverseBlocks;
    public boolean sliceReverse;
    public boolean flipSlices;
    /**
     * Defaults to 512 and rowSize to 256; UxB sets blockSize to the exposure height and rowSize to
     * half of it.
     */
    public int blockSize;
    public int rowSize;
    public boolean active;
    public boolean autoGain;
    public int blockLength;
    public int centerRow;
    public int centerX;
    public boolean columnReverse;
    public boolean depthEnabled;
    public boolean enableA;
    public boolean enableB;
    public boolean enableC;
    public boolean enabled;
    public boolean fastMode;
    public int fieldHeight;
    public boolean flagA;
    public boolean flagB;
    public boolean flagC;
    public boolean flipColumns;
    public boolean flipRows;
    public boolean flipped;
    public boolean focusEnabled;
    public int focusSample;
    public int frameHeight;
    public int frameLength;
    public int fullHeight;
    public int fullSize;
    public int fullWidth;
    public boolean gainEnabled;
    public int half;
    public int halfHeight;
    public int halfLength;
    public int halfLines;
    public int halfSize;
    public int halfWidth;
    public int height;
    public int height1;
    public int height2;
    public boolean interlaced;
    public boolean interleave;
    public boolean interleaved;
    public boolean interpolated;
    public boolean invert;
    public int lineCount;
    public boolean locked;
    public boolean mirror;
    public boolean mirrorH;
    public boolean mirrorV;
    public boolean mirrored;
    public boolean rawData;
    public boolean reverse;
    public boolean reverseOdd;
    public int rowCount;
    public boolean rowReverse;
    public int sampleCount;
    public boolean scaled;
    public boolean sequential;
    public boolean showGrid;
    public boolean showLabels;
    public boolean showScale;
    public int size;
    public int sliceHeight;
    public int sliceRows;
    public int splitPoint;
    public int splitRow;
    public boolean swapHalves;
    public int total;
    public boolean wrap;
    
    public FrameReorder() {
        this.reverseBlocks = false;
        this.sliceReverse = false;
        this.flipSlices = false;
        this.blockSize = 512;
        this.rowSize = 256;
    }
    
    public final byte[] reverseBlocks(final byte[] array) {
        if (this.reverseBlocks) {
            if (array == null) {
                return null;
            }
            // Null and single-block inputs come back as the same reference.
            if (array.length <= this.blockSize) {
                return array;
            }
            // A length that is not a multiple of blockSize leaves the remainder as zeros: 1300
            // bytes at 512 gives n = 2 and 276 zero bytes.
            final int n = array.length / this.blockSize;
            final byte[] array2 = new byte[array.length];
            for (int i = 0; i < n; ++i) {
                // Block i moves to slot n - 1 - i, so with n = 3 block 0 ends up last.
                System.arraycopy(array, i * this.blockSize, array2, (n - 1 - i) * this.blockSize, this.blockSize);
            }
            return array2;
        }
        else {
            return array;
        }
    }
    
    /**
     * Only the count n2 - n + 1 of the inclusive range is used, and the rows are read from the
     * array's start.
     */
    public final byte[] sliceReverse(int n, int n2, final byte[] array) {
        if (this.sliceReverse) {
            final int n3 = array.length / this.rowSize;
            if (this.flipSlices) {
                // Bounds 10 and 19 become 5 and 9, so 5 rows are kept instead of 10.
                n /= 2;
                n2 /= 2;
            }
            final int n4 = n2 - n + 1;
            // An empty or inverted range, or more rows than the array holds, returns the input
            // unchanged.
            if (n4 <= 0 || n3 < n4) {
                return array;
            }
            final byte[] array2 = new byte[this.rowSize * n4];
            for (int i = 0; i < n4; ++i) {
                // With n4 = 3 the output holds rows 2, 1, 0; any bytes past row n4 - 1 are
                // dropped.
                System.arraycopy(array, (n4 - 1 - i) * this.rowSize, array2, i * this.rowSize, this.rowSize);
            }
            return array2;
        }
        else {
            return array;
        }
    }
}
