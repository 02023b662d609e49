/*
 * A guideline widget with a single anchor: left when orientation is 1, top when it is 0. It is
 * positioned from the parent's begin edge by beginOffset, from its end edge by endOffset, or as a
 * fraction percent of it. addToSolver turns whichever is set into solver rows against the parent's
 * matching pair of anchors. updateSolver then reads the solved position back into x or y and
 * stretches the widget across the parent. A set needsResolve switches addToSolver to a fixed
 * position taken from the anchor's margin.
 */
package constraint.solver;

import java.util.HashMap;

import solver.LinearSystem;
import solver.Row;
import solver.Variable;

public final class Guideline extends ConstraintWidget {
    /**
     * Each of percent, beginOffset and endOffset uses -1 as "unset", and addToSolver checks them
     * in the order beginOffset, endOffset, percent.
     */
    public float percent = -1.0f;
    public int beginOffset = -1;
    public int endOffset = -1;
    /**
     * Always top or left; getAnchor, anchorList and listAnchors all point to this one object.
     */
    public ConstraintAnchor anchor = this.top;
    public int orientation = 0;
    public boolean needsResolve;

    /**
     * Does nothing without a parent. The parent's end anchor and its WRAP_CONTENT flag decide
     * whether the guide must also stay within the parent.
     */
    @Override
    public final void addToSolver(LinearSystem linearSystem, boolean useRelaxedMeasurement) {
        ConstraintWidgetContainer parent = (ConstraintWidgetContainer) this.parent;
        if (parent == null) {
            return;
        }
        // LEFT/RIGHT and the horizontal wrap flag are the defaults, kept only when orientation is
        // not 0.
        ConstraintAnchor beginAnchor = parent.getAnchor(ConstraintAnchor.Type.LEFT);
        ConstraintAnchor endAnchor = parent.getAnchor(ConstraintAnchor.Type.RIGHT);
        boolean parentWrapContent = this.parent != null && this.parent.dimensionBehaviours[0] == DimensionBehaviour.WRAP_CONTENT;
        // Orientation 0 places the guide vertically, so it is measured against the parent's TOP
        // and BOTTOM and the vertical wrap flag.
        if (this.orientation == 0) {
            beginAnchor = parent.getAnchor(ConstraintAnchor.Type.TOP);
            endAnchor = parent.getAnchor(ConstraintAnchor.Type.BOTTOM);
            parentWrapContent = this.parent != null && this.parent.dimensionBehaviours[1] == DimensionBehaviour.WRAP_CONTENT;
        }
        // The resolved path applies only when the anchor is connected; otherwise it falls through
        // to the offset rules below.
        if (this.needsResolve) {
            if (this.anchor.connected) {
                Variable guide = linearSystem.createObjectVariable(this.anchor);
                // The guide is fixed at the anchor's margin instead of at an offset from the
                // parent.
                linearSystem.addEquality(guide, this.anchor.getMargin());
                // When the parent wraps its content, strength-5 inequalities keep the parent end
                // at or past the guide, and for endOffset also keep the guide at or past the
                // parent begin.
                if (this.beginOffset != -1) {
                    if (parentWrapContent) {
                        linearSystem.addGreaterThan(linearSystem.createObjectVariable(endAnchor), guide, 0, 5);
                    }
                } else if (this.endOffset != -1 && parentWrapContent) {
                    Variable parentEnd = linearSystem.createObjectVariable(endAnchor);
                    linearSystem.addGreaterThan(guide, linearSystem.createObjectVariable(beginAnchor), 0, 5);
                    linearSystem.addGreaterThan(parentEnd, guide, 0, 5);
                }
                // Cleared only on this path, so needsRecalculation and hasPendingResolve then
                // report false.
                this.needsResolve = false;
                return;
            }
        }
        if (this.beginOffset != -1) {
            Variable guide = linearSystem.createObjectVariable(this.anchor);
            // Strength 8 ties the guide to parent begin plus beginOffset; offset 40 with the begin
            // at 0 gives 40.
            linearSystem.addEquality(guide, linearSystem.createObjectVariable(beginAnchor), this.beginOffset, 8);
            if (parentWrapContent) {
                linearSystem.addGreaterThan(linearSystem.createObjectVariable(endAnchor), guide, 0, 5);
            }
        } else if (this.endOffset != -1) {
            Variable guide = linearSystem.createObjectVariable(this.anchor);
            Variable parentEnd = linearSystem.createObjectVariable(endAnchor);
            // The offset is negated because it is measured inward from the end: end 800 with
            // endOffset 40 gives 760.
            linearSystem.addEquality(guide, parentEnd, -this.endOffset, 8);
            if (parentWrapContent) {
                linearSystem.addGreaterThan(guide, linearSystem.createObjectVariable(beginAnchor), 0, 5);
                linearSystem.addGreaterThan(parentEnd, guide, 0, 5);
            }
        } else if (this.percent != -1.0f) {
            Variable guide = linearSystem.createObjectVariable(this.anchor);
            Variable parentEnd = linearSystem.createObjectVariable(endAnchor);
            float f = this.percent;
            // The row gives the guide coefficient -1 and the parent end coefficient percent, which
            // balances when the guide equals percent × end; 0.25 with an end of 800 gives 200.
            Row row = linearSystem.createRow();
            row.variables.put(guide, -1.0f);
            row.variables.put(parentEnd, f);
            linearSystem.addConstraint(row);
        }
    }

