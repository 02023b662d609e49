package constraint.solver;

public interface ChildrenHolder {
    void add(ConstraintWidget constraintWidget);

    void removeAll();
}
