/*
 * Sets up a simulated device profile on top of AutoControl. The constructor fills exposure and
 * timing with one preset and leaves profileData and the labels as AutoControl set them.
 * createSession adds one change to the session the superclass builds.
 */
package app.device;

public final class SimulatorVariantThree extends AutoControl {
   public SimulatorVariantThree(String nm) {
      super(nm);
      this.setCode("WLP");
      this.exposure.maxDensity = 100000.0F;
      // The angle is computed from a size through DeviceSettings.angleFromSize rather than written
      // as a literal, so it follows whatever that method returns.
      this.exposure.angle = DeviceSettings.angleFromSize(33.6F);
      this.exposure.invertFlag = true;
      this.exposure.width = 160;
      this.exposure.height = 512;
      this.exposure.densityLevels[0] = 512;
      this.exposure.densityLevels[1] = 512;
      this.exposure.densityLevels[2] = 512;
      this.exposure.densityLevels[3] = 512;
      this.exposure.thresholds[0] = 40;
      this.exposure.thresholds[1] = 60;
      this.exposure.thresholds[2] = 80;
      this.exposure.thresholds[3] = 100;
      this.exposure.lookup = Calibration.createLookup(5);
      this.exposure.numerator = 5.0E7F;
      this.exposure.divisors[0] = 5;
      this.exposure.divisors[1] = 8;
      this.exposure.divisors[2] = 10;
      this.exposure.divisors[3] = 13;
      // maxLevel 3 goes with three columns per row in upperTable, while lowerTable fills only
      // columns 0 and 1. minLevel and pivot are not assigned here.
      this.timing.maxLevel = 3;
      this.timing.upperTable[0][0] = 6.0F;
      this.timing.upperTable[0][1] = 15.0F;
      this.timing.upperTable[0][2] = 25.0F;
      this.timing.upperTable[1][0] = 10.0F;
      this.timing.upperTable[1][1] = 20.0F;
      this.timing.upperTable[1][2] = 30.0F;
      this.timing.upperTable[2][0] = 10.0F;
      this.timing.upperTable[2][1] = 25.0F;
      this.timing.upperTable[2][2] = 35.0F;
      this.timing.upperTable[3][0] = 10.0F;
      this.timing.upperTable[3][1] = 25.0F;
      this.timing.upperTable[3][2] = 40.0F;
      this.timing.lowerTable[0][0] = 6.0F;
      this.timing.lowerTable[0][1] = 15.0F;
      this.timing.lowerTable[1][0] = 10.0F;
      this.timing.lowerTable[1][1] = 20.0F;
      this.timing.lowerTable[2][0] = 15.0F;
      this.timing.lowerTable[2][1] = 25.0F;
      this.timing.lowerTable[3][0] = 15.0F;
      this.timing.lowerTable[3][1] = 30.0F;
      this.timing.ratioA = 7.5F;
      this.timing.ratioB = 10.0F;
      // acquire and release the monitor once
      synchronized(this) {}
   }

   @Override
   public BaseDevice createSession() {
      // The cast requires super.createSession to return a BaseDevice. The session's display is
      // then enabled before it is returned.
      BaseDevice result = (BaseDevice) super.createSession();
      result.display.enabled = true;
      return result;
   }
}
