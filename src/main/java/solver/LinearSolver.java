/*
 * Keeps a goal row as a list of variables, each with nine coefficients ranked from index 8 down,
 * plus a constant inherited from Row. insertVariable and removeVariable maintain the list and the
 * inSystem flag. addRow substitutes a defining row into the goal, and getPivot picks the entry
 * with the lowest coefficient vector. cursor is shared scratch that several methods overwrite, so
 * calls on one instance must not overlap.
 */
package solver;

import java.util.Arrays;

public final class LinearSolver extends Row {
	public Variable[] variables = new Variable[128];
	public Variable[] sortBuffer = new Variable[128];
	public int         size = 0;
	public final Cursor cursor = new Cursor();
	
	public LinearSolver(ConfigOptions config) {
		super(config);
	}
	
	@Override
	public boolean isEmpty() {
		return this.size == 0;
	}
	
	@Override
	public Variable getPivot(boolean[] candidates) {
		int index = -1;
		scan: for (int i = 0; i < this.size; i++) {
			Variable v = this.variables[i];
			if (candidates[v.index]) continue;
			
			this.cursor.variable = v;
			int j = 8;
			if (index == -1) {
				// the highest non-zero coefficient has to be negative
				for (; j >= 0; j--) {
					float value = this.cursor.variable.coefficients[j];
					if      (value > 0F) continue scan;
					else if (value < 0F) break;
				}
			}
			else {
				// the first differing coefficient has to be smaller than the current pick's
				Variable v2 = this.variables[index];
				for (; j >= 0; j--) {
					float value  = this.cursor.variable.coefficients[j];
					float value2 = v2.coefficients[j];
					if      (value == value2) continue;
					else if (value <  value2) break;
					else                      continue scan;
				}
			}
			// j below 0 means every coefficient was zero, or equal to the current pick's, so the
			// variable is not chosen.
			if (j < 0) continue scan;
			index = i;
		}
		return index == -1 ? null : this.variables[index];
	}
	
	@Override
	public void addRow(LinearSystem system, Row row, boolean removeConstant) {
		// row.variable is the variable the row defines, and a row without one changes nothing.
		Variable v = row.variable;
		if (v == null) return;
		
		RowEntries rowEntries = row.entries;
		for (int i = 0, size = rowEntries.getCount(); i < size; i++) {
			Variable variable = rowEntries.getVariable(i);
			float amount = rowEntries.getValue(i);
			this.cursor.variable = variable;
			
			boolean done = true;
			// inSystem serves as membership in this list. A present entry gets v's coefficients
			// times amount added, with any result below 0.0001 in size snapped to 0. If all nine
			// vanish the entry is dropped, and done is cleared so it is not added back.
			if (this.cursor.variable.inSystem) {
				done = true;
				float[] c = v.coefficients;
				for (int j = 0; j < 9; j++) {
					float v1 = this.cursor.variable.coefficients[j];
					float v2 = c[j];
					float v3 = this.cursor.variable.coefficients[j] = v1 + v2 * amount;
					if (Math.abs(v3) < 0.0001F) this.cursor.variable.coefficients[j] = 0F;
					else done = false;
				}
				if (done) this.removeVariable(this.cursor.variable);
				done = false;
			}
			else {
				// An absent variable counts as all zeros, so its coefficients are overwritten with
				// v's times amount, using the same snapping, and it is then inserted.
				for (int j = 0; j < 9; j++) {
					float value = v.coefficients[j];
					if (value == 0F) {
						this.cursor.variable.coefficients[j] = 0F;
						continue;
					}
					float v1 = value;
					if (Math.abs(v1 * amount) < 0.0001F) this.cursor.variable.coefficients[j] = 0F;
					else                                 this.cursor.variable.coefficients[j] = v1 * amount;
				}
			}
			if (done) this.insertVariable(variable);
			
			this.constant += row.constant * amount;
		}
		// Once its row has been spread over the entries, the substituted variable itself leaves
		// the goal.
		this.removeVariable(v);
	}
	
	
	public void insertVariable(Variable variable) {
		// Capacity doubles before the append when the list is full.
		if (this.size + 1 > this.variables.length) {
			this.variables = Arrays.copyOf(this.variables, this.variables.length * 2);
			this.sortBuffer = Arrays.copyOf(this.variables, this.variables.length * 2);
		}
		this.variables[this.size] = variable;
		this.size += 1;
		
		if (this.size <= 1 || this.variables[this.size - 1].index <= variable.index) {
			// Registers this row with the variable so later updates through its user list reach
			// this goal.
			variable.inSystem = true;
			variable.addUser(this);
		}
		else {
			for (int i = 0; i < this.size; i++) this.sortBuffer[i] = this.variables[i];
			java.util.Arrays.sort(this.sortBuffer, 0, this.size, new java.util.Comparator() {
				@Override
				public int compare(Object o1, Object o2) {
					Variable v1 = (Variable) o1;
					Variable v2 = (Variable) o2;
					return v1.index - v2.index;
				}
			});
			for (int i = 0; i < this.size; i++) this.variables[i] = this.sortBuffer[i];
			
			variable.inSystem = true;
			variable.addUser(this);
		}
	}
	
	public void removeVariable(Variable variable) {
		for (int i = 0; i < this.size; i++) {
			if (this.variables[i] == variable) {
				// Shifts the tail left to keep the order, and a variable that is not present
				// leaves the list unchanged.
				for (; i < this.size - 1; i++) this.variables[i] = this.variables[i + 1];
				this.size -= 1;
				variable.inSystem = false;
				break;
			}
		}
	}
	
	@Override
	public String toString() {
		String result = " goal -> (" + this.constant + ") : ";
		for (int i = 0; i < this.size; i += 1) {
			Variable v = this.variables[i];
			this.cursor.variable = v;
			result += this.cursor + " ";
		}
		return result;
	}
	
	
	public final class Cursor implements Comparable {
		public Variable variable;

		@Override
		public int compareTo(Object o2) {
			Variable v2 = (Variable) o2;
			// Orders by index, and the subtraction assumes indices stay far from the int limits.
			return this.variable.index - v2.index;
		}
		@Override
		public String toString() {
			String result = "[ ";
			if (this.variable != null) {
				for (int i = 0; i < 9; i += 1) {
					result += this.variable.coefficients[i] + " ";
				}
			}
			result += "] " + this.variable;
			return result;
		}
	}
}
