package preset;

import android.content.Context;

import app.device.PrefStore;
import app.device.StatusListener;
import app.frame.ScanState;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.MyApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The exam preset store (also called ProfileStore, ExamCatalog, PresetStore, ProtocolDatabase).
 * The presets of each probe model ship in res/raw/presets.json ({model: [{"name": exam, key: value...}]});
 * the first exam of a model is its default.
 * Members: getInstance(Context); getPresetName(model) = the current exam of the model (presetFor, getExamKey,
 * getModeName, getProtocol); listPresets(model) = the exam names (getExamList); getPresetConfig(model, exam) =
 * the exam's settings with the user's changes (loadPreset, loadExamJson); savePreset(model, exam) makes it
 * current; listener (Listener.onPresetChanged, = resetCallback) is told after a reset; flowEnabled (= pending)
 * is the VesselFlow flow switch; examMode (2 = animal); context; SettingsAdapter (DeviceSettings.listener)
 * keeps each setting the probe changes in the current exam.
 * Prefs: US_default_exam_name / US_default_animal_exam_name ({model: exam}), MIMERO_US_EXAM /
 * MIMERO_US_EXAM_ANIMAL ({model: {exam: {key: value}}}, the user's changes).
 */
public final class PresetManager {

    public static PresetManager instance;

    public Context context;
    public int examMode = 1;
    public boolean flowEnabled = false;
    public Listener listener;
    public JSONObject presets;

    public interface Listener {
        void onPresetChanged();
    }

    public PresetManager(Context ctx) {
        context = ctx;
        presets = new JSONObject();
        if (ctx == null) {
            return;
        }
        InputStream in = ctx.getResources().openRawResource(R.raw.presets);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            presets = new JSONObject(out.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static synchronized PresetManager getInstance(Context ctx) {
        if (instance == null) {
            instance = new PresetManager(ctx != null ? ctx : MyApplication.appContext);
        }
        return instance;
    }

    private String currentKey() {
        return examMode == 2 ? "US_default_animal_exam_name" : "US_default_exam_name";
    }

    private String changesKey() {
        return examMode == 2 ? "MIMERO_US_EXAM_ANIMAL" : "MIMERO_US_EXAM";
    }

    private JSONObject readPref(String key) {
        String text = PrefStore.getInstance(context).readString(key, "");
        if (text != null && text.length() > 0) {
            try {
                return new JSONObject(text);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return new JSONObject();
    }

    /** The exam names of the model, or null when the model has none. */
    public ArrayList<String> listPresets(String model) {
        JSONArray list = presets.optJSONArray(model);
        if (list == null) {
            return null;
        }
        ArrayList<String> names = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            JSONObject exam = list.optJSONObject(i);
            if (exam != null) {
                names.add(exam.optString("name"));
            }
        }
        return names;
    }

    /** The current exam of the model: the saved one, else the model's first; "" for a model without presets. */
    public String getPresetName(String model) {
        ArrayList<String> names = listPresets(model);
        if (names == null || names.isEmpty()) {
            return "";
        }
        String name = readPref(currentKey()).optString(model, "");
        return names.contains(name) ? name : names.get(0);
    }

    public void savePreset(String model, String name) {
        JSONObject current = readPref(currentKey());
        try {
            current.put(model, name);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PrefStore.getInstance(context).writeString(currentKey(), current.toString());
    }

    /** The exam's settings from the shipped data with the user's changes over them; null if unknown. */
    public JSONObject getPresetConfig(String model, String name) {
        JSONArray list = presets.optJSONArray(model);
        if (list == null || name == null) {
            return null;
        }
        for (int i = 0; i < list.length(); i++) {
            JSONObject exam = list.optJSONObject(i);
            if (exam == null || !name.equals(exam.optString("name"))) {
                continue;
            }
            try {
                JSONObject config = new JSONObject(exam.toString());
                JSONObject modelChanges = readPref(changesKey()).optJSONObject(model);
                JSONObject changes = modelChanges == null ? null : modelChanges.optJSONObject(name);
                if (changes != null) {
                    Iterator<String> keys = changes.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        config.put(key, changes.get(key));
                    }
                }
                return config;
            } catch (JSONException e) {
                e.printStackTrace();
                return exam;
            }
        }
        return null;
    }

    /** Keeps a changed setting in the current exam of the model. */
    public void putSetting(String model, String key, String value) {
        String name = getPresetName(model);
        if (name.isEmpty()) {
            return;
        }
        JSONObject all = readPref(changesKey());
        try {
            JSONObject modelChanges = all.optJSONObject(model);
            if (modelChanges == null) {
                modelChanges = new JSONObject();
                all.put(model, modelChanges);
            }
            JSONObject changes = modelChanges.optJSONObject(name);
            if (changes == null) {
                changes = new JSONObject();
                modelChanges.put(name, changes);
            }
            if (value.equals(changes.optString(key, null))) {
                return;
            }
            changes.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        PrefStore.getInstance(context).writeString(changesKey(), all.toString());
    }

    public static final class SettingsAdapter implements StatusListener {
        @Override
        public void onSettingChanged(String key, String value) {
            PresetManager manager = PresetManager.instance;
            if (manager == null || key == null || value == null) {
                return;
            }
            String model = ScanState.getProbeModel();
            if (model.length() > 0) {
                manager.putSetting(model, key, value);
            }
        }
    }
}
