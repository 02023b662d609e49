package app.device;

import java.io.Serializable;

/**
 * Model base with the profile table: the gain table of {@link AutoControl} plus the per-mode
 * profile settings, the three marker positions and the session factory for Wi-Fi models.
 */
public class BaseProfile extends AutoControl {

    /**
     * Per-mode profile settings written by the model constructors and read by the sessions. The
     * first 25 members are the table every model fills, in this order; a session reads the flag
     * of the primary mode (dynamic / pitch) as enabled, that of the alternate mode as ready, and
     * the echo step as echoStep.
     */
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
        // Members that only the models outside ScanState.linearProbeModels write.
        public float angle;
        public int width, height;
        public int[] densityLevels = new int[4];
        public float densityScale;
        public int[] divisors = new int[4];
        public boolean flip;
        public boolean invertFlag;
        public int lookup;
        public float maxDensity;
        public float maxLimit;
        public float numerator;
        public int[] thresholds = new int[4];
        public boolean active;
        public int[] adjust = new int[5];
        public int alignment;
        public float alpha;
        public int altAngleCount;
        public int[] altAngles = new int[5];
        public int altAverageCount;
        public int altBurst;
        public int altCount;
        public int altDepthCount;
        public int[] altDepths = new int[4];
        public boolean altEnabled;
        public int[] altFrequencies = new int[8];
        public int altFrequencyCount;
        public float altFrequencyScale;
        public int altFrequencyStep;
        public int altLevelCount;
        public int[] altLevels = new int[4];
        public int altLineStep;
        public int altMaxStep;
        public int altOffsetCount;
        public int[] altOffsets = new int[5];
        public int altPitchCount;
        public int[] altPitches = new int[4];
        public float altRate;
        public int altRateCount;
        public float altRateFactor;
        public float altRateScale;
        public int altRateStep;
        public int[] altRates = new int[8];
        public int altShiftCount;
        public int[] altShifts = new int[5];
        public boolean altShiftsEnabled;
        public int altStepSize;
        public int[] altStepTable = new int[5];
        public int altTimingCount;
        public float altTimingFactor;
        public int altTimingSteps;
        public int[] altTimings = new int[4];
        public int altWindowSize;
        public boolean alternateA;
        public boolean alternateB;
        public int angleCount;
        public int angleCount2b;
        public float angleScale1b;
        public float angleScale2b;
        public int[] angleTable2c = new int[4];
        public float[] angles = new float[5];
        public boolean anglesEnabled;
        public int areaHeight;
        public boolean autoGain;
        public int averageCount;
        public float avgHoriz;
        public boolean axis;
        public int[] bandFreqs = new int[4];
        public int bandHeight;
        public float[] bandLevels = new float[4];
        public int[] bands = new int[8];
        public int bankCount;
        public int baseGain;
        public int baseIdx1c;
        public boolean baseIdx2b;
        public boolean baseIdx3d;
        public int baseLevel;
        public int baseStep;
        public int baseValue;
        public int[] bias = new int[5];
        public int binSize;
        public int bins;
        public int bitDepth;
        public int bitWidth;
        public int bits;
        public int blendSize;
        public int blockCount;
        public int blockHeight;
        public int blockLimit;
        public float blockScale;
        public int blockSize;
        public int[] blockSizes = new int[4];
        public int blockThreshold;
        public int[] brightness = new int[4];
        public int bufferLines;
        public int bufferSize;
        public int bufferSlots;
        public int burstCount;
        public boolean burstEnabled;
        public int burstLength;
        public int[] burstOffsets = new int[5];
        public int burstSize;
        public float calibration;
        public int capacity;
        public int center;
        public int centerOffset;
        public int channelCount;
        public int channelHeight;
        public int channelLimit;
        public int channels;
        public boolean clamped;
        public int colorCount;
        public int colorDepthCount;
        public int[] colorDepths = new int[4];
        public boolean colorEnabled;
        public int[] colorFrequencies = new int[8];
        public int colorFrequencyCount;
        public float colorFrequencyStep;
        public int[] colorMap = new int[8];
        public int colorSampleCount;
        public int[] colorSteerAngles = new int[5];
        public int colorSteerCount;
        public int[] colorTable = new int[4];
        public int[] colorValues = new int[4];
        public int[] colors = new int[4];
        public int columnCount;
        public int columnStep;
        public int count;
        public int cutoff;
        public int cycles;
        public int decimation;
        public int delay;
        public int[] delays = new int[4];
        public int[] densities = new int[4];
        public float[] densityTable = new float[4];
        public int depth;
        public int depthBits;
        public int depthCount;
        public int depthLimit;
        public int[] depthTable1 = new int[4];
        public float[] depths = new float[4];
        public boolean disabled;
        public int divisor;
        public boolean dualMode;
        public int durationCount;
        public int[] durations = new int[8];
        public int[] dutyTable = new int[4];
        public int echoCount;
        public int echoDepth;
        public int[] echoFrequencies = new int[8];
        public int[] echoGains = new int[8];
        public int echoLength;
        public int[] echoOffsets = new int[8];
        public int echoRepeat;
        public float echoScale;
        public boolean enableFlag;
        public boolean enableOffsets;
        public boolean enabledFlag;
        public boolean enhanced;
        public int exposureCount;
        public int exposureIndex;
        public int[] exposureOffsets = new int[4];
        public float exposureScale;
        public int[] exposureSpeeds = new int[8];
        public int[] exposureSteps = new int[4];
        public int[] exposureTable = new int[4];
        public int[] exposureTimes = new int[4];
        public int[] exposureValues = new int[4];
        public int[] exposures = new int[8];
        public int[] exposures2 = new int[4];
        public boolean fastMode;
        public boolean fastPath;
        public int fftDepth2;
        public int filterCount;
        public int filterMode;
        public int filterOrder;
        public int filterTaps;
        public int filterType;
        public int[] filters = new int[4];
        public boolean flag;
        public int flagCount;
        public boolean flagEnabled;
        public int[] flagValues = new int[4];
        public int[] flags = new int[5];
        public boolean flashEnabled;
        public boolean flipped;
        public int[] floors = new int[4];
        public int focus;
        public int focusMode;
        public int[] focusOffsets = new int[5];
        public int focusPosition;
        public float focusScale;
        public int focusSteps;
        public int frameBuffer;
        public int frameCount;
        public int frameLimit;
        public float frameRate;
        public int frameWidth;
        public int frames;
        public int[] freqTable = new int[4];
        public int[] freqTable1 = new int[4];
        public int freqTable2b;
        public int[] freqTable2c = new int[4];
        public int[] frequencies = new int[4];
        public int[] frequenciesA = new int[4];
        public int[] frequenciesB = new int[4];
        public int frequencyCount;
        public int frequencyCountA;
        public int frequencyCountB;
        public float frequencyScale;
        public float frequencyStep;
        public int[] frequencyTable = new int[4];
        public int gainCount;
        public float[] gainLevels = new float[4];
        public int gainMax;
        public int gainMode;
        public int[] gainOffsets = new int[4];
        public float gainScale;
        public float gainStep;
        public int[] gainSteps = new int[4];
        public int[] gainTable = new int[4];
        public float[] gains = new float[4];
        public int gate;
        public boolean grayscale;
        public int grid;
        public int[] gridOffsets = new int[5];
        public int gridSize;
        public int gridStep;
        public int groupCount;
        public int[] groupFreqs = new int[8];
        public int groupGap;
        public int[] groupLevels = new int[4];
        public int groupSize;
        public int histDepth1b;
        public int histogramSize;
        public int historyLength;
        public int[] historyMask = new int[4];
        public int historySize;
        public int historyStep;
        public int holdCount;
        public int holdFrames;
        public int holdTime;
        public int hop;
        public int[] indices = new int[5];
        public int innerCount;
        public int[] intensities = new int[4];
        public int intensityCount;
        public boolean interpolate;
        public int interval;
        public int[] intervals = new int[4];
        public boolean invert;
        public boolean invertEnabled;
        public boolean invertOutput;
        public boolean inverted;
        public int isoIndex;
        public int[] isoLevels = new int[4];
        public float isoScale;
        public int isoStep;
        public int isoSteps;
        public int[] isoValues = new int[4];
        public int iterations;
        public int kernel;
        public int kernelSize;
        public int labelWidth;
        public int lanes;
        public int level;
        public int[] levelCodes = new int[8];
        public int levelCount11b;
        public int levelCount12;
        public int levelCount2;
        public int levelCountA;
        public int levelCountB;
        public boolean levelFlag;
        public float[] levelInts2 = new float[4];
        public int[] levelTable = new int[4];
        public int[] levelThresholds = new int[4];
        public float[] levelValues = new float[4];
        public float[] levelsA = new float[4];
        public int[] levelsB = new int[4];
        public int limit;
        public int limitLines;
        public int[] limits = new int[4];
        public int lineCount;
        public int lineSpacing;
        public int lineStep;
        public int lineWidth;
        public boolean locked;
        public int lowGain;
        public int map;
        public int margin;
        public int maskCount;
        public int[] maskValues = new int[4];
        public int maxBlock;
        public int maxBlocks;
        public int maxBurst;
        public int maxDepth;
        public int maxGain;
        public int maxGap;
        public int maxHeight;
        public int maxLength;
        public int maxLines;
        public int maxOffset;
        public int maxSize;
        public int maxStep;
        public int maxTaps;
        public int maxValue;
        public int maxWidth;
        public int minBlock;
        public int minDen1;
        public int minDensity;
        public int minDepth;
        public int minGain;
        public int minGap;
        public int minHeight;
        public int minLines;
        public int minSize;
        public int minStep;
        public int minWidth;
        public int mode;
        public int offsetCount;
        public int offsetCountA;
        public int offsetCountB;
        public int[] offsetSteps = new int[5];
        public int[] offsetTable = new int[5];
        public int[] offsetTable2 = new int[5];
        public int[] offsetsA = new int[5];
        public int[] offsetsB = new int[5];
        public boolean offsetsEnabled;
        public int option;
        public int[] opts = new int[5];
        public int order;
        public int outerCount;
        public int padding;
        public int pageSize;
        public int pageStride;
        public int[] palette = new int[4];
        public int paletteCount;
        public int passCount;
        public int phase;
        public int phaseCount;
        public boolean phaseInverted;
        public int[] phaseTable = new int[4];
        public int[] phases = new int[5];
        public int pitch;
        public int pitchCount;
        public int[] pitches = new int[4];
        public int pointCount;
        public float[] points = new float[8];
        public int polarity;
        public int pollInterval;
        public int[] powers = new int[4];
        public int pulseCount;
        public float pulseDelay;
        public int[] pulseFreqs = new int[4];
        public int[] pulseFrequencies = new int[8];
        public int pulseGap;
        public int pulseGrid;
        public int pulseLength;
        public int pulseLimit;
        public int pulseMode;
        public int[] pulseOffsets = new int[5];
        public int pulseRepeat;
        public float pulseScale;
        public int pulseSpan;
        public int pulseStep;
        public int pulseTaps;
        public int pulseWidth;
        public int[] pulseWidths = new int[4];
        public int pulseWindow;
        public boolean pulsed;
        public int pulses;
        public int queueDepth;
        public int queueSize;
        public int rangeCount;
        public int rangeHigh;
        public int rangeLow;
        public int rangeSteps;
        public int[] ranges = new int[4];
        public float rate;
        public float rateA;
        public float rateB;
        public int rateCount;
        public float rateFactor;
        public int rateLimit;
        public float rateScale;
        public int rateStep;
        public int[] rateTable = new int[4];
        public int[] rates = new int[8];
        public float ratio;
        public int raw;
        public int rawBufferSize;
        public int rawDepth;
        public int regionHeight;
        public int repeat;
        public int repeatCount;
        public int repeats;
        public int retryCount;
        public boolean reverse;
        public boolean reverseFlag;
        public boolean reversed;
        public int[] ringMask = new int[4];
        public float ringScale;
        public int ringSize;
        public int ringStep;
        public int rounds;
        public int rowCount;
        public int rowLimit;
        public int rowStep;
        public int sampleDepth;
        public int[] sampleLevels = new int[4];
        public int sampleOffset;
        public int[] sampleOffsets = new int[5];
        public int sampleRate;
        public int[] sampleRates = new int[4];
        public float sampleScale;
        public int sampleStep;
        public int[] sampleTimes = new int[8];
        public int sampleWidth;
        public float scaleFactor;
        public int secondDurationCount;
        public int[] secondDurations = new int[8];
        public boolean secondEnabled;
        public int secondLevelCount;
        public int[] secondLevels = new int[4];
        public int secondOffsetCount;
        public int[] secondOffsets = new int[5];
        public int secondRateCount;
        public float secondRateScale;
        public int[] secondRates = new int[4];
        public float secondRatio;
        public float secondScale;
        public int secondShiftCount;
        public int[] secondShifts = new int[8];
        public int secondStepCount;
        public int[] secondSteps = new int[8];
        public int secondWindowSize;
        public int sectionCount;
        public float[] sectionLimits = new float[8];
        public int sectorCount;
        public int segmentCount;
        public int segmentLength;
        public int segmentLengthA;
        public int segmentLengthB;
        public int sensorGroups;
        public int[] sensorLimits = new int[4];
        public int sensorRateCount;
        public int[] sensorRates = new int[4];
        public int settleTime;
        public boolean sharp;
        public int shiftCount;
        public int[] shiftTable = new int[5];
        public int shiftVal2;
        public int[] shifts = new int[6];
        public boolean shiftsEnabled;
        public int shutterIndex;
        public int[] shutterSpeeds = new int[4];
        public int[] shutterSteps = new int[8];
        public int[] shutterTimes = new int[4];
        public float shutterTolerance;
        public int sides;
        public int signIdx2;
        public int[] signTable2 = new int[5];
        public int sizeDiv;
        public float[] sizes = new float[4];
        public int sliceCount;
        public int sliceHeight;
        public int[] sliceLimits = new int[4];
        public int sliceRate;
        public int sliceSize;
        public int[] sliceSizes = new int[4];
        public int sliceWidth;
        public int slotCount;
        public int slots;
        public boolean smooth;
        public float smoothFactor;
        public int smoothWindow;
        public boolean smoothed;
        public int spacing;
        public int span;
        public int speedCount;
        public int speedMax;
        public float[] speeds = new float[4];
        public int stageCount;
        public int[] stageGains = new int[4];
        public float[] stageValues = new float[4];
        public int stages;
        public int startIndex;
        public int startLevel;
        public int[] steerAngles = new int[5];
        public int steerCount;
        public boolean steerEnabled;
        public int[] steerTable = new int[4];
        public int step;
        public int stepA;
        public int stepB;
        public int stepCount;
        public int stepMax;
        public int stepMin;
        public float stepRatio;
        public int stepSize;
        public int[] stepTable = new int[5];
        public int streamCount;
        public int stride;
        public int stripHeight;
        public int stripeCount;
        public int stripeHeight;
        public int[] sweepLevels = new int[4];
        public int[] sweepTimes = new int[8];
        public int tableSize;
        public int tapCount;
        public int tapLimit;
        public int tapStep;
        public int[] tapWeights = new int[4];
        public int taps;
        public float threshold;
        public float thresholdScale;
        public int[] thresholdTable = new int[4];
        public int[] thresholdValues = new int[4];
        public int[] thresholdsA = new int[4];
        public int tileHeight;
        public float tileScale;
        public int tileSize;
        public int[] timeouts = new int[4];
        public int timingCount;
        public float timingFactor;
        public boolean timingFlag;
        public int[] timingOffsets = new int[4];
        public int timingPasses;
        public int timingSteps;
        public int[] timings = new int[8];
        public float tolerance;
        public int[] tones = new int[4];
        public int trigger;
        public float triggerLevel;
        public int triggerMode;
        public int[] triggerOffsets = new int[5];
        public boolean useBrightness;
        public boolean useSwap;
        public boolean useWindow;
        public int[] valuesA = new int[4];
        public int[] valuesB = new int[4];
        public int version;
        public int volumeCount;
        public int[] volumes = new int[4];
        public int[] weights = new int[5];
        public int[] widths = new int[4];
        public int windowAngleIdx2;
        public int windowFrames;
        public int windowHop;
        public int windowLength;
        public int[] windowOffsets = new int[5];
        public int windowOverlap;
        public int windowSize;
        public int[] tapTable = new int[8];
        public int[] channelTable = new int[8];
        public int[] filterTapTable = new int[8];
        public int[] slotTable = new int[8];
        public int bandTotal;
        public int gainStepCount;
        public int stepTotal;
        public float[] stepValues = new float[8];
        public int levelTotal;
        public float[] rateValues = new float[8];
        public int[] levelValueCodes = new int[8];
    }

    public ProfileSettings profileSettings = new ProfileSettings();
    public ProfileSettings profileData = profileSettings, scanParams = profileSettings,
            streamTweaker = profileSettings, options = profileSettings, fields = profileSettings,
            baseFields = profileSettings, profile = profileSettings, settings = profileSettings;

    public String name, deviceId, deviceName, title;

    /** Uses the given profile table (a container shares its active head's) under every name. */
    public void useProfileSettings(ProfileSettings p) {
        profileSettings = profileData = scanParams = streamTweaker = options = fields = baseFields = profile = settings = p;
    }

    public BaseProfile() {
        super();
    }

    public BaseProfile(String name) {
        super(name);
        this.name = deviceId = deviceName = title = name;
    }

    /**
     * The Wi-Fi session: a {@link BaseDevice} holding this model, its frame decoder, scan converter,
     * signal filter and line reorder, centred on the middle line.
     */
    @Override
    public ProfileBase createSession() {
        BaseDevice session = new BaseDevice();
        session.profile = this;
        attachParts(session);
        session.fold();
        session.setLevel(exposure.width / 2);
        return session;
    }

    /** A Wi-Fi model of this kind runs a {@link BaseDevice} session over its profile settings (ScanState's legacy path). */
    @Override
    public boolean usesLegacyMode() { return true; }

    /**
     * Gives the session the parts this model builds; a missing decoder is one for the table width,
     * with the 32 colour blocks of a frame where the model's table enables colour.
     */
    public void attachParts(BaseDevice session) {
        session.display = (FrameDecoder) createBuffer();
        session.currentBuffer = part(ImageProcessor.class);
        session.scale = part(SignalFilter.class);
        session.reorder = part(FrameReorder.class);
    }

    /**
     * The part of the given type that this model builds. Each model names its part factories in
     * its own way (createFilter, createChart, createCurve, createTrack, ...), so the no-argument
     * public methods of the model's own classes returning that type are asked, nearest class first.
     */
    public <T> T part(Class<T> type) {
        if (findingPart) return null;
        findingPart = true;
        try {
            return findPart(type);
        } finally {
            findingPart = false;
        }
    }

    private transient boolean findingPart;

    private <T> T findPart(Class<T> type) {
        for (Class<?> c = getClass(); c != BaseProfile.class && c != null; c = c.getSuperclass()) {
            java.lang.reflect.Method[] methods = c.getDeclaredMethods();
            java.util.Arrays.sort(methods, (a, b) -> a.getName().compareTo(b.getName()));
            for (java.lang.reflect.Method m : methods) {
                if (m.getParameterCount() != 0 || m.getReturnType() != type || m.isBridge()
                        || !java.lang.reflect.Modifier.isPublic(m.getModifiers())
                        || java.lang.reflect.Modifier.isStatic(m.getModifiers())) continue;
                try {
                    Object made = m.invoke(this);
                    if (made != null) return type.cast(made);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    // a factory that cannot run for this model builds no part
                }
            }
        }
        return null;
    }

    public FrameDecoder createFrameInfo() { return part(FrameDecoder.class); }
    public ImageProcessor createProcessor() { return part(ImageProcessor.class); }
    public SignalFilter createTimingSettings() { return part(SignalFilter.class); }
    public FrameReorder createDescriptor() { return part(FrameReorder.class); }
    /** Session factory under the names the sessions call it by. */
    public ProfileBase createMode() { return createSession(); }
    public ProfileBase createModel() { return createSession(); }

    // Hooks the models override (defaults for a model that does not).
    public void applyConfiguration(boolean status) { }
    public void applyDefaults() { }
    public void applyMode(boolean alternate) { }
    public void applyPowerMode(boolean lowPower) { }
    public void applySettings() { }
    public ImageProcessor buildBandwidthCurve() { return null; }
    public ImageProcessor buildFlightModel() { return null; }
    public void buildLabels() { }
    public FrameReorder buildRequest() { return null; }
    public Object buildSettings() { return null; }
    public int channelCount() { return 0; }
    public BaseProfile cloneWithState() { return null; }
    public BaseProfile copy() { return null; }
    public BaseProfile copyDevice() { return null; }
    public BaseProfile copyModel() { return null; }
    public BaseProfile copyProfile() { return null; }
    public BaseProfile copySession() { return null; }
    public BaseProfile copySimulator() { return null; }
    public BaseProfile copyWithMode() { return null; }
    public BaseProfile copyWithProbe() { return null; }
    public Object createBuffer() { FrameDecoder d = part(FrameDecoder.class); return d != null ? d : new FrameDecoder(exposure.width, profileSettings.enabled ? 32 : 0); }
    public FrameDecoder createBufferConfig() { return null; }
    public ImageProcessor createCamera() { return null; }
    public Object createCaptureConfig() { return null; }
    public SignalFilter createCartridge() { return null; }
    public ImageProcessor createChart() { return part(ImageProcessor.class); }
    public SignalFilter createConfig() { return part(SignalFilter.class); }
    public SignalFilter createControlState() { return null; }
    public SignalFilter createCounter() { return null; }
    public Object createCurve() { return null; }
    public ImageProcessor createCurveModel() { return null; }
    public ImageProcessor createCurveTable() { return null; }
    public FrameDecoder createDecoder() { return null; }
    public SignalFilter createDemodConfig() { return null; }
    public FrameDecoder createDisplayConfig() { return null; }
    public FrameDecoder createDisplayModel() { return null; }
    public FrameDecoder createDriver() { return null; }
    public SignalFilter createEncoderSettings() { return null; }
    public ImageProcessor createEnvelope() { return null; }
    public SignalFilter createEqualizer() { return null; }
    public Object createFilter() { return null; }
    public SignalFilter createFocusConfig() { return null; }
    public ImageProcessor createFormat() { return null; }
    public FrameDecoder createFrame() { return null; }
    public SignalFilter createFrameBuilder() { return null; }
    public FrameDecoder createFrameDecoder() { return null; }
    public FrameReorder createFrameSettings() { return null; }
    public FrameDecoder createFrameSource2() { return null; }
    public ImageProcessor createGeometry() { return null; }
    public FrameDecoder createHeadConfig() { return null; }
    public ImageProcessor createImageFilter() { return null; }
    public ImageProcessor createLayer() { return null; }
    public Object createLayout() { return null; }
    public FrameDecoder createLegend() { return null; }
    public ImageProcessor createLensModel() { return null; }
    public FrameDecoder createLevels() { return null; }
    public FrameReorder createLimits() { return null; }
    public SignalFilter createMediaConfig() { return null; }
    public ImageProcessor createMeteringData() { return null; }
    public SignalFilter createMetrics() { return null; }
    public Object createOptions() { return null; }
    public ImageProcessor createOverlay() { return null; }
    public FrameReorder createPanel() { return null; }
    public FrameReorder createPanelLayout() { return null; }
    public ImageProcessor createPaperPath() { return null; }
    public SignalFilter createParams() { return null; }
    public ImageProcessor createPattern() { return null; }
    public FrameDecoder createPrintJob() { return null; }
    public FrameReorder createPrintOptions() { return null; }
    public ImageProcessor createProfile() { return null; }
    public ImageProcessor createProjection() { return null; }
    public ImageProcessor createRecordingConfig() { return null; }
    public SignalFilter createRenderOptions() { return null; }
    public Object createRenderer() { return null; }
    public FrameReorder createReorder() { return null; }
    public FrameReorder createRequest() { return null; }
    public FrameReorder createSecondaryConfig() { return null; }
    public FrameDecoder createSensor() { return null; }
    public SignalFilter createSensorSettings() { return null; }
    public Object createSettings() { return null; }
    public SignalFilter createShotSettings() { return null; }
    public FrameReorder createSpecs() { return null; }
    public ImageProcessor createSpectrum() { return null; }
    public FrameReorder createStats() { return null; }
    public SignalFilter createStyleSettings() { return null; }
    public FrameReorder createSummary() { return null; }
    public FrameDecoder createSurface() { return null; }
    public FrameDecoder createTerrainInfo() { return null; }
    public ImageProcessor createTrack() { return null; }
    public FrameDecoder createViewConfig() { return null; }
    public FrameReorder createViewOptions() { return null; }
    public Object createWindow() { return null; }
    public int decodeByte(byte value) { return 0; }
    public int decodeChannel(byte header) { return 0; }
    public int decodeField(byte b) { return 0; }
    public int decodeFlags(byte bt) { return 0; }
    public byte[] discardHeader(byte[] frame) { return null; }
    public byte[] dropHeader(byte[] data) { return null; }
    public BaseProfile duplicate() { return null; }
    public int extractField(byte b) { return 0; }
    public int extractFlags(byte b) { return 0; }
    public int extractLevel(byte b) { return 0; }
    public int extractMode(byte b) { return 0; }
    public int extractModeBits(byte meta) { return 0; }
    public int extractNibble(byte b) { return 0; }
    public int getAlignment() { return 0; }
    public float getAmplitude() { return 0; }
    public int getAperture() { return 0; }
    public ImageProcessor getAuxiliary() { return null; }
    public int getBankCount() { return 0; }
    public float getBase() { return 0; }
    public int getBias() { return 0; }
    public int getBias(int state) { return 0; }
    public int getBits(byte flags) { return 0; }
    public int getBlue() { return 0; }
    public int getBorder() { return 0; }
    public int getCapacity() { return 0; }
    public SignalFilter getChannelConfig() { return null; }
    public int getChannelCount() { return 0; }
    public int getChannelIndex(int channelIndex) { return 0; }
    public float getCoefficient(int n) { return 0; }
    public int getCount() { return 0; }
    public int getCrewCount() { return 0; }
    public int getDefaultMode() { return 0; }
    public float getDelay(int index) { return 0; }
    public int getDepth() { return 0; }
    public int getDepthAt(int index) { return 0; }
    public int getEnd() { return 0; }
    public int getEngineCount() { return 0; }
    public ProbeExtension getExtension() { return null; }
    public float getFactor() { return 0; }
    public float getFactor(int c) { return 0; }
    public FrameReorder getFilter() { return null; }
    public int getFocus() { return 0; }
    public FrameDecoder getFrameBuffer() { return null; }
    public int getFrameCount() { return 0; }
    public int getFrameType(byte b) { return 0; }
    public int getGain() { return 0; }
    public float getGainValue() { return 0; }
    public ImageProcessor getGeometry() { return null; }
    public ImageProcessor getGraphConfig() { return null; }
    public int getGreen() { return 0; }
    public int getHeight() { return 0; }
    public int getHue() { return 0; }
    public ImageProcessor getImageBuffer() { return null; }
    public int getIndex() { return 0; }
    public int getIndex(int state) { return 0; }
    public int getIndexOf(int value) { return 0; }
    public int getIntercept(int index) { return 0; }
    public int getIris() { return 0; }
    public int getKind() { return 0; }
    public ProbeLayout getLayout() { return null; }
    public FrameReorder getLayoutParams() { return null; }
    public int getLength() { return 0; }
    public int getLevel(byte cellData) { return 0; }
    public float getLevelAt(int index) { return 0; }
    public int getLimit() { return 0; }
    public int getLimit(int state) { return 0; }
    public FrameReorder getLiveView() { return null; }
    public int getMargin() { return 0; }
    public int getMaxValue() { return 0; }
    public int getMaximum() { return 0; }
    public FrameDecoder getMetadata() { return null; }
    public int getMinValue() { return 0; }
    public int getMinimum() { return 0; }
    public int getMode() { return 0; }
    public int getModeCode() { return 0; }
    public int getModeId() { return 0; }
    public int getModeIndex() { return 0; }
    public String getModelName() { return null; }
    public String getName() { return null; }
    public float getOffset() { return 0; }
    public int getOffsetBottom() { return 0; }
    public int getOffsetTop() { return 0; }
    public int getOffsetX() { return 0; }
    public int getOffsetY() { return 0; }
    public int getOrder() { return 0; }
    public FrameReorder getOverlay() { return null; }
    public int getPadding() { return 0; }
    public int getPan() { return 0; }
    public int getPassCount() { return 0; }
    public int getPeriod() { return 0; }
    public int getPhase() { return 0; }
    public int getPreviewMode() { return 0; }
    public int getPriority() { return 0; }
    public int getRange() { return 0; }
    public int getRate() { return 0; }
    public float getRatio() { return 0; }
    public int getRed() { return 0; }
    public int getRemaining(int level) { return 0; }
    public int getRepeat(int index) { return 0; }
    public FrameReorder getRequest() { return null; }
    public int getSampleCount() { return 0; }
    public int getSampleRate() { return 0; }
    public int getScale() { return 0; }
    public float getScaleFactor() { return 0; }
    public float getScaledValue(int first, int second) { return 0; }
    public FrameReorder getSecondaryView() { return null; }
    public int getSegmentCount() { return 0; }
    public int getShutter() { return 0; }
    public int getSize() { return 0; }
    public int getSlope() { return 0; }
    public FrameReorder getSource() { return null; }
    public int getSpan(int index) { return 0; }
    public int getSpeedMode() { return 0; }
    public int getStart() { return 0; }
    public int getStateIndex() { return 0; }
    public int getStep() { return 0; }
    public int getStreamCount() { return 0; }
    public int getStride() { return 0; }
    public int getStyle() { return 0; }
    public int getThreshold() { return 0; }
    public int getTilt() { return 0; }
    public int getTimeout() { return 0; }
    public int getTint() { return 0; }
    public int getTotal() { return 0; }
    public int getType() { return 0; }
    public int getVariant() { return 0; }
    public float getWeight(int index) { return 0; }
    public int getWhiteBalance() { return 0; }
    public int getWidthCode() { return 0; }
    public int getWindow() { return 0; }
    public int getWindowSize() { return 0; }
    public int getZoomLevel() { return 0; }
    public boolean hasAdvancedSettings() { return false; }
    public boolean hasChannelSelect() { return false; }
    public boolean hasCurve() { return false; }
    public boolean hasExtendedMode() { return false; }
    public boolean hasFeature() { return false; }
    public boolean hasFeedback() { return false; }
    public boolean hasFixedLens() { return false; }
    public boolean hasFlash() { return false; }
    public boolean hasGainControl() { return false; }
    public boolean hasHardwareMixer() { return false; }
    public boolean hasRetractableGear() { return false; }
    public boolean hasSecondaryMotor() { return false; }
    public boolean hasSensor() { return false; }
    public boolean hasSpectrum() { return false; }
    public boolean hasWideLens() { return false; }
    public void initDefaults() { }
    public void initView() { }
    public void initialize() { }
    public boolean isAdaptive() { return false; }
    public boolean isAdjustable() { return false; }
    public boolean isBiopsySupported() { return false; }
    public boolean isBurst() { return false; }
    public boolean isColorSupported() { return false; }
    public boolean isCombined() { return false; }
    public boolean isCompact() { return false; }
    public boolean isCompatible() { return false; }
    public boolean isComposite() { return false; }
    public boolean isCompressed() { return false; }
    public boolean isContinuous() { return false; }
    public boolean isConvex() { return false; }
    public boolean isCurveEnabled() { return false; }
    public boolean isDoubled() { return false; }
    public boolean isDual() { return false; }
    public boolean isDualChannel() { return false; }
    public boolean isDualFrequency() { return false; }
    public boolean isDualMode() { return false; }
    public boolean isFixed() { return false; }
    public boolean isFlagged() { return false; }
    public boolean isFlashCapable() { return false; }
    public boolean isHarmonicSupported() { return false; }
    public boolean isHighQuality() { return false; }
    public boolean isInverted() { return false; }
    public boolean isLive() { return false; }
    public boolean isLocked() { return false; }
    public boolean isLowLight() { return false; }
    public boolean isLowLightActive() { return false; }
    public boolean isLowLightMode() { return false; }
    public boolean isLowMode() { return false; }
    public boolean isLowPower() { return false; }
    public boolean isNeedleSupported() { return false; }
    public boolean isNetworkDevice() { return false; }
    public boolean isNightMode() { return false; }
    public boolean isOpen() { return false; }
    public boolean isPrimary() { return false; }
    public boolean isProfileSupported() { return false; }
    public boolean isRangeGated() { return false; }
    public boolean isReady() { return false; }
    public boolean isRecording() { return false; }
    public boolean isReversed() { return false; }
    public boolean isRunnable() { return false; }
    public boolean isStaticLayoutSupported() { return false; }
    public boolean isStreaming() { return false; }
    public boolean isSubMode() { return false; }
    public boolean isSwapped() { return false; }
    public boolean isTearOffSupported() { return false; }
    public boolean isTimed() { return false; }
    public boolean isY2Profile() { return false; }
    public void layoutWidgets() { }
    public int levelFromHeader(byte lead) { return 0; }
    public SignalFilter makeOptions() { return null; }
    public String modelId() { return null; }
    public FrameDecoder newBuffer() { return null; }
    public SignalFilter newConfig() { return null; }
    public SignalFilter newProtocolConfig() { return null; }
    public SignalFilter newSession() { return null; }
    public SignalFilter newSettings() { return null; }
    public FrameDecoder newSource() { return null; }
    public ImageProcessor newTransform() { return null; }
    public FrameReorder newWindowParams() { return null; }
    public int readLevel(byte value) { return 0; }
    public void reset() { }
    public void resetDefaults() { }
    public void resetZones() { }
    public float sampleAt(int offset, int skipping) { return 0; }
    public void setAperture(int deviceId) { }
    public void setBias(int value) { }
    public void setBlue(int deviceId) { }
    public void setBorder(int deviceId) { }
    public void setBrightness(int deviceId) { }
    public void setContrast(int deviceId) { }
    public void setCount(int value) { }
    public void setDepth(int value) { }
    public void setFocus(int deviceId) { }
    public void setGreen(int deviceId) { }
    public void setHeight(int value) { }
    public void setHighPass(int deviceId) { }
    public void setInverted(boolean value) { }
    public void setIris(int deviceId) { }
    public void setLevel(int value) { }
    public void setLimit(int value) { }
    public void setLowLight(boolean value) { }
    public void setLowMode(boolean low) { }
    public void setLowPower(boolean state) { }
    public void setMargin(int value) { }
    public void setMinimum(int value) { }
    public void setMode(boolean lowPowerMode) { }
    public void setModeActive(boolean active) { }
    public void setNightMode(boolean enabled) { }
    public void setOffsetBottom(int value) { }
    public void setOffsetTop(int value) { }
    public void setPadding(int deviceId) { }
    public void setPan(int deviceId) { }
    public void setPeriod(int value) { }
    public void setPhase(int value) { }
    public void setRange(int value) { }
    public void setRate(int value) { }
    public void setRed(int deviceId) { }
    public void setSaturation(int deviceId) { }
    public void setScale(int value) { }
    public void setShutter(int deviceId) { }
    public void setSmoothing(int value) { }
    public void setThreshold(int value) { }
    public void setTilt(int deviceId) { }
    public void setTimeout(int deviceId) { }
    public void setTint(int deviceId) { }
    public void setWhiteBalance(int deviceId) { }
    public void setWidth(int value) { }
    public void setWindow(int value) { }
    public void setZoomLevel(int deviceId) { }
    public void setup() { }
    public boolean supportsAngle() { return false; }
    public boolean supportsColorFlow() { return false; }
    public boolean supportsDualFocus() { return false; }
    public boolean supportsDualScan() { return false; }
    public boolean supportsFastMode() { return false; }
    public boolean supportsFlaps() { return false; }
    public boolean supportsFlash() { return false; }
    public boolean supportsMode() { return false; }
    public boolean supportsPolling() { return false; }
    public boolean supportsPower() { return false; }
    public boolean supportsPreview() { return false; }
    public boolean supportsRecording() { return false; }
    public boolean supportsReuse() { return false; }
    public boolean supportsRotation() { return false; }
    public boolean supportsSteering() { return false; }
    public boolean supportsStereo() { return false; }
    public boolean supportsZoom() { return false; }
    public boolean usesBuffer() { return false; }
    public boolean usesDynamicPower() { return false; }
    public boolean usesDynamicRange() { return false; }
    public boolean usesLowLatency() { return false; }
    public boolean usesPaMode() { return false; }
    public boolean usesZones() { return false; }
    public int variantIndex() { return 0; }

    // Marker positions, label keys and settings the models use.
    public boolean active;
    public int activeMode;
    public int bcFocus;
    public int bcGain;
    public int bcLineEnd;
    public int bcLineStart;
    public int bcStartVolume;
    public int bcSteer;
    public int bcVolume;
    public int bdAngle;
    public int bdDynamicRange;
    public int bdFocusPos;
    public int bdGain;
    public int bdLinePos;
    public int bdStartPoint;
    public int bdSteerIndex;
    public int bdVolume;
    public int caption;
    public int centerLabel;
    public int centerMarker;
    public int centerOffset;
    public int centerText;
    public int centerValue;
    public boolean compact;
    public int countValue;
    public int defaultValue;
    public boolean flag;
    public boolean flagEnabled;
    public int footerOffset;
    public int headerText;
    public int highBound;
    public int highLimit;
    public int highSlider;
    public String label;
    public int labelA;
    public int labelB;
    public int labelC;
    public int labelCenter;
    public int labelLeft;
    public int labelRight;
    public int leftBand;
    public int leftIcon;
    public int leftIndicator;
    public int leftLabel;
    public int leftMarker;
    public int leftText;
    public int level;
    public int limitValue;
    public int lineA;
    public int lineB;
    public int lowBound;
    public boolean lowLight;
    public int lowLimit;
    public boolean lowMode;
    public boolean lowPower;
    public int lowSlider;
    public int lowerValue;
    public int midValue;
    public int mode;
    public int modeIndex;
    public String modelName;
    public boolean narrowMode;
    public boolean nightMode;
    public int offsetValue;
    public boolean paEnabled;
    public int primaryGauge;
    public int primaryText;
    public int rightIcon;
    public int rightIndicator;
    public int rightLabel;
    public int rightMarker;
    public int rightText;
    public int sampleValue;
    public int secondaryGauge;
    public int secondaryText;
    public int subtitleLabel;
    public boolean testMode;
    public int titleLabel;
    public int upperValue;
    public int weightA;
    public int weightB;
    public float angleAt(int index) { return getShutterSpeed(index); }
    public String buildBottomText() { return model + "_RIGHT"; }
    public String buildCaption() { return model + "_CENTER"; }
    public String buildLabelOne() { return model + "_LEFT"; }
    public String buildLabelThree() { return model + "_CENTER"; }
    public String buildLabelTwo() { return model + "_RIGHT"; }
    public String buildTopText() { return model + "_LEFT"; }
    public String centerBandLabel() { return model + "_CENTER"; }
    public String centerKey() { return model + "_CENTER"; }
    public String centerLabel() { return model + "_CENTER"; }
    public String centerLabelOf() { return model + "_CENTER"; }
    public String centerLabelText() { return model + "_CENTER"; }
    public String centerOffsetKey() { return model + "_CENTER"; }
    public String centerValueKey() { return model + "_CENTER"; }
    public float computeLevel(int index) { return getShutterSpeed(index); }
    public AutoParams createTiming() { return autoParams; }
    public float curvePoint(int index) { return getShutterSpeed(index); }
    public String defaultLabel() { return model + "_CENTER"; }
    public float densityAt(int index) { return getShutterSpeed(index); }
    public String firstOffsetKey() { return model + "_LEFT"; }
    public float getAngleAt(int index) { return getShutterSpeed(index); }
    public float getAngle(int index) { return getShutterSpeed(index); }
    public float getStep(int index) { return getShutterSpeed(index); }
    public float getThreshold(int index) { return getShutterSpeed(index); }
    public float readLevel(int index) { return getShutterSpeed(index); }
    public float getBandLevel(int index) { return getShutterSpeed(index); }
    public int getBlockCount() { return getWidth(); }
    public String getCenterKey() { return model + "_CENTER"; }
    public String getCenterLabel() { return model + "_CENTER"; }
    public String getCenterLabelText() { return model + "_CENTER"; }
    public String getCenterMarkerText() { return model + "_CENTER"; }
    public String getCenterText() { return model + "_CENTER"; }
    public float getChannelLevel(int index) { return getShutterSpeed(index); }
    /** The signed steering offset of slot 0..2 (0, then the two side offsets of the gain table). */
    public int getCode(int slot) { return autoParams.offsets[slot]; }
    public org.json.JSONObject getConfig() { return new org.json.JSONObject(); }
    public String getCountKey() { return model + "_CENTER"; }
    public String getFlagKey() { return model + "_CENTER"; }
    public String getFooter() { return model + "_CENTER"; }
    public float getGainAt(int index) { return getShutterSpeed(index); }
    public String getHeaderLabel() { return model + "_CENTER"; }
    public String getHighSliderKey() { return model + "_RIGHT"; }
    public String getLabelA() { return model + "_LEFT"; }
    public String getLabelB() { return model + "_RIGHT"; }
    public String getLabelC() { return model + "_CENTER"; }
    public String getLeftKey() { return model + "_LEFT"; }
    public String getLeftLabel() { return model + "_LEFT"; }
    public String getLeftLabelText() { return model + "_LEFT"; }
    public String getLeftMarkerText() { return model + "_LEFT"; }
    public String getLeftText() { return model + "_LEFT"; }
    public String getLimitKey() { return model + "_CENTER"; }
    public String getLowSliderKey() { return model + "_LEFT"; }
    public String getMidValueKey() { return model + "_CENTER"; }
    public String getOffsetKey() { return model + "_CENTER"; }
    public String getPrimaryLabel() { return model + "_LEFT"; }
    public float getRateAt(int index) { return getShutterSpeed(index); }
    public String getRightKey() { return model + "_RIGHT"; }
    public String getRightLabel() { return model + "_RIGHT"; }
    public String getRightLabelText() { return model + "_RIGHT"; }
    public String getRightMarkerText() { return model + "_RIGHT"; }
    public String getRightText() { return model + "_RIGHT"; }
    public String getSecondaryLabel() { return model + "_RIGHT"; }
    public String getSubtitle() { return model + "_RIGHT"; }
    public String getTitle() { return model + "_LEFT"; }
    public float getValueAt(int index) { return getShutterSpeed(index); }
    public String highBoundKey() { return model + "_RIGHT"; }
    public String highKey() { return model + "_RIGHT"; }
    public String highLabel() { return model + "_RIGHT"; }
    public void initBase() { }
    public void initProfile() { }
    public boolean isMirrored() { return false; }
    public String leftBandLabel() { return model + "_LEFT"; }
    public String leftKey() { return model + "_LEFT"; }
    public String leftLabelOf() { return model + "_LEFT"; }
    public String leftLabelText() { return model + "_LEFT"; }
    public float levelAt(int index) { return getShutterSpeed(index); }
    public float levelGain(int index) { return getShutterSpeed(index); }
    public String levelKey() { return model + "_CENTER"; }
    public float levelValue(int index) { return getShutterSpeed(index); }
    public String lowBoundKey() { return model + "_LEFT"; }
    public String lowKey() { return model + "_LEFT"; }
    public String lowLabel() { return model + "_LEFT"; }
    public String lowerValueKey() { return model + "_LEFT"; }
    public String midKey() { return model + "_CENTER"; }
    public float pitchFor(int index) { return getShutterSpeed(index); }
    public String primaryLabel() { return model + "_LEFT"; }
    public String rightBandLabel() { return model + "_RIGHT"; }
    public String rightKey() { return model + "_RIGHT"; }
    public String rightLabelOf() { return model + "_RIGHT"; }
    public String rightLabelText() { return model + "_RIGHT"; }
    public String secondOffsetKey() { return model + "_RIGHT"; }
    public String secondaryLabel() { return model + "_RIGHT"; }
    public int selectMode(int a0) { return 0; }
    public void setActive(boolean a0) { }
    public void setAuto(boolean a0) { }
    public void setAutoFocus(boolean a0) { }
    public void setAutoMode(boolean a0) { }
    public void setBufferSize(int a0) { }
    public void setBurst(boolean a0) { }
    public void setCentered(boolean a0) { }
    public void setDefaultGain(int a0) { }
    public void setDefaultLevel(int a0) { }
    public void setDefaultWidth(int a0) { }
    public void setDelay(int a0) { }
    public void setDirection(boolean a0) { }
    public void setDual(boolean a0) { }
    public void setDualMode(boolean a0) { }
    public void setDualScan(boolean a0) { }
    public void setDuplex(boolean a0) { }
    public void setDynamicRange(int a0) { }
    public void setEnabled(boolean a0) { }
    public void setFlipped(boolean a0) { }
    public void setFontSize(int a0) { }
    public void setFrameInterval(int a0) { }
    public void setFrozen(boolean a0) { }
    public void setLabel(String code) { setSuffix(code); }
    public void setMirrored(boolean a0) { }
    public void setModelName(String code) { setSuffix(code); }
    public void setOrientation(boolean a0) { }
    public void setPaEnabled(boolean a0) { }
    public void setRefreshInterval(int a0) { }
    public void setReversed(boolean a0) { }
    public void setSampleRate(int a0) { }
    public void setShortName(String code) { setSuffix(code); }
    public void setSpan(int a0) { }
    public void setSpeed(int a0) { }
    public void setSyncEnabled(boolean a0) { }
    public void setTextVisible(boolean a0) { }
    public void setTopMargin(int a0) { }
    public void setTracking(boolean a0) { }
    public void setTriggered(boolean a0) { }
    public void setUpdateRate(int a0) { }
    public void setWidgetsVisible(boolean a0) { }
    public float speedAt(int index) { return getShutterSpeed(index); }
    public String upperValueKey() { return model + "_CENTER"; }
    public String weightAKey() { return model + "_LEFT"; }
    public String weightBKey() { return model + "_RIGHT"; }
    public int switchMode(int a0) { return 0; }
    public boolean alternate;
    public int bottom;
    public int calibrationState;
    public int centerImage;
    public int centerLevel;
    public int centerX;
    public int farView;
    public int firstOffset;
    public int leftImage;
    public int leftPaint;
    public int lowerLimit;
    public int midLabel;
    public int middle;
    public int nearView;
    public int primary;
    public int primaryBand;
    public int primaryOverlay;
    public int rightBand;
    public int rightImage;
    public int rightPaint;
    public int secondOffset;
    public int secondary;
    public int secondaryBand;
    public int secondaryOverlay;
    public int signalWidth;
    public int tertiaryLabel;
    public int top;
    public int upperLimit;
    public int variant;
    public String centerLevelKey() { return model + "_CENTER"; }
    public void clear() { }
    public String farKey() { return model + "_RIGHT"; }
    public void finishSetup() { }
    public String getBottomTitle() { return model + "_RIGHT"; }
    public String getCaptionLabel() { return model + "_CENTER"; }
    public String getHighText() { return model + "_RIGHT"; }
    public String getLowText() { return model + "_LEFT"; }
    public String getMidText() { return model + "_CENTER"; }
    public String getMiddleTitle() { return model + "_CENTER"; }
    public String getPrimaryKey() { return model + "_LEFT"; }
    public String getSecondaryKey() { return model + "_RIGHT"; }
    public String getTertiaryKey() { return model + "_CENTER"; }
    public String getTopTitle() { return model + "_LEFT"; }
    public void init() { }
    public void layoutDisplays() { }
    public String lowerLimitKey() { return model + "_LEFT"; }
    public String nearKey() { return model + "_LEFT"; }
    public float rangeValue(int index) { return getShutterSpeed(index); }
    public void setFlag(boolean a0) { }
    public void setFlagEnabled(boolean a0) { }
    public void setFrameRate(int a0) { }
    public void setInterval(int a0) { }
    public void setLabelsVisible(boolean a0) { }
    public void setLinear(boolean a0) { }
    public void setPanelHeight(int a0) { }
    public void setSeries(String code) { setSuffix(code); }
    public void setTimeoutMs(int a0) { }
    public void setupDefaults() { }
    public String upperLimitKey() { return model + "_CENTER"; }
    public float valueAt(int index) { return getShutterSpeed(index); }
    public int highLabel;
    public int lowLabel;
    public int primaryLabel;
    public int secondaryLabel;
    public String labelCenter() { return model + "_CENTER"; }
    public String labelLeft() { return model + "_LEFT"; }
    public String labelRight() { return model + "_RIGHT"; }
    public String leftLabel() { return model + "_LEFT"; }
    public String rightLabel() { return model + "_RIGHT"; }
    public int center;
    public int limit;
}
