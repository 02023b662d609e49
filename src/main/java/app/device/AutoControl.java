package app.device;

import java.io.Serializable;

/** Model base with the gain table: the exposure table of {@link DeviceSettings} plus the auto-gain parameters. */
public class AutoControl extends DeviceSettings {

    /**
     * Auto-gain parameters: per-level low and high gain rows, their limits, and the step offsets.
     * The first 8 members are the table every model fills; a session reads the weights of a level
     * as levelsLow[level] and its progress as lowLimit (primary) or highLimit (secondary).
     */
    public static class AutoParams implements Serializable {
        public int rowCount;
        public int colCount;
        public float[][] levelsLow = new float[4][3];
        public float[][] levelsHigh = new float[4][3];
        public int defaultIndex;
        public int[] offsets = new int[3];
        public float lowLimit;
        public float highLimit;
        // Members that only the models outside ScanState.linearProbeModels write.
        public float[][] altRangeTable = new float[4][4];
        public float[][] altTimeRanges = new float[4][4];
        public int angleCount;
        public int[] angles = new int[4];
        public float attack;
        public int baseCount;
        public int baseIndex;
        public int ceilValue;
        public int channelCount;
        public int[] channelOffsets = new int[4];
        public int columnCount;
        public int count;
        public int countA;
        public int countB;
        public int cycleCount;
        public float[][] deltas = new float[4][4];
        public int direction;
        public int endMode;
        public int[][] exposureTable = new int[4][4];
        public float[][] farGains = new float[4][4];
        public int firstMode;
        public int[] flags = new int[4];
        public float floorValue;
        public float gainA;
        public float gainB;
        public float gainHigh;
        public float gainLimit;
        public float gainLow;
        public float gainScale;
        public float gainStep;
        public float[][] gainTable = new float[4][4];
        public float[][] gainTableA = new float[8][4];
        public float[][] gainTableB = new float[8][4];
        public int groupCount;
        public float[][] highCurves = new float[4][4];
        public float highGain;
        public float[][] highLevels = new float[4][4];
        public float[][] highRanges = new float[4][4];
        public float highScale;
        public float highThreshold;
        public float[][] highThresholds = new float[4][4];
        public int indexCount;
        public int[] indexes = new int[4];
        public int[] indices = new int[4];
        public int interval;
        public int levelCount;
        public float[][] levels = new float[8][4];
        public float[][] levelsA = new float[4][4];
        public float[][] levelsB = new float[4][4];
        public float[][] limitTable = new float[4][4];
        public int lineGroups;
        public int longProgress;
        public float[][] lowCurves = new float[4][4];
        public float lowGain;
        public float[][] lowLevels = new float[4][4];
        public float[][] lowRanges = new float[4][4];
        public float lowScale;
        public float lowThreshold;
        public float[][] lowThresholds = new float[4][4];
        public float[][] lower = new float[4][4];
        public float[][] lowerBounds = new float[4][4];
        public float[][] lowerLevels = new float[4][4];
        public float[][] lowerTable = new float[4][4];
        public float maxContrast;
        public int maxCount;
        public float maxGain;
        public int maxLevel;
        public float maxRange;
        public float maxRate;
        public float maxRatio;
        public float maxScale;
        public int maxStep;
        public float minContrast;
        public int minCount;
        public float minGain;
        public int minLevel;
        public float minRange;
        public float minRate;
        public float minRatio;
        public float minScale;
        public int minStep;
        public int mode;
        public int modeA;
        public int modeB;
        public int modeCount;
        public int modeIndex;
        public float[][] nearGains = new float[4][4];
        public int offsetCount;
        public int offsetMode;
        public int[] offsetSteps = new int[4];
        public int[] offsetTable = new int[4];
        public int passCount;
        public int phaseCount;
        public int pivot;
        public int pointCount;
        public int[][] pointsA = new int[4][4];
        public int[][] pointsB = new int[4][4];
        public int pointsPerRow;
        public int primaryIndex;
        public float[][] primaryLevels = new float[4][4];
        public float[][] primaryRanges = new float[4][4];
        public float[][] primaryTable = new float[4][4];
        public float[][] primaryValues = new float[8][4];
        public int profileType;
        public float[][] pulseTable = new float[4][4];
        public float[][] rangeA = new float[4][4];
        public float[][] rangeB = new float[4][4];
        public int rangeCount;
        public int[] rangeOffsets = new int[4];
        public float[][] rangeTable = new float[4][4];
        public float[][] rangesA = new float[4][4];
        public float[][] rangesB = new float[4][4];
        public float[][] ratesA = new float[4][4];
        public float[][] ratesB = new float[4][4];
        public float ratioA;
        public float ratioB;
        public float ratioHigh;
        public float ratioLow;
        public float[][] receiveValues = new float[8][4];
        public float release;
        public float[][] rowsA = new float[4][4];
        public float[][] rowsB = new float[4][4];
        public int sampleMode;
        public float scaleA;
        public float scaleB;
        public float scaleMax;
        public float scaleMin;
        public float scanSpeed;
        public float scanWidth;
        public int secondMode;
        public int secondaryIndex;
        public float[][] secondaryLevels = new float[4][4];
        public float[][] secondaryRanges = new float[4][4];
        public float[][] secondaryTable = new float[4][4];
        public float[][] secondaryValues = new float[8][4];
        public float[][] sensitivityTable = new float[4][4];
        public int shiftCount;
        public int[] shifts = new int[4];
        public int shortProgress;
        public float slope;
        public int stageCount;
        public int startChannel;
        public int startIndex;
        public int startMode;
        public int[] steerAngles = new int[4];
        public int steerCount;
        public int stepCount;
        public float stepMax;
        public float stepMin;
        public int[] stepOffsets = new int[4];
        public int[] stepValues = new int[4];
        public int steps;
        public int stride;
        public int subMode;
        public float[][] tableA = new float[4][4];
        public float[][] tableB = new float[4][4];
        public float[][] tableHigh = new float[4][4];
        public float[][] tableLow = new float[4][4];
        public int tableMode;
        public int[][] targetTable = new int[4][4];
        public float threshold;
        public float[][] thresholds = new float[4][4];
        public float[][] timeRanges = new float[4][4];
        public float[][] timingHigh = new float[4][4];
        public float[][] timingLow = new float[4][4];
        public float[][] transmitValues = new float[8][4];
        public float[][] upper = new float[4][4];
        public float[][] upperBounds = new float[4][4];
        public float[][] upperLevels = new float[4][4];
        public float[][] upperTable = new float[4][4];
        public int valueCount;
        public int valuesPerLevel;
        public float weightA;
        public float weightB;
        public int levelTotal;
    }

