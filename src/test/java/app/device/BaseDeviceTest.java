package app.device;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.curl.PageData;
import app.curl.PageRecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The US-1H session between its links and the screen: run/freeze state, frames, poll command. */
@RunWith(RobolectricTestRunner.class)
public class BaseDeviceTest {

    private final List<Message> got = new ArrayList<>();

    private List<Message> take() {
        shadowOf(Looper.getMainLooper()).idle();
        List<Message> out = new ArrayList<>(got);
        got.clear();
        return out;
    }

    private static byte[] frame(int value) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < 128; i++) {
            out.writeBytes(FrameDecoderTest.record(0, i, value));
        }
        out.writeBytes(FrameDecoderTest.record(0, 0, value));
        return out.toByteArray();
    }

    private static String whats(List<Message> list) {
        StringBuilder b = new StringBuilder();
        for (Message m : list) {
            b.append(m.what).append(':').append(m.arg1).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void runsOnStatusFreezesOnCommandAndDeliversFramesOnlyWhileLive() {
        PrefStore.getInstance(RuntimeEnvironment.getApplication());
        DeviceManager manager = new DeviceManager(RuntimeEnvironment.getApplication());
        manager.handlers.add(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        });
        DeviceSettings dev = new ProfileUsc("US-1H XA0001");
        BaseDevice session = (BaseDevice) dev.createSession();
        session.settings = manager;
        session.fold();

        session.setEnabled(true);
        assertEquals("8002:1", whats(take()));
        // not running yet: no frame, and the poll asks for no run
        session.writeBlock(frame(5));
        assertEquals("", whats(take()));
        assertEquals(0, session.readBlock(0)[2] & 0x80);

        // status 5A A5 01: live (once), 00 keeps it
        session.setBlock(new byte[]{0x5A, (byte) 0xA5, 0x01, 0x00});
        session.setBlock(new byte[]{0x5A, (byte) 0xA5, 0x00, 0x00});
        session.setBlock(new byte[]{0x5A, (byte) 0xA5, 0x01, 0x00});
        assertEquals("8003:1", whats(take()));
        assertEquals(0x80, session.readBlock(1)[2] & 0x80);
        // a panel setting goes out once, behind the poll, at the next fifth poll
        session.setFocus(3);
        byte[] command = session.readBlock(5);
        assertEquals(0x5885, (command[4] & 0xFF) << 8 | (command[5] & 0xFF));
        assertEquals(3, command[4 + 6]);
        assertEquals(4, session.readBlock(10).length);
        session.writeBlock(frame(40));
        List<Message> frames = take();
        assertEquals("8006:0", whats(frames));
        PageData page = (PageData) ((PageRecord) frames.get(0).obj).attributes.get("b_data");
        assertNotNull(page);
        assertEquals(128, page.frameCount);
        assertEquals(512, page.frameSize);
        assertEquals(128 * 512, page.pixels.length);
        assertEquals(40, page.pixels[77 * 512 + 100] & 0xFF);
        assertEquals(60f, page.curlEnd, 0f);

        // Freeze (the button toggles running): 8003:0, the poll drops the run bit, frames are not shown
        session.toggleRunning();
        assertEquals("8003:0", whats(take()));
        assertEquals(0, session.readBlock(2)[2] & 0x80);
        session.writeBlock(frame(41));
        session.setBlock(new byte[]{0x5A, (byte) 0xA5, 0x00, 0x00});
        assertEquals("", whats(take()));
        // unfreeze
        session.toggleRunning();
        assertEquals("8003:1", whats(take()));
        session.writeBlock(frame(42));
        assertEquals("8006:0", whats(take()));
        // status 02 freezes from the probe side; link down ends it all
        session.setBlock(new byte[]{0x5A, (byte) 0xA5, 0x02, 0x00});
        assertEquals("8003:0", whats(take()));
        session.setEnabled(false);
        assertEquals("8002:0", whats(take()));
        assertTrue(!session.isRunning() && session.readBlock(3) == null);
    }
}
