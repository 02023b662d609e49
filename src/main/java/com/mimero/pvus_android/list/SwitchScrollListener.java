package com.mimero.pvus_android.list;

/**
 * Keeps the adapter's record of the row whose menu is open.
 */
public final class SwitchScrollListener implements SwipeLayout.OnSwitchScrollListener {

    public final SwipeBaseAdapter adapter;

    public SwitchScrollListener(SwipeBaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onSwitch(SwipeLayout layout, boolean open) {
        if (open) {
            adapter.openLayout = layout;
        } else if (adapter.openLayout == layout) {
            adapter.openLayout = null;
        }
    }
}
