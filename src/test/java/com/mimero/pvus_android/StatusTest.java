package com.mimero.pvus_android;

import android.content.Intent;
import android.view.KeyEvent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.bodygen.bodygen.R;

import app.device.LinkManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the launcher: the tablet's battery broadcast shows on BatteryView, the clock label
 * shows today's date, and the back key leaves the app only when pressed twice within a second
 * (the first press shows the hint).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StatusTest {

    private final ImagingApp app = new ImagingApp();

    @Test
    public void batteryClockAndBackTwice() throws Exception {
        LinkManager.probeHost = "127.0.0.1";
        MainActivity main = MainScreen.launch("en");
        app.current = main;

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", 150).putExtra("scale", 200).putExtra("plugged", 1));
        app.waitFor(200, () -> false);
        assertEquals(75, main.batteryView.power);
        assertEquals("charging shown", 1, main.batteryView.plugged);

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue("clock shows " + main.timeLabel.getText(), app.waitFor(3000, () -> today.contentEquals(main.timeLabel.getText())));

        ShadowToast.reset();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(main.getString(R.string.again_exit), ShadowToast.getTextOfLatestToast());
        assertFalse("one press stays", shadowOf(main).isTaskMovedToBack());
        Thread.sleep(1100);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse("a press a second later is a first press again", shadowOf(main).isTaskMovedToBack());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue("two quick presses leave", shadowOf(main).isTaskMovedToBack());
    }
}
