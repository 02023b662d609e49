package com.mimero.pvus_android;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.view.BaseView;
import com.mimero.pvus_android.view.MultiViewHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * From the launcher with the Wi-Fi probe stand-in live: the mid line is drawn down the
 * middle of the image and goes again, full screen hides the panels and gives them back, double
 * view shows the frames in the two panes of MultiViewHost (a tap on the right pane makes it the
 * live one), and the brightness slider sets the window's brightness.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DisplayTest {

    private final ImagingApp app = new ImagingApp();

    @After
    public void tearDown() {
        app.stop();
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
        MainActivity main = app.launchLive();

        // mid line on, then off
        main.findViewById(R.id.mid_line).performClick();
        assertTrue("mid line drawn", app.waitFor(3000, () -> ImagingApp.image() != null && yellowInMiddle(ImagingApp.image()) > ImagingApp.image().getHeight() / 8));
        main.findViewById(R.id.mid_line).performClick();
        assertTrue("mid line gone", app.waitFor(3000, () -> ImagingApp.image() != null && yellowInMiddle(ImagingApp.image()) == 0));

        // full screen: panels hidden, the exit button shown; the exit button brings them back
        View buttons = main.findViewById(R.id.main_button_lay);
        View exit = main.findViewById(R.id.main_screen_exit);
        main.findViewById(R.id.fullscreen).performClick();
        app.waitFor(300, () -> false);
        assertEquals(View.GONE, buttons.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.main_wifi_lay).getVisibility());
        assertEquals(View.VISIBLE, exit.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_full_freeze).getVisibility());
        exit.performClick();
        app.waitFor(300, () -> false);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        assertEquals(View.GONE, exit.getVisibility());

        // double view: the live frames go into the host's active pane
        main.findViewById(R.id.btn_double_view).performClick();
        assertTrue("double view shown", app.waitFor(5000, () -> BaseView.current == MultiViewHost.getInstance(null)
                && MultiViewHost.getInstance(null).leftView != null
                && MultiViewHost.getInstance(null).leftFrame.getChildCount() == 1));
        // a tap on the right pane makes it the one the frames go to
        MultiViewHost host = MultiViewHost.getInstance(null);
        assertTrue("right pane", app.waitFor(3000, () -> host.rightView != null));
        Bitmap before = host.rightView.imageView.bitmap;
        ImagingApp.tap(host.rightFrame, host.rightFrame.getWidth() / 2f, host.rightFrame.getHeight() / 2f);
        assertTrue("right pane live", app.waitFor(5000, () -> host.mode == 1 && host.activeViewer == host.rightView
                && host.rightView.imageView.bitmap != null && host.rightView.imageView.bitmap != before));
        ImagingApp.save(main, "display-double-right.png");
        main.findViewById(R.id.btn_double_view).performClick();
        assertTrue("single view again", app.waitFor(5000, () -> BaseView.current != MultiViewHost.getInstance(null) && ImagingApp.image() != null));

        // brightness: the slider in the dialog sets the window brightness
        main.findViewById(R.id.main_light).performClick();
        app.waitFor(200, () -> false);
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
        assertEquals("window brightness from the slider (" + main.brightness + ")", (int) main.brightness / 255f, set, 0.001f);
        assertTrue("about a quarter: " + set, set > 0.1f && set < 0.4f);
    }
}
