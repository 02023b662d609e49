package holder;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one saved-data row (db_list_item).
 */
public final class ItemViewHolder {
    public TextView idText;
    public TextView nameText;
    public TextView ageText;
    public TextView sexText;
    public TextView timeText;
    public ImageView imageView;
    public ImageView videoIcon;
    public ImageView selectIcon;
}
