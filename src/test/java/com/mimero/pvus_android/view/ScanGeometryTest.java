package com.mimero.pvus_android.view;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import androidx.appcompat.app.ScanGeometryHolder;

import app.curl.CurlController;
import app.curl.PageCurl;
import app.curl.PageData;
import app.curl.PageRecord;
import app.device.DeviceSettings;
import app.frame.FrameContext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Scan conversion of B lines into the image (USImageView.drawFrame through the scan converter) and
 * the pixel <-> line/sample mapping of the installed geometry, which measurements use.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanGeometryTest {

    static final int LINES = 128, SAMPLES = 512;

    /** Draws a frame whose value is 2*line (byLine) or sample/2, in a view of the given size. */
    private static Bitmap draw(float radius, float angle, float fs, boolean byLine, int w, int h) {
        byte[] pixels = new byte[LINES * SAMPLES];
        for (int l = 0; l < LINES; l++) {
            for (int s = 0; s < SAMPLES; s++) {
                pixels[l * SAMPLES + s] = (byte) (byLine ? 2 * l : s / 2);
            }
        }
        PageData page = new PageData();
        page.pixels = pixels;
        page.frameCount = LINES;
        page.frameSize = SAMPLES;
        page.stride = SAMPLES;
        page.curlEnd = radius;
        page.curlStep = angle;
        page.curlStart = fs;
        PageRecord record = new PageRecord();
        record.attributes.put("b_data", page);
        CurlController controller = new CurlController();
        controller.viewWidth = w;
        controller.viewHeight = h;
        USImageView view = new USImageView(RuntimeEnvironment.getApplication());
        view.drawFrame(new FrameContext(record), controller, false, false);
        return view.bitmap;
    }

    private static int grey(Bitmap b, PointF p) {
        return Color.red(b.getPixel(Math.round(p.x - 0.5f), Math.round(p.y - 0.5f)));
    }

    /** Black, or off the bitmap. */
    private static boolean dark(Bitmap b, PointF p) {
        int x = (int) Math.floor(p.x), y = (int) Math.floor(p.y);
        return x < 0 || y < 0 || x >= b.getWidth() || y >= b.getHeight() || b.getPixel(x, y) == Color.BLACK;
    }

    private static void checkMapping(float radius, float angle, float fs, int w, int h) {
        String what = (radius >= 99999 ? "linear " : "convex ") + w + "x" + h;
        Bitmap byLine = draw(radius, angle, fs, true, w, h);
        PageCurl curl = (PageCurl) ScanGeometryHolder.getInstance().effect;
        Bitmap bySample = draw(radius, angle, fs, false, w, h);
        assertEquals(w, byLine.getWidth());
        for (int line = 8; line < LINES - 8; line += 30) {
            for (int sample = 16; sample < SAMPLES - 16; sample += 120) {
                PointF screen = curl.mapPoint(new PointF(line, sample));
                assertTrue(what + " inside the view " + screen, screen.x >= 0 && screen.x < w && screen.y >= 0 && screen.y < h);
                assertEquals(what + " line at " + screen, 2 * line, grey(byLine, screen), 6);
                assertEquals(what + " sample at " + screen, sample / 2, grey(bySample, screen), 6);
                PointF back = curl.mapInversePoint(screen);
                assertEquals(what + " line back", line, back.x, 0.5);
                assertEquals(what + " sample back", sample, back.y, 0.5);
            }
        }
        // beside the first and the last line: no image
        PointF left = curl.mapPoint(new PointF(-6, SAMPLES / 2f));
        PointF right = curl.mapPoint(new PointF(LINES + 5, SAMPLES / 2f));
        assertTrue(what + " left of line 0 " + left, dark(byLine, left));
        assertTrue(what + " right of the last line " + right, dark(byLine, right));
    }

    @Test
    public void convexFan() {
        // US-1H: apex radius 60 mm, 60 degrees, fs = 40 MHz / 9
        float fs = 40e6f / 9;
        checkMapping(60f, 1.0471976f, fs, 640, 480);
        checkMapping(60f, 1.0471976f, fs, 1000, 500);
        Bitmap b = draw(60f, 1.0471976f, fs, true, 640, 480);
        PageCurl curl = (PageCurl) ScanGeometryHolder.getInstance().effect;
        // the skin line is an arc: the middle line starts deeper than the edge lines,
        PointF mid = curl.mapPoint(new PointF(63.5f, 0));
        PointF edge = curl.mapPoint(new PointF(0, 0));
        assertTrue("arc at the skin", mid.y > edge.y + 10);
        // and above its middle (towards the apex) there is no image
        assertEquals(Color.BLACK, b.getPixel((int) mid.x, (int) (mid.y / 2)));
    }

    @Test
    public void linearRectangle() {
        // UL-1H: 38.4 mm wide (radius 100000 mm stands for a flat face), fs = 40 MHz / 2
        float angle = DeviceSettings.angleFromSize(38.4f);
        checkMapping(100000f, angle, 40e6f / 2, 1000, 500);
        PageCurl curl = (PageCurl) ScanGeometryHolder.getInstance().effect;
        PointF a = curl.mapPoint(new PointF(0, 0));
        PointF z = curl.mapPoint(new PointF(LINES - 1, 0));
        PointF deep = curl.mapPoint(new PointF(0, SAMPLES - 1));
        assertEquals("flat skin line", a.y, z.y, 1);
        assertEquals("straight lines", a.x, deep.x, 1);
        // evenly spaced lines
        PointF m = curl.mapPoint(new PointF(63.5f, 0));
        assertEquals((a.x + z.x) / 2, m.x, 1);
    }
}
