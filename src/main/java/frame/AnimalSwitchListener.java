package frame;

import android.widget.CompoundButton;

import preset.PresetManager;

/**
 * The animal switch of the settings screen: exam mode 2 (animal presets) or 1.
 */
public final class AnimalSwitchListener implements CompoundButton.OnCheckedChangeListener {

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        PresetManager manager = PresetManager.getInstance(null);
        manager.examMode = isChecked ? 2 : 1;
        if (manager.listener != null) {
            manager.listener.onPresetChanged();
        }
    }
}
