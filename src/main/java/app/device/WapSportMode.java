/*
 * Defines the WAP profile, which has a low-power and a high-power variant of its exposure table,
 * auto parameters and profile settings. The constructor loads the same values as the high-power
 * branch of setMode. Each call to setMode records the mode in lowPower, rewrites the whole set of
 * values for that mode and rebuilds the view. Several overrides read lowPower: getIndex,
 * createTrack, buildSettings and copy. In low-power mode createTrack yields no chart, and
 * createSummary returns null in both modes.
 */
package app.device;

public final class WapSportMode extends BaseProfile{
  /**
   * Every table and settings value assigned here equals its value in the high-power branch of
   * setMode, so a new instance starts with high-power values; the constructor does not assign
   * lowPower itself.
   */
  public WapSportMode(final String id){super(id);
    //init
    setName("WAP");

    //ExposureTable
    table.maxDensity = 60f;
    // 60 degrees in radians is 1.0471975511965976, the same literal that createTrack passes to
    // setupFocused.
    table.angle = (float)(60f*Math.PI/180f);//60 degrees
    table.invertFlag = false;
    table.width = 128;
    table.height = 512;
    table.densityLevels[0]=512;table.densityLevels[1]=512;table.densityLevels[2]=512;table.densityLevels[3]=512;
    table.thresholds[0]=90;table.thresholds[1]=160;table.thresholds[2]=220;table.thresholds[3]=305;
    table.lookup=Calibration.buildLookup(4);
    table.numerator=40000000;
    table.divisors[0]=9;table.divisors[1]=16;table.divisors[2]=22;table.divisors[3]=31;
    //AutoParams (minStep, maxStep, targets, gains, count, offsets, attack, release)
    autoParams.minStep=1;
    autoParams.maxStep=1;
    autoParams.targetTable[0][0]=40;autoParams.targetTable[1][0]=60;autoParams.targetTable[2][0]=80;autoParams.targetTable[3][0]=100;
    autoParams.gainTable[0][0]=40;autoParams.gainTable[1][0]=60;autoParams.gainTable[2][0]=80;autoParams.gainTable[3][0]=100;
    autoParams.count = 3;
    autoParams.offsets[0]=0;autoParams.offsets[1]=-7;autoParams.offsets[2]=7;
    autoParams.attack = 3.2f;
    autoParams.release = 5f;
    //profile settings
    profileSettings.levelCount=4;
    profileSettings.levels[0]=40;profileSettings.levels[1]=60;profileSettings.levels[2]=80;profileSettings.levels[3]=100;
    profileSettings.rateLimit=20;
    profileSettings.blockSize=16;
    // Integer arithmetic gives (512*2)/5 = 1024/5 = 204, with the fraction dropped; height must be
    // set above for this to use 512.
    profileSettings.hop=(table.height*2)/5;
    profileSettings.windowSize=16;
    profileSettings.capacity=64;
    profileSettings.depth = 4;
    profileSettings.timings[0]=1250;profileSettings.timings[1]=1600;profileSettings.timings[2]=2000;profileSettings.timings[3]=2500;
    profileSettings.threshold = 2.5f;
    profileSettings.binSize = 16;
    profileSettings.passes = 1;
    profileSettings.offsets[0]=0;
    profileSettings.interpolate = false;
    profileSettings.stride=4;
    profileSettings.densities[0]=40;profileSettings.densities[1]=60;profileSettings.densities[2]=80;profileSettings.densities[3]=100;
    profileSettings.channels = 4;
    profileSettings.intervals[0]=1250;profileSettings.intervals[1]=1600;profileSettings.intervals[2]=2000;profileSettings.intervals[3]=2500;
    profileSettings.queueSize = 8;
    profileSettings.scaleFactor = 2.5f;
    profileSettings.repeat=1;
    profileSettings.shifts[0]=0;
    profileSettings.kernel=3;
    profileSettings.palette[0]=255;profileSettings.palette[1]=128;profileSettings.palette[2]=64;
    profileSettings.sharp=false;
    synchronized(this){}

    //build view
    initView();
  }
  /**
   * Runs the base view setup and then applies scale 40 with tracking off; the constructor and the
   * end of setMode both call it, so the view is rebuilt each time the mode changes.
   */
  @Override public void initView(){
    super.initView();
    setScale(40);
    setTracking(false);
  }
  /**
   * lowPower is stored before anything else so that the getters agree with the new mode. Both
   * branches assign the same set of fields, so switching modes leaves no value behind from the
   * previous mode.
   */
  @Override public void setMode(final boolean lowPowerMode){lowPower=lowPowerMode;
    if(lowPowerMode){
      //ExposureTable
      table.maxDensity = 0f;
      table.angle = (float)(80f*Math.PI/180f);//80 degrees
      table.invertFlag = false;
      table.width = 128;
      table.height = 512;
      table.densityLevels[0]=512;table.densityLevels[1]=512;table.densityLevels[2]=512;table.densityLevels[3]=512;
      table.thresholds[0]=90;table.thresholds[1]=120;table.thresholds[2]=140;table.thresholds[3]=160;
      // A fresh lookup is built on every setMode call, not reused from the previous mode.
      table.lookup=Calibration.buildLookup(4);
      table.numerator=40000000;
      table.divisors[0]=9;table.divisors[1]=12;table.divisors[2]=14;table.divisors[3]=16;
      //AutoParams (min, max, target, gain, attack, release)
      autoParams.minStep=1;
      autoParams.maxStep=1;
      // In low power the four targets, gains, levels and densities become pairs of equal values,
      // 50,50,80,80, where high power uses 40,60,80,100.
      autoParams.targetTable[0][0]=50;autoParams.targetTable[1][0]=50;autoParams.targetTable[2][0]=80;autoParams.targetTable[3][0]=80;
      autoParams.gainTable[0][0]=50;autoParams.gainTable[1][0]=50;autoParams.gainTable[2][0]=80;autoParams.gainTable[3][0]=80;
      autoParams.count = 3;
      autoParams.offsets[0]=0;autoParams.offsets[1]=-7;autoParams.offsets[2]=7;
      autoParams.attack = 3.2f;
      autoParams.release = 5f;
      //profile settings
      profileSettings.levelCount=4;
      profileSettings.levels[0]=50;profileSettings.levels[1]=50;profileSettings.levels[2]=80;profileSettings.levels[3]=80;
      profileSettings.rateLimit=20;
      profileSettings.blockSize=16;
      // Same result as in the constructor: (512*2)/5 = 204.
      profileSettings.hop=(table.height*2)/5;
      profileSettings.windowSize=16;
      profileSettings.capacity=64;
      profileSettings.depth = 4;
      // Low-power timings run from 2500 to 5000 and intervals from 2000 to 4000; the high-power
      // branch uses 1250 to 2500 for both.
      profileSettings.timings[0]=2500;profileSettings.timings[1]=3200;profileSettings.timings[2]=4000;profileSettings.timings[3]=5000;
      profileSettings.threshold = 2.5f;
      profileSettings.binSize = 16;
      profileSettings.passes = 1;
      profileSettings.offsets[0]=0;
      profileSettings.interpolate = false;
      profileSettings.stride=4;
      profileSettings.densities[0]=50;profileSettings.densities[1]=50;profileSettings.densities[2]=80;profileSettings.densities[3]=80;
      profileSettings.channels = 4;
      profileSettings.intervals[0]=2000;profileSettings.intervals[1]=2500;profileSettings.intervals[2]=3200;profileSettings.intervals[3]=4000;
      profileSettings.queueSize = 8;
      profileSettings.scaleFactor = 2.5f;
      profileSettings.repeat=1;
      profileSettings.shifts[0]=0;
      profileSettings.kernel=3;
      profileSettings.palette[0]=255;profileSettings.palette[1]=128;profileSettings.palette[2]=64;
    }else{//hi power
      //ExposureTable
      table.maxDensity = 60f;
      table.angle = (float)(60f*Math.PI/180f);//60 degrees
      table.invertFlag = false;
      table.width = 128;
      table.height = 512;
      table.densityLevels[0]=512;table.densityLevels[1]=512;table.densityLevels[2]=512;table.densityLevels[3]=512;
      table.thresholds[0]=90;table.thresholds[1]=160;table.thresholds[2]=220;table.thresholds[3]=305;
      table.lookup=Calibration.buildLookup(4);
      table.numerator=40000000;
      table.divisors[0]=9;table.divisors[1]=16;table.divisors[2]=22;table.divisors[3]=31;
      //AutoParams (min, max, target, gain, attack, release)
      autoParams.minStep=1;
      autoParams.maxStep=1;
      autoParams.targetTable[0][0]=40;autoParams.targetTable[1][0]=60;autoParams.targetTable[2][0]=80;autoParams.targetTable[3][0]=100;
      autoParams.gainTable[0][0]=40;autoParams.gainTable[1][0]=60;autoParams.gainTable[2][0]=80;autoParams.gainTable[3][0]=100;
      autoParams.count = 3;
      autoParams.offsets[0]=0;autoParams.offsets[1]=-7;autoParams.offsets[2]=7;
      autoParams.attack = 3.2f;
      autoParams.release = 5f;

      //profile settings
      profileSettings.levelCount=4;
      profileSettings.levels[0]=40;profileSettings.levels[1]=60;profileSettings.levels[2]=80;profileSettings.levels[3]=100;
      profileSettings.rateLimit=20;
      profileSettings.blockSize=16;
      profileSettings.hop=(table.height*2)/5;
      profileSettings.windowSize=16;
      profileSettings.capacity=64;
      profileSettings.depth = 4;
      profileSettings.timings[0]=1250;profileSettings.timings[1]=1600;profileSettings.timings[2]=2000;profileSettings.timings[3]=2500;
      profileSettings.threshold = 2.5f;
      profileSettings.binSize = 16;
      profileSettings.passes = 1;
      profileSettings.offsets[0]=0;
      profileSettings.interpolate = false;
      profileSettings.stride=4;
      profileSettings.densities[0]=40;profileSettings.densities[1]=60;profileSettings.densities[2]=80;profileSettings.densities[3]=100;
      profileSettings.channels = 4;
      profileSettings.intervals[0]=1250;profileSettings.intervals[1]=1600;profileSettings.intervals[2]=2000;profileSettings.intervals[3]=2500;
      profileSettings.queueSize = 8;
      profileSettings.scaleFactor = 2.5f;
      profileSettings.repeat=1;
      profileSettings.shifts[0]=0;
      profileSettings.kernel=3;
      profileSettings.palette[0]=255;profileSettings.palette[1]=128;profileSettings.palette[2]=64;
    }//end hi power
    //profile settings
    profileSettings.sharp=false;
    //build view
    initView();
  }//end setMode
  @Override public boolean isLowPower(){return lowPower;}
  /**
   * Gives 0 for low power and 1 otherwise.
   */
  @Override public int getIndex(){if(lowPower)return 0;else return 1;}
  @Override public BaseProfile copy(){
    // The copy is built from the name and the mode alone, so its tables come from the fixed values
    // in setMode and not from this instance's fields.
    final WapSportMode copy = new WapSportMode(name);
    copy.setMode(lowPower);
    return copy;
  }//end copy
  @Override public boolean isEnabled(){return true;}
  @Override public boolean isSupported(){return true;}
  @Override public ImageProcessor createTrack(){
    if(lowPower){
      // Low-power mode has no track chart, so callers must handle null.
      return null;
    }else{//hi
      final float[] angles = new float[4];
      for(int i=0;i<4;i++)angles[i]=angleAt(i);
      final ImageProcessor chart = new ImageProcessor();
      // The focused chart takes the 128x512 table size, 60.0, the 60-degree angle in radians and
      // the four angles from angleAt.
      chart.setupFocused(table.width, table.height, 60.0, 1.0471975511965976, angles);
      return chart;
    }
  }//end ImageProcessor
  @Override public FrameDecoder createRenderer(){
    // The renderer depends only on table.width, which is 128 in both modes.
    return new FrameAssembler(table.width);
  }//end renderer
  @Override public FrameReorder createSummary(){return null;}
  @Override public SignalFilter buildSettings(){
    if(lowPower){
      // The low-power filter sets offset 2, scale 3 and level 1, and enables auto gain with 24.
      final SignalFilter settings= new SignalFilter();
      settings.offset = 2;
      settings.scale = 3;
      settings.level = 1;
      settings.setAutoGain(24, true);
      return settings;
    }
    // In high power only offset 2 and scale 2 are set; every other field keeps its SignalFilter
    // default.
    final SignalFilter settings= new SignalFilter();
    settings.offset = 2;
    settings.scale = 2;
    return settings;
  }//end settings
}//end WapSportMode
