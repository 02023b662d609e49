package solver;

import java.util.Arrays;

public class RowEntries {
    private Variable[] variables = new Variable[8];
    private float[] values = new float[8];
    private int count = 0;

    public void put(Variable variable, float value) {
        for (int i = 0; i < this.count; i++) {
            if (this.variables[i] == variable) {
                this.values[i] = value;
                return;
            }
        }
        if (this.count == this.variables.length) {
            this.variables = Arrays.copyOf(this.variables, this.count * 2);
            this.values = Arrays.copyOf(this.values, this.count * 2);
        }
        this.variables[this.count] = variable;
        this.values[this.count] = value;
        this.count += 1;
    }

    public int getCount() {
        return this.count;
    }

    public Variable getVariable(int index) {
        return this.variables[index];
    }

    public float getValue(int index) {
        return this.values[index];
    }
}
