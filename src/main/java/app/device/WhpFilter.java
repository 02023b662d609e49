/*
 * Sets fixed exposure and two-step auto values for a profile tagged "WHP", and overrides
 * interleave to pad a frame's edges by repeating the nearest inner rows. interleave treats the
 * input as rows of 512 bytes and returns a new array of the same length.
 */
package app.device;

public final class WhpFilter extends AutoControl {

    public WhpFilter(String str) {
        super(str);
        setCode("WHP");
        ExposureTable exposureTable2 = exposureTable;
        exposureTable2.maxDensity = 100000.0f;
        exposureTable2.angle = DeviceSettings.angleFromSize(25.6f);
        ExposureTable exposureTable3 = exposureTable;
        exposureTable3.invertFlag = true;
        exposureTable3.width = 128;
        exposureTable3.height = 512;
        exposureTable3.densityLevels[0] = 512;
        exposureTable3.densityLevels[1] = 512;
        exposureTable3.densityLevels[2] = 512;
        exposureTable3.densityLevels[3] = 512;
        exposureTable3.thresholds[0] = 20;
        exposureTable3.thresholds[1] = 30;
        exposureTable3.thresholds[2] = 40;
        exposureTable3.thresholds[3] = 55;
        Calibration.holder.getClass();
        // Built with 5 and paired with a 5.0E7 numerator, where the other profiles here use 4 and
        // 4.0E7.
        exposureTable3.lookup = Calibration.buildTable(5);
        exposureTable.numerator = 5.0E7f;
        ExposureTable exposureTable4 = exposureTable;
        exposureTable4.divisors[0] = 3;
        exposureTable4.divisors[1] = 4;
        exposureTable4.divisors[2] = 5;
        exposureTable4.divisors[3] = 7;
        this.autoParams.stepCount = 2;
        this.autoParams.lowCurves[0][0] = 6.0f;
        this.autoParams.lowCurves[0][1] = 12.0f;
        this.autoParams.lowCurves[1][0] = 9.0f;
        this.autoParams.lowCurves[1][1] = 15.0f;
        this.autoParams.lowCurves[2][0] = 9.0f;
        this.autoParams.lowCurves[2][1] = 20.0f;
        this.autoParams.lowCurves[3][0] = 9.0f;
        this.autoParams.lowCurves[3][1] = 25.0f;
        this.autoParams.highCurves[0][0] = 6.0f;
        this.autoParams.highCurves[1][0] = 9.0f;
        this.autoParams.highCurves[2][0] = 12.0f;
        this.autoParams.highCurves[3][0] = 15.0f;
        this.autoParams.scaleA = 10.0f;
        this.autoParams.scaleB = 14.0f;
        synchronized (this) {
        }
    }

    @Override
    public final byte[] interleave(byte[] bArr) {
        // Row count, rounded down; any bytes past the last full row are copied through unchanged.
        int length = bArr.length / 512;
        byte[] bArr2 = new byte[bArr.length];
        System.arraycopy(bArr, 0, bArr2, 0, bArr.length);
        // Reads come from this separate copy, so rows already overwritten in the output never feed
        // later reads.
        byte[] bArr3 = new byte[bArr.length];
        System.arraycopy(bArr, 0, bArr3, 0, bArr.length);
        // Rows 0 and 1 take row 2, and the last two rows take the third from last; with 10 rows,
        // rows 8 and 9 get row 7. The input needs at least 3 full rows (1536 bytes), or the
        // indexes go out of range.
        for (int i = 0; i < 512; i++) {
            bArr2[i] = bArr3[i + 1024];
            bArr2[i + 512] = bArr3[i + 1024];
            bArr2[((length - 1) * 512) + i] = bArr3[((length - 3) * 512) + i];
            bArr2[((length - 2) * 512) + i] = bArr3[((length - 3) * 512) + i];
        }
        return bArr2;
    }
}
