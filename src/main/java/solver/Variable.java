/*
 * Holds one solver unknown: its index and heap slot, a resolved value, nine coefficients used by
 * goal rows, and the rows that refer to it. Rows register through addUser. updateUsers, when a
 * value is settled, or updateUsersFrom, when a defining row is found, notifies every registered
 * row and then empties the list.
 */
package solver;

import java.util.Arrays;

public final class Variable {
	public int     index;
	public int     heapIndex;
	public int     priority;
	
	public boolean resolved;
	public float   constantValue;
	public int     type;
	public final float[] scratch;
	public final float[] coefficients;
	public Row[] users;
	public int   userCount;
	public int   tempCount;
	public boolean inSystem;
	
	public Variable(int type) {
		this.index     = -1;
		this.heapIndex = -1;
		this.priority =  0;
		
		this.resolved  = false;
		this.scratch   = new float[9];
		this.coefficients = new float[9];
		this.users     = new Row[16];
		this.userCount = 0;
		this.tempCount = 0;
		this.type = type;
	}
	
	public void addUser(Row row) {
		// Duplicate rows are ignored, and a full array is doubled.
		for (int i = 0; i < this.userCount; i++) if (this.users[i] == row) return;
		if (this.userCount >= this.users.length) this.users = Arrays.copyOf(this.users, this.users.length * 2);
		this.users[this.userCount] = row;
		this.userCount += 1;
	}
	
	public void removeUser(Row row) {
		for (int i = 0, size = this.userCount; i < size; i++) {
			if (this.users[i] == row) {
				for (; i < this.userCount - 1; i++) this.users[i] = this.users[i + 1];
				this.userCount -= 1;
				break;
			}
		}
	}
	
	public void reset() {
		this.type      = 5;
		this.priority  = 0;
		this.index     = -1;
		this.heapIndex = -1;
		this.constantValue = 0F;
		this.resolved  = false;
		// Entries are nulled rather than just counted out, so the rows are no longer referenced.
		for (int i = 0, size = this.userCount; i < size; i++) this.users[i] = null;
		this.userCount = 0;
		this.tempCount = 0;
		this.inSystem  = false;
		Arrays.fill(this.coefficients, 0F);
	}
	
	public void updateUsers(LinearSystem system, float constantValue) {
		this.constantValue = constantValue;
		this.resolved      = true;
		// The count is read once, so rows added during the callbacks are not visited, and all of
		// them are dropped when the count is reset.
		int size = this.userCount;
		this.heapIndex = -1;
		for (int i = 0; i < size; i++) this.users[i].updateFromVariable(system, this, false);
		this.userCount = 0;
	}
	
	public void updateUsersFrom(LinearSystem system, Row row) {
		// For a LinearSolver user, this substitutes row into that goal through addRow.
		for (int i = 0, size = this.userCount; i < size; i++) this.users[i].addRow(system, row, false);
		this.userCount = 0;
	}
	
	@Override
	public String toString() {
		return "" + this.index;
	}
}
