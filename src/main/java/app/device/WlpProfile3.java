/*
 * Configures the WLP profile and the objects built from it. The constructor fills the inherited
 * exposure, autoParams and settings fields with constants, runs the base display layout, then
 * places three labels from exposure.width. createCamera collects one angle per index into a chart
 * sized from the exposure, createRenderer builds an assembler of the same width, and createSession
 * sets a host on the streamer that the base session created.
 */
package app.device;

import app.util.DrawUtil;

public final class WlpProfile3 extends BaseProfile {

    @Override
    public final ProfileSettings createSettings(){

        final ProfileSettings o = new ProfileSettings();

        // Only mode is set; active keeps its default, whereas ExpProfile sets it to false.
        o.mode = 2;

        return o;
    }

    public WlpProfile3(final String name) {

        super(name);

        setTag("WLP");


        exposure.maxDensity = 100000.0f;
        exposure.angle = DeviceSettings.angleFromSize(38.4f);
        exposure.invertFlag = true;
        exposure.width = 128;
        exposure.height = 512;
        exposure.densityLevels[0] = 502;
        exposure.densityLevels[1] = 502;
        exposure.densityLevels[2] = 502;
        exposure.densityLevels[3] = 502;

        exposure.thresholds[0] = 20;
        exposure.thresholds[1] = 40;
        exposure.thresholds[2] = 60;
        exposure.thresholds[3] = 100;

        exposure.lookup = Calibration.createTable(4);
        exposure.numerator = 40.0e6f;

        exposure.divisors[0] = 2;
        exposure.divisors[1] = 4;
        exposure.divisors[2] = 6;
        exposure.divisors[3] = 10;

        // Both tables get two columns per row; tableMode, indexCount and indices are not set here
        // and keep their base values.
        autoParams.columnCount = 2;

        autoParams.primaryTable[0][0] = 6f;
        autoParams.primaryTable[0][1] = 15f;

        autoParams.primaryTable[1][0] = 9f;
        autoParams.primaryTable[1][1] = 20f;

        autoParams.primaryTable[2][0] = 12f;
        autoParams.primaryTable[2][1] = 25f;

        autoParams.primaryTable[3][0] = 15f;
        autoParams.primaryTable[3][1] = 30f;

        autoParams.secondaryTable[0][0] = 4f;
        autoParams.secondaryTable[0][1] = 9f;

        autoParams.secondaryTable[1][0] = 9f;
        autoParams.secondaryTable[1][1] = 15f;

        autoParams.secondaryTable[2][0] = 9f;
        autoParams.secondaryTable[2][1] = 20f;

        autoParams.secondaryTable[3][0] = 12f;
        autoParams.secondaryTable[3][1] = 25f;

        autoParams.minScale = 7.5f;
        autoParams.maxScale = 10.0f;


        settings.levelCount = 4;
        settings.levels[0] = 6f;
        settings.levels[1] = 12f;
        settings.levels[2] = 20f;
        settings.levels[3] = 25f;

        settings.spacing = 10;
        settings.columnStep = 16;
        // Integer division: 512 / 2 = 256.
        settings.regionHeight = exposure.height / 2;

        // labelWidth and rowStep are not set in this constructor, so they keep their base values.
        settings.rateCount = 4;

        settings.rates[0] = 1250;
        settings.rates[1] = 2000;
        settings.rates[2] = 3200;
        settings.rates[3] = 4000;

        settings.rateScale = 6.6666665f;
        settings.averageCount = 16;
        // Five offsets, symmetric around zero: 0, then 7 and 12 and their negatives.
        settings.offsetCount = 5;

        settings.offsets[0] = 0;
        settings.offsets[1] = 7;
        settings.offsets[2] = 12;

        settings.offsets[3] = -7;
        settings.offsets[4] = -12;
        settings.enabled = true;

        settings.altLevelCount = 4;
        settings.altLevels[0] = 6;
        settings.altLevels[1] = 12;
        settings.altLevels[2] = 20;
        settings.altLevels[3] = 25;

        // Eight entries: the first four repeat rates and the last four double them, for example
        // 1250 * 2 = 2500 and 4000 * 2 = 8000.
        settings.altRateCount = 8;
        settings.altRates[0] = 1250;
        settings.altRates[1] = 2000;
        settings.altRates[2] = 3200;
        settings.altRates[3] = 4000;

        settings.altRates[4] = 2500;
        settings.altRates[5] = 4000;
        settings.altRates[6] = 6400;
        settings.altRates[7] = 8000;

        settings.altAverageCount = 8;
        settings.altRateScale = 6.6666665f;
        settings.altOffsetCount = 5;

        settings.altOffsets[0] = 0;
        settings.altOffsets[1] = 7;
        settings.altOffsets[2] = 12;

        settings.altOffsets[3] = -7;
        settings.altOffsets[4] = -12;
        settings.filterCount = 3;

        settings.filters[0] = 255;
        settings.filters[1] = 128;
        settings.filters[2] = 64;
        settings.pulsed = true;

        synchronized(this){}

        // Runs after every field above is set; the labels below also read exposure.width.
        super.layoutDisplays();

        final int size = 40, offs = 30;

        setFontSize(size);
        setTextVisible(true);

        final PrefStore session = PrefStore.getInstance(null);
        // The left and right labels sit at -30 and +30 from a position based on the width of 128;
        // the centre label is read at 128 / 2 = 64.
        labelLeft = DrawUtil.createLabel(exposure.width, 2, -offs, session, getLeftText());
        labelRight = DrawUtil.createLabel(exposure.width, 2, offs, session, getRightText());
        labelCenter = session.readInt(exposure.width / 2, getCenterText());
    }

    @Override
    public final BaseDevice createSession(){

        // The cast below needs the base session to have created a UdpStreamer; any other streamer
        // type throws ClassCastException.
        final BaseDevice out = (BaseDevice)super.createSession();

        // the host is a static setting of the streamer class
        ((UdpStreamer)out.streamer).host = "203.0.113.1";

        return out;
    }

    @Override
    public final ImageProcessor createCamera(){

        final float[] angles = new float[4];

        // Gathers one angle per index for the four slots.
        for(int i=0;i<4;i++){

            angles[i] = getAngleAt(i);
        }

        return DrawUtil.createChart(0.3f, exposure.width, exposure.height, angles);
    }

    @Override
    public final FrameDecoder createRenderer(){

        // Sized from exposure.width, so a width change affects only renderers built after it.
        return new FrameAssembler(exposure.width, 0);
    }

    @Override
    public final boolean usesDynamicPower(){ return true; }

    @Override
    public final boolean supportsFlaps(){ return true; }

    @Override
    public final boolean hasRetractableGear(){ return true; }
}
