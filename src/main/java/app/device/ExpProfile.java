/*
 * Configures one fixed device profile, tagged EXP, and builds the objects a session needs from it.
 * The constructor fills the inherited exposure, autoParams and settings records with constants,
 * runs the base display layout, then places three labels from exposure.width, so those fields must
 * be set before the layout step. The factory methods read the same exposure fields later:
 * createCamera and createRenderer size their output from width and height, and createSession gives
 * the session a UDP streamer and a level taken from the width.
 */
package app.device;

import app.util.DrawUtil;

public final class ExpProfile extends BaseProfile {

    public ExpProfile(final String name) {

        super(name);

        setTag("EXP");

        exposure.maxDensity = 60.0f;
        // Stored in radians, so 60 degrees becomes about 1.0472.
        exposure.angle = (float) Math.toRadians(60f);
        exposure.invertFlag = false;
        exposure.width = 160;
        exposure.height = 512;
        exposure.densityLevels[0] = 512;
        exposure.densityLevels[1] = 512;
        exposure.densityLevels[2] = 512;
        exposure.densityLevels[3] = 512;

        exposure.thresholds[0] = 90;
        exposure.thresholds[1] = 160;
        exposure.thresholds[2] = 220;
        exposure.thresholds[3] = 305;

        // Sized 4, matching the four slots filled in densityLevels, thresholds and divisors.
        exposure.lookup = Calibration.createTable(4);
        exposure.numerator = 40.0e6f;

        exposure.divisors[0] = 9;
        exposure.divisors[1] = 16;
        exposure.divisors[2] = 22;
        exposure.divisors[3] = 31;

        // Single-column tables: only column 0 of each of the four rows is filled below.
        autoParams.tableMode = 1;
        autoParams.columnCount = 1;

        autoParams.primaryTable[0][0] = 20f;
        autoParams.primaryTable[1][0] = 40f;
        autoParams.primaryTable[2][0] = 60f;
        autoParams.primaryTable[3][0] = 80f;

        autoParams.secondaryTable[0][0] = 20f;
        autoParams.secondaryTable[1][0] = 40f;
        autoParams.secondaryTable[2][0] = 60f;
        autoParams.secondaryTable[3][0] = 80f;

        autoParams.indexCount = 1;
        autoParams.indices[0] = 0;

        autoParams.minScale = 3.5f;
        autoParams.maxScale = 5.0f;

        int y, num;

        y = 10;
        num = 4;

        // levelCount, rateCount, altLevelCount and altRateCount all take num, so each of those
        // lists has exactly four entries.
        settings.levelCount = num;
        settings.levels[0] = 40f;
        settings.levels[1] = 60f;
        settings.levels[2] = 80f;
        settings.levels[3] = 100f;


        settings.spacing = y;
        settings.columnStep = 16;
        // Integer division: 512 / 3 gives 170.
        settings.regionHeight = exposure.height / 3;
        settings.rowStep = 16;
        settings.labelWidth = 64;
        settings.rateCount = num;

        settings.rates[0] = 1000;
        settings.rates[1] = 1250;
        settings.rates[2] = 1600;
        settings.rates[3] = 2000;

        settings.rateScale = 2.5f;
        settings.averageCount = 16;
        settings.offsetCount = 1;
        settings.offsets[0] = 0;
        settings.enabled = false;

        settings.altLevelCount = num;
        settings.altLevels[0] = 40;
        settings.altLevels[1] = 60;
        settings.altLevels[2] = 80;
        settings.altLevels[3] = 100;

        settings.altRateCount = num;
        settings.altRates[0] = 1250;
        settings.altRates[1] = 1600;
        settings.altRates[2] = 2000;
        settings.altRates[3] = 2500;

        settings.altAverageCount = 8;
        settings.altRateScale = 2.5f;
        settings.altOffsetCount = 1;
        settings.altOffsets[0] = 0;
        settings.filterCount = 3;

        settings.filters[0] = 255;
        settings.filters[1] = 128;
        settings.filters[2] = 64;
        settings.pulsed = false;

        synchronized(this){}

        // Runs only after every field above is set; the labels computed next also read
        // exposure.width.
        super.layoutDisplays();

        final int size = 40, offs = 30;

        setFontSize(size);
        setTextVisible(false);

        final PrefStore session = PrefStore.getInstance(null);
        // The left and right labels sit at -30 and +30 from a position based on the width of 160;
        // the centre label is read at 160 / 2 = 80.
        labelLeft = DrawUtil.createLabel(exposure.width, 2, -offs, session, getLeftText());
        labelRight = DrawUtil.createLabel(exposure.width, 2, offs, session, getRightText());
        labelCenter = session.readInt(exposure.width / 2, getCenterText());
    }

    @Override
    public final ProfileSettings createSettings(){

        final ProfileSettings o = new ProfileSettings();
        o.active = false;
        o.mode = 2;
        return o;
    }

    @Override
    public final ImageProcessor createCamera(){

        final float[] angles = new float[4];

        // Gathers one angle per index so the processor gets a value for each of the four slots.
        for(int i=0;i<4;i++){

            angles[i] = getAngleAt(i);
        }

        final ImageProcessor chart = new ImageProcessor();
        // The fourth argument is pi/3, the same 60 degrees in radians that exposure.angle holds.
        chart.setupFocused(exposure.width, exposure.height, 60.0, 1.047197551196597602, angles);
        return chart;
    }

    @Override
    public final FrameDecoder createRenderer(){

        return new FrameAssembler(exposure.width);
    }

    @Override
    public final BaseDevice createSession(){

        // Starts from the base session, then replaces its profile link and streamer.
        final BaseDevice out = (BaseDevice)super.createSession();

        out.profile = this;

        // The frame buffer calls back into the streamer that owns it, so the two are wired as a
        // pair before the streamer is attached.
        final UdpStreamer streamer = new UdpStreamer(out);
        (streamer.frameAssembler = new FrameBuffer()).callback = streamer;

        out.setStreamer(streamer);
        // The level starts at the middle of the width: 160 / 2 = 80.
        out.setLevel(exposure.width / 2);

        return out;
    }

    @Override
    public final boolean usesDynamicPower(){ return true; }

    @Override
    public final boolean supportsFlaps(){ return true; }

    /**
     * Fixed at two, unlike PacProfile2, whose count depends on its mode.
     */
    @Override
    public final int getEngineCount(){ return 2; }

    @Override
    public final boolean hasRetractableGear(){ return true; }
}
