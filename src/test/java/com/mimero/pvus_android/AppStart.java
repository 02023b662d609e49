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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.device.LinkManager;
import probe.ProbeStandIn;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, not a test: launches LoginActivity under Robolectric as Android would, with the probe
 * stand-in on this machine and the probe setting at 127.0.0.1, keeps the main looper running and
 * saves a PNG of each screen under target/screens/. Run it with the README's start command;
 * -Dstart.locale (zh shows the login screen), -Dstart.model and -Dstart.seconds choose the run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String locale = System.getProperty("start.locale", "en");
        String model = System.getProperty("start.model", "US-1H");
        long seconds = Long.getLong("start.seconds", 20L);
        File dir = new File("target/screens");
        dir.mkdirs();

        LinkManager.probeHost = "127.0.0.1";
        ProbeStandIn probe = new ProbeStandIn(model, "127.0.0.1");
        probe.start();
        try {
            RuntimeEnvironment.setQualifiers(locale + "-w1024dp-h600dp-land-mdpi");
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            Activity current = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
            int shot = 0;
            save(current, new File(dir, (shot++) + "-" + current.getClass().getSimpleName() + ".png"));
            long end = System.currentTimeMillis() + seconds * 1000;
            long nextShot = System.currentTimeMillis() + 2000;
            while (System.currentTimeMillis() < end) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Intent next = shadowOf(current).getNextStartedActivity();
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    current = Robolectric.buildActivity(type, next).setup().get();
                    save(current, new File(dir, (shot++) + "-" + type.getSimpleName() + ".png"));
                } else if (System.currentTimeMillis() >= nextShot) {
                    save(current, new File(dir, (shot++) + "-" + current.getClass().getSimpleName() + ".png"));
                    nextShot = System.currentTimeMillis() + 2000;
                }
            }
            System.out.println("start: " + shot + " screens in " + dir + ", probe sent " + probe.framesSent + " frames");
        } finally {
            probe.stop();
        }
    }

    static void save(Activity activity, File file) throws Exception {
        View v = activity.getWindow().getDecorView();
        if (v.getWidth() == 0 || v.getHeight() == 0) return;
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream(file)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
