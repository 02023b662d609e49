/*
 * Static helpers for layout measuring: a bit-flag test, and resolveMatchParent, which fixes a
 * MATCH_PARENT widget directly from its container's size and its margins. It pins the widget's
 * anchors with solver equalities, sets its position and size, and marks the resolved axis with
 * resolution 2.
 */
package constraint.solver;

import solver.LinearSystem;

public final class Measurer {
    public static final boolean[] tempFlags = new boolean[3];

    /**
     * True only if every bit of flag is set: flags 6 with flag 2 gives true, with flag 3 false (6
     * & 3 = 2).
     */
    public static final boolean hasFlag(int flags, int flag) {
        return (flags & flag) == flag;
    }

    /**
     * Both resolutions start at -1 and become 2 only for an axis handled below.
     */
    public static void resolveMatchParent(ConstraintWidgetContainer container, LinearSystem linearSystem, ConstraintWidget constraintWidget) {
        constraintWidget.horizontalResolution = -1;
        constraintWidget.verticalResolution = -1;
        // Applies only when the container does not wrap its content on that axis, since the
        // parent's size must already be known.
        if (container.dimensionBehaviours[0] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT && constraintWidget.dimensionBehaviours[0] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            ConstraintAnchor leftAnchor = constraintWidget.left;
            int left = leftAnchor.margin;
            int parentWidth = container.getWidth();
            ConstraintAnchor rightAnchor = constraintWidget.right;
            // The right edge is the parent width minus the right margin: width 1080 with margins
            // 16 and 24 gives left 16, right 1056 and width 1040.
            int right = parentWidth - rightAnchor.margin;
            leftAnchor.solverVariable = linearSystem.createObjectVariable(leftAnchor);
            rightAnchor.solverVariable = linearSystem.createObjectVariable(rightAnchor);
            linearSystem.addEquality(leftAnchor.solverVariable, left);
            linearSystem.addEquality(rightAnchor.solverVariable, right);
            constraintWidget.horizontalResolution = 2;
            constraintWidget.x = left;
            // Only the stored width is raised to minWidth when the space between the margins is
            // smaller.
            int width = constraintWidget.width = right - left;
            if (width < constraintWidget.minWidth) {
                constraintWidget.width = constraintWidget.minWidth;
            }
        }
        // The vertical axis works the same way with top and bottom margins against the parent
        // height.
        if (container.dimensionBehaviours[1] != ConstraintWidget.DimensionBehaviour.WRAP_CONTENT && constraintWidget.dimensionBehaviours[1] == ConstraintWidget.DimensionBehaviour.MATCH_PARENT) {
            ConstraintAnchor topAnchor = constraintWidget.top;
            int top = topAnchor.margin;
            int parentHeight = container.getHeight();
            ConstraintAnchor bottomAnchor = constraintWidget.bottom;
            int bottom = parentHeight - bottomAnchor.margin;
            topAnchor.solverVariable = linearSystem.createObjectVariable(topAnchor);
            bottomAnchor.solverVariable = linearSystem.createObjectVariable(bottomAnchor);
            linearSystem.addEquality(topAnchor.solverVariable, top);
            linearSystem.addEquality(bottomAnchor.solverVariable, bottom);
            // The baseline is pinned at top + baselineDistance when the widget has a baseline or
            // its visibility is 8.
            if (constraintWidget.baselineDistance > 0 || constraintWidget.visibility == 8) {
                ConstraintAnchor baselineAnchor = constraintWidget.baseline;
                baselineAnchor.solverVariable = linearSystem.createObjectVariable(baselineAnchor);
                linearSystem.addEquality(baselineAnchor.solverVariable, constraintWidget.baselineDistance + top);
            }
            constraintWidget.verticalResolution = 2;
            constraintWidget.y = top;
            int height = constraintWidget.height = bottom - top;
            if (height < constraintWidget.minHeight) {
                constraintWidget.height = constraintWidget.minHeight;
            }
        }
    }
}
