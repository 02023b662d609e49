package app.device;

import java.io.Serializable;

/**
 * Model base with the profile table: the gain table of {@link AutoControl} plus the per-mode
 * profile settings, the three marker positions and the session factory for Wi-Fi models.
 */
public class BaseProfile extends AutoControl {

    /** Per-mode profile settings written by the model constructors and read by the sessions. */
    public static class ProfileSettings implements Serializable {
        public int levelCount;
        public float[] levels = new float[4];
        public int minLevel;
        public int maxLevel;
        public int window;
        public int lowLimit;
        public int highLimit;
        public int sampleCount;
        public int[] shutters = new int[5];
        public float gain;
        public int gainLimit;
        public int modeIndex;
        public int[] offsets = new int[6];
        public boolean enabled;
        public int passes;
        public int[] values = new int[4];
        public int valueCount;
        public int[] shutterTable = new int[8];
        public int echoStep;
        public float scale;
        public int altMode;
        public int[] steps = new int[6];
        public int bandCount;
        public int[] masks = new int[3];
        public boolean ready;
    }

    public final ProfileSettings profileSettings = new ProfileSettings();
    public final ProfileSettings profileData = profileSettings, scanParams = profileSettings,
            streamTweaker = profileSettings, options = profileSettings, fields = profileSettings,
            baseFields = profileSettings, profile = profileSettings, settings = profileSettings;

    public String name;

    public BaseProfile() {
        super();
    }

    public BaseProfile(String name) {
        super(name);
        this.name = name;
    }
}
