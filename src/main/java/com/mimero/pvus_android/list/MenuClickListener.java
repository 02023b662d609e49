package com.mimero.pvus_android.list;

import android.view.View;

/**
 * A click on a row's menu item: closes the menu and tells the adapter's swipeItemListener the item
 * id and the row.
 */
public final class MenuClickListener implements View.OnClickListener {

    public final SwipeBaseAdapter adapter;
    public final int position;

    public MenuClickListener(SwipeBaseAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public final void onClick(View v) {
        adapter.closeOpenMenu();
        if (adapter.swipeItemListener != null) {
            adapter.swipeItemListener.onClickMenu(v.getId(), position);
        }
    }
}
