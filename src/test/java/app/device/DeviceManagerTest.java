package app.device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.frame.ScanState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Model choice from an announced name, as the Wi-Fi monitor makes it. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    private DeviceManager manager;

    @Before
    public void setUp() {
        PrefStore.getInstance(RuntimeEnvironment.getApplication());
        manager = new DeviceManager(RuntimeEnvironment.getApplication());
        manager.supportedModels = ScanState.linearProbeModels;
    }

    @Test
    public void linearModelsGetTheirModelAndASessionForTheirLines() {
        Object[][] cases = {
                {"US-1H XA0001", ProfileUsc.class, 128},
                {"UL-1H XA0001", UlH1Modem.class, 128},
                {"UL-1C XA0001", LowLatencyProfile.class, 128},
                {"UX-8C XA0001", Ux8cDevice.class, 128},
        };
        for (Object[] c : cases) {
            String name = (String) c[0];
            DeviceSettings dev = manager.createDeviceByName(name);
            assertSame(name, c[1], dev.getClass());
            assertEquals(name, name, dev.rawSpec);
            assertEquals(name, name.substring(0, name.indexOf(' ')), dev.model);
            BaseDevice session = (BaseDevice) dev.createSession();
            assertSame(name, dev, session.profile);
            assertTrue(name + ": the session decodes frames", session.display != null);
            assertEquals(name + ": one block per line", (int) (Integer) c[2], session.display.mainBlocks);
        }
        // UX-8C is the dual model: its session is the PA handler over the active sub-profile's decoder.
        assertTrue(manager.createDeviceByName("UX-8C XA0001").createSession() instanceof PaPacketHandler);
    }

    @Test
    public void otherNamesAreRefused() {
        // models the app knows but that are not in the linear list
        assertNull(manager.createDeviceByName("US-1C XA0001"));
        assertNull(manager.createDeviceByName("PA-2C XA0001"));
        assertNull(manager.createDeviceByName("SL-1 XA0001"));
        // unknown, no space after the model, empty (no announcement and no SSID)
        assertNull(manager.createDeviceByName("ZZ-9 XA0001"));
        assertNull(manager.createDeviceByName("US-1HX XA0001"));
        assertNull(manager.createDeviceByName("US-1H"));
        assertNull(manager.createDeviceByName(""));
        // the same non-linear name is accepted once its model is listed
        manager.supportedModels = ScanState.phasedProbeModels;
        assertSame(UscProfile.class, manager.createDeviceByName("US-1C XA0001").getClass());
        // no list, no model
        manager.supportedModels = null;
        assertNull(manager.createDeviceByName("US-1H XA0001"));
    }

    @Test
    public void aLostNameClearsTheDeviceOnlyOnceItsSessionIsDown() {
        DeviceSettings dev = manager.createDeviceByName("US-1H XA0001");
        BaseDevice session = (BaseDevice) dev.createSession();
        manager.currentDevice = dev;
        manager.session = session;
        session.enabled = true;
        // the announcement stopped (name "" gives no model) while the probe is still linked
        assertFalse(manager.applyDevice(manager.createDeviceByName("")));
        assertSame(dev, manager.currentDevice);
        assertSame(session, manager.session);
        session.enabled = false;
        assertTrue(manager.applyDevice(null));
        assertNull(manager.currentDevice);
        assertNull(manager.session);
    }
}
