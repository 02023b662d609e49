/*
 * Configures the ULC profile by filling its inherited exposure table, auto parameters and profile
 * settings with fixed values in the constructor. It then builds the view and creates three labels
 * from table.width. The overrides supply the parts the framework asks for: a track chart built
 * from four angles, a session whose block counts follow the table width, a per-index default limit
 * and a signal filter. Field order matters because some settings are computed from table fields
 * assigned earlier.
 */
package app.device;

import app.util.DrawUtil;

public final class UlcSportMode extends DefaultProfile2{
  public UlcSportMode(final String id){super(id);
    //init
    setName("ULC");

    //ExposureTable
    table.maxDensity = 100000f;
    table.angle = DeviceSettings.angleFromSize(38.4f);
    table.invertFlag = true;
    table.width = 128;
    table.height = 512;
    table.densityLevels[0]=502;table.densityLevels[1]=502;table.densityLevels[2]=502;table.densityLevels[3]=502;
    table.thresholds[0]=20;table.thresholds[1]=40;table.thresholds[2]=60;table.thresholds[3]=100;
    table.lookup=Calibration.buildLookup(4);
    table.numerator=40000000;
    table.divisors[0]=2;table.divisors[1]=4;table.divisors[2]=6;table.divisors[3]=10;
    //AutoParams (min, max, target, gain, attack, release)
    autoParams.rowCount=1;
    autoParams.colCount=2;
    autoParams.levelsLow[0][0]=6;autoParams.levelsLow[0][1]=15;
    autoParams.levelsLow[1][0]=9;autoParams.levelsLow[1][1]=20;
    autoParams.levelsLow[2][0]=12;autoParams.levelsLow[2][1]=25;
    autoParams.levelsLow[3][0]=15;autoParams.levelsLow[3][1]=30;
    autoParams.levelsHigh[0][0]=4;autoParams.levelsHigh[0][1]=9;
    autoParams.levelsHigh[1][0]=9;autoParams.levelsHigh[1][1]=15;
    autoParams.levelsHigh[2][0]=9;autoParams.levelsHigh[2][1]=20;
    autoParams.levelsHigh[3][0]=12;autoParams.levelsHigh[3][1]=25;
    autoParams.lowLimit = 7.5f;
    autoParams.highLimit = 10f;

    autoParams.defaultIndex = 3;
    autoParams.offsets[0]=0;autoParams.offsets[1]=7;autoParams.offsets[2]=-7;


    //profile settings
    profileSettings.levelCount=4;
    profileSettings.levels[0]=6;profileSettings.levels[1]=12;profileSettings.levels[2]=20;profileSettings.levels[3]=25;
    profileSettings.minLevel=10;
    profileSettings.maxLevel=16;
    // Computed from table.height, so height must be assigned first; 512/2 gives 256.
    profileSettings.window=(table.height/2);//256
    profileSettings.sampleCount = 4;
    profileSettings.shutters[0]=1250;profileSettings.shutters[1]=2000;profileSettings.shutters[2]=3200;profileSettings.shutters[3]=4000;
    profileSettings.gain = 6.6666665f;
    profileSettings.gainLimit = 16;
    profileSettings.modeIndex = 5;
    profileSettings.offsets[0]=0;profileSettings.offsets[1]=7;profileSettings.offsets[2]=12;profileSettings.offsets[3]=-7;profileSettings.offsets[4]=-12;
    profileSettings.enabled = true;
    profileSettings.passes=4;
    profileSettings.values[0]=6;profileSettings.values[1]=12;profileSettings.values[2]=20;profileSettings.values[3]=25;
    profileSettings.valueCount = 4;
    profileSettings.shutterTable[0]=1250;profileSettings.shutterTable[1]=2000;profileSettings.shutterTable[2]=3200;profileSettings.shutterTable[3]=4000;
    profileSettings.echoStep = 8;
    profileSettings.scale = 6.6666665f;
    profileSettings.altMode=5;
    profileSettings.steps[0]=0;profileSettings.steps[1]=7;profileSettings.steps[2]=12;profileSettings.steps[3]=-7;profileSettings.steps[4]=-12;
    profileSettings.bandCount=3;
    profileSettings.masks[0]=255;profileSettings.masks[1]=128;profileSettings.masks[2]=64;
    profileSettings.ready=true;
    synchronized(this){}

    //build view
    super.initView();
    setScale(40);
    setTracking(true);
    //labels
    final PrefStore labelFactory = PrefStore.getInstance(null);
    final String leftText = getLeftLabelText();
    // The left and right labels differ only in the -30 and 30 arguments; both take table.width,
    // 128 here.
    leftLabel = DrawUtil.createSideLabel(table.width, 2, -30, labelFactory, leftText);
    final String rightText = getRightLabelText();
    rightLabel = DrawUtil.createSideLabel(table.width, 2, 30, labelFactory, rightText);
    final String centerText = getCenterLabelText();
    // The center label gets half the table width, 128/2 = 64.
    centerLabel = labelFactory.createLabel(table.width/2, centerText);
  }//end constructor
  @Override public ImageProcessor createTrack(){
    final float[] angles = new float[4];
    // Takes one angle for each index 0 to 3 from angleAt, then passes them to DrawUtil.createChart
    // with 0.3f and the 128x512 table size.
    for(int i=0;i<4;i++)angles[i]=angleAt(i);
    return DrawUtil.createChart(0.3f,table.width, table.height, angles);
  }//end ImageProcessor
  @Override public boolean isTimed(){return true;}
  @Override public boolean isSupported(){return true;}
  @Override public int defaultLimit(final int centerIndex,final boolean timed){
    // The else pairs with the inner if(timed), so index 0 or 1 gives 77 when timed and 59 when
    // not; any other index gives 111 whether timed or not.
    if(centerIndex==0||centerIndex==1)if(timed)return 77;else return 59;
    return 111;
  }//end limit
  @Override public BaseDevice createSession(){
    // The cast throws ClassCastException if the parent session is not a UsbDevice2; primaryBlocks
    // follows table.width (128) and secondaryBlocks is fixed at 32.
    final UsbDevice2 source = (UsbDevice2)super.createSession();
    source.primaryBlocks=table.width;
    source.secondaryBlocks=32;
    return source;
  }//end sourceBuffer
  @Override public SignalFilter buildSettings(){
    // A new filter is built on each call, with smoothing off and offset 2.
    final SignalFilter settings= new SignalFilter();
    settings.smoothing = false;
    settings.offset = 2;
    return settings;
  }//end settings
}//end ULC
