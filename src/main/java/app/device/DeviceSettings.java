/*
 * Holds a device model's identity, its exposure table and its stored zoom and gain. Subclasses
 * override the hooks; the defaults here report no features and no session. The string constructor
 * splits the spec into a model name and a size code, then loads zoom and gain from PrefStore
 * clamped to 0..3 and 30..105. getExposure and getShutterSpeed derive values from the table, which
 * six fields share. setZoom and setGain notify the shared static listener first, then write back
 * under the model's keys.
 */
package app.device;

import app.util.DrawUtil;
import java.io.Serializable;

/**
 * Per-model settings. Zoom and gain are stored in the PrefStore under "<model>_ZOOM" and
 * "<model>_GAIN".
 */
public class DeviceSettings implements Serializable {

    public String model;
    public String suffix;
    public String rawSpec;
    public int    sizeCode;
    public int    zoom;
    public int gain;
    public SettingsInfo  info;
    public ExposureTable exposure;
    /**
     * These five fields and exposure refer to one table: both constructors and useExposure assign
     * the same object to all six, so a write through any of them is seen through the others.
     */
    public ExposureTable exposureTable, table, cameraSettings, settingsData, settings;

    /** Uses the given exposure table (a container shares its active head's) under every name. */
    public void useExposure(ExposureTable t) {
        exposure = exposureTable = table = cameraSettings = settingsData = settings = t;
    }
    /**
     * Static, so every instance shares one listener; when it is null, setZoom and setGain still
     * store and persist the value but notify nobody.
     */
    public static StatusListener listener;

    public DeviceSettings() {
        this.exposure = new ExposureTable();
        exposureTable = table = cameraSettings = settingsData = settings = exposure;
    }
    public DeviceSettings(String deviceModel) {
        this.exposure = new ExposureTable();
        exposureTable = table = cameraSettings = settingsData = settings = exposure;
        // The spec must contain a space followed by at least two characters; with no space,
        // indexOf gives -1 and substring(0, -1) throws.
        this.rawSpec = deviceModel;
        int spaceIndex = deviceModel.indexOf(" ");
        this.model = deviceModel.substring(0, spaceIndex);
        // The second character after the space selects the size code, 'A' being the first entry.
        char sizeChar = deviceModel.charAt(spaceIndex + 2);
        // Size letter 'N' gives index 78 - 65 = 13 and size code 36; a letter past 'V', the
        // twenty-second entry, or any lowercase letter throws ArrayIndexOutOfBoundsException.
        int[] sizeCodes = new int[]{1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 36, 40, 44, 48, 149, 153, 157, 161, 165};
        this.sizeCode = sizeCodes[sizeChar - 65];
        PrefStore session = PrefStore.getInstance(null);
        // Stored values are clamped only here; a stored zoom of 7 comes back as 3.
        this.zoom = session.readInt(2, this.model + "_ZOOM");
        if (this.zoom < 0) this.zoom = 0;
        else if (this.zoom > 3) this.zoom = 3;
        this.gain = session.readInt(80, this.model + "_GAIN");
        if (this.gain < 30) this.gain = 30;
        else if (this.gain > 105) this.gain = 105;
    }

    /**
     * Takes the text after the space and the two size characters: for a spec "AB CD-9" the part is
     * "-9", joined to the given model number. On an instance from the no-argument constructor,
     * rawSpec is null and this throws.
     */
    public final void setSuffix(String modelNumber) {
        String longModel = rawSpec;
        String suffixPart = longModel.substring(longModel.indexOf(" ") + 3, longModel.length());
        suffix = DrawUtil.join(modelNumber, suffixPart);
    }

    /**
     * Returns twice the arcsine of width / 200000, in radians; 38.4 gives about 0.000384, and a
     * width above 200000 gives NaN.
     */
    public static float angleFromSize(float width) {
        double angle = Math.asin(width / 2.0 / 100000.0) * 2.0;
        return (float) angle;
    }
    /**
     * computeDensity divides in float arithmetic, so i must be 0..3 and a zero divisor yields
     * Infinity or NaN rather than an exception.
     */
    public final float getExposure(int i) {
        return this.exposure.computeDensity(i);
    }

