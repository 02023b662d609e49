/*
 * Holds a profile with two parameter sets, switched by the paEnabled flag, and the session type
 * that reads that flag. applyConfiguration records the flag, rewrites the exposure, autoParams and
 * settings fields for the chosen mode, then recomputes label positions. The constructor applies
 * the same values as the disabled mode, but only for names beginning with "PA-3C ".
 * createSettings, getEngineCount and PacTuningTable.getTableValue all branch on paEnabled, so
 * their results follow whichever mode was last applied, and copyProfile reapplies the current mode
 * so a copy matches.
 */
package app.device;

public final class PacProfile2 extends BaseProfile {

    @Override
    public final void applyConfiguration(final boolean status){

        // Stored first because getEngineCount, createSettings and the tuning table read paEnabled
        // later, not the argument.
        paEnabled = status;

        // Disabled mode: these values equal the constructor's, so applying false to a freshly
        // built "PA-3C " profile leaves its fields as they were and only reruns the layout.
        if(!paEnabled)
        {
            exposure.maxDensity = 0.0f;
            exposure.angle = 1.3962634f;
            exposure.invertFlag = false;
            exposure.width = 128;
            exposure.height = 512;
            exposure.densityLevels[0] = 512;
            exposure.densityLevels[1] = 512;
            exposure.densityLevels[2] = 512;
            exposure.densityLevels[3] = 512;

            exposure.thresholds[0] = 90;
            exposure.thresholds[1] = 160;
            exposure.thresholds[2] = 200;
            exposure.thresholds[3] = 240;

            exposure.lookup = Calibration.createTable(4);
            exposure.numerator = 40.0e6f;

            exposure.divisors[0] = 9;
            exposure.divisors[1] = 16;
            exposure.divisors[2] = 20;
            exposure.divisors[3] = 24;

            autoParams.tableMode = 1;
            autoParams.columnCount = 1;

            autoParams.primaryTable[0][0] = 40f;
            autoParams.primaryTable[1][0] = 60f;
            autoParams.primaryTable[2][0] = 80f;
            autoParams.primaryTable[3][0] = 100f;

            autoParams.secondaryTable[0][0] = 40f;
            autoParams.secondaryTable[1][0] = 60f;
            autoParams.secondaryTable[2][0] = 80f;
            autoParams.secondaryTable[3][0] = 100f;

            autoParams.indexCount = 1;
            autoParams.indices[0] = 0;

            autoParams.minScale = 2.2f;
            autoParams.maxScale = 3.6f;

            int y, num;

            y = 10;
            num = 4;

            settings.levelCount = num;
            settings.levels[0] = 40f;
            settings.levels[1] = 60f;
            settings.levels[2] = 80f;
            settings.levels[3] = 100f;

            settings.spacing = y;
            settings.columnStep = 16;
            // Integer division: 512 / 3 = 170.
            settings.regionHeight = exposure.height / 3;
            settings.rowStep = 16;
            settings.labelWidth = 54;
            settings.rateCount = num;

            settings.rates[0] = 1000;
            settings.rates[1] = 1250;
            settings.rates[2] = 1600;
            settings.rates[3] = 2000;

            settings.rateScale = 2.5f;
            settings.averageCount = 16;
            settings.offsetCount = 1;
            settings.offsets[0] = 0;
            settings.enabled = true;

            settings.altLevelCount = num;
            settings.altLevels[0] = 40;
            settings.altLevels[1] = 60;
            settings.altLevels[2] = 80;
            settings.altLevels[3] = 100;

            settings.altRateCount = num;
            settings.altRates[0] = 1600;
            settings.altRates[1] = 2500;
            settings.altRates[2] = 3200;
            settings.altRates[3] = 4000;

            settings.altAverageCount = 8;
            settings.altRateScale = 2.5f;
            settings.altOffsetCount = 1;
            settings.altOffsets[0] = 0;
            settings.filterCount = 3;

            settings.filters[0] = 255;
            settings.filters[1] = 128;
            settings.filters[2] = 64;
        }
        else
        {
            // The enabled mode differs from the disabled one only in thresholds, divisors,
            // spacing, regionHeight, labelWidth and the two rate lists; every other value repeats
            // the disabled branch.
            exposure.maxDensity = 0.0f;
            exposure.angle = 1.3962634f;
            exposure.invertFlag = false;
            exposure.width = 128;
            exposure.height = 512;
            exposure.densityLevels[0] = 512;
            exposure.densityLevels[1] = 512;
            exposure.densityLevels[2] = 512;
            exposure.densityLevels[3] = 512;

            exposure.thresholds[0] = 90;
            exposure.thresholds[1] = 130;
            exposure.thresholds[2] = 160;
            exposure.thresholds[3] = 200;

            exposure.lookup = Calibration.createTable(4);
            exposure.numerator = 40.0e6f;

            exposure.divisors[0] = 9;
            exposure.divisors[1] = 13;
            exposure.divisors[2] = 16;
            exposure.divisors[3] = 20;

            autoParams.tableMode = 1;
            autoParams.columnCount = 1;

            autoParams.primaryTable[0][0] = 40f;
            autoParams.primaryTable[1][0] = 60f;
            autoParams.primaryTable[2][0] = 80f;
            autoParams.primaryTable[3][0] = 100f;

            autoParams.secondaryTable[0][0] = 40f;
            autoParams.secondaryTable[1][0] = 60f;
            autoParams.secondaryTable[2][0] = 80f;
            autoParams.secondaryTable[3][0] = 100f;

            autoParams.indexCount = 1;
            autoParams.indices[0] = 0;

            autoParams.minScale = 2.2f;
            autoParams.maxScale = 3.6f;

            int y, num;

            y = 20;
            num = 4;

            settings.levelCount = num;
            settings.levels[0] = 40f;
            settings.levels[1] = 60f;
            settings.levels[2] = 80f;
            settings.levels[3] = 100f;

            settings.spacing = y;
            settings.columnStep = 16;
            // Integer division: 1024 / 5 = 204, taller than the 170 of the disabled mode.
            settings.regionHeight = exposure.height * 2 / 5;
            settings.rowStep = 16;
            settings.labelWidth = 48;
            settings.rateCount = num;

            settings.rates[0] = 2000;
            settings.rates[1] = 2500;
            settings.rates[2] = 3200;
            settings.rates[3] = 4000;

            settings.rateScale = 2.5f;
            settings.averageCount = 16;
            settings.offsetCount = 1;
            settings.offsets[0] = 0;
            settings.enabled = true;

            settings.altLevelCount = num;
            settings.altLevels[0] = 40;
            settings.altLevels[1] = 60;
            settings.altLevels[2] = 80;
            settings.altLevels[3] = 100;

            // Eight entries here rather than four; the upper four match the fixed values
            // PacTuningTable returns for indices 4 to 7.
            settings.altRateCount = 8;
            settings.altRates[0] = 2000;
            settings.altRates[1] = 2500;
            settings.altRates[2] = 3200;
            settings.altRates[3] = 4000;

            settings.altRates[4] = 6000;
            settings.altRates[5] = 8000;
            settings.altRates[6] = 10000;
            settings.altRates[7] = 20000;

            settings.altAverageCount = 8;
            settings.altRateScale = 2.5f;
            settings.altOffsetCount = 1;
            settings.altOffsets[0] = 0;
            settings.filterCount = 3;

            settings.filters[0] = 255;
            settings.filters[1] = 128;
            settings.filters[2] = 64;
        }

        // Set after either branch, so both modes are pulsed.
        settings.pulsed = true;

        // Must follow the branch, because layoutDisplays reads exposure.width and the labelWidth
        // just set.
        layoutDisplays();
    }

