package app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.TextView;
import androidx.renderscript.Allocation;
import androidx.renderscript.Element;
import app.device.ImageProcessor;
import app.device.PrefStore;
import java.text.DecimalFormat;

/** String, marker, chart, text-drawing and RenderScript helpers shared by the models, viewers and measurements. */
public final class DrawUtil {

    private DrawUtil() {
    }

    // Device-name strings.

    public static String concat(String a, String b) { return a + b; }
    public static String join(String a, String b) { return a + b; }
    public static String withSuffix(String a, String b) { return a + b; }
    public static String concat3(String a, String b, String c) { return a + b + c; }
    public static String append(StringBuilder sb, String a, String b) { return sb.append(a).append(b).toString(); }
    public static String toText(String s, int i) { return s + i; }

    /** Appends s[from, to) and then ins, e.g. the model part of a name and its head letter. */
    public static void appendSection(String s, int from, int to, StringBuilder sb, String ins) { sb.append(s, from, to).append(ins); }
    public static void appendPart(String s, int from, int to, StringBuilder sb, String ins) { appendSection(s, from, to, sb, ins); }
    public static void appendSegment(String s, int from, int to, StringBuilder sb, String ins) { appendSection(s, from, to, sb, ins); }
    public static void splitInto(String s, int from, int to, StringBuilder sb, String ins) { appendSection(s, from, to, sb, ins); }
    public static void appendPrefix(String s, int from, int to, StringBuilder sb, String ins) { appendSection(s, from, to, sb, ins); }
    public static void appendRange(String s, int from, int to, StringBuilder sb, String ins) { appendSection(s, from, to, sb, ins); }
    public static void appendSlice(String s, int from, int to, StringBuilder sb, String ins) { appendSection(s, from, to, sb, ins); }

    /** Appends the rest of s from index from and returns the whole text. */
    public static String readSection(String s, int from, StringBuilder sb) { return sb.append(s.substring(from)).toString(); }
    public static String extractSegment(String s, int from, StringBuilder sb) { return readSection(s, from, sb); }
    public static String appendTail(String s, int from, StringBuilder sb) { return readSection(s, from, sb); }
    public static String appendRest(String s, int from, StringBuilder sb) { return readSection(s, from, sb); }
    public static String joinRemainder(String s, int from, StringBuilder sb) { return readSection(s, from, sb); }
    public static String takeRest(String s, int from, StringBuilder sb) { return readSection(s, from, sb); }
    public static String extractSection(String s, int from, StringBuilder sb) { return readSection(s, from, sb); }
    public static String finishName(String s, int from, StringBuilder sb) { return readSection(s, from, sb); }

    // Marker positions kept in the preferences: the default is width / div + delta.

