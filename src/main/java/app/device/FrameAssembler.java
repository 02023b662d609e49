/*
 * Splits one device buffer of 525-byte packets into a main image of mainBlocks 512-byte blocks and
 * a tail image of extraBlocks blocks. pushData checks the buffer length and copies the payloads
 * into frameData and tailData, which keep their contents until the next accepted push. The read
 * methods return copies of those arrays, block-reversed when mirrored is set and, for the main
 * image only, neighbour-averaged when interpolated is set.
 */
package app.device;

import java.util.Date;

public final class FrameAssembler extends FrameDecoder
{
    public final byte[] frameData;
    public final byte[] tailData;
    public byte lastStatus;
    
    public FrameAssembler(final int mainBlocks) {
        this.lastStatus = 0;
        this.mainBlocks = mainBlocks;
        this.extraBlocks = 32;
        // With mainBlocks 64 this is (64 + 32) * 512 * 5 = 245760 bytes.
        this.bufferCapacity = (mainBlocks + 32) * 512 * 5;
        this.frameData = new byte[this.bufferCapacity];
        this.tailData = new byte[(mainBlocks + 32) * 512];
    }
    
    public FrameAssembler(final int mainBlocks, final int variant) {
        this.lastStatus = 0;
        this.mainBlocks = mainBlocks;
        this.extraBlocks = 32;
        this.bufferCapacity = (mainBlocks + 32) * 512 * 5;
        this.frameData = new byte[this.bufferCapacity];
        this.tailData = new byte[(mainBlocks + 32) * 512];
        this.nibbleMode = 1;
    }
    
    @Override
    public final int pushData(final byte[] array) {
        // input is a series of 525-byte packets, each with 512 data bytes at offset 12; packet 0 is skipped
        if (array.length / 525 == this.mainBlocks + this.extraBlocks + 1 || array.length / 525 == this.mainBlocks + 1) {
            // Reached for mainBlocks + extraBlocks + 1 or mainBlocks + 1 whole packets, and
            // integer division lets up to 524 trailing bytes through; for mainBlocks 64 that is
            // 50925 or 34125 bytes.
            this.lastFrameTime = new Date();
            // Index 56 lies inside packet 0, whose payload is never copied.
            this.lastStatus = array[56];
            for (int i = 1; i <= this.mainBlocks; ++i) {
                // Packet 3 starts at 1575, so bytes 1587..2098 land at frameData offset 1024.
                System.arraycopy(array, i * 525 + 12, this.frameData, (i - 1) * 512, 512);
            }
            // A buffer without the tail packets leaves tailData as the previous push wrote it.
            if (this.extraBlocks > 0 && array.length / 525 == this.mainBlocks + this.extraBlocks + 1) {
                for (int j = 1 + this.mainBlocks; j <= this.mainBlocks + this.extraBlocks; ++j) {
                    System.arraycopy(array, j * 525 + 12, this.tailData, (j - this.mainBlocks - 1) * 512, 512);
                }
            }
            return 2;
        }
        // On a wrong length no field changes and 0 is returned, while 2 marks an accepted buffer.
        return 0;
    }
    
    @Override
    public final byte getLastCode() {
        return this.lastStatus;
    }
    
    @Override
    public final byte[] readMainImage() {
        // A copy, so callers never write into frameData.
        byte[] array = new byte[this.mainBlocks * 512];
        System.arraycopy(this.frameData, 0, array, 0, array.length);
        if (this.mirrored) {
            array = FrameDecoder.reverseBlocks(this.mainBlocks, array);
        }
        if (this.interpolated) {
            final byte[] array2 = new byte[this.mainBlocks * 512];
            System.arraycopy(array, 0, array2, 0, array2.length);
            // the copy gets each block averaged with the next one
            for (int i = 0; i < this.mainBlocks - 1; ++i) {
                for (int j = 0; j < 512; ++j) {
                    // Bytes 200 and 101 give (200 + 101) / 2 = 150; the last block is not averaged
                    // and keeps its copied values.
                    array2[i * 512 + j] = (byte)(((array[i * 512 + j] & 0xFF) + (array[(i + 1) * 512 + j] & 0xFF)) / 2 & 0xFF);
                }
            }
            // The returned array is the averaged copy, so any mirroring done above is
            // kept when interpolation is on.
            array = array2;
        }
        return array;
    }
    
    @Override
    public final byte[] readExtraImage() {
        if (this.extraBlocks <= 0) {
            return null;
        }
        byte[] array = new byte[this.extraBlocks * 512];
        System.arraycopy(this.tailData, 0, array, 0, array.length);
        if (this.mirrored) {
            array = FrameDecoder.reverseBlocks(this.extraBlocks, array);
        }
        return array;
    }
}
