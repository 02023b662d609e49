/*
 * A widget that references other widgets through a growable array, children, of which only the
 * first childCount slots are in use. add appends and doubles capacity when full. copyFrom rebuilds
 * the list through a map from original to copied widgets, and addToContainer puts the children
 * into a WidgetGroup and looks for their dependents.
 */
package constraint.solver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import analyzer.Grouping;
import analyzer.WidgetGroup;

public class Helper
extends ConstraintWidget
implements ChildrenHolder {
    /**
     * Starts with room for four children, and the array only grows.
     */
    public ConstraintWidget[] children = new ConstraintWidget[4];
    public int childCount = 0;

    /**
     * All children are added to the group first, skipping any it already holds, before
     * Grouping.findDependents runs for each child.
     */
    public final void addToContainer(int orientation, WidgetGroup group, ArrayList groups) {
        for (int i = 0; i < this.childCount; ++i) {
            ConstraintWidget constraintWidget = this.children[i];
            if (group.widgets.contains(constraintWidget)) continue;
            group.widgets.add(constraintWidget);
        }
        for (int i = 0; i < this.childCount; ++i) {
            Grouping.findDependents(this.children[i], orientation, groups, group);
        }
    }

    /**
     * Ignores null and the helper itself. When the next count exceeds capacity the array doubles,
     * so a fifth child grows 4 slots to 8. Duplicates are not rejected.
     */
    @Override
    public final void add(ConstraintWidget constraintWidget) {
        if (constraintWidget == this) {
            return;
        }
        if (constraintWidget == null) {
            return;
        }
        int n = this.childCount + 1;
        ConstraintWidget[] childArray = this.children;
        if (n > childArray.length) {
            this.children = Arrays.copyOf(childArray, childArray.length * 2);
        }
        childArray = this.children;
        n = this.childCount;
        childArray[n] = constraintWidget;
        this.childCount = n + 1;
    }

    /**
     * Clears the count and nulls every slot so the array holds no references, but keeps its
     * capacity.
     */
    @Override
    public final void removeAll() {
        this.childCount = 0;
        Arrays.fill(this.children, null);
    }

    /**
     * Left empty here; VirtualLayout overrides it to mark children dirty.
     */
    @Override
    public void reset() {
    }

    /**
     * Each child is looked up in hashMap to find its copy; a child missing from the map yields
     * null, which add then ignores.
     */
    @Override
    public void copyFrom(ConstraintWidget constraintWidget, HashMap<ConstraintWidget, ConstraintWidget> hashMap) {
        super.copyFrom(constraintWidget, hashMap);
        Helper helper = (Helper)constraintWidget;
        this.childCount = 0;
        int n = helper.childCount;
        for (int i = 0; i < n; ++i) {
            this.add(hashMap.get(helper.children[i]));
        }
    }
}
