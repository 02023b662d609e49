/*
 * Mirrors line positions across the exposure width and cleans frames of signed or unsigned
 * samples. Line range and position accessors pass values through mirror, swapping start and end
 * because mirroring reverses order. The steer setters always pass 0 to the parent. Each filter
 * replaces every second column in the first 16 rows with the median of up to five samples. It then
 * zeroes any sample that was not significant in at least three of the last five calls. The two
 * filters keep separate five-frame histories in this object, so output depends on how many calls
 * came before.
 */
package app.device;

public final class MedianFilterDevice extends ColorSettings {

    // Last five frames of "significant sample" flags, one history per filter.
    public final byte[][] frameHistoryA = new byte[5][16384];
    public final byte[][] frameHistoryB = new byte[5][16384];

    @Override public final void setMode(int mode) {
        super.setMode(mode);
        // After the parent sets the mode, levels 2 and 3 with more than two lines are limited to 2
        // through clampMode.
        if ((modeLevel == 2 || modeLevel == 3) && lineCount > 2) {
            clampMode(2);
        }
    }

    /**
     * With width 128 and a parent range of 10..20, getLineStart returns 127 - 20 = 107 and
     * getLineEnd 127 - 10 = 117.
     */
    @Override public final int getLineEnd()       { return mirror(super.getLineStart()); }
    @Override public final int getLineStart()     { return mirror(super.getLineEnd()); }
    /**
     * Reverses as well as mirrors: entry 0 of the result is mirror(pos[15]). The parent array must
     * have at least 16 entries.
     */
    @Override public final int[] getLineIndices() {
        int[] pos = super.getLineIndices();
        int[] out = new int[16];
        for (int i = 0; i < 16; ++i) {
            out[15 - i] = mirror(pos[i]);
        }
        return out;
    }
    @Override public final int getBdLinePos()     { return mirror(super.getBdLinePos()); }

    /**
     * Width 128, a = 20, b = 60: mirrored bounds 67 and 107 round down to 66 and 106, count 41, so
     * the parent gets 66..106. A count outside 32..64 is dropped with no change and no error.
     */
    @Override public final void setBcLineRange(int a, int b) {
        int mA = mirror(b);
        int mB = mirror(a);
        int start = (mA / 2) * 2;
        int end   = (mB / 2) * 2;
        int count = end - start + 1;
        if (count >= 32 && count <= 64)
            super.setBcLineRange(start, end);
    }

    /**
     * Whatever is passed, the parent receives 0; setBdSteerIndex does the same.
     */
    @Override public final void setBcSteer(int steer) {
        super.setBcSteer(0);
    }

    @Override public final void setBdLinePos(int pos) {
        super.setBdLinePos(mirror(pos));
    }

    @Override public final void setBdSteerIndex(int index) {
        super.setBdSteerIndex(0);
    }

