package analyzer;

import java.util.ArrayList;

import constraint.solver.ConstraintWidget;

public class Grouping {
    public static WidgetGroup findDependents(ConstraintWidget constraintWidget, int orientation, ArrayList<WidgetGroup> groups, WidgetGroup group) {
        return group;
    }
}
