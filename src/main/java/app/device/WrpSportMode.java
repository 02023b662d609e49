/*
 * Configures the WRP profile with fixed exposure, auto and profile values set in the constructor,
 * then builds the view and three labels the same way the ULC profile does. The overrides report
 * the profile as supported and low-power, and supply three objects: a frame-reorder summary sized
 * from table.height, a chart built from four angles and a frame decoder sized from table.width.
 * decodeChannel takes a channel number from bits 4 to 6 of a header byte.
 */
package app.device;

import app.util.DrawUtil;

public final class WrpSportMode extends BaseProfile{
  public WrpSportMode(final String id){super(id);
    //init
    setName("WRP");

    //ExposureTable
    table.maxDensity = 100000f;
    // The angle comes from DeviceSettings.angleFromSize with 64.128, not from a degree conversion.
    table.angle = DeviceSettings.angleFromSize(64.128f);
    table.invertFlag = true;
    table.width = 128;
    table.height = 512;
    table.densityLevels[0]=502;table.densityLevels[1]=502;table.densityLevels[2]=502;table.densityLevels[3]=502;
    table.thresholds[0]=40;table.thresholds[1]=60;table.thresholds[2]=80;table.thresholds[3]=100;
    table.lookup=Calibration.buildLookup(4);
    table.numerator=40000000;
    table.divisors[0]=4;table.divisors[1]=6;table.divisors[2]=8;table.divisors[3]=10;

    //AutoParams (max, target, gain, attack, release)
    autoParams.maxStep=2;
    autoParams.targetTable[0][0]=10;autoParams.targetTable[0][1]=20;
    autoParams.targetTable[1][0]=10;autoParams.targetTable[1][1]=30;
    autoParams.targetTable[2][0]=15;autoParams.targetTable[2][1]=40;
    autoParams.targetTable[3][0]=15;autoParams.targetTable[3][1]=70;
    autoParams.gainTable[0][0]=10;autoParams.gainTable[0][1]=20;
    autoParams.gainTable[1][0]=10;autoParams.gainTable[1][1]=25;
    autoParams.gainTable[2][0]=15;autoParams.gainTable[2][1]=30;
    autoParams.gainTable[3][0]=15;autoParams.gainTable[3][1]=40;
    autoParams.attack = 6.5f;
    autoParams.release = 8f;

    //profile settings
    profileSettings.levelCount=4;
    profileSettings.levels[0]=10;profileSettings.levels[1]=20;profileSettings.levels[2]=30;profileSettings.levels[3]=50;
    profileSettings.rateLimit=10;
    profileSettings.blockSize=16;
    // Half the table height, 512/2 = 256.
    profileSettings.hop=(table.height/2);
    profileSettings.depth = 4;
    profileSettings.timings[0]=1250;profileSettings.timings[1]=2000;profileSettings.timings[2]=3200;profileSettings.timings[3]=4000;
    profileSettings.threshold = 6.6666665f;
    profileSettings.binSize = 16;
    profileSettings.passes = 5;
    // The offsets and shifts hold the same five values, and passes and repeat are both 5.
    profileSettings.offsets[0]=0;profileSettings.offsets[1]=-7;profileSettings.offsets[2]=-12;profileSettings.offsets[3]=7;profileSettings.offsets[4]=12;
    profileSettings.interpolate = true;
    profileSettings.stride=4;
    profileSettings.densities[0]=10;profileSettings.densities[1]=20;profileSettings.densities[2]=30;profileSettings.densities[3]=50;
    profileSettings.channels = 4;
    profileSettings.intervals[0]=1250;profileSettings.intervals[1]=2000;profileSettings.intervals[2]=3200;profileSettings.intervals[3]=4000;
    profileSettings.queueSize = 8;
    profileSettings.scaleFactor = 6.6666665f;
    profileSettings.repeat=5;
    profileSettings.shifts[0]=0;profileSettings.shifts[1]=-7;profileSettings.shifts[2]=-12;profileSettings.shifts[3]=7;profileSettings.shifts[4]=12;
    profileSettings.kernel=3;
    profileSettings.palette[0]=255;profileSettings.palette[1]=128;profileSettings.palette[2]=64;
    profileSettings.sharp=true;
    synchronized(this){}

    //build view
    super.initView();
    setScale(40);
    setTracking(false);
    //labels
    final PrefStore labelFactory = PrefStore.getInstance(null);
    final String leftText = getLeftLabelText();
    leftLabel = DrawUtil.createSideLabel(table.width, 2, -30, labelFactory, leftText);
    final String rightText = getRightLabelText();
    rightLabel = DrawUtil.createSideLabel(table.width, 2, 30, labelFactory, rightText);
    final String centerText = getCenterLabelText();
    centerLabel = labelFactory.createLabel(table.width/2, centerText);
  }//end constructor
  @Override public boolean isSupported(){return true;}
  /**
   * Returns true unconditionally; none of this class's values depend on a power mode.
   */
  @Override public boolean isLowPower(){return true;}
  @Override public FrameReorder createSummary(){
    final FrameReorder summary = new FrameReorder();
    // total is 512 and half is 512/2 = 256, so half is derived from total and must follow it.
    summary.total=table.height;
    summary.half=summary.total/2;
    summary.reverseBlocks=true;
    summary.sliceReverse=true;
    summary.interleave=false;
    return summary;
  }
  @Override public ImageProcessor createTrack(){
    final float[] angles = new float[4];
    for(int i=0;i<4;i++)angles[i]=angleAt(i);
    // Takes one angle for each index 0 to 3 and passes them with 0.3f and the 128x512 size to
    // DrawUtil.createChart.
    return DrawUtil.createChart(0.3f,table.width, table.height, angles);
  }//end ImageProcessor
  @Override public FrameDecoder createRenderer(){
    // Built with table.width (128), 32 and 0.
    return new FrameDecoder(table.width,32,0);
  }//end renderer
  @Override public int decodeChannel(final byte header){
    // The byte is sign-extended to int before masking, but 0x70 clears every bit outside 4 to 6,
    // so the result is always 0 to 7. For example 0x35 masks to 0x30 and gives 3; (byte)0xF0
    // widens to 0xFFFFFFF0, masks to 0x70 and gives 7.
    return (header & 0x70) >> 4;//bits 4 to 6
  }
}//end WrpSportMode
