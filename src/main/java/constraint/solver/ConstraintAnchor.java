package constraint.solver;

import solver.Variable;

public class ConstraintAnchor {
    public boolean connected;
    public int margin;
    public Variable solverVariable;

    public int getMargin() {
        return this.margin;
    }

    public enum Type {
        NONE, LEFT, TOP, RIGHT, BOTTOM, BASELINE, CENTER, CENTER_X, CENTER_Y
    }
}
