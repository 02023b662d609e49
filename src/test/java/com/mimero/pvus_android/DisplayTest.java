package com.mimero.pvus_android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.view.BaseView;
import com.mimero.pvus_android.view.MultiViewHost;

import app.device.LinkManager;
import probe.ProbeStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 16 from the launcher with the Wi-Fi probe stand-in live: the mid line is drawn down the
 * middle of the image and goes again, full screen hides the panels and gives them back, double
 * view shows the frames in the two panes of MultiViewHost, and the brightness slider sets the
 * window's brightness.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayTest {

    private ProbeStandIn probe;
    private Activity current;

    @After
    public void tearDown() {
        if (probe != null) {
            probe.stop();
        }
    }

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

    private static Bitmap image() {
        BaseView v = BaseView.current;
        return v != null && v.imageView != null ? v.imageView.bitmap : null;
    }

    /** Yellow pixels in the image's middle column, over its top quarter (above the echoes). */
    private static int yellowInMiddle(Bitmap b) {
        int n = 0;
        for (int y = 0; y < b.getHeight() / 4; y++) {
            for (int x = b.getWidth() / 2 - 1; x <= b.getWidth() / 2; x++) {
                if (b.getPixel(x, y) == Color.YELLOW) {
                    n++;
                    break;
                }
            }
        }
        return n;
    }

    @Test
    public void midLineFullScreenDoubleViewAndBrightness() throws Exception {
        LinkManager.probeHost = "127.0.0.1";
        probe = new ProbeStandIn("US-1H", "127.0.0.1");
        probe.start();
        RuntimeEnvironment.setQualifiers("en-w1024dp-h600dp-land-mdpi");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        current = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(waitFor(5000, () -> current instanceof MainActivity));
        MainActivity main = (MainActivity) current;
        boolean ok = waitFor(30000, () -> main.connected && main.live && image() != null);
        assertTrue("live image: connected " + main.connected + ", live " + main.live + ", frames sent " + probe.framesSent, ok);

        // mid line on, then off
        main.findViewById(R.id.mid_line).performClick();
        assertTrue("mid line drawn", waitFor(3000, () -> image() != null && yellowInMiddle(image()) > image().getHeight() / 8));
        main.findViewById(R.id.mid_line).performClick();
        assertTrue("mid line gone", waitFor(3000, () -> image() != null && yellowInMiddle(image()) == 0));

        // full screen: panels hidden, the exit button shown; the exit button brings them back
        View buttons = main.findViewById(R.id.main_button_lay);
        View exit = main.findViewById(R.id.main_screen_exit);
        main.findViewById(R.id.fullscreen).performClick();
        waitFor(300, () -> false);
        assertEquals(View.GONE, buttons.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_wifi_lay).getVisibility());
        assertEquals(View.VISIBLE, exit.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_full_freeze).getVisibility());
        exit.performClick();
        waitFor(300, () -> false);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertEquals(View.GONE, exit.getVisibility());

        // double view: the live frames go into the host's active pane
        main.findViewById(R.id.btn_double_view).performClick();
        assertTrue("double view shown", waitFor(5000, () -> BaseView.current == MultiViewHost.getInstance(null)
                && MultiViewHost.getInstance(null).leftView != null
                && MultiViewHost.getInstance(null).leftFrame.getChildCount() == 1));
        main.findViewById(R.id.btn_double_view).performClick();
        assertTrue("single view again", waitFor(5000, () -> BaseView.current != MultiViewHost.getInstance(null) && image() != null));

        // brightness: the slider in the dialog sets the window brightness
        main.findViewById(R.id.main_light).performClick();
        waitFor(200, () -> false);
        assertNotNull(ShadowDialog.getLatestDialog());
        VerticalSeekBar bar = ShadowDialog.getLatestDialog().findViewById(R.id.light_seekBar);
        assertNotNull(bar);
        long t = SystemClock.uptimeMillis();
        float x = bar.getWidth() / 2f;
        float y = bar.getHeight() * 0.75f; // a quarter of the way up
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        float set = main.getWindow().getAttributes().screenBrightness;
        assertEquals("window brightness from the slider (" + bar.getProgress() + ")", (int) bar.getProgress() / 255f, set, 0.001f);
        assertTrue("about a quarter: " + set, set > 0.1f && set < 0.4f);
    }
}
