package com.mimero.pvus_android;

import android.graphics.Color;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import com.bodygen.bodygen.R;

import app.device.BaseDevice;
import app.device.DeviceManager;
import app.frame.ScanState;
import preset.PresetManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * From the launcher: with the US-1H stand-in connected, the exam button shows the model's
 * first exam (applied to the session), its popup lists the model's exams from the shipped presets
 * in dark rows, and picking one applies its settings (B, colour and PW) to the session and the
 * probe and keeps it as current.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamPresetTest {

    private final ImagingApp app = new ImagingApp();

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void examListForTheProbeAndApply() throws Exception {
        MainActivity main = app.launch("US-1H");
        Button exam = main.findViewById(R.id.main_exam);
        assertTrue("connected", app.waitFor(20000, () -> main.connected && main.live && exam.isEnabled()));
        BaseDevice session = (BaseDevice) DeviceManager.getInstance(null).session;
        // the model's first exam is applied on connection: vascular, gain 80, zoom 1
        assertEquals("Vascular", exam.getText().toString());
        assertEquals(80, session.getGain());
        assertEquals(1, session.getChannel());

        exam.performClick();
        app.waitFor(300, () -> false);
        assertTrue(main.examPopup.isShowing());
        ListView list = main.examPopupView.findViewById(R.id.examinations_lv);
        assertEquals("the US-1H exams from res/raw/presets.json", Arrays.asList("vascular", "VesselFlow", "carotid",
                "thyroid", "breast", "small_parts", "msk", "nerve", "lung"), main.examinations);
        assertEquals(9, list.getCount());
        TextView row = (TextView) list.getAdapter().getView(0, null, list);
        assertTrue("dark rows on the white popup", Color.red(row.getCurrentTextColor()) < 100);
        ImagingApp.save(main, "preset-0-list.png");
        int pos = 5;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        app.waitFor(500, () -> false);
        ImagingApp.save(main, "preset-1-applied.png");

        // small_parts: gain 75, zoom 0, harmonic 1, dr 2, enhance 2, focus 0
        assertEquals("Small parts", exam.getText().toString());
        assertEquals(75, session.getGain());
        assertEquals(0, session.getChannel());
        assertTrue(session.isHarmonic());
        assertEquals(2, session.pageIndex);
        assertEquals(0, session.packetBuilder.aperture);
        assertEquals("colour gain, PW gain, PW PRF step", Arrays.asList(50, 50, 3),
                Arrays.asList(ScanState.getColorGain(), ScanState.getQuality(), ScanState.getRawDepth()));
        assertTrue("the probe is told the new depth", app.waitFor(3000, () -> app.probe.channel == 0));
        assertEquals("kept as the probe's exam", "small_parts", new PresetManager(main).getPresetName("US-1H"));
    }
}
