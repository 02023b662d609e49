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
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.view.BaseView;

import app.device.LinkManager;
import probe.ProbeStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Launches the app from LoginActivity (en) with the probe stand-in on 127.0.0.1 and waits for the
 * main screen, the live image or the frozen one; idles the main looper, taps, drags and saves screens.
 */
final class ImagingApp {
    ProbeStandIn probe;
    Activity current;
    MainActivity main;

    MainActivity launch(String model) throws Exception {
        LinkManager.probeHost = "127.0.0.1";
        probe = new ProbeStandIn(model, "127.0.0.1");
        probe.start();
        RuntimeEnvironment.setQualifiers("en-w1024dp-h600dp-land-mdpi");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        current = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue("main screen", waitFor(5000, () -> current instanceof MainActivity));
        return main = (MainActivity) current;
    }

    MainActivity launchLive() throws Exception {
        return launchLive("US-1H");
    }

    MainActivity launchLive(String model) throws Exception {
        launch(model);
        boolean up = waitFor(25000, () -> main.connected && main.live && image() != null);
        assertTrue("live image: connected " + main.connected + ", live " + main.live + ", image " + image()
                + ", frames sent " + probe.framesSent + ", stored " + main.items.size(), up);
        return main;
    }

    /** Live, then frozen with the tool panel shown. */
    MainActivity frozen(String model) throws Exception {
        launchLive(model);
        waitFor(500, () -> false);
        main.findViewById(R.id.main_freeze).performClick();
        assertTrue("frozen", waitFor(3000, () -> !main.live && AppState.firstToolButton != null
                && AppState.firstToolButton.isShown()));
        return main;
    }

    void stop() {
        if (probe != null) {
            probe.stop();
        }
    }

    /** Runs the main looper in real time (network threads post to it) until the condition holds. */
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

    static Bitmap image() {
        BaseView v = BaseView.current;
        return v != null && v.imageView != null ? v.imageView.bitmap : null;
    }

    static int[] pixels(Bitmap b) {
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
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
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A finger drag on the view, from (x, y0) to (x, y1) in view coordinates, in a few moves. */
    static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 5; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 140, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
