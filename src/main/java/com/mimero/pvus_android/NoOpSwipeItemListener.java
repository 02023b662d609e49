/*
 * Swipe item listener that ignores both the menu-opening and menu-click callbacks, so swipe menus
 * get no action.
 */
package com.mimero.pvus_android;

import com.mimero.pvus_android.list.SwipeBaseAdapter;
import com.mimero.pvus_android.list.SwipeLayout;

public final class NoOpSwipeItemListener implements SwipeBaseAdapter.SwipeItemListener {
	@Override
	public void onPreMenu(SwipeLayout swipeLayout, int position) {
	}

	@Override
	public void onClickMenu(int id, int position) {
	}
}
