package app.device;

/** Told of each setting a model or session changes (key, new value). */
public interface StatusListener {
    void onSettingChanged(String key, String value);
}
