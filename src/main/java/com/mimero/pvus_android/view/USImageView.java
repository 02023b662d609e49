package com.mimero.pvus_android.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.appcompat.app.ScanGeometryHolder;

import app.curl.ColorLut;
import app.curl.CurlCallback;
import app.curl.CurlController;
import app.curl.CurlPixelSource;
import app.curl.CurlSettings;
import app.curl.ImageFilter;
import app.curl.PageCurl;
import app.curl.PageCurlCache;
import app.curl.PageData;
import app.curl.PageRecord;
import app.curl.PowerData;
import app.curl.CurlRequest;
import app.frame.FrameContext;
import app.frame.ScanState;

/**
 * The ultrasound image of a viewer: scan-converts the frame's B lines (and its colour or power
 * box) into the fan image, installs the frame's geometry as the current Effect that the
 * coordinate mappings read, and shows the result, mirrored as asked, with the colour box or the PW
 * line and gate, the optional mid line and B-line guides.
 */
public class USImageView extends ImageView {
    /** B-line guides (lung preset) shown. */
    public static boolean bLineEnabled = false;
    public boolean flipped;
    public Bitmap bitmap;
    public boolean showSize;
    public int mode;
    public static final int SPECTRUM_MARGIN = 160;
    public final Paint linePaint = new Paint();
    public final Paint gatePaint = new Paint();

    public USImageView(Context context) {
        super(context);
        initPaints();
    }

