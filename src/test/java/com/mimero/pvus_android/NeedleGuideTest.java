package com.mimero.pvus_android;

import android.app.Activity;
import android.content.Intent;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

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

import app.device.LinkManager;
import probe.ProbeStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 15 from the launcher: the needle switch shows the needle panel, the needle mode popup lists
 * the needle items and the chosen one is shown on the panel; magnetic calibration opens its
 * dialog and sets the frozen probe running again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NeedleGuideTest {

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

    @Test
    public void needleModeAndMagneticCalibration() throws Exception {
        LinkManager.probeHost = "127.0.0.1";
        probe = new ProbeStandIn("US-1H", "127.0.0.1");
        probe.start();
        RuntimeEnvironment.setQualifiers("en-w1024dp-h600dp-land-mdpi");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        current = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(waitFor(5000, () -> current instanceof MainActivity));
        MainActivity main = (MainActivity) current;
        boolean ok = waitFor(30000, () -> main.connected && main.live);
        assertTrue("probe live: connected " + main.connected + ", live " + main.live + ", frames sent " + probe.framesSent, ok);

        View panel = main.findViewById(R.id.needle_lay);
        View enable = main.findViewById(R.id.needle_enable_lay);
        enable.performClick();
        assertEquals("needle panel shown", View.VISIBLE, panel.getVisibility());
        assertEquals(1.0f, enable.getAlpha(), 0.0f);

        main.findViewById(R.id.needle_mode).performClick();
        waitFor(200, () -> false);
        assertNotNull(main.needlePopup);
        assertTrue(main.needlePopup.isShowing());
        ListView list = main.needlePopup.getContentView().findViewById(R.id.examinations_lv);
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitFor(200, () -> false);
        assertEquals(main.getString(R.string.Anaesthesia), main.needleModeLabel.getText().toString());
        assertFalse("popup closed", main.needlePopup.isShowing());

        // magnetic calibration while frozen: its dialog, and the probe runs again
        main.findViewById(R.id.main_freeze).performClick();
        assertTrue("frozen", waitFor(3000, () -> !probe.live && !main.live));
        main.findViewById(R.id.cal_magnetic).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue("probe runs for the calibration", waitFor(3000, () -> probe.live && main.live));

        enable.performClick();
        assertEquals("needle panel hidden", View.INVISIBLE, panel.getVisibility());
    }
}
