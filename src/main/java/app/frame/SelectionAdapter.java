package app.frame;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of a pop-up list (exams, needle modes). An item is shown as the string resource of that name,
 * or as it is when there is none.
 */
public final class SelectionAdapter extends BaseAdapter {

    public final Context context;
    public final ArrayList<String> items;

    public SelectionAdapter(Context context, ArrayList<String> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public String labelOf(String item) {
        int id = context.getResources().getIdentifier(item, "string", context.getPackageName());
        return id != 0 ? context.getResources().getString(id) : item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : null;
        if (row == null) {
            row = new TextView(context);
            float density = context.getResources().getDisplayMetrics().density;
            row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * density)));
            row.setGravity(Gravity.CENTER);
            row.setTextSize(16);
            row.setTextColor(Color.BLACK);
        }
        row.setText(labelOf(items.get(position)));
        return row;
    }
}