    /**
     * Session type that supplies table values. It reaches the mode through its profile field,
     * which createSession sets to the owning PacProfile2.
     */
    public final static class PacTuningTable extends PaDevice {

        @Override
        public final int getTableValue(){

            // The cast throws if this device was given a profile of another class; sessions from
            // createSession always get a PacProfile2.
            final PacProfile2 profile = (PacProfile2)this.profile;

            final int i = getIndex();

            // the extended mode adds higher values for the upper indices
            if(profile.paEnabled)
            {
                // Fixed answers for indices 4 to 7, given only in the enabled mode; for example,
                // index 6 returns 10000 without asking the profile.
                if( i == 4 ){ return 6000; }
                else if( i == 5 ){ return 8000; }
                else if( i == 6 ){ return 10000; }
                else if( i == 7 ){ return 20000; }
            }

            // All other cases, including indices 4 to 7 when disabled, come from the profile and
            // are truncated to int.
            return (int) profile.getValueAt(i);
        }
    }

    @Override
    public final SignalFilter createSettings(){

        // Builds a new filter on each call, so a session keeps the mode that was active when it
        // was created.
        if(paEnabled){

            final SignalFilter settings = new SignalFilter();
            settings.mode = 2;
            settings.level = 3;
            settings.option = 1;

            settings.setAutoGain(48, true);

            return settings;
        }

        // Disabled mode: level 2, no auto gain, and option left at its default.
        final SignalFilter o = new SignalFilter();
        o.mode = 2;
        o.level = 2;
        return o;
    }

    @Override
    public final ImageProcessor createCamera(){
        // This profile has no image processor, so callers must accept null.
        return null;
    }

    @Override
    public final void layoutDisplays(){

        // The base layout runs first, then the three labels are recomputed from the current width
        // and labelWidth.
        super.layoutDisplays();

        final int size = 40, offs = 1;

        setFontSize(size);
        setTextVisible(true);

        final PrefStore session = PrefStore.getInstance(null);
        // With width 128 and labelWidth 54: left = 64 - 27 - 1 = 36, right = 64 + 27 - 1 = 90,
        // centre read at 64. In the enabled mode labelWidth 48 gives 39 and 87.
        labelLeft = session.readInt(exposure.width / 2 - settings.labelWidth / 2 - offs, getLeftText());
        labelRight = session.readInt(exposure.width / 2 + settings.labelWidth / 2 - offs, getRightText());
        labelCenter = session.readInt(exposure.width / 2, getCenterText());
    }

