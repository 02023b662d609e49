package app.device;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The image stream: 525-byte records (sync, code, block, 512 samples, 3 spare) into frames of lines. */
public class FrameDecoderTest {

    static byte[] record(int code, int block, int fill) {
        byte[] r = new byte[525];
        byte[] sync = {0x5A, (byte) 0xA5, (byte) 0xFF, 0x00, 0x5A, (byte) 0xA5, (byte) 0xFF, 0x00};
        System.arraycopy(sync, 0, r, 0, 8);
        r[8] = (byte) code;
        r[9] = (byte) block;
        Arrays.fill(r, 10, 522, (byte) fill);
        return r;
    }

    static byte[] frame(int code, int lines, int base) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < lines; i++) {
            out.writeBytes(record(code, i, base + i));
        }
        return out.toByteArray();
    }

    /** Main lines read at the last finished frame of a feed, as the session reads them. */
    private byte[] shown;

    /** Feeds bytes as the session does: once, then empty pushes while whole records are buffered; returns the last event >= 2. */
    int feed(FrameDecoder d, byte[] data) {
        int best = 0;
        int r = d.pushData(data);
        for (int i = 0; i < 1000; i++) {
            if (r >= 2) {
                best = r;
                shown = d.readMainImage();
            }
            if (d.bufferFill < 525) {
                break;
            }
            r = d.pushData(new byte[0]);
        }
        return best;
    }

    @Test
    public void recordsBecomeAFrameOfLinesWhenTheNextFrameStarts() {
        FrameDecoder d = new FrameDecoder(4, 0);
        // a whole frame alone is not yet finished: the next block 0 ends it
        assertEquals(0, feed(d, frame(0, 4, 10)));
        // partial record across reads, with garbage before the sync
        byte[] next = frame(0, 4, 50);
        byte[] head = new byte[37 + 300];
        Arrays.fill(head, 0, 37, (byte) 0x33);
        System.arraycopy(next, 0, head, 37, 300);
        assertEquals(0, feed(d, head));
        assertEquals(2, feed(d, Arrays.copyOfRange(next, 300, next.length)));
        assertEquals(4 * 512, shown.length);
        for (int line = 0; line < 4; line++) {
            assertEquals("line " + line, 10 + line, shown[line * 512] & 0xFF);
            assertEquals("line " + line, 10 + line, shown[line * 512 + 511] & 0xFF);
        }
        assertEquals(2, feed(d, record(0, 0, 99)));
        assertEquals(50 + 3, shown[3 * 512] & 0xFF);

        // mirrored: lines in reverse order
        d.mirrored = true;
        assertEquals(50 + 3, d.readMainImage()[0] & 0xFF);
    }

    @Test
    public void brokenRecordsAreDroppedAndAShortFrameIsNotDelivered() {
        FrameDecoder d = new FrameDecoder(4, 0);
        // a frame missing line 2: line 3 is out of order and dropped, the frame stays short
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(record(0, 0, 1));
        out.writeBytes(record(0, 1, 2));
        out.writeBytes(record(0, 3, 4));
        out.writeBytes(record(0, 0, 5));
        assertEquals(0, feed(d, out.toByteArray()));
        // a record of another frame code in the middle is dropped; the frame goes on
        out.reset();
        out.writeBytes(record(0, 1, 6));
        out.writeBytes(record(7, 2, 66));
        out.writeBytes(record(0, 2, 7));
        out.writeBytes(record(0, 3, 8));
        // a garbled sync in front of the next frame start: the record is skipped as noise
        byte[] garbled = record(0, 0, 9);
        garbled[5] = 0;
        out.writeBytes(garbled);
        out.writeBytes(record(0, 0, 10));
        assertEquals(2, feed(d, out.toByteArray()));
        assertArrayEquals(new byte[]{5, 6, 7, 8}, new byte[]{shown[0], shown[512], shown[1024], shown[1536]});
        // more than the buffer holds at once is dropped whole
        FrameDecoder small = new FrameDecoder(1, 0);
        assertEquals(0, small.pushData(new byte[small.bufferCapacity]));
        assertEquals(0, small.bufferFill);
    }

    @Test
    public void extraBlocksAndNibbleBlockNumbers() {
        // main + extra (colour/PW): 3 when all arrived, 2 when only the main lines did
        FrameDecoder d = new FrameDecoder(2, 1);
        feed(d, frame(0, 3, 20));
        assertEquals(3, d.pushData(record(0, 0, 0)));
        assertEquals(22, d.readExtraImage()[0] & 0xFF);
        FrameDecoder b = new FrameDecoder(2, 1);
        feed(b, frame(0, 2, 20));
        assertEquals(2, feed(b, record(0, 0, 0)));
        // nibble mode: the low nibble of the code holds block bits 8..11 (block 256 = code 0x11, count 0)
        FrameDecoder n = new FrameDecoder(257, 0, 1);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < 257; i++) {
            out.writeBytes(record(0x10 | (i >> 8), i & 0xFF, i == 256 ? 77 : 1));
        }
        out.writeBytes(record(0x10, 0, 0));
        assertEquals(2, feed(n, out.toByteArray()));
        assertEquals(77, shown[256 * 512] & 0xFF);
        assertEquals(0x10, n.getLastCode() & 0xFF);
    }
}
