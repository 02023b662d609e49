/*
 * Precomputes, for each cell of a columns-by-rows grid, two column indices shifted left and right
 * by a row-dependent amount. It also stores a pair of 32-step weights, a rounded row index and the
 * distance to the nearer column edge. All of this is filled once in the constructor, and callers
 * then read the cells and byte planes.
 */
package app.device;

// per-cell neighbour indices and 32-step weights for sampling along a tilted direction
public final class PixelMap {

	public final byte[] lowPlane;
	public final byte[] midPlane;
	public final byte[] highPlane;
	public int cursor;
	public float offset;
	public final float pixelPitch;
	public final float tilt;
	public final float step;
	public final byte[] mask;
	/**
	 * Stored column-major: the cell for (col, row) sits at col * rows + row, because ii advances
	 * in the inner row loop.
	 */
	public final Cell[] cells;
	public final int columns;
	public final int rows;

	// neighbour indices, weights and edge distances of one cell
	public final class Cell {
		public int leftIndex;
		public int row;
		public int weightA;
		public int rightIndex;
		public int rowEnd;
		public int weightB;
		public int span;
		public int leftBound;
		public int topBound;
	}

	public PixelMap(float pitch, float angle, float spacing, int columns, int rows) {
		this.columns = columns;
		this.rows = rows;
		this.pixelPitch = pitch;
		this.tilt = angle;
		this.step = spacing;
		this.mask = new byte[columns * rows];
		this.cells = new Cell[columns * rows];

		for(int ii=0, col=0; col<columns; col++) {
			for(int row=0; row<rows; row++) {
				float sum = row * step;
				float scaledSum = sum * (float)Math.tan(tilt);
				// Step cancels out, so this is row / cos(tilt); at 60 degrees row 1 gives 2.0,
				// which the added 0.5 and truncation keep as index 2.
				float rowdiff = sum / (float)Math.cos(tilt) / step;
				float yval = scaledSum / pixelPitch;

				// For non-negative yval the fraction maps to 1..32, so weightA and weightB = 32 -
				// weightA always sum to 32; at row 0 yval is 0, giving 32 and 0.
				int weightA = 32 - (int)((yval - (int)yval) * 32);
				rowdiff += 0.5f;
				int rowIdx = (int)rowdiff + 0;
				int sumint = (int)(col + yval);
				int diffint = (int)(col - yval);
				int bound0 = 0;
				int bound1 = 0;
				if(rowIdx < rows && rowIdx >= 0) {
					// Indices below 0 or at columns - 1 and beyond become -1, so a kept index
					// always has index + 1 in range; with 128 columns, index 120 gets bound 7.
					if(sumint < 0 || sumint >= columns - 1) {
						sumint = -1;
					} else {
						if(sumint < 16) { bound0 = sumint; }
						else if(sumint >= columns - 16) { bound0 = columns - 1 - sumint; }
						else { bound0 = 16; }
					}
					if(diffint < 0 || diffint >= columns - 1) {
						diffint = -1;
					} else {
						if(diffint < 16) { bound1 = diffint; }
						else if(diffint >= columns - 16) { bound1 = columns - 1 - diffint; }
						else { bound1 = 16; }
					}
				} else {
					diffint = -1;
					sumint = -1;
				}
				var c = new Cell();
				cells[ii++] = c;
				c.leftIndex = sumint;
				c.row = rowIdx;
				c.weightA = weightA;
				c.rightIndex = diffint;
				c.rowEnd = rowIdx;
				c.weightB = 32 - weightA;
				c.span = 16;
				c.leftBound = bound0;
				c.topBound = bound1;
			}
		}

		int channelCount = columns * this.rows;
		lowPlane = new byte[channelCount];
		midPlane = new byte[channelCount];
		highPlane = new byte[channelCount];
	}
}