    public AutoParams autoParams = new AutoParams();
    public AutoParams timing = autoParams, engine = autoParams, engineSettings = autoParams,
            engineValues = autoParams, tuning = autoParams, autoControl = autoParams;

    /** Uses the given gain table (a container shares its active head's) under every name. */
    public void useAutoParams(AutoParams p) {
        autoParams = timing = engine = engineSettings = engineValues = tuning = autoControl = p;
    }

    public AutoControl() {
        super();
    }

    public AutoControl(String name) {
        super(name);
    }

    // Hooks the models override (defaults for a model that does not).
    public float getAngle() { return 0; }
    public float getDutyRatio() { return 0; }
    public String getLabel() { return null; }
    public float getLevel(int index) { return 0; }
    public byte[] interleave(byte[] bArr) { return null; }
    public boolean isActive() { return false; }
    public boolean isAvailable() { return false; }
    public boolean isMultiFocus() { return false; }
    public boolean isSupported() { return false; }
    public byte[] mirrorLines(byte[] pixels) { return null; }

    // Marker positions, label keys and settings the models use.
    public String name;
    public int aperture() { return 0; }
    public int getDepth() { return 0; }
    public int getScale(byte a0) { return 0; }
    public int surfaceCycles() { return 0; }
    public boolean flag;
    public int labelA;
    public int labelB;
    public int labelC;
    public String flagKey() { return model + "_CENTER"; }
    public String labelTextA() { return model + "_LEFT"; }
    public String labelTextB() { return model + "_RIGHT"; }
    public String labelTextC() { return model + "_CENTER"; }
    public void setDualScan(boolean a0) { }
    public void setHighSpeed(boolean a0) { }
}