    public int getWidth() {
        return this.exposure.width;
    }

    /**
     * Numerator 40000000 with divisor 10 gives density 4000000, and 780000 / 4000000 = 0.195.
     */
    public final float getShutterSpeed(int i) {
        return (float) (780000.0 / exposure.computeDensity(i));
    }
    public byte[] transformBytes(byte[] value) {
        return value;
    }
    public boolean usesLegacyMode() {
        return false;
    }
    public boolean hasDateStamp() {
        return false;
    }

    public String getModel() {
        return this.model;
    }
    public boolean isWlpDevice() {
        return this instanceof WlpDevice2;
    }
    public boolean isSxpDevice() {
        return this instanceof SxpDevice;
    }
    public boolean isMonochrome() {
        return false;
    }
    public boolean isSapProfile() {
        return this instanceof SapProfile2;
    }
    public boolean isAspModem() {
        return this instanceof AspModem;
    }
    public boolean isAspDevice() {
        return this instanceof AspModem;
    }
    /** The session factory: DeviceManager calls it for the applied model; the models override it. */
    public ProfileBase createSession() {
        return null;
    }
    /**
     * Not clamped here: any value is stored, announced as a string such as "95" and persisted; the
     * next construction clamps it to 30..105.
     */
    public void setGain(int value) {
        this.gain = value;
        StatusListener myListener = DeviceSettings.listener;
        if (myListener != null) {
            getModel();
            myListener.onSettingChanged("gain", "" + value);
        }
        PrefStore session = PrefStore.getInstance(null);
        String key = DrawUtil.append(new StringBuilder(), model, "_GAIN");
        session.writeInt(this.gain, key);
    }

    /** The probe's transmit level is the stored gain (30 to 105). */
    public void setPressureLevel(int level) {
        setGain(level);
    }

    public final void setZoom(int value) {
        this.zoom = value;
        StatusListener myListener = listener;
        if (myListener != null) {
            getModel();
            myListener.onSettingChanged("zoom", "" + value);
        }
        PrefStore session = PrefStore.getInstance(null);
        String key = DrawUtil.append(new StringBuilder(), model, "_ZOOM");
        session.writeInt(this.zoom, key);
    }

    public static final class SettingsInfo implements Serializable {
        public int code;
    }

    /**
     * Non-static inner class, so each table holds a reference to its enclosing DeviceSettings, and
     * serializing a table also serializes that object.
     */
    public final class ExposureTable implements Serializable {
        public float   maxDensity;
        public float   angle;
        public boolean invertFlag;
        public int     width;
        public int     height;
        public float   numerator;
        public int[]  densityLevels;
        public int[]  thresholds;
        public int[]  lookup;
        public int[]  divisors;
        public ExposureTable() {
            super();
            densityLevels = new int[4];
            thresholds = new int[4];
            lookup = new int[256];
            divisors = new int[4];
        }
        public final float computeDensity(int index) {
            return numerator / divisors[index];
        }
    }

    // Hooks the models override (defaults for a model that does not).
    public boolean isEnabled() { return false; }
    public boolean isTypeX0() { return false; }
    public boolean isTypeB1() { return false; }
    public boolean isTypeD1() { return false; }
    public boolean supportsCalibration() { return false; }
    public boolean supportsHighResolution() { return false; }

    // Marker positions, label keys and settings the models use.
    public String getName() { return rawSpec; }
    public boolean hasSecondaryMotor() { return false; }
    /**
     * These six setters all forward to setSuffix, so each argument becomes the first half of the
     * joined suffix.
     */
    public void setCode(String code) { setSuffix(code); }
    public void setModelCode(String code) { setSuffix(code); }
    public void setName(String code) { setSuffix(code); }
    public void setTag(String code) { setSuffix(code); }
    public void setTitle(String code) { setSuffix(code); }
    public void setTypeCode(String code) { setSuffix(code); }
}
