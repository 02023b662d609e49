package com.mimero.pvus_android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import com.mimero.pvus_android.measure.USMarkView;
import com.mimero.pvus_android.view.BaseView;
import com.mimero.pvus_android.view.DefaultViewer;
import app.device.LinkManager;
import app.zalretec.draw.CrlPage;
import app.zalretec.draw.EddGaMark;
import app.zalretec.draw.LengthMeasure;
import app.zalretec.draw.TextAnnotation;
import probe.ProbeStandIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Shared by the tool tests: launches from LoginActivity with the probe stand-in on 127.0.0.1, waits
 * for the live image and freezes it; waits while idling the main looper, taps and saves screens.
 */
abstract class FrozenImageScreen {

    ProbeStandIn probe;
    Activity current;

    @After
    public void tearDown() {
        if (probe != null) {
            probe.stop();
        }
    }

    boolean waitFor(long ms, BooleanSupplier condition) throws Exception {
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

    static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
        v.dispatchTouchEvent(down);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0);
        v.dispatchTouchEvent(up);
    }

    /** Launches, connects the stand-in probe, waits for the live image and freezes it. */
    MainActivity frozen(String model) throws Exception {
        LinkManager.probeHost = "127.0.0.1";
        probe = new ProbeStandIn(model, "127.0.0.1");
        probe.start();
        RuntimeEnvironment.setQualifiers("en-w1024dp-h600dp-land-mdpi");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        current = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(waitFor(5000, () -> current instanceof MainActivity));
        MainActivity main = (MainActivity) current;
        assertTrue("live image", waitFor(20000, () -> main.connected && main.live
                && BaseView.current != null && BaseView.current.imageView != null && BaseView.current.imageView.bitmap != null));
        waitFor(500, () -> false);
        main.findViewById(com.bodygen.bodygen.R.id.main_freeze).performClick();
        assertTrue("frozen", waitFor(3000, () -> !main.live && AppState.firstToolButton != null
                && AppState.firstToolButton.isShown()));
        return main;
    }
}
