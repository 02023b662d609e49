package com.mimero.pvus_android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import android.widget.Button;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import com.bodygen.bodygen.R;

import app.device.BaseDevice;
import app.device.DeviceManager;
import preset.PresetManager;

import app.device.LinkManager;
import probe.ProbeStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 7 from the launcher: with the US-1H stand-in connected, the exam button shows the model's
 * first exam (applied to the session), its popup lists the model's exams from the shipped presets,
 * and picking one applies its settings to the session and the probe and keeps it as current.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExamPresetTest {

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

    static void save(Activity activity, String name) throws Exception {
        View v = activity.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void examListForTheProbeAndApply() throws Exception {
        LinkManager.probeHost = "127.0.0.1";
        probe = new ProbeStandIn("US-1H", "127.0.0.1");
        probe.start();
        RuntimeEnvironment.setQualifiers("en-w1024dp-h600dp-land-mdpi");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        current = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(waitFor(5000, () -> current instanceof MainActivity));
        MainActivity main = (MainActivity) current;
        Button exam = main.findViewById(R.id.main_exam);
        assertTrue("connected", waitFor(20000, () -> main.connected && main.live && exam.isEnabled()));
        BaseDevice session = (BaseDevice) DeviceManager.getInstance(null).session;
        // the model's first exam is applied on connection: vascular, gain 80, zoom 1
        assertEquals("Vascular", exam.getText().toString());
        assertEquals(80, session.getGain());
        assertEquals(1, session.getChannel());

        exam.performClick();
        waitFor(300, () -> false);
        assertTrue(main.examPopup.isShowing());
        ListView list = main.examPopupView.findViewById(R.id.examinations_lv);
        assertEquals("the US-1H exams from res/raw/presets.json", Arrays.asList("vascular", "VesselFlow", "carotid",
                "thyroid", "breast", "small_parts", "msk", "nerve", "lung"), main.examinations);
        assertEquals(9, list.getCount());
        save(main, "preset-0-list.png");
        int pos = 5;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        waitFor(500, () -> false);
        save(main, "preset-1-applied.png");

        // small_parts: gain 75, zoom 0, harmonic 1, dr 2, enhance 2, focus 0
        assertEquals("Small parts", exam.getText().toString());
        assertEquals(75, session.getGain());
        assertEquals(0, session.getChannel());
        assertTrue(session.isHarmonic());
        assertEquals(2, session.pageIndex);
        assertEquals(0, session.packetBuilder.aperture);
        assertTrue("the probe is told the new depth", waitFor(3000, () -> probe.channel == 0));
        assertEquals("kept as the probe's exam", "small_parts", new PresetManager(main).getPresetName("US-1H"));
    }
}
