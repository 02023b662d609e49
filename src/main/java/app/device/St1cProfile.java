/*
 * Configures a profile for names that start with "ST-1C ". The constructor fills the inherited
 * exposure table, auto-control parameters and profile settings, then calls initialize, sets a
 * timeout of 40 and turns triggering on. Any other prefix returns right after super(type) and
 * leaves every inherited table untouched. createChart builds a split image combiner whose top and
 * bottom sector filters share one array of four angles taken from angleAt.
 */
package app.device;

/**
 * Mode profile for ST-1C device
 */
public final class St1cProfile extends BaseProfile {

    public St1cProfile(String type) {
        super(type);
        if(!type.startsWith("ST-1C "))
            return;

        setCode("WTP");

        // expo is a local alias for the inherited exposure field, so each write below changes this
        // profile's own table.
        DeviceSettings.ExposureTable expo = exposure;
        expo.maxDensity = 100000.f;
        expo.angle = DeviceSettings.angleFromSize(38.4f);
        expo.invertFlag = true;
        expo.width = 128;
        expo.height = 512;

        expo.densityLevels[0] = 502;
        expo.densityLevels[1] = 502;
        expo.densityLevels[2] = 502;
        expo.densityLevels[3] = 502;

        expo.thresholds[0] = 20;
        expo.thresholds[1] = 40;
        expo.thresholds[2] = 60;
        expo.thresholds[3] = 100;

        expo.numerator = 40000000.f;

        // The divisors line up index for index with the thresholds above: 20/2, 40/4, 60/6 and
        // 100/10 each give 10.
        expo.divisors[0] = 2;
        expo.divisors[1] = 4;
        expo.divisors[2] = 6;
        expo.divisors[3] = 10;

        // The argument 4 equals the number of entries filled in each four-slot table above.
        expo.lookup = Calibration.create(4);

        AutoControl.AutoParams params = autoParams;
        params.mode = 0;
        // valueCount 2 matches the columns filled below: columns 0 and 1 of rows 0 to 3, in both
        // primaryValues and secondaryValues.
        params.valueCount = 2;
        params.primaryValues[0][0] = 6.f;
        params.primaryValues[0][1] = 15.f;
        params.primaryValues[1][0] = 9.f;
        params.primaryValues[1][1] = 20.f;
        params.primaryValues[2][0] = 12.f;
        params.primaryValues[2][1] = 25.f;
        params.primaryValues[3][0] = 15.f;
        params.primaryValues[3][1] = 30.f;
        params.secondaryValues[0][0] = 4.f;
        params.secondaryValues[0][1] = 9.f;
        params.secondaryValues[1][0] = 9.f;
        params.secondaryValues[1][1] = 15.f;
        params.secondaryValues[2][0] = 9.f;
        params.secondaryValues[2][1] = 20.f;
        params.secondaryValues[3][0] = 12.f;
        params.secondaryValues[3][1] = 25.f;
        params.lowLimit = 7.5f;
        params.highLimit = 10.f;

        ProfileSettings sets = settings;
        sets.depthCount = 4;
        sets.depths[0] = 6.f;
        sets.depths[1] = 12.f;
        sets.depths[2] = 20.f;
        sets.depths[3] = 25.f;
        sets.minGain = 10;
        sets.maxGain = 16;
        // Reads exposure.height, so it must stay below the line that sets it: 512 / 2 = 256.
        sets.focus = exposure.height / 2;
        sets.frequencyCount = 4;
        sets.frequencies[0] = 1250;
        sets.frequencies[1] = 2000;
        sets.frequencies[2] = 3200;
        sets.frequencies[3] = 4000;
        // 20.f/3 is float division, about 6.667; written as 20/3 it would be integer division and
        // give 6.
        sets.frequencyScale = 20.f/3;
        sets.lineStep = 16;
        // The five angles are 0, then 7 and 12 in each direction; the alt set below repeats them.
        sets.angleCount = 5;
        sets.angles[0] = 0;
        sets.angles[1] = 7;
        sets.angles[2] = 12;
        sets.angles[3] = -7;
        sets.angles[4] = -12;
        sets.altDepthCount = 4;
        sets.altDepths[0] = 6;
        sets.altDepths[1] = 12;
        sets.altDepths[2] = 20;
        sets.altDepths[3] = 25;
        sets.altFrequencyCount = 4;
        sets.altFrequencies[0] = 1250;
        sets.altFrequencies[1] = 2000;
        sets.altFrequencies[2] = 3200;
        sets.altFrequencies[3] = 4000;
        sets.altLineStep = 8;
        sets.altFrequencyScale = 20.f/3;
        sets.altAngleCount = 5;
        sets.altAngles[0] = 0;
        sets.altAngles[1] = 7;
        sets.altAngles[2] = 12;
        sets.altAngles[3] = -7;
        sets.altAngles[4] = -12;
        sets.levelCount = 3;
        sets.levels[0] = 255;
        sets.levels[1] = 128;
        sets.levels[2] = 64;
        sets.anglesEnabled = true;
        sets.altEnabled = true;

        // initialize() runs only after every table is filled, so it sees these values; setTimeout
        // and setTriggered follow it.
        super.initialize();
        setTimeout(40);
        setTriggered(true);
    }

    @Override
    public final boolean isActive() {
        return true;
    }

    @Override
    public final SignalFilter createConfig(){
        SignalFilter o = new SignalFilter();
        o.mode = 2;
        return o;
    }

    @Override
    public final ImageProcessor createChart() {
        // Copies angleAt(0) to angleAt(3) into one new array, which both sector filters below
        // receive.
        float[] angles = new float[4];
        for(int i=0; i<4; i++)
            angles[i] = angleAt(i);

        DeviceSettings.ExposureTable expo = exposure;
        SplitImageCombiner chart = new SplitImageCombiner();
        // blockSize is the exposure height, 512 for this profile; topRows 48 and bottomRows 80 add
        // up to 128, the exposure width.
        chart.blockSize = expo.height;
        chart.topRows = 48;
        chart.bottomRows = 80;
        // 0.12217305f is 7 degrees in radians
        chart.topFilter = new ImageProcessor();
        // Both filters get the same 0.3 factor, height and angles, and differ only in their row
        // count.
        chart.topFilter.setupSector(0.3f, chart.topRows, expo.height, angles);
        chart.bottomFilter = new ImageProcessor();
        chart.bottomFilter.setupSector(0.3f, chart.bottomRows, expo.height, angles);
        return chart;
    }
}