    public USImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        linePaint.setColor(Color.YELLOW);
        linePaint.setStrokeWidth(2.0f);
        gatePaint.setColor(Color.GREEN);
        gatePaint.setStrokeWidth(2.0f);
        gatePaint.setStyle(Paint.Style.STROKE);
    }

    public static void setEnableBLine(boolean enable) {
        bLineEnabled = enable;
    }

    public void setShowSize(boolean showSize) {
        this.showSize = showSize;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Draws the frame of ctx into the controller's view area (its viewWidth x viewHeight, at the
     * top of this view). Returns without drawing when the frame has no B data.
     */
    public void drawFrame(FrameContext ctx, CurlController controller, boolean flipX, boolean flipY) {
        if (ctx == null || ctx.source == null || controller == null) {
            return;
        }
        PageRecord record = ctx.source;
        Object b = record.attributes.get("b_data");
        if (!(b instanceof PageData)) {
            return;
        }
        PageData pageData = (PageData) b;
        byte[] pixels = pageData.overlayPixels != null ? pageData.overlayPixels : pageData.pixels;
        int lines = pageData.frameCount;
        int samples = pageData.frameSize;
        if (pixels == null || lines < 2 || samples < 1 || pixels.length != lines * samples) {
            return;
        }
        int shown = pageData.stride > 0 ? Math.min(pageData.stride, samples) : samples;

        CurlRequest request = new CurlRequest();
        request.width = pageData.curlEnd;
        request.columns = pageData.curlStep;
        request.radiusX = pageData.curlStart;
        request.spanAngle = lines;
        request.sampleCount = samples;
        request.height = shown;
        request.key = pageData.curlEnd + "_" + pageData.curlStep + "_" + pageData.curlStart + "_" + lines + "_" + samples + "_" + shown;
        CurlCallback callback = new CurlCallback();
        callback.levels = pageData.palette;
        if (callback.levels == null || callback.levels.length < 256) {
            callback.levels = new int[256];
            for (int i = 0; i < 256; i++) {
                callback.levels[i] = i;
            }
        }

        PageCurlCache cache = PageCurlCache.getInstance();
        PageCurl geometry = cache.obtainCurl(request, callback);
        ImageFilter filter = cache.current;
        if (geometry == null || filter == null) {
            return;
        }
        byte[] bImage = filter.packBytes(pixels);
        if (bImage == null) {
            return;
        }
        bImage = bImage.clone();
        byte[] colour = null;
        byte[] power = null;
        Object c = record.attributes.get("color_data");
        Object p = record.attributes.get("power_data");
        if (c instanceof CurlSettings) {
            colour = flowImage(filter, (CurlSettings) c, true);
        } else if (p instanceof CurlSettings) {
            power = flowImage(filter, (CurlSettings) p, false);
        }
        PageCurl curl = new PageCurl(bImage, colour, power, geometry.width, geometry.height, geometry.segments,
                geometry.curvature, geometry.arcAngle, shown, geometry.radius);
        ScanGeometryHolder.getInstance().effect = curl;

        int viewWidth = (int) controller.viewWidth;
        int viewHeight = (int) controller.viewHeight;
        if (viewWidth <= 0 || viewHeight <= 0) {
            viewWidth = getWidth();
            viewHeight = getHeight();
        }
        if (viewWidth <= 0 || viewHeight <= 0) {
            return;
        }
        curl.setIntensity(viewWidth);
        curl.setScale(viewHeight);
        float scale = curl.getScale();

        int outHeight = Math.max(viewHeight, getHeight());
        Bitmap out = Bitmap.createBitmap(viewWidth, outHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        canvas.drawColor(Color.BLACK);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        Bitmap bBitmap = curl.getSecondaryOverlay();
        if (bBitmap != null) {
            canvas.drawBitmap(bBitmap, matrix, paint);
        }
        Bitmap colourBitmap = curl.getOverlayBitmap();
        if (colourBitmap != null) {
            canvas.drawBitmap(ColorLut.getInstance().applyBipolarLut(colourBitmap), matrix, paint);
        }
        Bitmap powerBitmap = curl.getPreviewBitmap();
        if (powerBitmap != null) {
            canvas.drawBitmap(ColorLut.getInstance().applyLut(powerBitmap), matrix, paint);
        }
        drawGate(canvas, curl, record, shown);
        if (flipX || flipY) {
            Matrix mirror = new Matrix();
            mirror.postScale(flipX ? -1.0f : 1.0f, flipY ? -1.0f : 1.0f, viewWidth / 2.0f, viewHeight / 2.0f);
            Bitmap mirrored = Bitmap.createBitmap(viewWidth, outHeight, Bitmap.Config.ARGB_8888);
            Canvas mc = new Canvas(mirrored);
            mc.drawColor(Color.BLACK);
            mc.drawBitmap(Bitmap.createBitmap(out, 0, 0, viewWidth, viewHeight), mirror, paint);
            out = mirrored;
            canvas = mc;
        }
        if (ctx.data != null && record.attributes.get("pw_data") != null && outHeight > viewHeight) {
            drawSpectrum(canvas, ctx.data, viewHeight, Math.max(1, viewWidth - SPECTRUM_MARGIN), outHeight - viewHeight);
        }
        if (ScanState.midLineShown) {
            canvas.drawLine(viewWidth / 2.0f, 0.0f, viewWidth / 2.0f, viewHeight, linePaint);
        }
        if (bLineEnabled) {
            for (int i = 1; i < 4; i++) {
                float y = viewHeight * i / 4.0f;
                canvas.drawLine(0.0f, y, viewWidth, y, linePaint);
            }
        }
        bitmap = out;
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(new Matrix());
        setImageBitmap(out);
    }

    /**
     * The PW spectrum below the image: one column per 128-byte block (oldest left), each block
     * turned as the PW panes read it (halves reversed, then rotated so that the baseline of
     * ScanState.sideMode sits at row sideMode * 32), and the baseline drawn.
     */
    public void drawSpectrum(Canvas canvas, byte[] data, int top, int width, int height) {
        int columns = data.length / 128;
        if (columns == 0 || height <= 0) {
            return;
        }
        int mode = ScanState.sideMode;
        int shift = mode == 0 || mode == 4 ? 64 : mode == 1 ? 96 : mode == 3 ? 32 : 0;
        int[] pixels = new int[columns * 128];
        for (int c = 0; c < columns; c++) {
            for (int j = 0; j < 128; j++) {
                int turned = j < 64 ? 63 - j : 127 - (j - 64);
                int row = (j + shift) % 128;
                int v = data[c * 128 + turned] & 0xFF;
                pixels[row * columns + c] = 0xFF000000 | (v << 16) | (v << 8) | v;
            }
        }
        Bitmap spectrum = Bitmap.createBitmap(pixels, columns, 128, Bitmap.Config.ARGB_8888);
        canvas.drawBitmap(spectrum, null, new android.graphics.Rect(0, top, width, top + height), new Paint(Paint.FILTER_BITMAP_FLAG));
        int line = Math.min(127, mode * 32);
        float y = top + (line + 0.5f) * height / 128.0f;
        canvas.drawLine(0.0f, y, width, y, linePaint);
    }

    /**
     * The colour or power box's outline (lines pageWidth..pageHeight, rows stride..segments), or
     * the PW line (line width) with marks at the gate's ends (rows height..stride), placed in the
     * fan as the flow is: mapped through the frame's geometry and turned by the steering angle.
     */
    private void drawGate(Canvas canvas, PageCurl curl, PageRecord record, int shown) {
        Object c = record.attributes.get("color_data");
        Object flow = c != null ? c : record.attributes.get("power_data");
        Object pw = record.attributes.get("pw_data");
        Path path = new Path();
        if (flow instanceof CurlSettings) {
            CurlSettings box = (CurlSettings) flow;
            for (int line = box.pageWidth; line <= box.pageHeight; line++) {
                addPoint(path, curl.mapPointWithRadius(new PointF(line, box.stride), box.curvature), line == box.pageWidth);
            }
            for (int line = box.pageHeight; line >= box.pageWidth; line--) {
                addPoint(path, curl.mapPointWithRadius(new PointF(line, box.segments), box.curvature), false);
            }
            path.close();
        } else if (pw instanceof CurlPixelSource) {
            CurlPixelSource gate = (CurlPixelSource) pw;
            addPoint(path, curl.mapPointWithRadius(new PointF(gate.width, 0), gate.startAngle), true);
            addPoint(path, curl.mapPointWithRadius(new PointF(gate.width, shown), gate.startAngle), false);
            for (int row : new int[]{gate.height, gate.stride}) {
                addPoint(path, curl.mapPointWithRadius(new PointF(gate.width - 2, row), gate.startAngle), true);
                addPoint(path, curl.mapPointWithRadius(new PointF(gate.width + 2, row), gate.startAngle), false);
            }
        }
        canvas.drawPath(path, gatePaint);
    }

    private static void addPoint(Path path, PointF p, boolean first) {
        if (first) {
            path.moveTo(p.x, p.y);
        } else {
            path.lineTo(p.x, p.y);
        }
    }

    /** The colour (signed) or power box of a flow record as RGBA of the filter's crop, or null. */
    private static byte[] flowImage(ImageFilter filter, CurlSettings flow, boolean signed) {
        int firstSample = flow instanceof PowerData ? ((PowerData) flow).startOffset : flow.stride;
        int lastSample = flow instanceof PowerData ? ((PowerData) flow).endOffset : flow.segments;
        if (flow.frontPixels == null || flow.pageHeight < flow.pageWidth) {
            return null;
        }
        byte[] rgba = signed
                ? filter.filterRows(flow.frontPixels, flow.curvature, flow.pageWidth, flow.pageHeight, firstSample, lastSample)
                : filter.filterColumns(flow.frontPixels, flow.curvature, flow.pageWidth, flow.pageHeight, firstSample, lastSample);
        return rgba == null ? null : rgba.clone();
    }
}
