package probe;

import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a USB probe under Robolectric (use with {@code @Config(shadows = ShadowProbeUsbConnection.class)}):
 * a shadow of UsbDeviceConnection that answers as the probe does. Control request 192 gives the
 * label, 196 the serial, 0xC3 the button (one press at the start, so the app runs); 512-byte bulk
 * OUT commands are read (depth channel, frame mode); each bulk IN read returns 16384 bytes,
 * the blocks of the current frame (scan lines computed by {@link ProbeStandIn}) followed by AA 55
 * fill, and only fill for the drain read after a frame. {@link #probeDevice()} builds the device
 * to add with {@code ShadowUsbManager.addOrUpdateUsbDevice(device, true)}.
 */
@Implements(UsbDeviceConnection.class)
public class ShadowProbeUsbConnection {

    public static final int VENDOR = 0x04B4;
    public static final int PRODUCT = 0xBCFF;
    public static volatile String label = "US-1H";
    public static volatile String serial = "BGCXA0001";

    private static ProbeStandIn probe;
    private static int buttonPolls = 2;
    private static byte[] frame;
    private static int blocksSent;
    private static int frameNumber;
    public static volatile int commands;

    /** Back to a fresh probe (one button press pending). */
    public static synchronized void reset() {
        probe = null;
        buttonPolls = 2;
        frame = null;
        blocksSent = 0;
        frameNumber = 0;
        commands = 0;
    }

    /** The USB device as the probe shows it: interface 0 with OUT endpoint 0 and IN endpoints 1 and 2. */
    public static UsbDevice probeDevice() {
        UsbInterface intf = new UsbInterface(0, 0, "probe", UsbConstants.USB_CLASS_VENDOR_SPEC, 0, 0);
        intf.setEndpoints(new UsbEndpoint[]{
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0),
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 512, 0)});
        UsbConfiguration config = new UsbConfiguration(1, "probe", 0x80, 250);
        config.setInterfaces(new UsbInterface[]{intf});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", VENDOR, PRODUCT, 0, 0, 0, "BodyGen", label, "1.0",
                new UsbConfiguration[]{config}, serial, false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Default() {
                    @Override
                    public String getSerial(String packageName) {
                        return serial;
                    }
                });
    }

    private static synchronized ProbeStandIn probe() {
        if (probe == null || !probe.geometry.model.equals(label)) {
            probe = new ProbeStandIn(label, "127.0.0.1");
        }
        return probe;
    }

    @Implementation
    protected boolean claimInterface(UsbInterface intf, boolean force) {
        return true;
    }

    @Implementation
    protected boolean releaseInterface(UsbInterface intf) {
        return true;
    }

    @Implementation
    protected void close() {
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
        return controlTransfer(requestType, request, value, index, buffer, 0, length, timeout);
    }

    @Implementation
    protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int offset, int length, int timeout) {
        if ((requestType & 0x80) == 0) {
            return length;
        }
        byte[] answer;
        if (request == 192) {
            answer = label.getBytes(StandardCharsets.US_ASCII);
        } else if (request == 196) {
            answer = serial.getBytes(StandardCharsets.US_ASCII);
        } else if (request == 0xC3) {
            synchronized (ShadowProbeUsbConnection.class) {
                answer = new byte[]{(byte) (buttonPolls == 2 ? 1 : 0)};
                if (buttonPolls > 0) {
                    buttonPolls--;
                }
            }
        } else {
            answer = new byte[0];
        }
        int n = Math.min(length, answer.length);
        if (buffer != null) {
            java.util.Arrays.fill(buffer, offset, offset + length, (byte) 0);
            System.arraycopy(answer, 0, buffer, offset, n);
        }
        return length;
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        return bulkTransfer(endpoint, buffer, 0, length, timeout);
    }

    @Implementation
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
        synchronized (ShadowProbeUsbConnection.class) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                if (length >= 512 && (buffer[offset] & 0xFF) == 0x55 && (buffer[offset + 1] & 0xFF) == 0xAA) {
                    commands++;
                    ProbeStandIn p = probe();
                    p.channel = buffer[offset + 3] & 3;
                    int frameMode = buffer[offset + 60] & 0xFF;
                    int blocks = p.geometry.lines + (frameMode == 0 ? 0 : 32);
                    frame = new byte[blocks * 512];
                    for (int i = 0; i < p.geometry.lines; i++) {
                        System.arraycopy(p.scanLine(i, frameNumber * 2), 0, frame, i * 512, 512);
                    }
                    for (int i = p.geometry.lines; i < blocks; i++) {
                        for (int s = 0; s < 512; s++) {
                            frame[i * 512 + s] = (byte) ((s * 3 + i * 17 + frameNumber) & 0x7F);
                        }
                    }
                    frameNumber++;
                    blocksSent = 0;
                }
                return length;
            }
            // IN: 32 blocks of 512 bytes, frame blocks first, then AA 55 fill
            int n = Math.min(length, 16384);
            for (int b = 0; b * 512 < n; b++) {
                int at = offset + b * 512;
                int len = Math.min(512, n - b * 512);
                if (frame != null && blocksSent < frame.length / 512) {
                    System.arraycopy(frame, blocksSent * 512, buffer, at, len);
                    // a data block must not look like fill at offsets 0, 64, 128 and 192
                    if ((buffer[at] & 0xFF) == 0xAA && buffer[at + 1] == 0x55) {
                        buffer[at] = (byte) 0xA9;
                    }
                    blocksSent++;
                } else {
                    for (int k = 0; k + 1 < len; k += 2) {
                        buffer[at + k] = (byte) 0xAA;
                        buffer[at + k + 1] = 0x55;
                    }
                }
            }
            return n;
        }
    }
}
