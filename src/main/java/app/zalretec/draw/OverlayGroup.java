/*
 * Stacks child measures vertically and passes drawing, completeness, reset and hit tests through
 * to them. addChild gives each child a mark from a slot table, and draw places each child below
 * the previous one with a height set by its kindCode.
 */
package app.zalretec.draw;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;

/**
 * A set of overlay measures.
 *
 */
public final class OverlayGroup extends Measurement {
	public static Bounds zeroBounds = new Bounds(0.0f, 0.0f, 0.0f, 0.0f);
	
	public ArrayList<Measurement> children;
	public final int slots[] = {0, 1, 2, 3};
	public int remainingSlots = 3;
	
	@Override
	public final void draw(Canvas canvas) {
		if (children != null) {
			int i, rows, more = 0;
			float cumulatedHeight = 0.0f;
			// group is always zeroBounds here, so every child gets left 0 and width 0; only top
			// and height vary.
			Bounds group = zeroBounds;
			
			for (i = 0; i < children.size(); i++) {
				Measurement child = children.get(i);
				if (i > 0)
					cumulatedHeight +=
						children.get(i-1).bounds.height;
				// Children placed after any DualMeasureShape get index i+1 instead of i.
				if (i > 0)
					more = hasDualMeasure(i) ? 1 : 0;
				else
					more = 0;
				rows = child.kindCode();
				child.setBounds(new Bounds(
						group.left+0.0f,
						group.top+cumulatedHeight,
						group.width,
						labelOffset*rows+2*10.0f),
					i+more);
				child.draw(canvas);
			}
		}
	}
	
	public final void addChild(Measurement child) {
		if (children == null)
			children = new ArrayList<Measurement>();
		
		// Take the mark from the next free slot
		int index = -1;
		if (remainingSlots > 0) {
			// Slots go out from 3 downward; with anchorCount 1 children get 3, 2, 1, then -1 once
			// remainingSlots reaches 0, so slot 0 is never used.
			index = slots[remainingSlots];
			remainingSlots -= child.anchorCount();
		}
		child.setMarkType(index);

		children.add(child);
	}
	
	@Override
	public final boolean isComplete() {
		// Null or empty children count as complete.
		boolean isOK = true;
		int i;
		
		if (children != null) {
			for (i = 0; i < children.size(); i++) {
				if (!children.get(i).isComplete()) {
					isOK = false;
					break;
				}
			}
		}
		
		return isOK;
	}
	
	@Override
	public final void reset() {
		if (children != null) {
			for (int i = 0; i < children.size(); i++)
				children.get(i).reset();
		}
	}
	
	@Override
	public final Shape hitTest(PointF point) {
		Measurement hit = null;
		
		if (children != null) {
			for (int i = 0; i < children.size(); i++) {
				// The first child in list order that reports a hit wins.
				hit = (Measurement) children.get(i).hitTest(point);
				if (hit != null)
					break;
			}
		}
		
		return hit;
	}
	
	private boolean hasDualMeasure(int count) {
		int i;
		boolean hit = false;
		for (i = 0; i < count; i++) {
			Measurement m = children.get(i);
			if (m instanceof DualMeasureShape) {
				hit = true;
			}
		}
		
		return hit;
	}
}
