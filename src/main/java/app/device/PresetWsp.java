package app.device;

/**
 * Preset for type code WSP, built on AutoControl so it also sets autoParams.
 */
public final class PresetWsp extends AutoControl {

    public PresetWsp(String s) {
        super(s);
        setTypeCode("WSP");

        // ExposureTable
        DeviceSettings.ExposureTable t = exposureTable;
        t.maxRange = 60f;
        // Fixed angle of pi/3 radians (60 degrees), used because sizeBased is false here.
        t.angle = (float) (Math.PI / 3.0);
        t.sizeBased = false;
        t.lineCount = 128;
        t.sampleCount = 512;
        // Read after sampleCount is set, so e is 512 for all four slots.
        int e = exposureTable.sampleCount;
        t.sampleCounts[0] = e;
        t.sampleCounts[1] = e;
        t.sampleCounts[2] = e;
        t.sampleCounts[3] = e;

        t.levelRanges[0] = 90;
        t.levelRanges[1] = 120;
        t.levelRanges[2] = 160;
        t.levelRanges[3] = 200;
        t.levelCurve = Calibration.lookupForLevel(5);

        t.clockRate = 50000000f;
        t.levelSteps[0] = 11;
        t.levelSteps[1] = 16;
        t.levelSteps[2] = 20;
        t.levelSteps[3] = 25;

        AutoControl.AutoParams p = autoParams;
        // Two gain points per level, so only columns 0 and 1 of nearGains and farGains are set.
        p.pointCount = 2;

        p.nearGains[0][0] = 20f;
        p.nearGains[0][1] = 60f;
        p.nearGains[1][0] = 30f;
        p.nearGains[1][1] = 70f;
        p.nearGains[2][0] = 40f;
        p.nearGains[2][1] = 80f;
        p.nearGains[3][0] = 50f;
        p.nearGains[3][1] = 100f;

        // Far gains equal the near gains here, giving the same curve at both ends.
        p.farGains[0][0] = 20f;
        p.farGains[0][1] = 60f;
        p.farGains[1][0] = 30f;
        p.farGains[1][1] = 70f;
        p.farGains[2][0] = 40f;
        p.farGains[2][1] = 80f;
        p.farGains[3][0] = 50f;
        p.farGains[3][1] = 100f;

        p.gainStep = 3.2f;
        p.gainLimit = 5.0f;

        // takes and releases this object's monitor
        synchronized (this) {}
    }
}