    /**
     * Copies the solved anchor offset into x (orientation 1) or y (otherwise); the guide then
     * spans the parent's full height or width with zero thickness.
     */
    @Override
    public final void updateSolver(LinearSystem linearSystem, boolean optimize) {
        if (this.parent == null) {
            return;
        }
        int position = linearSystem.getAnchorOffset(this.anchor);
        if (this.orientation == 1) {
            this.x = position;
            this.y = 0;
            this.setHeight(this.parent.getHeight());
            this.setWidth(0);
        } else {
            this.x = 0;
            this.y = position;
            this.setWidth(this.parent.getWidth());
            this.setHeight(0);
        }
    }

    @Override
    public final boolean needsRecalculation() {
        return this.needsResolve;
    }

    @Override
    public final boolean hasPendingResolve() {
        return this.needsResolve;
    }

    /**
     * Reduces the widget's anchors to this one: anchorList holds only it, and every listAnchors
     * slot points to it.
     */
    public Guideline() {
        this.anchorList.clear();
        this.anchorList.add(this.anchor);
        ConstraintAnchor[] mListAnchors = this.listAnchors;
        int n = mListAnchors.length;
        for (int i = 0; i < n; ++i) {
            mListAnchors[i] = this.anchor;
        }
    }

    /**
     * A no-op when unchanged; otherwise orientation 1 swaps the anchor to left, any other value to
     * top, and both anchor lists are rebuilt.
     */
    public final void setOrientation(int orientation) {
        if (this.orientation == orientation) {
            return;
        }
        this.orientation = orientation;
        this.anchorList.clear();
        this.anchor = this.orientation == 1 ? this.left : this.top;
        this.anchorList.add(this.anchor);
        ConstraintAnchor[] mListAnchors = this.listAnchors;
        int n = mListAnchors.length;
        for (int i = 0; i < n; ++i) {
            mListAnchors[i] = this.anchor;
        }
    }

    @Override
    public final boolean isGuide() {
        return true;
    }

    /**
     * Orientation goes through setOrientation so the anchor lists are rebuilt for the copied
     * orientation.
     */
    @Override
    public final void copyFrom(ConstraintWidget constraintWidget, HashMap<ConstraintWidget, ConstraintWidget> hashMap) {
        super.copyFrom(constraintWidget, hashMap);
        constraintWidget = (Guideline)constraintWidget;
        this.percent = ((Guideline)constraintWidget).percent;
        this.beginOffset = ((Guideline)constraintWidget).beginOffset;
        this.endOffset = ((Guideline)constraintWidget).endOffset;
        this.setOrientation(((Guideline)constraintWidget).orientation);
    }

    /**
     * By enum ordinal: 0 and 5–8 give null, 1 and 3 give the anchor only at orientation 1, and 2
     * and 4 only at orientation 0. Any other combination ends in an AssertionError carrying the
     * type's name.
     */
    @Override
    public final ConstraintAnchor getAnchor(ConstraintAnchor.Type type) {
        switch (type.ordinal()) {
            case 0:
            case 5:
            case 6:
            case 7:
            case 8: {
                return null;
            }
            case 1:
            case 3: {
                if (this.orientation == 1) {
                    return this.anchor;
                }
                break;
            }
            case 2:
            case 4: {
                if (this.orientation == 0) {
                    return this.anchor;
                }
                break;
            }
            default: {
                break;
            }
        }
        throw new AssertionError((Object)type.name());
    }
}
