package com.mimero.pvus_android;

import android.graphics.Bitmap;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.mimero.pvus_android.measure.USMarkView;
import com.mimero.pvus_android.view.BaseView;
import com.mimero.pvus_android.view.DefaultViewer;

import app.zalretec.draw.CrlPage;
import app.zalretec.draw.EddGaMark;
import app.zalretec.draw.GaEddOverlayA;
import app.zalretec.draw.LengthMeasure;
import app.zalretec.draw.PointMeasure;
import app.zalretec.draw.TextAnnotation;
import probe.ProbeStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * From the launcher: on the frozen US-1H image, the tool panel's distance placed on the skin
 * and on the deepest sample of the centre line reads the scan depth; the OB CRL, GSD and HC tools give
 * GA and EDD by their formulas for the lengths tapped; a note, confirmed, keeps its text; clear
 * empties the store.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeasureTest {
    private final ImagingApp app = new ImagingApp();

    @After
    public void tearDown() {
        app.stop();
    }

    /** Frozen image pixel (x, y) is lit (inside the fan). */
    private static boolean lit(Bitmap b, int x, int y) {
        return (b.getPixel(x, y) & 0xFFFFFF) != 0;
    }

    private static String gaText(double weeks, Date today) {
        int w = (int) weeks;
        int d = (int) ((weeks - w) * 7 + 0.5);
        return w + "w+" + d + "d";
    }

    private static String edd(double weeks, Date today) {
        int w = (int) weeks;
        int d = (int) ((weeks - w) * 7 + 0.5);
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(today.getTime() + (280L - 7 * w - d) * 86400000L));
    }

    @Test
    public void toolsOnTheFrozenImage() throws Exception {
        MainActivity main = app.frozen("US-1H");
        DefaultViewer view = (DefaultViewer) BaseView.current;
        USMarkView marks = view.markView;
        Bitmap image = view.imageView.bitmap;
        assertEquals(image.getWidth(), marks.getWidth());
        assertEquals(image.getHeight(), marks.getHeight());
        ProbeStandIn.Geometry g = app.probe.geometry;
        double depth = g.sampleStep(app.probe.channel) * ProbeStandIn.SAMPLES;
        // the fan spans from its top corners to the deepest sample: mm per screen pixel
        double mmPerPx = (g.radius * (1 - Math.cos(g.span / 2)) + depth) / image.getHeight();

        // distance: from the skin to the deepest sample of the centre line = the scan depth
        int cx = image.getWidth() / 2;
        int top = 0, bottom = image.getHeight() - 1;
        while (top < bottom && !lit(image, cx, top)) {
            top++;
        }
        while (bottom > top && !lit(image, cx, bottom)) {
            bottom--;
        }
        AppState.firstToolButton.performClick();
        assertTrue("distance tool waiting for its points", marks.pending instanceof PointMeasure);
        LengthMeasure length = ((PointMeasure) marks.pending).point;
        ImagingApp.tap(marks, cx, top);
        ImagingApp.tap(marks, cx, bottom + 1);
        assertEquals("scan depth in mm", depth, length.getLength(), 2 * mmPerPx);

        // OB, CRL: 120 px long; GA = CRL(cm) + 6.5 weeks, EDD = today + the rest of 280 days
        AppState.fourthToolButton.performClick();
        assertTrue(AppState.toolsView.isShown());
        AppState.toolsView.getChildAt(4).performClick();
        CrlPage crl = (CrlPage) marks.pending;
        ImagingApp.tap(marks, 200, 150);
        ImagingApp.tap(marks, 200, 270);
        // HC: a circle of radius 90 px; GA = 8.96 + 0.54 HC + 0.0003 HC^3 weeks (HC in cm)
        AppState.toolsView.getChildAt(7).performClick();
        EddGaMark hc = (EddGaMark) marks.pending;
        ImagingApp.tap(marks, 450, 300);
        ImagingApp.tap(marks, 630, 300);
        ImagingApp.tap(marks, 540, 210);
        // GSD: 60 px long; GA = 0.6 GSD(mm) + 20 days, EDD = today + the rest of 280 days
        AppState.toolsView.getChildAt(1).performClick();
        GaEddOverlayA gsd = (GaEddOverlayA) marks.pending;
        ImagingApp.tap(marks, 100, 300);
        ImagingApp.tap(marks, 100, 360);
        // a note, typed and confirmed with the button it shows
        AppState.fifthToolButton.performClick();
        ImagingApp.tap(marks, 300, 420);
        view.annotationEditText.setText("left lobe");
        int[] at = new int[2];
        view.sureButton.getLocationInWindow(at);
        ImagingApp.tap(main.getWindow().getDecorView(), at[0] + 20, at[1] + 20);
        app.waitFor(300, () -> false);
        assertFalse(view.sureButton.isShown());
        ImagingApp.save(main, "measure-tools.png");

        Date today = new Date();
        double crlWeeks = 120 * mmPerPx / 10 + 6.5;
        assertEquals("GA: " + gaText(crlWeeks, today), crl.gaText);
        assertEquals("EDD: " + edd(crlWeeks, today), crl.eddText);
        double hcCm = 2 * Math.PI * 90 * mmPerPx / 10;
        double hcWeeks = 8.96 + 0.54 * hcCm + 0.0003 * hcCm * hcCm * hcCm;
        assertEquals(2 * Math.PI * 90 * mmPerPx, hc.getCircumference(), 0.01);
        assertEquals("GA: " + gaText(hcWeeks, today), hc.primaryText);
        assertEquals("EDD: " + edd(hcWeeks, today), hc.secondaryText);
        int gsdDays = (int) (6 * gsd.getLength() / 10 + 20 + 0.5);
        assertEquals("GA: " + gsdDays + "d", gsd.gaText);
        assertEquals("EDD: " + edd(gsdDays / 7.0, today), gsd.eddText);
        TextAnnotation note = (TextAnnotation) marks.manager.handles.children.get(0);
        assertEquals("left lobe", note.text);
        assertEquals(4, marks.manager.size());

        // clear removes them all
        AppState.sixthToolButton.performClick();
        assertEquals(0, marks.manager.size());
    }
}
