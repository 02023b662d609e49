/*
 * Builds the "WXP" settings profile, whose exposure table and auto-control parameters switch
 * between two fixed sets through setLevel. The constructor selects set 0 right after super(name).
 * Later setLevel calls overwrite the same shared exposure and autoParams objects in place.
 * createSession takes the superclass session and only mirrors its display.
 */
package app.device;

public final class WxpSettings extends DefaultProfile {

    public WxpSettings(String name) {
        super(name);
        this.setName("WXP");
        // Calls the overridden setLevel from the constructor, so the level-0 values are in place
        // before the constructor returns.
        this.setLevel(0);
    }

    @Override
    public final void setLevel(int level) {
        this.level = level;
        ExposureTable exposureTable;
        AutoControl.AutoParams params;
        // Only 0 selects this set. Every other value, negative ones included, falls through to the
        // second set below.
        if (level == 0) {
            exposureTable = this.exposure;
            exposureTable.maxDensity = 100000;
            // The angle is computed from 33.6f here, while the other set writes a literal.
            exposureTable.angle = DeviceSettings.angleFromSize(33.6f);
            exposureTable.invertFlag = true;
            exposureTable.width = 160;
            exposureTable.height = 512;
            exposureTable.densityLevels[0] = 512;
            exposureTable.densityLevels[1] = 512;
            exposureTable.densityLevels[2] = 512;
            exposureTable.densityLevels[3] = 512;
            exposureTable.thresholds[0] = 20;
            exposureTable.thresholds[1] = 30;
            exposureTable.thresholds[2] = 40;
            exposureTable.thresholds[3] = 60;
            exposureTable.lookup = Calibration.holder.load(5);
            exposureTable.numerator = 50000000L;
            exposureTable.divisors[0] = 3;
            exposureTable.divisors[1] = 4;
            exposureTable.divisors[2] = 5;
            exposureTable.divisors[3] = 8;
            
            params = this.autoParams;
            params.count = 3;
            params.levelsA[0][0] = 6.0f;
            params.levelsA[0][1] = 15.0f;
            params.levelsA[0][2] = 25.0f;
            params.levelsA[1][0] = 10.0f;
            params.levelsA[1][1] = 20.0f;
            params.levelsA[1][2] = 30.0f;
            params.levelsA[2][0] = 10.0f;
            params.levelsA[2][1] = 25.0f;
            params.levelsA[2][2] = 35.0f;
            params.levelsA[3][0] = 10.0f;
            params.levelsA[3][1] = 25.0f;
            params.levelsA[3][2] = 40.0f;
            params.levelsB[0][0] = 6.0f;
            params.levelsB[0][1] = 15.0f;
            params.levelsB[1][0] = 10.0f;
            params.levelsB[1][1] = 20.0f;
            params.levelsB[2][0] = 10.0f;
            params.levelsB[2][1] = 25.0f;
            params.levelsB[3][0] = 10.0f;
            params.levelsB[3][1] = 35.0f;
            params.gainA = 7.5f;
            params.gainB = 10.0f;
            // Returns early so the second set below does not overwrite these values.
            return;
        }
        
        exposureTable = this.exposure;
        exposureTable.maxDensity = 60;
        exposureTable.angle = 1.0471976f;
        exposureTable.invertFlag = false;
        exposureTable.width = 160;
        exposureTable.height = 512;
        exposureTable.densityLevels[0] = 512;
        exposureTable.densityLevels[1] = 512;
        exposureTable.densityLevels[2] = 512;
        exposureTable.densityLevels[3] = 512;
        exposureTable.thresholds[0] = 90;
        exposureTable.thresholds[1] = 160;
        exposureTable.thresholds[2] = 200;
        exposureTable.thresholds[3] = 240;
        exposureTable.lookup = Calibration.holder.load(5);
        // The int literal widens to long, giving the same numerator as level 0.
        exposureTable.numerator = 50000000;
        exposureTable.divisors[0] = 11;
        exposureTable.divisors[1] = 20;
        exposureTable.divisors[2] = 25;
        exposureTable.divisors[3] = 30;
        
        params = this.autoParams;
        params.count = 3;
        params.levelsA[0][0] = 20.0f;
        params.levelsA[0][1] = 40.0f;
        params.levelsA[0][2] = 60.0f;
        params.levelsA[1][0] = 30.0f;
        params.levelsA[1][1] = 50.0f;
        params.levelsA[1][2] = 70.0f;
        params.levelsA[2][0] = 30.0f;
        params.levelsA[2][1] = 60.0f;
        params.levelsA[2][2] = 80.0f;
        params.levelsA[3][0] = 30.0f;
        params.levelsA[3][1] = 60.0f;
        params.levelsA[3][2] = 100.0f;
        // Only column 0 of levelsB is written in this set. Column 1 entries written by an earlier
        // setLevel(0) call stay as they were.
        params.levelsB[0][0] = 30.0f;
        params.levelsB[1][0] = 50.0f;
        params.levelsB[2][0] = 60.0f;
        params.levelsB[3][0] = 80.0f;
        params.gainA = 3.5f;
        params.gainB = 5.0f;
    }

    @Override
    public final ProfileBase createSession() {
        ProfileBase session = super.createSession();
        // Assumes the superclass session has a display. A null display throws NullPointerException
        // on the next line.
        FrameDecoder frameBuffer = session.display;
        frameBuffer.mirrored = true;
        return session;
    }
}
