/*
 * Precomputes, for each cell of a width by height grid, where to sample a fan-shaped source. Row y
 * lies on a radius growing by radiusStep per row, and its columns shift by an angle that depends
 * on that radius and the tilt. Each cell stores an integer source column and row plus weights in
 * 256ths for interpolation. A second array holds the same map mirrored left to right, and both are
 * indexed x * height + y.
 */
package app.device;

public final class PolarLookupTable {
    public final double radiusStep;
    public final int width;
    public final int height;
    public byte[] indexMap = null;
    public LookupEntry[] entries = null;
    public LookupEntry[] mirroredEntries = null;

    public PolarLookupTable(int width, int height, double baseRadius, double angleRange, double radiusStep) {
        this.width = width;
        this.height = height;
        this.indexMap = new byte[height * width];
        this.radiusStep = radiusStep;
        this.entries = new LookupEntry[width * height];
        this.mirroredEntries = new LookupEntry[width * height];

        double deltaAngle = angleRange / (width - 1);
        // tilt angle: 7 degrees in radians
        double baseOffset = Math.sin(0.12217304763960307) * baseRadius;
        double baseAngle = Math.acos(baseOffset / baseRadius);

        for(int y = 0; y < height; ++y) {
            double radius = baseRadius + this.radiusStep * y;
            int segment = 0;

            for(int x = width - 1; x >= 0; --x) {
                // The column shift is (acos(baseOffset / radius) - baseAngle) / deltaAngle
                // columns. It is zero on row 0, where radius equals baseRadius, and changes as the
                // radius grows.
                double translatedX = ((double)x * deltaAngle + Math.acos(baseOffset / radius) - baseAngle) / deltaAngle;
                double translatedY = (double)y / Math.cos(0.12217304763960307);

                LookupEntry entry = new LookupEntry();
                int baseX = (int)translatedX;
                int baseY = (int)translatedY;
                // baseX must stay below width - 1 so the column to its right exists for
                // interpolation.
                if (baseX >= 0 && baseX < width - 1 && baseY >= 0) {
                    // segment counts valid cells from the right edge, capped at 4. Invalid cells
                    // store the count reached so far.
                    if (segment < 4) {
                        ++segment;
                        segment = (short) segment;
                    }

                    // Rows past the bottom are pinned to the last row; with translatedY reset,
                    // fractionRow becomes 256.
                    if (baseY >= height - 1) {
                        translatedY = (double)(height - 1);
                        baseY = height - 1;
                    }

                    entry.valid = true;
                    entry.slot = (short) segment;
                    entry.column = (short) baseX;
                    // Weight of the left column in 256ths: translatedX 10.25 gives baseX 10 and
                    // (11 - 10.25) * 256 = 192.
                    entry.fractionCol = (short)((int)((baseX + 1.0 - translatedX) * 256.0));
                    entry.row = (short) baseY;
                    entry.fractionRow = (short)((int)((baseY + 1.0 - translatedY) * 256.0));
                } else {
                	entry.valid = false;
                	entry.slot = (short)segment;
                }

                entries[x * height + y] = entry;
                LookupEntry mirrorEntry = new LookupEntry();
                mirrorEntry.valid = entry.valid;
                mirrorEntry.row = entry.row;
                mirrorEntry.slot = entry.slot;
                mirrorEntry.fractionRow = entry.fractionRow;
                // Mirroring flips both the column and its weight, so a weight of 192 becomes 64.
                mirrorEntry.column = (short)(width - 1 - entry.column);
                mirrorEntry.fractionCol = (short)(256 - entry.fractionCol);
                mirroredEntries[(width - 1 - x) * height + y] = mirrorEntry;
            }
        }
    }

    public final class LookupEntry {
        public boolean valid;
        public short row;
        public short slot;
        public short fractionRow;
        public short column;
        public short fractionCol;
    }
}
