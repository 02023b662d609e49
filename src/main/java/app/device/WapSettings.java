/*
 * Builds the "WAP" settings profile. The constructor writes fixed exposure, auto-control and field
 * values and reads three labels from the preference store. It then sets limit to 60 and reports
 * that value to the shared listener. createSession later uses the exposure width set here (160)
 * for the decoder and the session level.
 */
package app.device;

import app.util.DrawUtil;

public final class WapSettings extends BaseProfile {

    public WapSettings(String name) {
        super(name);
        this.setName("WAP");

        ExposureTable exposureTable = this.exposure;
        exposureTable.maxDensity = 60;
        exposureTable.angle = 1.0471976f;
        exposureTable.invertFlag = false;
        exposureTable.width = 160;
        exposureTable.height = 512;
        exposureTable.densityLevels[0] = 512;
        exposureTable.densityLevels[1] = 512;
        exposureTable.densityLevels[2] = 512;
        exposureTable.densityLevels[3] = 512;
        exposureTable.thresholds[0] = 90;
        exposureTable.thresholds[1] = 160;
        exposureTable.thresholds[2] = 220;
        exposureTable.thresholds[3] = 305;
        exposureTable.lookup = Calibration.holder.load(5);
        exposureTable.numerator = 40000000L;
        exposureTable.divisors[0] = 9;
        exposureTable.divisors[1] = 16;
        exposureTable.divisors[2] = 22;
        exposureTable.divisors[3] = 31;
        
        AutoControl.AutoParams params = this.autoParams;
        // Only column 0 of each levelsB row is written here. The other entries keep whatever value
        // they already held.
        params.count = 2;
        params.levelsA[0][0] = 30.0f;
        params.levelsA[0][1] = 60.0f;
        params.levelsA[1][0] = 40.0f;
        params.levelsA[1][1] = 80.0f;
        params.levelsA[2][0] = 40.0f;
        params.levelsA[2][1] = 100.0f;
        params.levelsA[3][0] = 40.0f;
        params.levelsA[3][1] = 120.0f;
        params.levelsB[0][0] = 40.0f;
        params.levelsB[1][0] = 60.0f;
        params.levelsB[2][0] = 80.0f;
        params.levelsB[3][0] = 120.0f;
        params.gainA = 3.2f;
        params.gainB = 5.0f;
        
        ProfileSettings fields = this.fields;
        fields.count = 4;
        fields.sizes[0] = 40.0f;
        fields.sizes[1] = 60.0f;
        fields.sizes[2] = 80.0f;
        fields.sizes[3] = 120.0f;
        fields.widths[0] = 2000;
        fields.widths[1] = 2000;
        fields.widths[2] = 1600;
        fields.widths[3] = 1600;
        fields.ratio = 2.5f;

        PrefStore prefStore = PrefStore.getInstance(null);
        String primaryKey = this.getPrimaryKey();
        // Labels are placed from width 160. The primary read passes 160 / 2 - 16 = 64, the centre
        // read passes 80, and the drawn secondary label uses offset 16.
        this.primaryLabel = prefStore.readInt(this.exposure.width / 2 - 16, primaryKey);
        String secondaryKey = this.getSecondaryKey();
        this.secondaryLabel = DrawUtil.drawLabel(this.exposure.width, 2, 16, prefStore, secondaryKey);
        String tertiaryKey = this.getTertiaryKey();
        this.centerLabel = prefStore.readInt(this.exposure.width / 2, tertiaryKey);
        
        // The listener is read once into a local, so the null test and the call use the same
        // reference. The string "60" matches this limit, and nothing is sent when no listener is
        // registered.
        this.limit = 60;
        StatusListener listener = DeviceSettings.listener;
        if (listener != null) {
            // The value goes to the settings listener.
            StatusListener optionStore = listener;
            optionStore.onSettingChanged("COLOR_BD_DYNAMIC_RANGE", "60");
        }
        
        BaseProfile imagerConfig = this;
        // Acquires and releases the monitor; the block itself is empty.
        synchronized (imagerConfig) {
        }
    }

    @Override
    public final ProfileBase createSession() {
        // Builds a new MedianFilterDevice on each call with a mirrored 160-by-32 decoder as its
        // display. It links the device back to this profile and sets its level to 160 / 2 = 80.
        ProfileBase camera = new MedianFilterDevice();
        FrameDecoder buffer = new FrameDecoder(this.exposure.width, 32);
        buffer.mirrored = true;
        camera.display = buffer;
        camera.profile = this;
        camera.setLevel(this.exposure.width / 2);
        return camera;
    }
}
