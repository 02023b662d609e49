package solver;

public class Row {
    public Variable variable;
    public float constant;
    public final RowEntries entries = new RowEntries();
    public final RowEntries variables = this.entries;

    public Row(ConfigOptions config) {
    }

    public boolean isEmpty() {
        return this.variable == null && this.constant == 0F && this.entries.getCount() == 0;
    }

    public Variable getPivot(boolean[] candidates) {
        return null;
    }

    public void addRow(LinearSystem system, Row row, boolean removeConstant) {
    }

    public void updateFromVariable(LinearSystem system, Variable variable, boolean removeFromDefinition) {
    }
}