    @Override public final byte[] medianFilter(byte[] in, int from, int to) {
        byte[] tmp = new byte[in.length];
        System.arraycopy(in, 0, tmp, 0, in.length);
        byte[] out = new byte[in.length];
        int stride = profile.exposure.height;

        // Neighbours are read from the unmodified copy in "out"; results are written to "tmp".
        System.arraycopy(tmp, 0, out, 0, in.length);
        for (int row = 0; row < 16; ++row) {
            for (int col = from; col <= to; col += 2) {
                // Holds the centre sample plus at most four neighbours, so n runs from 1 to 5.
                byte[] window = new byte[49];
                int negCount = 0;
                int n = 0;
                window[n] = out[row * 512 + col];
                if (window[n++] < 0) ++negCount;
                if (row - 1 >= 0) {
                    window[n] = out[(row - 1) * 512 + col];
                    if (window[n++] < 0) ++negCount;
                }
                if (row + 1 <= 127) {
                    window[n] = out[(row + 1) * 512 + col];
                    if (window[n++] < 0) ++negCount;
                }
                if (col - 2 >= from) {
                    window[n] = out[(row + 1) * 512 + col - 2];
                    if (window[n++] < 0) ++negCount;
                }
                if (col + 2 <= to) {
                    window[n] = out[(row + 1) * 512 + col + 2];
                    if (window[n++] < 0) ++negCount;
                }
                int i = 0;
                // Bubble sort of the first n entries by signed byte value, so negatives come
                // first.
                while (i < n - 1) {
                    for (int j = 0; j < n - 1 - i; ++j) {
                        if (window[j] > window[j + 1]) {
                            byte t = window[j];
                            window[j] = window[j + 1];
                            window[j + 1] = t;
                        }
                    }
                    ++i;
                }
                // Median taken within the negative or the non-negative part of the sorted window.
                int val = negCount * 2 >= n
                        ? window[negCount / 2]
                        : window[(n - negCount) / 2 + negCount];
                // For n = 5 with three negatives, 6 >= 5 picks window[1], the middle negative.
                // With one negative it picks window[(5 - 1) / 2 + 1] = window[3], the upper middle
                // of the four non-negatives.
                tmp[row * stride + col] = (byte) val;
            }
        }

        // Shifts the history one slot toward index 0 and drops the oldest frame; slot 4 then
        // receives this frame's flags.
        for (int k = 0; k < 4; ++k) {
            System.arraycopy(frameHistoryA[k + 1], 0, frameHistoryA[k], 0, 16384);
        }
        for (int k = 0; k < 16384; ++k) {
            // A sample counts as significant when it is at most -2 or at least 2.
            if (tmp[k] < 2 && tmp[k] > -2) frameHistoryA[4][k] = 0;
            else                           frameHistoryA[4][k] = 1;
        }
        // Keep a sample only if it was significant in at least three of the last five frames.
        for (int k = 0; k < 16384; ++k) {
            int sum = 0;
            for (int f = 0; f < 5; ++f) sum += frameHistoryA[f][k];
            // The histories start as zeros, so on the first two calls every sum is at most 2 and
            // every sample is zeroed. Output first survives on the third call. Input shorter than
            // 16384 bytes throws in these loops.
            if (sum < 3) tmp[k] = 0;
        }
        return tmp;
    }

    @Override public final byte[] medianFilterUnsigned(byte[] in, int from, int to) {
        byte[] tmp = new byte[in.length];
        System.arraycopy(in, 0, tmp, 0, in.length);
        byte[] out = new byte[in.length];
        int stride = profile.exposure.height;

        System.arraycopy(tmp, 0, out, 0, in.length);
        for (int row = 0; row < 16; ++row) {
            for (int col = from; col <= to; col += 2) {
                int[] window = new int[49];
                int n = 0;
                window[n++] = out[row * 512 + col];
                if (row - 1 >= 0)   window[n++] = out[(row - 1) * 512 + col];
                if (row + 1 <= 127) window[n++] = out[(row + 1) * 512 + col];
                if (col - 2 >= from) window[n++] = out[(row + 1) * 512 + col - 2];
                if (col + 2 <= to)   window[n++] = out[(row + 1) * 512 + col + 2];
                int i = 0;
                while (i < n - 1) {
                    for (int j = 0; j < n - 1 - i; ++j) {
                        if (window[j] > window[j + 1]) {
                            int t = window[j];
                            window[j] = window[j + 1];
                            window[j + 1] = t;
                        }
                    }
                    ++i;
                }
                // Picks window[n / 2]; with n = 4 that is the third smallest. The sort compares
                // signed values, because the window was filled from a byte array.
                tmp[row * stride + col] = (byte)(window[n / 2] & 0xFF);
            }
        }

        for (int k = 0; k < 4; ++k) {
            System.arraycopy(frameHistoryB[k + 1], 0, frameHistoryB[k], 0, 16384);
        }
        for (int k = 0; k < 16384; ++k) {
            if (tmp[k] < 2 && tmp[k] > -2) frameHistoryB[4][k] = 0;
            else                           frameHistoryB[4][k] = 1;
        }
        for (int k = 0; k < 16384; ++k) {
            int sum = 0;
            for (int f = 0; f < 5; ++f) sum += frameHistoryB[f][k];
            if (sum < 3) tmp[k] = 0;
        }
        return tmp;
    }

    // Mirrors a line position across the width of the current exposure table.
    public final int mirror(int pos) {
        // With width 128, position 0 maps to 127 and 127 to 0; applying it twice returns the
        // input.
        return profile.exposure.width - 1 - pos;
    }

    @Override public final void clampMode(int level) {
        // In modes 2 and 3, any level above 2 is lowered to 2 before the parent sees it.
        if ((mode == 2 || mode == 3) && level > 2) level = 2;
        super.clampMode(level);
    }
}
