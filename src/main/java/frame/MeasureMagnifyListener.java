package frame;

import android.widget.CompoundButton;

import app.device.PrefStore;

import com.mimero.pvus_android.MyApplication;

/**
 * The measure magnifier switch of the settings screen.
 */
public final class MeasureMagnifyListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MyApplication.initialized = isChecked;
        PrefStore.getInstance(null).writeBoolean("MEASURE_MAGNIFY", isChecked);
    }
}
