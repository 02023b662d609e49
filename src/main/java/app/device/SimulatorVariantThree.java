package app.device;

/**
 * Timing profile that sets settings and timing only; profileData and labels stay as the base class
 * leaves them.
 */
public final class SimulatorVariantThree extends AutoControl {
   public SimulatorVariantThree(String nm) {
      super(nm);
      this.setCode("WLP");
      this.settings.maxDensity = 100000.0F;
      this.settings.angle = DeviceSettings.angleFromSize(33.6F);
      this.settings.invertFlag = true;
      this.settings.width = 160;
      this.settings.height = 512;
      this.settings.densityLevels[0] = 512;
      this.settings.densityLevels[1] = 512;
      this.settings.densityLevels[2] = 512;
      this.settings.densityLevels[3] = 512;
      this.settings.thresholds[0] = 40;
      this.settings.thresholds[1] = 60;
      this.settings.thresholds[2] = 80;
      this.settings.thresholds[3] = 100;
      // The lookup size 5 and numerator 5.0E7 differ from the other profiles, which use 4 and
      // 4.0E7.
      this.settings.lookup = Calibration.createLookup(5);
      this.settings.numerator = 5.0E7F;
      this.settings.divisors[0] = 5;
      this.settings.divisors[1] = 8;
      this.settings.divisors[2] = 10;
      this.settings.divisors[3] = 13;
      // maxLevel 3 pairs with three upperTable columns per row; lowerTable fills only two columns,
      // so its third column keeps its previous value.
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
   public CameraMode createFrameSource() {
      CameraMode result = super.createFrameSource();
      // Only display.enabled is changed; everything else stays as the base class returned it.
      result.display.enabled = true;
      return result;
   }
}
