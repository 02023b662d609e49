package frame;

import com.mimero.pvus_android.SettingActivity;
import com.mimero.pvus_android.loop_view.LoopView;

/**
 * The channel wheel of the settings screen: keeps the channel number of the selected item
 * ("... CHANNEL n") as the activity's defaultChannel.
 */
public final class SelectBassCameraProfile implements LoopView.OnItemSelectedListener {

    public final SettingActivity activity;

    public SelectBassCameraProfile(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onItemSelected(int index) {
        String item = activity.loopView.items.get(index);
        activity.defaultChannel = Integer.parseInt(item.substring(item.indexOf("CHANNEL ") + 8).trim());
    }
}
