package com.mimero.pvus_android.list;

import android.view.View;

/**
 * A click on a row: closes the open menu, else opens this row's menu (as a swipe would).
 */
public final class ItemClickListener implements View.OnClickListener {

    public final SwipeBaseAdapter adapter;
    public final SwipeLayout layout;
    public final int position;

    public ItemClickListener(SwipeBaseAdapter adapter, SwipeLayout layout, int position) {
        this.adapter = adapter;
        this.layout = layout;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        if (adapter.openLayout != null) {
            adapter.closeOpenMenu();
            return;
        }
        if (adapter.swipeItemListener != null) {
            adapter.swipeItemListener.onPreMenu(layout, position);
        }
        layout.setOpen(true);
    }
}
