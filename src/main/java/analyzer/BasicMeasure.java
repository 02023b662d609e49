package analyzer;

import constraint.solver.ConstraintWidget;

public class BasicMeasure {
    public static class Measure {
        public ConstraintWidget.DimensionBehaviour horizontalBehavior;
        public ConstraintWidget.DimensionBehaviour verticalBehavior;
        public int horizontalDimension;
        public int verticalDimension;
        public int measuredWidth;
        public int measuredHeight;
        public int measuredBaseline;
        public boolean measuredHasBaseline;
    }

    public interface Measurer {
        void measure(ConstraintWidget constraintWidget, Measure measure);
    }
}
