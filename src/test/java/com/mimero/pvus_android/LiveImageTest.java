package com.mimero.pvus_android;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.bodygen.bodygen.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * From the launcher: the Wi-Fi probe (stand-in on 127.0.0.1) is found by its
 * announcement and connected; MainActivity shows its name, the battery and the connected state,
 * then the live B-mode fan, which moves; Freeze stops the image and tells the probe, unfreeze
 * resumes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveImageTest {

    private final ImagingApp app = new ImagingApp();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void probeConnectsAndLiveImageFreezesAndResumes() throws Exception {
        MainActivity main = app.launch("US-1H");
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 30).putExtra("scale", 50).putExtra("plugged", 0));

        // announced name -> model -> session -> links; shown on the main screen
        TextView name = main.findViewById(R.id.main_wifi_label);
        View freeze = main.findViewById(R.id.main_freeze);
        assertTrue("probe connected and shown, label: " + name.getText(),
                app.waitFor(15000, () -> main.connected && "US-1H XA0001".contentEquals(name.getText()) && freeze.isEnabled()));
        assertEquals("battery level shown", 60, main.batteryView.power);

        // live fan, moving
        assertTrue("live image", app.waitFor(10000, () -> main.live && ImagingApp.image() != null));
        Bitmap first = ImagingApp.image();
        int[] a = ImagingApp.pixels(first);
        int w = first.getWidth(), h = first.getHeight();
        assertEquals("outside the fan (top corner) is black", Color.BLACK, first.getPixel(2, 2));
        int lit = 0, n = 0;
        for (int y = h / 3; y < 2 * h / 3; y += 4) {
            for (int x = w / 3; x < 2 * w / 3; x += 4, n++) {
                if ((a[y * w + x] & 0xFFFFFF) != 0) {
                    lit++;
                }
            }
        }
        assertTrue("the fan shows the echoes: " + lit + "/" + n, lit > n * 9 / 10);
        assertTrue("the image moves", app.waitFor(5000, () -> !Arrays.equals(a, ImagingApp.pixels(ImagingApp.image()))));

        // freeze: the probe hears it, the image stays
        assertTrue(freeze.isEnabled());
        freeze.performClick();
        assertTrue("probe told to freeze", app.waitFor(3000, () -> !app.probe.live && !main.live));
        app.waitFor(500, () -> false);
        int[] frozen = ImagingApp.pixels(ImagingApp.image());
        int sent = app.probe.framesSent;
        assertFalse("frozen image unchanged", app.waitFor(1500, () -> !Arrays.equals(frozen, ImagingApp.pixels(ImagingApp.image()))));
        assertTrue("probe stopped sending", app.probe.framesSent - sent <= 1);

        // unfreeze: live again
        freeze.performClick();
        assertTrue("probe told to run", app.waitFor(3000, () -> app.probe.live && main.live));
        assertTrue("the image moves again", app.waitFor(5000, () -> !Arrays.equals(frozen, ImagingApp.pixels(ImagingApp.image()))));

        // the probe goes away: not connected any more, no name, no freeze
        app.probe.stop();
        assertTrue("disconnection shown, label: " + name.getText(),
                app.waitFor(10000, () -> !main.connected && name.getText().length() == 0 && !freeze.isEnabled()));
    }
}