    public PacProfile2(final String name) {

        super(name);

        // Other names stop here: the tag and parameter fields keep what the base constructor left,
        // and no layout runs.
        if(!name.startsWith("PA-3C ")){ return; }

        setTag("PAC");


        // Same values as the disabled branch of applyConfiguration; both must change together so a
        // new profile equals one with the mode turned off.
        exposure.maxDensity = 0.0f;
        exposure.angle = 1.3962634f;
        exposure.invertFlag = false;
        exposure.width = 128;
        exposure.height = 512;
        exposure.densityLevels[0] = 512;
        exposure.densityLevels[1] = 512;
        exposure.densityLevels[2] = 512;
        exposure.densityLevels[3] = 512;

        exposure.thresholds[0] = 90;
        exposure.thresholds[1] = 160;
        exposure.thresholds[2] = 200;
        exposure.thresholds[3] = 240;

        exposure.lookup = Calibration.createTable(4);
        exposure.numerator = 40.0e6f;

        exposure.divisors[0] = 9;
        exposure.divisors[1] = 16;
        exposure.divisors[2] = 20;
        exposure.divisors[3] = 24;

        autoParams.tableMode = 1;
        autoParams.columnCount = 1;

        autoParams.primaryTable[0][0] = 40f;
        autoParams.primaryTable[1][0] = 60f;
        autoParams.primaryTable[2][0] = 80f;
        autoParams.primaryTable[3][0] = 100f;

        autoParams.secondaryTable[0][0] = 40f;
        autoParams.secondaryTable[1][0] = 60f;
        autoParams.secondaryTable[2][0] = 80f;
        autoParams.secondaryTable[3][0] = 100f;

        autoParams.indexCount = 1;
        autoParams.indices[0] = 0;

        autoParams.minScale = 2.2f;
        autoParams.maxScale = 3.6f;

        int y, num;

        y = 10;
        num = 4;

        settings.levelCount = num;
        settings.levels[0] = 40f;
        settings.levels[1] = 60f;
        settings.levels[2] = 80f;
        settings.levels[3] = 100f;

        settings.spacing = y;
        settings.columnStep = 16;
        settings.regionHeight = exposure.height / 3;
        settings.rowStep = 16;
        settings.labelWidth = 54;
        settings.rateCount = num;

        settings.rates[0] = 1000;
        settings.rates[1] = 1250;
        settings.rates[2] = 1600;
        settings.rates[3] = 2000;

        settings.rateScale = 2.5f;
        settings.averageCount = 16;
        settings.offsetCount = 1;
        settings.offsets[0] = 0;
        settings.enabled = true;

        settings.altLevelCount = num;
        settings.altLevels[0] = 40;
        settings.altLevels[1] = 60;
        settings.altLevels[2] = 80;
        settings.altLevels[3] = 100;

        settings.altRateCount = num;
        settings.altRates[0] = 1600;
        settings.altRates[1] = 2500;
        settings.altRates[2] = 3200;
        settings.altRates[3] = 4000;

        settings.altAverageCount = 8;
        settings.altRateScale = 2.5f;
        settings.altOffsetCount = 1;
        settings.altOffsets[0] = 0;
        settings.filterCount = 3;

        settings.filters[0] = 255;
        settings.filters[1] = 128;
        settings.filters[2] = 64;
        settings.pulsed = true;

        synchronized(this){}

        // Resolves to this class's override, which needs exposure.width and settings.labelWidth
        // already set.
        layoutDisplays();
    }

    @Override
    public final BaseDevice createSession(){

        // Built directly rather than through the base createSession, so each session field below
        // is set by hand.
        final PacTuningTable out = new PacTuningTable();

        // A streamer is attached only when this object is also an AspModem; otherwise the session
        // gets none here.
        if((Object)this instanceof AspModem){

            final UdpStreamer streamer = new UdpStreamer(out);
            (streamer.frameAssembler = new FrameBuffer()).callback = streamer;

            out.setStreamer(streamer);
        }

        // createRenderer is the inherited one, since this class does not override it; its result
        // must be a FrameDecoder.
        out.display = (FrameDecoder) createRenderer();
        out.labelRight = null;

        // options and engines are copied at creation, so a later applyConfiguration does not
        // update an existing session.
        out.options = createSettings();

        out.reorder = new FrameReorder();
        out.profile = this;

        out.engines = getEngineCount();

        return out;
    }

    /**
     * Runs only the base no-argument constructor: no tag, no parameters and no layout.
     */
    public PacProfile2() {}

    @Override
    public final boolean usesDynamicPower(){ return false; }

    @Override
    public final boolean supportsFlaps(){ return true; }

    @Override
    public final int getEngineCount(){

        // Depends on the current mode, and createSession stores the value, so sessions made before
        // a mode change keep the old count.
        return paEnabled ? 0 : 1;
    }

    @Override
    public final BaseProfile copyProfile(){

        // For "PA-3C " names the constructor sets the disabled values; applyConfiguration then
        // overwrites every mode-dependent field and the layout with the current mode. Copies with
        // other names get the parameters but no tag.
        final PacProfile2 out = new PacProfile2(name);
        out.applyConfiguration(paEnabled);

        return out;
    }
}
