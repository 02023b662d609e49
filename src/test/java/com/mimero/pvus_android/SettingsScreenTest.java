package com.mimero.pvus_android;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.loop_view.LoopView;

import app.device.PrefStore;
import app.frame.ScanState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The settings screen opened from the main screen: channel, save-on-freeze switches, orientation, cine length, preset reset. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsScreenTest {

    @Before
    public void fresh() {
        MainScreen.freshProcess();
    }

    private static void drag(View v, float dy) {
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y + dy / 2, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    @Test
    public void settingsChangeChannelSwitchesCineLengthResetAndOrientation() {
        MainActivity main = MainScreen.launch("en");
        PrefStore prefs = PrefStore.getInstance(null);
        prefs.writeString("MIMERO_US_EXAM", "Abdomen");

        // cine length and the save-on-freeze switches
        SettingActivity s = MainScreen.openSettings(main);
        TextView count = s.findViewById(R.id.setting_image_count);
        assertEquals("100", count.getText().toString());
        s.findViewById(R.id.setting_image_count_add).performClick();
        s.findViewById(R.id.setting_image_count_add).performClick();
        assertEquals("500", count.getText().toString());
        assertEquals(500, MainActivity.defaultCode);
        s.findViewById(R.id.setting_save_image).performClick();
        s.findViewById(R.id.setting_save_video).performClick();
        assertTrue(ScanState.saveImageOnFreeze && prefs.readBoolean("FREEZE_SAVE_IMAGE", false));
        assertTrue(ScanState.saveVideoOnFreeze && prefs.readBoolean("FREEZE_SAVE_VIDEO", false));

        // preset reset clears the stored default exam
        s.findViewById(R.id.setting_reset).performClick();
        s.resetView.findViewById(R.id.reset_yes).performClick();
        assertEquals("", prefs.readString("MIMERO_US_EXAM", "x"));

        // channel: the admin (the main screen's login) opens the panel, drags the wheel to 2.4G channel 4
        s.findViewById(R.id.show_wireless_channel).performClick();
        assertEquals(View.VISIBLE, s.findViewById(R.id.wireless_channel_ly).getVisibility());
        MainScreen.idle(100);
        LoopView wheel = s.loopView;
        assertTrue("the wheel is laid out", wheel.getHeight() > 0);
        drag(wheel, -3 * wheel.itemHeight());
        s.findViewById(R.id.setting_select).performClick();
        assertEquals(4, s.getIntent().getIntExtra("channel", -1));
        MainScreen.returnResult(main, s);
        assertEquals("no probe: told so", main.getString(R.string.not_connected), ShadowToast.getTextOfLatestToast());

        // orientation: vertical is stored and the main screen is told to re-apply it
        s = MainScreen.openSettings(main);
        assertEquals("the switches show the stored state", true, ((android.widget.Switch) s.findViewById(R.id.setting_save_image)).isChecked());
        s.findViewById(R.id.setting_vertical).performClick();
        MainScreen.returnResult(main, s);
        assertEquals(2, prefs.readInt(0, "Orientation"));
        assertEquals(2, MainActivity.orientation);
        assertEquals("applied on return", android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
    }
}
