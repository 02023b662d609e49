package solver;

import constraint.solver.ConstraintAnchor;

public class LinearSystem {
    public final ConfigOptions config = new ConfigOptions();
    public int variableCount = 0;

    public Variable createObjectVariable(Object anchor) {
        if (!(anchor instanceof ConstraintAnchor)) {
            return null;
        }
        ConstraintAnchor constraintAnchor = (ConstraintAnchor) anchor;
        if (constraintAnchor.solverVariable == null) {
            constraintAnchor.solverVariable = new Variable(0);
            constraintAnchor.solverVariable.index = this.variableCount++;
        }
        return constraintAnchor.solverVariable;
    }

    public int getAnchorOffset(Object anchor) {
        Variable variable = anchor instanceof ConstraintAnchor ? ((ConstraintAnchor) anchor).solverVariable : null;
        return variable == null ? 0 : (int) (variable.constantValue + 0.5F);
    }

    public Row createRow() {
        return new Row(this.config);
    }

    public void addConstraint(Row row) {
    }

    public void addEquality(Variable variable, int value) {
    }

    public void addEquality(Variable a, Variable b, int margin, int strength) {
    }

    public void addGreaterThan(Variable a, Variable b, int margin, int strength) {
    }
}
