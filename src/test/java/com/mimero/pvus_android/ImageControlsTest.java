package com.mimero.pvus_android;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.bodygen.bodygen.R;

import app.curl.PageData;
import app.device.BaseDevice;
import app.device.DeviceManager;
import app.curl.PageRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Dragging up on the gain strip raises the gain of the session and of the frames shown;
 * dragging the depth icon and the B panel's and PW panel's depth buttons change the depth channel
 * the probe is told; the PW panel's angle button sets the gate angle, and its gain picker the PW
 * gain the probe is told.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageControlsTest {
    private final ImagingApp app = new ImagingApp();

    @After
    public void tearDown() {
        app.stop();
    }

    private static BaseDevice session() {
        return (BaseDevice) DeviceManager.getInstance(null).session;
    }

    private static int lastFrameGain(MainActivity main) {
        int n = main.items.size();
        PageRecord r = n > 0 ? main.items.get(n - 1).source : null;
        PageData p = r != null ? (PageData) r.attributes.get("b_data") : null;
        return p != null ? p.columnCount : -1;
    }

    @Test
    public void controlsReachTheSessionAndTheProbe() throws Exception {
        MainActivity main = app.launchLive();
        BaseDevice session = session();

        // gain: drag up on the gain strip
        View gain = main.findViewById(R.id.gain_adjust_lay);
        int before = session.getGain();
        float cx = gain.getWidth() / 2f, cy = gain.getHeight() / 2f;
        ImagingApp.drag(gain, cx, cy, cx, cy - 40 * MyApplication.density);
        int raised = session.getGain();
        assertTrue("gain raised: " + before + " -> " + raised, raised > before);
        assertEquals("gain shown", "" + raised, main.gainLabel.getText().toString());
        assertTrue("frames carry the gain", app.waitFor(3000, () -> lastFrameGain(main) == raised));

        // depth: drag down on the depth icon, then the B panel's minus button
        View zoom = main.findViewById(R.id.zoom_adjust);
        int depth = session.getChannel();
        ImagingApp.drag(zoom, zoom.getWidth() / 2f, 0, zoom.getWidth() / 2f, 60 * MyApplication.density);
        assertTrue("deeper, probe told: channel " + session.getChannel() + ", probe " + app.probe.channel,
                app.waitFor(3000, () -> session.getChannel() == depth + 1 && app.probe.channel == depth + 1));
        ButtonFragment.getInstance().getView().findViewById(R.id.b_fragment_depth_minus).performClick();
        assertTrue("shallower from the B panel", app.waitFor(3000, () -> session.getChannel() == depth && app.probe.channel == depth));

        // PW panel: depth and angle
        ImagingApp.drag(main.modeSwitchView, main.modeSwitchView.getWidth() / 6f, 10, main.modeSwitchView.getWidth() / 6f, 10);
        assertTrue("PW panel", app.waitFor(3000, () -> PwexFragment.getInstance().isVisible() && app.probe.mode == 3));
        View pw = PwexFragment.getInstance().getView();
        pw.findViewById(R.id.pwex_fragment_depth_add).performClick();
        assertTrue("deeper from the PW panel", app.waitFor(3000, () -> session.getChannel() == depth + 1 && app.probe.channel == depth + 1));
        int angle = session.gateParams.angle;
        pw.findViewById(R.id.pwex_fragment_angle).performClick();
        assertEquals("gate angle stepped", angle / 5 * 5 + 5 > 85 ? -85 : angle / 5 * 5 + 5, session.gateParams.angle);

        // PW gain: a drag up on the panel's gain picker; the Wi-Fi PW packet (59 95) tells the probe
        PickerView gains = PwexFragment.getInstance().gainPicker;
        int pwGain = session.builder2.gain;
        ImagingApp.drag(gains, gains.getWidth() / 2f, gains.getHeight() / 2f, gains.getWidth() / 2f, 0);
        assertTrue("PW gain raised: " + pwGain + " -> " + session.builder2.gain, session.builder2.gain > pwGain);
        assertTrue("the probe is told the PW gain", app.waitFor(3000, () -> app.probe.pwSettings != null
                && app.probe.pwSettings[10] == session.builder2.gain));
    }
}
