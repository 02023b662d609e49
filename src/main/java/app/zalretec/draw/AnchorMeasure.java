package app.zalretec.draw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

/**
 * The automatic vessel-flow measure: the S/D-RI-PI tool over the traced envelope (curve, peak
 * handles) plus the vessel line in the B image (start and end handle). It survives a clear of
 * the store.
 */
public class AnchorMeasure extends SdRatioTool {
    public int[] curve;
    public int[] peakData;
    public Handle peakHandle1;
    public Handle peakHandle2;
    public Handle startHandle;
    public Handle endHandle;

    @Override
    public void draw(Canvas canvas) {
        if (curve != null) {
            samples = curve;
        }
        if (peakHandle1 != null) {
            startMarker = peakHandle1;
        }
        if (peakHandle2 != null) {
            endMarker = peakHandle2;
        }
        super.draw(canvas);
        if (startHandle != null && endHandle != null) {
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            p.setColor(Color.GREEN);
            p.setStrokeWidth(2.0f);
            canvas.drawLine(startHandle.posX, startHandle.posY, endHandle.posX, endHandle.posY, p);
            startHandle.draw(canvas, startHandle == selectedHandle);
            endHandle.draw(canvas, endHandle == selectedHandle);
        }
    }

    @Override
    public Shape hitTest(PointF pt) {
        if (startHandle != null && startHandle.hitTest(pt) != null) {
            selectedHandle = startHandle;
            return this;
        }
        if (endHandle != null && endHandle.hitTest(pt) != null) {
            selectedHandle = endHandle;
            return this;
        }
        return super.hitTest(pt);
    }
}
