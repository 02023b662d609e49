/*
 * Measures a spectral Doppler trace drawn in the bottom 30% of the canvas, from 70% of its height
 * down to the bottom. Values in samples, on a 0 to 128 scale, are mapped onto that strip; start
 * and end markers give two velocities from their heights above a baseline set by handleType, and
 * two peak markers bound an area under the curve used as a mean. draw places the start and end
 * markers on first use and refreshes the peak markers from the native util calls on every pass. It
 * then paints guides, curves, icon and the PS, ED, S/D, RI and PI labels, with the handles on top.
 */
package app.zalretec.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;

import app.util.DrawUtil;
import com.bodygen.bodygen.R;
import com.mimero.pvus_android.measure.USMarkView;
import com.mimero.pvus_android.ndk.util;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class SdRatioTool extends Measurement {

    /**
     * Created by the first draw or by addPoint; their Y positions give the two velocities.
     */
    public Handle startMarker = null;
    public Handle endMarker = null;
    /**
     * Bound the area for the mean; rebuilt on every draw whenever util.findPeak returns indices.
     */
    public Handle peakMarker1, peakMarker2;
    /**
     * Waveform values, one per column of the trace; null skips the curve, peak and area steps.
     */
    public int[] samples;

    @Override
    public void draw(Canvas canvas) {
        // Markers are placed only once; later draws keep whatever positions they then hold.
        if (startMarker == null) {
            // place the two markers on the points reported by the native side
            int[] peakIndex = util.findSD();
            float graphLeft = 80, graphRight = canvas.getWidth() - 80;
            if (peakIndex != null && samples != null) {
                // X scale spreads all samples over the canvas width minus 160; Y scale maps 128
                // sample units onto the strip height. Example: height 1000 gives 300/128 ≈ 2.34 px
                // per unit, so a value of 64 lands 150 px into the strip, at 850.
                float bmp2canvasX = (graphRight - graphLeft) / samples.length;
                float bmp2canvasY = canvas.getHeight() * 0.3f / 128.0f;
                PointF topPeak = new PointF(peakIndex[0] * bmp2canvasX, samples[peakIndex[0]] * bmp2canvasY);
                PointF bottomPeak = new PointF(peakIndex[1] * bmp2canvasX, samples[peakIndex[1]] * bmp2canvasY);

                startMarker = new Handle(topPeak.x, topPeak.y + canvas.getHeight() * 0.7f, markType);
                endMarker = new Handle(bottomPeak.x, bottomPeak.y + canvas.getHeight() * 0.7f, markType);
            } else {
                // Without native indices or samples, both markers start at mid-width, at 75% and
                // 95% of the height.
                startMarker = new Handle(canvas.getWidth() / 2.0f, canvas.getHeight() * 0.75f, markType);
                endMarker = new Handle(canvas.getWidth() / 2.0f, canvas.getHeight() * 0.95f, markType);
            }
        }
        Paint paint = new Paint();
        paint.setStrokeWidth(1);
        paint.setColor(0xFFFFFFFF);
        paint.setStyle(Style.STROKE);
        // Dashes of 10 px on and 10 px off, shifted by 2 px.
        PathEffect effects = new DashPathEffect(new float[]{10, 10, 10, 10}, 2);
        paint.setPathEffect(effects);

        if (startMarker != null) {
            // A selected marker also gets a green horizontal guide at its height, stopping 140 px
            // short of the right edge.
            if (selectedHandle == startMarker) {
                paint.setColor(0xFF00FF00);
                Path p = new Path();
                p.moveTo(0, startMarker.posY);
                p.lineTo(canvas.getWidth() - 140, startMarker.posY);
                canvas.drawPath(p, paint);
            }
            Path p = new Path();
            // Vertical line at the marker's X through the whole trace strip.
            p.moveTo(startMarker.posX, canvas.getHeight() * 0.7f);
            p.lineTo(startMarker.posX, canvas.getHeight());
            canvas.drawPath(p, paint);

            if (endMarker != null) {
                if (selectedHandle == endMarker) {
                    paint.setColor(0xFF00FF00);
                    Path p2 = new Path();
                    p2.moveTo(0, endMarker.posY);
                    p2.lineTo(canvas.getWidth() - 140, endMarker.posY);
                    canvas.drawPath(p2, paint);
                } else {
                    // Restores white, since the start marker's branch may have left the paint
                    // green.
                    paint.setColor(0xFFFFFFFF);
                }
                Path p2 = new Path();
                p2.moveTo(endMarker.posX, canvas.getHeight() * 0.7f);
                p2.lineTo(endMarker.posX, canvas.getHeight());
                canvas.drawPath(p2, paint);
                if (samples != null) {

                    // paint is shared with the base class and is changed here, so later users
                    // of paint receive these settings.
                    paint = paint;
                    // Resets stroke, colour and dash so the peak lines start from white dashes
                    // whatever the marker lines left.
                    paint.setStrokeWidth(1);
                    paint.setColor(0xFFFFFFFF);
                    paint.setStyle(Style.STROKE);
                    PathEffect effects2 = new DashPathEffect(new float[]{10, 10, 10, 10}, 2);
                    paint.setPathEffect(effects2);

                    //画peak点
                    int[] peakIndex = util.findPeak();
                    float graphLeft = 80, graphBottom = canvas.getHeight() * 0.7f, graphRight = canvas.getWidth() - 80;
                    if (samples != null && peakIndex != null) {
                        float bmp2canvasX = (graphRight - graphLeft) / samples.length;
                        // Uses indices 0 and 2 of the native result; both peak markers sit halfway
                        // down the strip, at 85% of the height.
                        peakMarker1 = new Handle(peakIndex[0] * bmp2canvasX, graphBottom + canvas.getHeight() * 0.3f / 2.0f, markType);
                        peakMarker2 = new Handle(peakIndex[2] * bmp2canvasX, graphBottom + canvas.getHeight() * 0.3f / 2.0f, markType);
                    }

                    if (peakMarker1 != null) {

                        // Peak lines are dark yellow, dark green while their marker is selected.
                        paint.setColor(appContext.getResources().getColor(R.color.colorYellowDark));
                        if (selectedHandle == peakMarker1) {
                            paint.setColor(appContext.getResources().getColor(R.color.colorGreenDark));
                            Path p3 = new Path();
                            p3.moveTo(0, peakMarker1.posY);
                            p3.lineTo(canvas.getWidth() - 140, peakMarker1.posY);
                            canvas.drawPath(p3, paint);

                        }
                        Path p3 = new Path();
                        p3.moveTo(peakMarker1.posX, canvas.getHeight() * 0.7f);
                        p3.lineTo(peakMarker1.posX, canvas.getHeight());
                        canvas.drawPath(p3, paint);

                        if (peakMarker2 != null){
                            if (selectedHandle == peakMarker2) {
                                paint.setColor(appContext.getResources().getColor(R.color.colorGreenDark));
                                Path p4 = new Path();
                                p4.moveTo(0, peakMarker2.posY);
                                p4.lineTo(canvas.getWidth() - 140, peakMarker2.posY);
                                canvas.drawPath(p4, paint);
                            } else {
                                // Resets to yellow in case the first peak's selected branch left
                                // it green.
                                paint.setColor(appContext.getResources().getColor(R.color.colorYellowDark));
                            }
                            Path p4 = new Path();
                            p4.moveTo(peakMarker2.posX, canvas.getHeight() * 0.7f);
                            p4.lineTo(peakMarker2.posX, canvas.getHeight());
                            canvas.drawPath(p4, paint);
                        }
                    }

                    //画曲线
                    if (samples != null){
                        graphBottom = canvas.getHeight() * 0.7f;
                        float bmp2canvasX = (graphRight - graphLeft) / samples.length;
                        float bmp2canvasY = canvas.getHeight() * 0.3f / 128.0f;
                        paint.setColor(appContext.getResources().getColor(R.color.colorGreenDark));
                        paint.setStyle(Style.STROKE);

                        Path curve = new Path();
                        curve.moveTo(0, samples[0] * bmp2canvasY + graphBottom);
                        // Takes every eighth sample; a point is skipped when the sample four
                        // before or after lies more than 60 px away or y is not positive, so a
                        // spike leaves a straight segment to the next kept point.
                        for (int i = 1; i < samples.length; i += 8) {
                            float x = i * bmp2canvasX;
                            float y = samples[i] * bmp2canvasY + graphBottom;
                            float front = i - 4 > 0 ? samples[i - 4] * bmp2canvasY + graphBottom : y, behind = i + 4 < samples.length ? samples[i + 4] * bmp2canvasY + graphBottom : y;
                            if (!(Math.abs(front - y) > 60 || Math.abs(behind - y) > 60 || y <= 0)) {
                                curve.lineTo(x, y);
                            }
                        }

                        canvas.drawPath(curve, paint);

                        curve.reset();
                        // Offset is the baseline level inside the strip, a quarter of it per
                        // handleType step; the second curve is the first pulled to 58% of its
                        // distance from that baseline. Example: height 1000 and handleType 2 give
                        // offset 150, so a point 300 px into the strip is drawn 150 + 150 × 0.58 =
                        // 237 px in.
                        float offset = canvas.getHeight() * 0.3f * (handleType / 4.0f);
                        curve.moveTo(0, (samples[0] * bmp2canvasY - offset) * 0.58f + offset + graphBottom);
                        for (int i = 1; i < samples.length; i += 8) {
                            float x = i * bmp2canvasX;
                            float y = (samples[i] * bmp2canvasY - offset) * 0.58f + offset + graphBottom;
                            float front = i - 4 > 0 ? (samples[i - 4] * bmp2canvasY - offset) * 0.58f + offset + graphBottom : y, behind = i + 4 < samples.length ? (samples[i + 4] * bmp2canvasY - offset) * 0.58f + offset + graphBottom : y;
                            if (!(Math.abs(front - y) > 60 || Math.abs(behind - y) > 60 || y <= 0)) {
                                curve.lineTo(x, y);
                            }
                        }
                        // The compressed copy is drawn red over the green trace.
                        paint.setColor(Color.RED);
                        canvas.drawPath(curve, paint);
                    }
                }
                if (selected) {
                    paint = new Paint();
                    paint.setStyle(Style.FILL);
                    paint.setColor(0x7000FF00);
                    canvas.drawRect(bounds.left, bounds.top, bounds.left + bounds.width, bounds.top + bounds.height, paint);
                }

                //锚点
                Bitmap sourceBmp = USMarkView.getMarkBitmap(markType, false);
                float imgWidth = sourceBmp.getWidth();
                float imgHeight = sourceBmp.getHeight();
                Matrix matrix = new Matrix();
                // Scaled mark icon, painted at the top-left of bounds by the next call.
                DrawUtil.scaleMatrix(handleSize, imgHeight, 2.0f, matrix, handleSize / imgWidth / 2.0f);
                Bitmap query = Bitmap.createBitmap(sourceBmp, 0, 0, (int) imgWidth, (int) imgHeight, matrix, true);

                //文字
                paint = DrawUtil.drawBitmapAndCreatePaint(canvas, query, bounds.left, bounds.top, null);
                paint.setColor(0xFFFFFFFF);
                paint.setStrokeWidth(2);
                DecimalFormat df2 = DrawUtil.setTextSizeAndFormat(paint, textSize, "##0.00");
                float s1 = 0, s2 = 0;
                if (startMarker != null && endMarker != null) {
                    // Baseline sits at 70% of the height plus 7.5% per handleType step, the same
                    // level as offset above. Each velocity is the marker's pixel distance above it
                    // times lineScale. Example: height 1000 and handleType 2 give baseline 850; a
                    // marker at 700 yields 150 × lineScale, and one below the baseline a negative
                    // value.
                    s1 = (float) ((canvas.getHeight() * (0.7f + 0.075f * handleType) - startMarker.posY) != 0 ? (canvas.getHeight() * (0.7f + 0.075f * handleType) - startMarker.posY) * lineScale : 0);
                    s2 = (float) ((canvas.getHeight() * (0.7f + 0.075f * handleType) - endMarker.posY) != 0 ? (canvas.getHeight() * (0.7f + 0.075f * handleType) - endMarker.posY) * lineScale : 0);
                    float shortestDistanceOfPeak = 0.0f;
                    if (peakMarker1 != null && peakMarker2 != null && samples != null){
                        //峰点横坐标转成索引
                        int num = samples.length;
                        float graphLeft = 80, graphRight = canvas.getWidth() - 80;
                        // Inverses of the drawing scales: canvas X to sample index, and canvas Y
                        // to sample units.
                        float amp2canvasX = (float)num / (graphRight - graphLeft);
                        float amp2canvasY = 128.0f / (canvas.getHeight() * 0.3f);

                        int i1 = (int)((peakMarker1.posX * amp2canvasX));
                        int i2 = (int)((peakMarker2.posX * amp2canvasX));

                        // Orders the indices so the polygon runs left to right whichever peak is
                        // first.
                        if (i1 > i2){
                            int tempI = i1;
                            i1 = i2;
                            i2 = tempI;
                        }

                        // Polygon: samples from i1 up to i2 (capped at the sample count), back
                        // along the baseline value, then closed at the first sample.
                        float area = 0.0f;
                        List<PointF> points = new ArrayList<>();
                        //计算面积
                        //1.构造point点的集合
                        for (int i = i1; i < (i2 > samples.length ? samples.length : i2) ; i ++){
                            points.add(new PointF(i, samples[i]));
                        }
                        // Baseline in sample units: 32 per handleType step, which matches 7.5% of
                        // the height per step; 128 is lowered to 127.
                        int type = handleType * 32 == 128 ? 127 : handleType * 32;
                        for (int i = (i2 > samples.length ? samples.length : i2) - 1; i >= i1; i --){
                            points.add(new PointF(i, type));
                        }
                        points.add(new PointF(i1, samples[i1]));

                        //2.累计求面积
                        if (points.size() < 3) {
                            // With equal indices only the closing point exists, so there is no
                            // area.
                            area = 0;
                        } else {
                            // Shoelace sum over consecutive vertices; the last vertex repeats the
                            // first, closing the polygon, and the absolute value makes the area
                            // independent of winding.
                            float sumXY = 0.0f;
                            float sumYX = 0.0f;
                            for (int i = 0; i < points.size() - 1; i++) {
                                PointF current = points.get(i);
                                PointF next = points.get(i + 1);
                                sumXY += current.x * next.y;
                                sumYX += current.y * next.x;
                            }
                            area = (float) ((sumXY - sumYX) / 2.0);
                            if (area < 0) {
                                area = -area;
                            }
                        }
                        // pixelsPerMm cancels, so this is the polygon's pixel area over its pixel
                        // width times lineScale: the mean height of the curve above the baseline
                        // in the units of s1 and s2. Example: 600 px² over 20 px gives 30 ×
                        // lineScale.
                        shortestDistanceOfPeak = area / pixelsPerMm * lineScale / amp2canvasX / amp2canvasY / (Math.abs(peakMarker2.posX - peakMarker1.posX) / pixelsPerMm);
                    }
                    // PI is the velocity difference over that mean; a zero mean, including when
                    // peaks or samples are missing, shows a dash.
                    String piStr = shortestDistanceOfPeak != 0 ? df2.format(Math.abs((s1 - s2) / shortestDistanceOfPeak)) : "--";
                    StringBuilder psBuilder = new StringBuilder();
                    DrawUtil.appendString(appContext, R.string.human_pw_sd_ps, psBuilder, ": ");
                    // Five label lines at multiples of labelOffset: PS from s1, ED from s2, S/D,
                    // RI and PI.
                    canvas.drawText(DrawUtil.appendFormatted(df2, s1, psBuilder, "cm/s"), bounds.left + handleSize / 2, bounds.top + labelOffset, paint);
                    StringBuilder edBuilder = new StringBuilder();
                    DrawUtil.appendString(appContext, R.string.human_pw_sd_ed, edBuilder, ": ");
                    canvas.drawText(DrawUtil.appendFormatted(df2, s2, edBuilder, "cm/s"), bounds.left + handleSize / 2, bounds.top + labelOffset * 2, paint);
                    canvas.drawText(appContext.getResources().getString(R.string.human_pw_sd) + ": " + df2.format(Math.abs((s1 / s2))), bounds.left + handleSize / 2, bounds.top + labelOffset * 3, paint);
                    canvas.drawText(appContext.getResources().getString(R.string.human_pw_ri) + ": " + df2.format(Math.abs((s1 - s2) / s1)), bounds.left + handleSize / 2, bounds.top + labelOffset * 4, paint);
                    canvas.drawText(DrawUtil.appendStringAndValue(appContext, R.string.human_pw_pi, new StringBuilder(), ": ", piStr), bounds.left + handleSize / 2, bounds.top + labelOffset * 5, paint);
                }
            }
        }

        //锚点
        if (startMarker != null) startMarker.draw(canvas, startMarker == selectedHandle);
        // Handles come last, over the curves and labels, each highlighted when it is the selected
        // handle.
        if (endMarker != null) endMarker.draw(canvas, endMarker == selectedHandle);
    }

    @Override
    public void reset() {
        // Clears only the selection; markers and samples are kept.
        this.selectedHandle = null;
        selected = false;
    }
    @Override
    public void finish() {
    }

    @Override
    public int kindCode() {
        return 5;
    }

    @Override
    public void addPoint(PointF pt) {
        // The first point places the start marker, the second the end marker; further points are
        // ignored and leave the selection as it was.
        if (startMarker == null) {
            startMarker = new Handle(pt.x, pt.y, markType);
        } else if (endMarker == null) {
            endMarker = new Handle(pt.x, pt.y, markType);
        } else {
            return;
        }
        this.selectedHandle = null;
    }


    @Override
    public boolean isComplete() {
        // Complete once both velocity markers exist; peak markers are not required.
        return startMarker != null && endMarker != null;
    }

    @Override
    public Handle getSelectedHandle() {
        return this.selectedHandle;
    }

    @Override
    public Shape hitTest(PointF pt) {
        // The end marker is tested first, so it wins where the two overlap; peak markers are never
        // hit-tested. A hit on the label box selects the whole tool, and a miss clears both kinds
        // of selection and returns null.
        if (endMarker != null) {
            selectedHandle = endMarker.hitTest(pt);
            if (selectedHandle != null) return this;
        }
        if (startMarker != null) {
            selectedHandle = startMarker.hitTest(pt);
            if (selectedHandle != null) return this;
        }

        if (hitBounds(pt)) {
            selected = true;
            return this;
        }

        this.selectedHandle = null;
        this.selected = false;
        return null;
    }

}