    public static int createLabel(int width, int div, int delta, PrefStore store, String key) { return store.readInt(width / div + delta, key); }
    public static int createMarker(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int createIcon(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int buildLabel(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int readWeight(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int createBand(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int createPaint(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int createSlider(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int makeSideLabel(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int drawText(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int drawLabel(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int createAngledLabel(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int createGauge(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int createOverlay(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int createSegment(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int createSideLabel(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int createText(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int limitFor(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int loadViewSetting(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int readBound(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int readOffset(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int renderLabel(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int loadOffset(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }
    public static int offsetLabel(int width, int div, int delta, PrefStore store, String key) { return createLabel(width, div, delta, store, key); }

    // Scan converters for a model's geometry.

    public static ImageProcessor createChart(float aperture, int width, int height, float[] pitch) {
        ImageProcessor p = new ImageProcessor();
        p.setupSector(aperture, width, height, pitch);
        return p;
    }
    public static ImageProcessor createProcessor(float a, int w, int h, float[] p) { return createChart(a, w, h, p); }
    public static ImageProcessor createSector(float a, int w, int h, float[] p) { return createChart(a, w, h, p); }
    public static ImageProcessor createSectorChart(float a, int w, int h, float[] p) { return createChart(a, w, h, p); }
    public static ImageProcessor buildChart(float a, int w, int h, float[] p) { return createChart(a, w, h, p); }
    public static ImageProcessor buildCurve(float a, int w, int h, float[] p) { return createChart(a, w, h, p); }
    public static ImageProcessor buildGeometry(float a, int w, int h, float[] p) { return createChart(a, w, h, p); }
    public static ImageProcessor buildOverlay(float a, int w, int h, float[] p) { return createChart(a, w, h, p); }
    public static ImageProcessor createImageProcessor(float a, int w, int h, float[] p) { return createChart(a, w, h, p); }
    public static ImageProcessor createLinearChart(float a, int w, int h, float[] p) { return createChart(a, w, h, p); }
    public static ImageProcessor createSectorProcessor(float a, int w, int h, float[] p) { return createChart(a, w, h, p); }
    public static ImageProcessor newProcessor(float a, int w, int h, float[] p) { return createChart(a, w, h, p); }

    // Measurement text and drawing.

    public static String appendFormatted(DecimalFormat df, float v, StringBuilder sb, String unit) { return sb.append(df.format(v)).append(unit).toString(); }
    public static String formatMeasurement(DecimalFormat df, float v, StringBuilder sb, String unit) { return appendFormatted(df, v, sb, unit); }
    public static String formatValue(DecimalFormat df, float v, StringBuilder sb, String unit) { return appendFormatted(df, v, sb, unit); }

    public static void appendString(Context context, int resId, StringBuilder sb, String sep) { sb.append(context.getString(resId)).append(sep); }
    public static void appendLabel(Context context, int resId, StringBuilder sb, String sep) { appendString(context, resId, sb, sep); }
    public static void appendResource(Context context, int resId, StringBuilder sb, String sep) { appendString(context, resId, sb, sep); }
    public static void appendResourceString(Context context, int resId, StringBuilder sb, String sep) { appendString(context, resId, sb, sep); }
    public static String buildLabel(Context context, int resId, StringBuilder sb, String sep, String value) {
        appendString(context, resId, sb, sep);
        return sb.append(value).toString();
    }
    public static String appendStringAndValue(Context c, int resId, StringBuilder sb, String sep, String v) { return buildLabel(c, resId, sb, sep, v); }
    public static String formatResource(Context c, int resId, StringBuilder sb, String sep, String v) { return buildLabel(c, resId, sb, sep, v); }

    public static DecimalFormat createDecimalFormat(Paint paint, float size, String pattern) {
        paint.setTextSize(size);
        return new DecimalFormat(pattern);
    }
    public static DecimalFormat createFormat(Paint p, float size, String pattern) { return createDecimalFormat(p, size, pattern); }
    public static DecimalFormat setTextSizeAndFormat(Paint p, float size, String pattern) { return createDecimalFormat(p, size, pattern); }
    public static DecimalFormat applyTextSize(Paint p, float size, String pattern) { return createDecimalFormat(p, size, pattern); }

    /** Scales the matrix to sx by a / b / c. */
    public static void scaleMatrix(float a, float b, float c, Matrix m, float sx) { m.setScale(sx, a / b / c); }
    public static void setMatrix(float a, float b, float c, Matrix m, float sx) { scaleMatrix(a, b, c, m, sx); }
    public static void configureMatrix(float a, float b, float c, Matrix m, float sx) { scaleMatrix(a, b, c, m, sx); }
    public static void setMatrixScale(float a, float b, float c, Matrix m, float sx) { scaleMatrix(a, b, c, m, sx); }

    /** Draws the bitmap at (x, y) and returns a new paint for the text that follows. */
    public static Paint drawBitmap(Canvas canvas, Bitmap bitmap, float x, float y, Paint paint) {
        canvas.drawBitmap(bitmap, x, y, paint);
        return new Paint();
    }
    public static Paint drawScaledBitmap(Canvas c, Bitmap b, float x, float y, Paint p) { return drawBitmap(c, b, x, y, p); }
    public static Paint drawBitmapAndCreatePaint(Canvas c, Bitmap b, float x, float y, Paint p) { return drawBitmap(c, b, x, y, p); }
    public static Paint drawBitmapWithPaint(Canvas c, Bitmap b, float x, float y, Paint p) { return drawBitmap(c, b, x, y, p); }

    /** Draws the text on line row below top, each line lineHeight high. */
    public static void drawTextAt(float lineHeight, float row, float top, Canvas canvas, String text, float x, Paint paint) {
        canvas.drawText(text, x, top + lineHeight * row, paint);
    }
    public static void drawLabelLine(float h, float row, float top, Canvas c, String s, float x, Paint p) { drawTextAt(h, row, top, c, s, x, p); }
    public static void drawTextAtLine(float h, float row, float top, Canvas c, String s, float x, Paint p) { drawTextAt(h, row, top, c, s, x, p); }
    public static void drawText(float h, float row, float top, Canvas c, String s, float x, Paint p) { drawTextAt(h, row, top, c, s, x, p); }

    /** The fraction of weeks past n, in days (k per week), plus r. */
    public static float computeDays(float f, int n, float k, float r) { return (f - n) * k + r; }
    public static float scaleFraction(float f, int n, float k, float r) { return computeDays(f, n, k, r); }
    public static double addSquare(float a, float b, float d, float e) { return d * d + e; }

    // Viewer labels.

    public static void setFloatText(StringBuilder sb, float v, TextView view) { view.setText(sb.append(v).toString()); }
    public static void setFloatLabel(StringBuilder sb, float v, TextView view) { setFloatText(sb, v, view); }
    public static void setIntText(StringBuilder sb, int v, TextView view) { view.setText(sb.append(v).toString()); }
    public static void setIntLabel(StringBuilder sb, int v, TextView view) { setIntText(sb, v, view); }

    // RenderScript.

    public static boolean hasElement(Allocation allocation, Element element) { return allocation.getElement().isCompatible(element); }
    public static boolean hasCompatibleElement(Allocation allocation, Element element) { return hasElement(allocation, element); }
}
