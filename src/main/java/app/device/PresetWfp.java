package app.device;

/**
 * Preset for type code WFP; only the exposure table is filled in, with sizes taken through
 * angleFromSize rather than a fixed angle.
 */
public final class PresetWfp extends PanelLayer {

    public PresetWfp(String s) {
        super(s);
        setTypeCode("WFP");

        // ExposureTable
        exposureTable.maxRange = 100000.0f;
        exposureTable.angle = DeviceSettings.angleFromSize(38.4f);
        exposureTable.sizeBased = true;
        exposureTable.lineCount = 128;
        exposureTable.sampleCount = 512;
        // Every level shares the same sample count, so changing sampleCount alone leaves these
        // four entries at the old 512.
        exposureTable.sampleCounts[0] = exposureTable.sampleCount;
        exposureTable.sampleCounts[1] = exposureTable.sampleCount;
        exposureTable.sampleCounts[2] = exposureTable.sampleCount;
        exposureTable.sampleCounts[3] = exposureTable.sampleCount;
        exposureTable.levelRanges[0] = 45;
        exposureTable.levelRanges[1] = 80;
        exposureTable.levelRanges[2] = 100;
        exposureTable.levelRanges[3] = 120;
        exposureTable.levelCurve = Calibration.lookupFor(1.1f);
        exposureTable.clockRate = 50000000f;
        // levelSteps rise with levelRanges, one step entry per range slot 0..3.
        exposureTable.levelSteps[0] = 6;
        exposureTable.levelSteps[1] = 10;
        exposureTable.levelSteps[2] = 13;
        exposureTable.levelSteps[3] = 15;

    }
}
