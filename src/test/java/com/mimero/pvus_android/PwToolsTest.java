package com.mimero.pvus_android;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.mimero.pvus_android.measure.USMarkView;
import com.mimero.pvus_android.view.BaseView;

import app.curl.CurlPixelSource;
import app.curl.PageRecord;
import app.device.DeviceManager;
import app.viewer.PwViewer;
import app.zalretec.draw.HeartRateMeasure;
import app.zalretec.draw.Measurement;
import app.zalretec.draw.SdRatioTool;
import app.zalretec.draw.Shape;
import app.zalretec.draw.VelocityTool;
import com.mimero.pvus_android.ndk.util;
import com.bodygen.bodygen.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * On a PW spectrum: a PW frame made here (PRF, f0, angle, spectrum) reaches the app as the
 * session hands frames over; frozen, the tool panel's velocity, heart rate and S/D-RI-PI tools
 * read their values from the PW scale; the native auto trace finds the envelope, S and D of a
 * spectrum made here, and the S/D-RI-PI tool reads them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PwToolsTest {
    private final ImagingApp app = new ImagingApp();

    @After
    public void tearDown() {
        app.stop();
    }

    static final class TextCanvas extends Canvas {
        final List<String> texts = new ArrayList<>();

        TextCanvas(Bitmap b) {
            super(b);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            texts.add(text);
            super.drawText(text, x, y, paint);
        }
    }

    static List<String> texts(View v) {
        TextCanvas c = new TextCanvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
        v.draw(c);
        return c.texts;
    }

    static final int PRF = 4000, COLUMNS = 512;
    static final float F0 = 5f;

    /** Spectrum columns of 128 bins, zero line at row 64, flow upwards: beats of 128 columns, S rising to 50 rows, D 10 rows. */
    static int[] spectrum(int[] top) {
        int[] data = new int[COLUMNS * 128];
        for (int c = 0; c < COLUMNS; c++) {
            int phase = c % 128;
            int speed = phase < 20 ? 10 + 40 * phase / 20 : phase < 40 ? 50 - 40 * (phase - 20) / 20 : 10;
            top[c] = 64 - speed;
            for (int r = top[c]; r < 64; r++) {
                data[c * 128 + r] = 200;
            }
        }
        return data;
    }

    @Test
    public void toolsOnFrozenSpectrum() throws Exception {
        MainActivity main = app.frozen("US-1H");
        PageRecord last = main.items.get(main.items.size() - 1).source;
        PageRecord record = new PageRecord();
        record.timestamp = new Date();
        record.name = last.name;
        record.attributes.put("b_data", last.attributes.get("b_data"));
        CurlPixelSource pw = new CurlPixelSource();
        pw.enabled = true;
        pw.count = PRF;
        pw.scale = F0;
        pw.colors = 0;
        pw.frontPixels = new byte[4096];
        int[] top = new int[COLUMNS];
        int[] made = spectrum(top);
        pw.backPixels = new byte[512 * 4];
        for (int i = 0; i < pw.backPixels.length; i++) {
            pw.backPixels[i] = (byte) made[i];
        }
        record.attributes.put("pw_data", pw);
        DeviceManager.getInstance(null).sendLoginCode(record);
        assertTrue("PW pane shown", app.waitFor(3000, () -> BaseView.current instanceof PwViewer));
        app.waitFor(300, () -> false);
        // the next frame finds the pane laid out
        DeviceManager.getInstance(null).sendLoginCode(record);
        assertTrue("PW frame bound", app.waitFor(3000, () -> BaseView.current.overlay != null));
        app.waitFor(300, () -> false);
        ImagingApp.save(main, "pw-0-frozen.png");
        PwViewer view = (PwViewer) BaseView.current;
        USMarkView marks = view.markView;
        AppState.getInstance().updateView(view);
        assertEquals(main.getString(R.string.human_pw_velocity), AppState.firstToolButton.getText().toString());

        // velocity: the marker (default at 75 %) selected; cm/s per px = PRF c / (4 f0 cos) over half the strip
        AppState.firstToolButton.performClick();
        VelocityTool velocity = (VelocityTool) marks.manager.measures.children.get(0);
        texts(marks);
        ImagingApp.tap(marks, velocity.marker.posX, velocity.marker.posY);
        float h = marks.getHeight();
        double perPx = PRF * 154000.0 / (F0 * 1e6 * 4) / (view.imageView.getHeight() * 0.3 / 2);
        double v = (h * 0.7 - velocity.marker.posY) * perPx;
        List<String> shown = texts(marks);
        ImagingApp.save(main, "pw-1-velocity.png");
        assertTrue(shown.toString(), shown.contains(main.getString(R.string.human_pw_velocity) + ": "
                + new DecimalFormat("##0.00").format(v) + "cm/s"));
        // the velocity picked again by its label has no handle: its arrows, still shown, move nothing
        Measurement.Bounds label = velocity.getBounds();
        ImagingApp.tap(marks, label.left + label.width / 2, label.top + label.height / 2);
        assertTrue(marks.selected == velocity && velocity.getSelectedHandle() == null && view.leftButton.isShown());
        float markerX = velocity.marker.posX;
        view.leftButton.performClick();
        view.rightButton.performClick();
        view.downButton.performClick();
        assertEquals(markerX, velocity.marker.posX, 0f);

        // heart rate: two beats between the cursors, time axis from the spectrum's columns
        AppState.thirdToolButton.performClick();
        HeartRateMeasure hr = (HeartRateMeasure) marks.manager.measures.children.get(1);
        assertTrue("time axis set", hr.pixelsPerMm > 0 && !Float.isInfinite(hr.pixelsPerMm));
        // S/D-RI-PI: the default PS and ED markers (75 %, 95 %) read from the same scale
        AppState.secondToolButton.performClick();
        shown = texts(marks);
        ImagingApp.save(main, "pw-2-tools.png");
        DecimalFormat f = new DecimalFormat("##0.00");
        double ps = (h * 0.7 - h * 0.75f) * perPx, ed = (h * 0.7 - h * 0.95f) * perPx;
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("PS: " + f.format(ps) + "cm/s",
                "ED: " + f.format(ed) + "cm/s", "S/D: " + f.format(Math.abs(ps / ed)),
                "RI: " + f.format(Math.abs((ps - ed) / ps)), "PI: --")));
    }

    /** The auto trace (native) on a spectrum made here, read by the S/D-RI-PI tool: PS 50, ED 10 rows, mean 16.25. */
    @Test
    public void autoTraceOnMadeSpectrum() {
        int[] top = new int[COLUMNS];
        int[] data = spectrum(top);
        int[] curve = util.GenCurve(data, data.length, 64);
        assertEquals(COLUMNS, curve.length);
        for (int c = 2; c < COLUMNS - 2; c++) {
            assertEquals("envelope at column " + c, top[c], curve[c], 2);
        }
        int[] sd = util.findSD();
        int[] cycle = util.findPeak();
        assertEquals("S at the first systolic peak", 20, sd[0], 2);
        assertEquals("D at the end of diastole", 126, sd[1], 3);
        assertEquals(20, cycle[0], 2);
        assertEquals(sd[1], cycle[1]);
        assertEquals("next peak one beat later", 148, cycle[2], 2);

        Shape.appContext = RuntimeEnvironment.getApplication();
        SdRatioTool tool = new SdRatioTool();
        tool.samples = curve;
        tool.handleType = 2;          // zero line at row 64
        tool.lineScale = 0.5f;        // cm/s per px
        tool.pixelsPerMm = 3f;
        tool.bounds = new Measurement.Bounds(0, 0, 300, 200);
        int w = 1000, hgt = 1280;     // 0.3 h / 128 = 3 px per row
        TextCanvas canvas = new TextCanvas(Bitmap.createBitmap(w, hgt, Bitmap.Config.ARGB_8888));
        tool.draw(canvas);
        canvas.texts.clear();
        tool.draw(canvas);
        java.util.Map<String, Double> values = new java.util.HashMap<>();
        for (String t : canvas.texts) {
            String[] kv = t.replace("cm/s", "").split(": ");
            values.put(kv[0], Double.parseDouble(kv[1]));
        }
        // the envelope's 5-column median rounds the sharp peak off by up to 2 rows
        assertEquals(canvas.texts.toString(), 50 * 3 * 0.5, values.get("PS"), 2 * 3 * 0.5);
        assertEquals(10 * 3 * 0.5, values.get("ED"), 0.01);
        assertEquals(5.0, values.get("S/D"), 0.25);
        assertEquals(0.8, values.get("RI"), 0.02);
        assertEquals(40 / 16.25, values.get("PI"), 0.1);
    }
}
