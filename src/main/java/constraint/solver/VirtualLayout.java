/*
 * Helper that measures its children through a BasicMeasure.Measurer, borrowed from the parent
 * container when none is set. It keeps padding and measured-size fields for subclasses, and
 * onLayoutChildren is an empty hook for them. reset marks every child dirty.
 */
package constraint.solver;

import analyzer.BasicMeasure;

public class VirtualLayout
extends Helper {
    public int widthMeasure = 0;
    public int heightMeasure = 0;
    public int leftPadding = 0;
    public int topPadding = 0;
    public int rightPadding = 0;
    public int bottomPadding = 0;
    public boolean needsLayout = false;
    public int measuredWidth = 0;
    public int measuredHeight = 0;
    /**
     * One Measure object is reused for each call, so measure is not reentrant.
     */
    public final BasicMeasure.Measure measureSpec = new BasicMeasure.Measure();
    public BasicMeasure.Measurer measurer = null;

    /**
     * Empty here; subclasses position their children within the given bounds.
     */
    public void onLayoutChildren(int left, int top, int right, int bottom) {
    }

    /**
     * Replaces Helper's empty reset: every non-null child among the first childCount is flagged
     * dirty.
     */
    @Override
    public final void reset() {
        for (int i = 0; i < this.childCount; ++i) {
            ConstraintWidget constraintWidget = this.children[i];
            if (constraintWidget == null) continue;
            constraintWidget.dirty = true;
        }
    }

    /**
     * Fills the shared spec with both behaviours and dimensions, has the measurer size the widget,
     * then copies the measured width, height and baseline back onto it.
     */
    public final void measure(ConstraintWidget constraintWidget, DimensionBehaviour horizontalBehaviour, int horizontalDimension, DimensionBehaviour verticalBehaviour, int verticalDimension) {
        BasicMeasure.Measurer currentMeasurer;
        // the measurer is taken from the parent container until one is set
        while (true) {
            // A measurer found on the parent container is cached in this.measurer for later calls;
            // with no parent the loop stops while it is still null.
            currentMeasurer = this.measurer;
            if (currentMeasurer != null) {
                break;
            }
            ConstraintWidget parentWidget = this.parent;
            if (parentWidget == null) {
                break;
            }
            this.measurer = ((ConstraintWidgetContainer)parentWidget).measurer;
        }
        this.measureSpec.horizontalBehavior = horizontalBehaviour;
        this.measureSpec.verticalBehavior = verticalBehaviour;
        this.measureSpec.horizontalDimension = horizontalDimension;
        this.measureSpec.verticalDimension = verticalDimension;
        currentMeasurer.measure(constraintWidget, this.measureSpec);
        constraintWidget.setWidth(this.measureSpec.measuredWidth);
        constraintWidget.setHeight(this.measureSpec.measuredHeight);
        constraintWidget.hasBaseline = this.measureSpec.measuredHasBaseline;
        // The final hasBaseline is whether the measured baseline is above 0, so a baseline of 0
        // counts as none.
        constraintWidget.hasBaseline = (constraintWidget.baselineDistance = this.measureSpec.measuredBaseline) > 0;
    }
}
