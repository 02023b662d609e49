package com.mimero.pvus_android;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import com.bodygen.bodygen.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * From the launcher: the needle switch shows the needle panel, the needle mode popup lists
 * the needle items and the chosen one is shown on the panel; magnetic calibration opens its
 * dialog and sets the frozen probe running again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NeedleGuideTest {

    private final ImagingApp app = new ImagingApp();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void needleModeAndMagneticCalibration() throws Exception {
        MainActivity main = app.launch("US-1H");
        boolean ok = app.waitFor(30000, () -> main.connected && main.live);
        assertTrue("probe live: connected " + main.connected + ", live " + main.live + ", frames sent " + app.probe.framesSent, ok);

        View panel = main.findViewById(R.id.needle_lay);
        View enable = main.findViewById(R.id.needle_enable_lay);
        enable.performClick();
        assertEquals("needle panel shown", View.VISIBLE, panel.getVisibility());
        assertEquals(1.0f, enable.getAlpha(), 0.0f);

        main.findViewById(R.id.needle_mode).performClick();
        app.waitFor(200, () -> false);
        assertNotNull(main.needlePopup);
        assertTrue(main.needlePopup.isShowing());
        ListView list = main.needlePopup.getContentView().findViewById(R.id.examinations_lv);
        assertEquals(5, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        app.waitFor(200, () -> false);
        assertEquals(main.getString(R.string.Anaesthesia), main.needleModeLabel.getText().toString());
        assertFalse("popup closed", main.needlePopup.isShowing());

        // magnetic calibration while frozen: its dialog, and the probe runs again
        main.findViewById(R.id.main_freeze).performClick();
        assertTrue("frozen", app.waitFor(3000, () -> !app.probe.live && !main.live));
        main.findViewById(R.id.cal_magnetic).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue("probe runs for the calibration", app.waitFor(3000, () -> app.probe.live && main.live));

        enable.performClick();
        assertEquals("needle panel hidden", View.INVISIBLE, panel.getVisibility());
    }
}
