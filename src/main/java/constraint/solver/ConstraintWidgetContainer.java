package constraint.solver;

import analyzer.BasicMeasure;

public class ConstraintWidgetContainer extends WidgetContainer {
    public BasicMeasure.Measurer measurer;
}
