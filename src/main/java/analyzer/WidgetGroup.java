package analyzer;

import java.util.ArrayList;

import constraint.solver.ConstraintWidget;

public class WidgetGroup {
    public ArrayList<ConstraintWidget> widgets = new ArrayList<>();
}
