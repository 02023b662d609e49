package app.usb;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import probe.ShadowProbeUsbConnection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** UsbConnector's rule for plugged-in devices: only one its filters name (a probe) is opened. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProbeUsbConnection.class)
public class UsbConnectorTest {

    /** Another USB device plugged in (say a memory stick) is not taken for the probe; the probe then is. */
    @Test
    public void attachedDeviceOpenedOnlyWhenItIsAProbe() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        UsbManager usb = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        UsbConnector connector = UsbConnector.getInstance(app);
        UsbConnector.DeviceId id = new UsbConnector.DeviceId();
        id.vendorId = 1204;
        id.productId = ShadowProbeUsbConnection.PRODUCT;
        connector.filters.add(id);

        UsbDevice other = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x0781, 0x5567, 0, 0, 0, "Stick", "Stick", "1.0",
                new UsbConfiguration[0], "S1", false, false, false, false, false).build(new IUsbSerialReader.Default());
        shadowOf(usb).addOrUpdateUsbDevice(other, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, other));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("the stick is not opened", connector.getConnection());

        UsbDevice probe = ShadowProbeUsbConnection.probeDevice();
        shadowOf(usb).addOrUpdateUsbDevice(probe, true);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, probe));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull("the probe is opened", connector.getConnection());
        assertEquals(probe.getDeviceName(), connector.getConnectionInfo().device.getDeviceName());
    }
}
