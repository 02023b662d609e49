/*
 * Splits one frame into a top and a bottom byte range, runs each through its own ImageProcessor,
 * joins the two results end to end, then blanks two fixed 512-byte rows.
 */
package app.device;

public final class SplitImageCombiner extends ImageProcessor {

    public ImageProcessor topFilter;
    public ImageProcessor bottomFilter;
    public int blockSize;
    public int topRows;
    public int bottomRows;

    @Override
    public final byte[] processFrameSigned(int i, int i2, byte[] bArr) {
        int i3 = this.topRows * this.blockSize;
        byte[] bArr2 = new byte[i3];
        byte[] bArr3 = new byte[(this.bottomRows * this.blockSize)];
        byte[] bArr4 = new byte[i3];
        byte[] bArr5 = new byte[(this.bottomRows * this.blockSize)];
        // The input must hold at least (topRows + bottomRows) * blockSize bytes; the bottom part
        // starts right after the top part, at offset topRows * blockSize.
        System.arraycopy(bArr, 0, bArr4, 0, i3);
        System.arraycopy(bArr, i3, bArr5, 0, bArr3.length);
        byte[] processFrameSigned = this.topFilter.processFrameSigned(i, i2, bArr4);
        byte[] processFrameSigned2 = this.bottomFilter.processFrameSigned(i, i2, bArr5);
        // If either half fails, the whole frame is dropped.
        if (processFrameSigned == null || processFrameSigned2 == null) {
            return null;
        }
        byte[] bArr6 = new byte[(processFrameSigned.length + processFrameSigned2.length)];
        System.arraycopy(processFrameSigned, 0, bArr6, 0, processFrameSigned.length);
        System.arraycopy(processFrameSigned2, 0, bArr6, processFrameSigned.length, processFrameSigned2.length);
        // Zeroes rows 47 and 48 of 512 bytes each (24064 = 47 * 512, 24576 = 48 * 512), so the
        // joined result must be at least 25088 bytes long.
        for (int i4 = 0; i4 < 512; i4++) {
            bArr6[i4 + 24064] = 0;
            bArr6[i4 + 24576] = 0;
        }
        return bArr6;
    }
}
