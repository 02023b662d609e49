package constraint.solver;

import java.util.ArrayList;
import java.util.HashMap;

import solver.LinearSystem;
import solver.Planner;

public class ConstraintWidget {
    public ConstraintWidget parent;
    public DimensionBehaviour[] dimensionBehaviours = {DimensionBehaviour.FIXED, DimensionBehaviour.FIXED};
    public ConstraintAnchor left = new ConstraintAnchor();
    public ConstraintAnchor top = new ConstraintAnchor();
    public ConstraintAnchor right = new ConstraintAnchor();
    public ConstraintAnchor bottom = new ConstraintAnchor();
    public ConstraintAnchor baseline = new ConstraintAnchor();
    public ArrayList<ConstraintAnchor> anchorList = new ArrayList<>();
    public ConstraintAnchor[] listAnchors = {this.left, this.right, this.top, this.bottom, this.baseline};
    public int x;
    public int y;
    public int width;
    public int height;
    public int minWidth;
    public int minHeight;
    public int baselineDistance;
    public int visibility;
    public int horizontalResolution = -1;
    public int verticalResolution = -1;
    public boolean hasBaseline;
    public boolean dirty;

    public ConstraintWidget() {
        this.anchorList.add(this.left);
        this.anchorList.add(this.top);
        this.anchorList.add(this.right);
        this.anchorList.add(this.bottom);
        this.anchorList.add(this.baseline);
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void addToSolver(LinearSystem linearSystem, boolean useRelaxedMeasurement) {
    }

    public void updateSolver(LinearSystem linearSystem, boolean optimize) {
    }

    public boolean needsRecalculation() {
        return false;
    }

    public boolean hasPendingResolve() {
        return false;
    }

    public boolean isGuide() {
        return false;
    }

    public void copyFrom(ConstraintWidget constraintWidget, HashMap<ConstraintWidget, ConstraintWidget> hashMap) {
    }

    public ConstraintAnchor getAnchor(ConstraintAnchor.Type type) {
        switch (type) {
            case LEFT: return this.left;
            case TOP: return this.top;
            case RIGHT: return this.right;
            case BOTTOM: return this.bottom;
            case BASELINE: return this.baseline;
            default: return null;
        }
    }

    public void reset() {
    }

    public void clear() {
    }

    public void resolveChildren(Planner planner) {
    }

    public enum DimensionBehaviour {
        FIXED, WRAP_CONTENT, MATCH_CONSTRAINT, MATCH_PARENT
    }
}
