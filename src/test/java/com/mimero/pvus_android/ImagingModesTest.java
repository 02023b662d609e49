package com.mimero.pvus_android;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.IntPredicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.view.BaseView;

import app.device.DeviceManager;
import app.frame.ScanState;
import app.curl.CurlPixelSource;
import app.curl.PageRecord;
import app.viewer.ColorViewer;
import app.viewer.PwViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The mode carousel turns from B to colour flow (colour panel, colour on the image), the
 * colour panel's CFM/PDI button to power, the carousel on to PW (PW panel, spectrum frames), and the
 * B/M button to M mode; each switch reaches the session and the probe's command, and the frames of
 * the mode reach their viewer. Colour: the exam's box outlined with flow in it, moved by a drag and
 * resized by its corner, with the velocity scale and the exam's colour gain; PW: the line and gate
 * drawn and moved by a drag, the SV in mm, the exam's DR, and frozen, a drawn spectrum and finite
 * tool values.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImagingModesTest {
    private final ImagingApp app = new ImagingApp();

    @After
    public void tearDown() {
        app.stop();
    }

    private static int sessionMode() {
        return DeviceManager.getInstance(null).session.getMode();
    }

    static Object lastFrame(MainActivity main, String key) {
        int n = main.items.size();
        PageRecord r = n > 0 ? main.items.get(n - 1).source : null;
        return r == null ? null : r.attributes.get(key);
    }

    static boolean lastFrameHas(MainActivity main, String key) {
        return lastFrame(main, key) != null;
    }

    private static int coloured(Bitmap b) {
        if (b == null) {
            return -1;
        }
        int n = 0;
        for (int p : ImagingApp.pixels(b)) {
            int r = Color.red(p), g = Color.green(p), bl = Color.blue(p);
            if (Math.max(r, Math.max(g, bl)) - Math.min(r, Math.min(g, bl)) > 40) {
                n++;
            }
        }
        return n;
    }

    private static boolean green(int p) {
        return Color.green(p) > 180 && Color.red(p) < 100 && Color.blue(p) < 100;
    }

    /** The bounds of the green outline (the colour box, or the PW line and gate), or null. */
    private static Rect outline(Bitmap b) {
        return bounds(b, ImagingModesTest::green);
    }

    /** The bounds of the flow: red or blue, not the outline. */
    private static Rect flow(Bitmap b) {
        return bounds(b, p -> !green(p) && Math.abs(Color.red(p) - Color.blue(p)) > 60);
    }

    private static Rect bounds(Bitmap b, IntPredicate which) {
        if (b == null) {
            return null;
        }
        Rect r = null;
        int[] p = ImagingApp.pixels(b);
        for (int i = 0; i < p.length; i++) {
            if (which.test(p[i])) {
                if (r == null) {
                    r = new Rect(i % b.getWidth(), i / b.getWidth(), i % b.getWidth(), i / b.getWidth());
                }
                r.union(i % b.getWidth(), i / b.getWidth());
            }
        }
        return r;
    }

    private static int mm(TextView label) {
        return Integer.parseInt(label.getText().toString().replace("mm", ""));
    }

    private String state(MainActivity main) {
        return " (session mode " + sessionMode() + ", probe mode " + app.probe.mode + ", viewer "
                + (main.displayView == null ? null : main.displayView.getClass().getSimpleName()) + ", colour "
                + lastFrameHas(main, "color_data") + " " + coloured(ImagingApp.image()) + ", power " + lastFrameHas(main, "power_data")
                + ", pw " + lastFrameHas(main, "pw_data") + ", stored " + main.items.size() + ")";
    }

    private void check(MainActivity main, String what, long ms, BooleanSupplier c) throws Exception {
        assertTrue(what + state(main), app.waitFor(ms, c));
    }

    @Test
    public void modesSwitchWithTheirPanelsAndViewers() throws Exception {
        MainActivity main = app.launchLive();
        Image3DSwitchView carousel = main.modeSwitchView;
        float right = carousel.getWidth() * 5 / 6f, mid = carousel.getHeight() / 2f;
        assertTrue("B image has no colour", coloured(ImagingApp.image()) < 50 && outline(ImagingApp.image()) == null);

        // colour flow
        ImagingApp.drag(carousel, right, mid, right, mid);
        check(main, "colour mode", 5000, () -> sessionMode() == 5 && app.probe.mode == 2);
        check(main, "colour panel", 2000, () -> MeasureTool.getInstance().isVisible());
        check(main, "colour frames shown", 8000, () -> lastFrameHas(main, "color_data") && main.displayView instanceof ColorViewer);
        // the exam's colour box, outlined with flow in it before any drag; a drag on the pane moves
        // it, a drag of its corner handle down makes it taller
        check(main, "colour box drawn with flow", 8000, () -> outline(ImagingApp.image()) != null && coloured(ImagingApp.image()) > 200);
        Rect box = outline(ImagingApp.image()), flow = flow(ImagingApp.image());
        ImagingApp.save(main, "modes-colour.png");
        assertTrue("flow " + flow + " fills the box " + box, box.contains(flow) && flow.left < box.left + 8 && flow.right > box.right - 8);
        View pane = main.displayView.rootView, image = main.displayView.imageView;
        float cx = box.exactCenterX() + image.getLeft(), cy = box.exactCenterY() + image.getTop();
        ImagingApp.drag(pane, cx, cy, cx + pane.getWidth() / 20f, cy + pane.getHeight() / 15f);
        check(main, "box moved", 8000, () -> {
            Rect r = outline(ImagingApp.image());
            return r != null && r.centerX() > box.centerX() + 5 && r.centerY() > box.centerY() + 5 && coloured(ImagingApp.image()) > 200;
        });
        Rect moved = outline(ImagingApp.image());
        PointF corner = BaseView.sharedConfig.rotatePoint(new PointF(ScanState.getEndLine(),
                ScanState.getLineCount() + ScanState.getPixelPitch()), ScanState.getTransmitMode());
        corner.offset(image.getLeft(), image.getTop());
        ImagingApp.drag(pane, corner.x, corner.y, corner.x, corner.y + pane.getHeight() / 10f);
        check(main, "box resized", 8000, () -> {
            Rect r = outline(ImagingApp.image());
            return r != null && r.height() > moved.height() + 5 && coloured(ImagingApp.image()) > 200;
        });
        // the velocity scale in numbers, and the colour gain of the exam applied at connection
        ColorViewer colour = (ColorViewer) main.displayView;
        assertTrue("velocity scale " + colour.colorBarTopLabel.getText(), Float.parseFloat(colour.colorBarTopLabel.getText().toString()) > 0);
        assertEquals("Color GN", "50", colour.gainValueText.getText().toString());

        // power
        MeasureTool.getInstance().powerText.performClick();
        check(main, "power mode", 5000, () -> sessionMode() == 6 && app.probe.mode == 2);
        check(main, "power frames shown", 8000, () -> lastFrameHas(main, "power_data") && main.displayView instanceof ColorViewer
                && coloured(ImagingApp.image()) > 200);

        // PW Doppler
        ImagingApp.drag(carousel, right, mid, right, mid);
        check(main, "PW mode", 5000, () -> sessionMode() == 7 && app.probe.mode == 3);
        check(main, "PW panel", 2000, () -> PwexFragment.getInstance().isVisible());
        check(main, "PW frames", 8000, () -> lastFrameHas(main, "pw_data") && ImagingApp.image() != null);
        // the PW line and gate drawn, moved sideways by a drag on the image (near its depth); the SV
        // in mm on the panel and the pane
        check(main, "PW line and gate drawn", 3000, () -> outline(ImagingApp.image()) != null);
        Rect gate = outline(ImagingApp.image());
        CurlPixelSource before = (CurlPixelSource) lastFrame(main, "pw_data");
        View pwImage = main.displayView.imageView;
        ImagingApp.drag(pwImage, gate.exactCenterX(), gate.exactCenterY(), gate.exactCenterX() + pwImage.getWidth() / 10f, gate.exactCenterY());
        check(main, "gate moved", 8000, () -> {
            Rect r = outline(ImagingApp.image());
            CurlPixelSource now = (CurlPixelSource) lastFrame(main, "pw_data");
            return r != null && r.centerX() > gate.centerX() + 5 && now != null && now.width > before.width
                    && Math.abs(now.height - before.height) < 32;
        });
        assertTrue("SV " + PwexFragment.getInstance().volumeText.getText(), mm(PwexFragment.getInstance().volumeText) > 0);
        check(main, "the exam's DR and the SV shown", 3000, () -> main.displayView instanceof PwViewer
                && "2".equals(((PwViewer) main.displayView).dynamicRangeLabel.getText().toString())
                && mm(((PwViewer) main.displayView).volumeLabel) > 0);
        main.findViewById(R.id.main_freeze).performClick();
        check(main, "PW frozen", 3000, () -> !main.live && AppState.firstToolButton != null && AppState.firstToolButton.isShown());
        // the spectrum strip (the image's bottom quarter) drawn in grey, and the PW tools' values
        Bitmap frozen = ImagingApp.image();
        int[] strip = ImagingApp.pixels(Bitmap.createBitmap(frozen, 0, frozen.getHeight() * 3 / 4, frozen.getWidth(), frozen.getHeight() / 4));
        long grey = Arrays.stream(strip).filter(p -> Color.red(p) > 20 && Color.red(p) == Color.blue(p)).count();
        assertTrue("spectrum drawn: " + grey, grey > strip.length / 10);
        AppState.firstToolButton.performClick();
        AppState.secondToolButton.performClick();
        List<String> shown = PwToolsTest.texts(main.displayView.markView);
        ImagingApp.save(main, "modes-pw-frozen.png");
        assertTrue(shown.toString(), shown.stream().anyMatch(t -> t.startsWith("S/D: ")) && shown.stream().anyMatch(t -> t.startsWith("RI: "))
                && shown.stream().anyMatch(t -> t.startsWith(main.getString(R.string.human_pw_velocity)))
                && shown.stream().noneMatch(t -> t.contains("NaN") || t.contains("\u221E")));
        main.findViewById(R.id.main_freeze).performClick();
        check(main, "live again", 5000, () -> main.live && main.displayView instanceof PwViewer);

        // back to B, then M
        ImagingApp.drag(carousel, right, mid, right, mid);
        check(main, "B mode", 5000, () -> sessionMode() == 0 && app.probe.mode == 0);
        main.findViewById(R.id.b_mode_0).performClick();
        check(main, "M mode", 5000, () -> sessionMode() == 1 && main.displayView instanceof viewer.RawViewer);
    }
}
