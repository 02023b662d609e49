package com.mimero.pvus_android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.view.BaseView;

import app.device.LinkManager;
import probe.ProbeStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 2 and 3 from the launcher: the Wi-Fi probe (stand-in on 127.0.0.1) is found by its
 * announcement and connected; MainActivity shows its name, the battery and the connected state,
 * then the live B-mode fan, which moves; Freeze stops the image and tells the probe, unfreeze
 * resumes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveImageTest {

    private ProbeStandIn probe;
    private Activity current;

    @After
    public void tearDown() {
        if (probe != null) {
            probe.stop();
        }
    }

    /** Runs the main looper in real time (network threads post to it) until the condition holds. */
    private boolean waitFor(long ms, BooleanSupplier condition) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(40));
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                current = Robolectric.buildActivity(type, next).setup().visible().get();
            }
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return condition.getAsBoolean();
    }

    private static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    private static Bitmap image() {
        BaseView v = BaseView.current;
        return v != null && v.imageView != null ? v.imageView.bitmap : null;
    }

    @Test
    public void probeConnectsAndLiveImageFreezesAndResumes() throws Exception {
        LinkManager.probeHost = "127.0.0.1";
        probe = new ProbeStandIn("US-1H", "127.0.0.1");
        probe.start();
        RuntimeEnvironment.setQualifiers("en-w1024dp-h600dp-land-mdpi");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        current = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue("en goes straight to the main screen", waitFor(5000, () -> current instanceof MainActivity));
        MainActivity main = (MainActivity) current;
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 30).putExtra("scale", 50).putExtra("plugged", 0));

        // job 2: announced name -> model -> session -> links; shown on the main screen
        TextView name = main.findViewById(R.id.main_wifi_label);
        View freeze = main.findViewById(R.id.main_freeze);
        assertTrue("probe connected and shown, label: " + name.getText(),
                waitFor(15000, () -> main.connected && "US-1H XA0001".contentEquals(name.getText()) && freeze.isEnabled()));
        assertEquals("battery level shown", 60, main.batteryView.power);

        // job 3: live fan, moving
        assertTrue("live image", waitFor(10000, () -> main.live && image() != null));
        Bitmap first = image();
        int[] a = pixels(first);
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
        assertTrue("the image moves", waitFor(5000, () -> !Arrays.equals(a, pixels(image()))));

        // freeze: the probe hears it, the image stays
        assertTrue(freeze.isEnabled());
        freeze.performClick();
        assertTrue("probe told to freeze", waitFor(3000, () -> !probe.live && !main.live));
        waitFor(500, () -> false);
        int[] frozen = pixels(image());
        int sent = probe.framesSent;
        assertFalse("frozen image unchanged", waitFor(1500, () -> !Arrays.equals(frozen, pixels(image()))));
        assertTrue("probe stopped sending", probe.framesSent - sent <= 1);

        // unfreeze: live again
        freeze.performClick();
        assertTrue("probe told to run", waitFor(3000, () -> probe.live && main.live));
        assertTrue("the image moves again", waitFor(5000, () -> !Arrays.equals(frozen, pixels(image()))));

        // the probe goes away: not connected any more, no name, no freeze
        probe.stop();
        assertTrue("disconnection shown, label: " + name.getText(),
                waitFor(10000, () -> !main.connected && name.getText().length() == 0 && !freeze.isEnabled()));
    }
}
