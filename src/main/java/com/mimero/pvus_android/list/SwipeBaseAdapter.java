package com.mimero.pvus_android.list;

import android.view.View;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Adapter of a list whose rows are SwipeLayouts: a swipe to the left shows the row's menu, only one
 * row's menu is open at a time, and menu clicks go to swipeItemListener.
 */
public abstract class SwipeBaseAdapter<T> extends BaseAdapter {

    public interface SwipeItemListener {
        void onPreMenu(SwipeLayout swipeLayout, int position);

        void onClickMenu(int id, int position);
    }

    public interface SwipeStateListener {
    }

    public final List<T> dataList;
    public SwipeItemListener swipeItemListener;
    public SwipeStateListener swipeStateListener;
    public SwipeLayout openLayout;

    public SwipeBaseAdapter(List<T> dataList) {
        this.dataList = dataList;
    }

    /** Adds a menu item to the row (a SwipeLayout); clicks on it go to the row's menu listener. */
    public static void addMenuView(View row, View item) {
        if (row instanceof SwipeLayout) {
            SwipeLayout layout = (SwipeLayout) row;
            layout.menuView.addView(item);
            item.setOnClickListener(layout.menuClickListener);
        }
    }

    public void closeOpenMenu() {
        if (openLayout != null) {
            openLayout.setOpen(false);
            openLayout = null;
        }
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
