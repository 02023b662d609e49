package com.mimero.pvus_android;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.bodygen.bodygen.R;

import app.device.DeviceManager;
import app.frame.ScanState;
import app.curl.PageRecord;
import app.viewer.ColorViewer;

import static org.junit.Assert.assertTrue;

/**
 * Job 5: the mode carousel turns from B to colour flow (colour panel, colour on the image), the
 * colour panel's CFM/PDI button to power, the carousel on to PW (PW panel, spectrum frames), and the
 * B/M button to M mode; each switch reaches the session and the probe's command, and the frames of
 * the mode reach their viewer.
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

    private static boolean lastFrameHas(MainActivity main, String key) {
        int n = main.items.size();
        PageRecord r = n > 0 ? main.items.get(n - 1).source : null;
        return r != null && r.attributes.containsKey(key);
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
        assertTrue("B image has no colour", coloured(ImagingApp.image()) < 50);

        // colour flow
        ImagingApp.drag(carousel, right, mid, right, mid);
        check(main, "colour mode", 5000, () -> sessionMode() == 5 && app.probe.mode == 2);
        check(main, "colour panel", 2000, () -> MeasureTool.getInstance().isVisible());
        check(main, "colour frames shown", 8000, () -> lastFrameHas(main, "color_data") && main.displayView instanceof ColorViewer);
        // the colour box (empty for this model until set), as the colour viewer's drags set it
        ScanState.setDisplayWindow(40, 90);
        ScanState.setWindowSpan(60, 300);
        check(main, "colour in the box", 8000, () -> coloured(ImagingApp.image()) > 200);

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

        // back to B, then M
        ImagingApp.drag(carousel, right, mid, right, mid);
        check(main, "B mode", 5000, () -> sessionMode() == 0 && app.probe.mode == 0);
        main.findViewById(R.id.b_mode_0).performClick();
        check(main, "M mode", 5000, () -> sessionMode() == 1 && main.displayView instanceof viewer.RawViewer);
    }
}
