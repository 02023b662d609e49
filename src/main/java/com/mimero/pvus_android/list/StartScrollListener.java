package com.mimero.pvus_android.list;

/**
 * Closes another row's open menu when a row starts to be swiped.
 */
public final class StartScrollListener implements SwipeLayout.OnStartScrollListener {

    public final SwipeBaseAdapter adapter;

    public StartScrollListener(SwipeBaseAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public final void onStartScroll(SwipeLayout layout) {
        if (adapter.openLayout != null && adapter.openLayout != layout) {
            adapter.closeOpenMenu();
        }
    }
}
