package app.usb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import com.bodygen.bodygen.R;
import com.mimero.pvus_android.LoginActivity;
import com.mimero.pvus_android.MainActivity;
import com.mimero.pvus_android.view.BaseView;

import app.device.LinkManager;
import probe.ShadowProbeUsbConnection;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the launcher: a USB probe (vendor 1204) is attached with permission; UsbConnector
 * opens it, DeviceManager picks the USB model from its label, the USB session runs and its frames
 * are shown as a moving B-mode image, with the probe's name on the main screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowProbeUsbConnection.class)
public class UsbProbeTest {

    private Activity current;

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

    private static int[] pixels() {
        BaseView v = BaseView.current;
        Bitmap b = v != null && v.imageView != null ? v.imageView.bitmap : null;
        if (b == null) {
            return null;
        }
        int[] p = new int[b.getWidth() * b.getHeight()];
        b.getPixels(p, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        return p;
    }

    @Test
    public void usbProbeConnectsAndShowsLiveImage() throws Exception {
        LinkManager.probeHost = "127.0.0.1";
        ShadowProbeUsbConnection.reset();
        UsbManager usb = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        shadowOf(usb).addOrUpdateUsbDevice(ShadowProbeUsbConnection.probeDevice(), true);
        RuntimeEnvironment.setQualifiers("en-w1024dp-h600dp-land-mdpi");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        current = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        assertTrue(waitFor(5000, () -> current instanceof MainActivity));
        MainActivity main = (MainActivity) current;

        TextView name = main.findViewById(R.id.main_wifi_label);
        assertTrue("USB probe connected, label: " + name.getText(),
                waitFor(15000, () -> main.connected && "US-1H XA0001".contentEquals(name.getText())));
        assertTrue("USB session sends its commands", ShadowProbeUsbConnection.commands > 0);
        assertTrue("live image", waitFor(10000, () -> main.live && pixels() != null));
        int[] first = pixels();
        int lit = 0;
        for (int p : first) {
            if ((p & 0xFFFFFF) != 0) {
                lit++;
            }
        }
        assertTrue("echoes shown: " + lit, lit > first.length / 10);
        assertTrue("the image moves", waitFor(5000, () -> !Arrays.equals(first, pixels())));
    }
}
