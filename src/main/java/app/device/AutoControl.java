package app.device;

import java.io.Serializable;

/** Model base with the gain table: the exposure table of {@link DeviceSettings} plus the auto-gain parameters. */
public class AutoControl extends DeviceSettings {

    /** Auto-gain parameters: per-level low and high gain rows, their limits, and the step offsets. */
    public static class AutoParams implements Serializable {
        public int rowCount;
        public int colCount;
        public float[][] levelsLow = new float[4][3];
        public float[][] levelsHigh = new float[4][3];
        public int defaultIndex;
        public int[] offsets = new int[3];
        public float lowLimit;
        public float highLimit;
    }

    public final AutoParams autoParams = new AutoParams();
    public final AutoParams timing = autoParams, engine = autoParams, engineSettings = autoParams,
            engineValues = autoParams, tuning = autoParams, autoControl = autoParams;

    public AutoControl() {
        super();
    }

    public AutoControl(String name) {
        super(name);
    }
}
