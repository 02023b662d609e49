package app.device;

import app.util.DrawUtil;

/**
 * Profile with fixed settings and no mode switch; labels are built once in the constructor after
 * the view.
 */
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
    autoParams.minStep=1;
    // maxStep 2 matches the two filled columns in each target and gain row below.
    autoParams.maxStep=2;
    autoParams.targetTable[0][0]=6;autoParams.targetTable[0][1]=15;
    autoParams.targetTable[1][0]=9;autoParams.targetTable[1][1]=20;
    autoParams.targetTable[2][0]=12;autoParams.targetTable[2][1]=25;
    autoParams.targetTable[3][0]=15;autoParams.targetTable[3][1]=30;
    autoParams.gainTable[0][0]=4;autoParams.gainTable[0][1]=9;
    autoParams.gainTable[1][0]=9;autoParams.gainTable[1][1]=15;
    autoParams.gainTable[2][0]=9;autoParams.gainTable[2][1]=20;
    autoParams.gainTable[3][0]=12;autoParams.gainTable[3][1]=25;
    autoParams.attack = 7.5f;
    autoParams.release = 10f;

    autoParams.count = 3;
    autoParams.offsets[0]=0;autoParams.offsets[1]=7;autoParams.offsets[2]=-7;


    //profile settings
    profileSettings.levelCount=4;
    profileSettings.levels[0]=6;profileSettings.levels[1]=12;profileSettings.levels[2]=20;profileSettings.levels[3]=25;
    profileSettings.rateLimit=10;
    profileSettings.blockSize=16;
    // 512 / 2 = 256, so table.height must be assigned before this line.
    profileSettings.hop=(table.height/2);//256
    profileSettings.depth = 4;
    profileSettings.timings[0]=1250;profileSettings.timings[1]=2000;profileSettings.timings[2]=3200;profileSettings.timings[3]=4000;
    // 6.6666665f is the nearest float to 20/3; threshold and scaleFactor carry the same value.
    profileSettings.threshold = 6.6666665f;
    profileSettings.binSize = 16;
    profileSettings.passes = 5;
    // passes 5 matches the five offsets filled here, and repeat 5 below matches the five shifts.
    profileSettings.offsets[0]=0;profileSettings.offsets[1]=7;profileSettings.offsets[2]=12;profileSettings.offsets[3]=-7;profileSettings.offsets[4]=-12;
    profileSettings.interpolate = true;
    profileSettings.stride=4;
    profileSettings.densities[0]=6;profileSettings.densities[1]=12;profileSettings.densities[2]=20;profileSettings.densities[3]=25;
    profileSettings.channels = 4;
    profileSettings.intervals[0]=1250;profileSettings.intervals[1]=2000;profileSettings.intervals[2]=3200;profileSettings.intervals[3]=4000;
    profileSettings.queueSize = 8;
    profileSettings.scaleFactor = 6.6666665f;
    profileSettings.repeat=5;
    profileSettings.shifts[0]=0;profileSettings.shifts[1]=7;profileSettings.shifts[2]=12;profileSettings.shifts[3]=-7;profileSettings.shifts[4]=-12;
    profileSettings.kernel=3;
    profileSettings.palette[0]=255;profileSettings.palette[1]=128;profileSettings.palette[2]=64;
    profileSettings.sharp=true;
    synchronized(this){}

    //build view
    super.initView();
    setScale(40);
    // The labels below are created after super.initView so they are not replaced when the view is
    // built.
    setTracking(true);
    //labels
    final PrefStore labelFactory = PrefStore.getInstance(null);
    final String leftText = getLeftLabelText();
    leftLabel = DrawUtil.createSideLabel(table.width, 2, -30, labelFactory, leftText);
    final String rightText = getRightLabelText();
    rightLabel = DrawUtil.createSideLabel(table.width, 2, 30, labelFactory, rightText);
    final String centerText = getCenterLabelText();
    centerLabel = labelFactory.createLabel(table.width/2, centerText);
  }//end constructor
  @Override public ImageProcessor createTrack(){
    final float[] angles = new float[4];
    for(int i=0;i<4;i++)angles[i]=angleAt(i);
    return DrawUtil.createChart(0.3f,table.width, table.height, angles);
  }//end ImageProcessor
  @Override public boolean isTimed(){return true;}
  @Override public boolean isSupported(){return true;}
  @Override public int defaultLimit(final int centerIndex,final boolean timed){
    // Center index 0 or 1 gives 77 when timed and 59 otherwise; any other index gives 111 whatever
    // timed is.
    if(centerIndex==0||centerIndex==1)if(timed)return 77;else return 59;
    return 111;
  }//end limit
  @Override public FrameSource createFrameSource(){
    // The cast requires the parent's frame source to be a UsbDevice2, otherwise a
    // ClassCastException is thrown.
    final UsbDevice2 source = (UsbDevice2)super.createFrameSource();
    // Primary block count follows the table width (128).
    source.primaryBlocks=table.width;
    source.secondaryBlocks=32;
    return source;
  }//end sourceBuffer
  @Override public SignalFilter buildSettings(){
    final SignalFilter settings= new SignalFilter();
    settings.smoothing = false;
    settings.offset = 2;
    return settings;
  }//end settings
}//end ULC
