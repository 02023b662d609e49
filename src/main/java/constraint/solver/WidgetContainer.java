/*
 * A widget that owns an ordered list of child widgets. It extends clearing and resolving to the
 * children, with the container handled before its children in resolveChildren.
 */
package constraint.solver;

import java.util.ArrayList;

import solver.Planner;

public class WidgetContainer
extends ConstraintWidget {
    public ArrayList<ConstraintWidget> children = new ArrayList<>();

    /**
     * Children are dropped before the base widget state is cleared.
     */
    @Override
    public void clear() {
        this.children.clear();
        super.clear();
    }

    /**
     * The container resolves itself first, then each child in list order.
     */
    @Override
    public final void resolveChildren(Planner planner) {
        super.resolveChildren(planner);
        int n = this.children.size();
        for (int i = 0; i < n; ++i) {
            this.children.get(i).resolveChildren(planner);
        }
    }

    /**
     * Descends only into children that are themselves containers; at each level it does nothing
     * else, so plain widgets are skipped.
     */
    public void resolveRecursively() {
        ArrayList<ConstraintWidget> arrayList = this.children;
        if (arrayList == null) {
            return;
        }
        int n = arrayList.size();
        for (int i = 0; i < n; ++i) {
            ConstraintWidget constraintWidget = this.children.get(i);
            if (!(constraintWidget instanceof WidgetContainer)) continue;
            ((WidgetContainer)constraintWidget).resolveRecursively();
        }
    }
}
