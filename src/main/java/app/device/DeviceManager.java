/*
 * Keeps one shared record of which hardware model is attached and broadcasts changes to registered
 * Android handlers. A background monitor thread checks every second for a USB connection. With
 * USB, it identifies the model from the vendor and product ids plus two control-transfer reads.
 * Without USB, it matches a name taken from a UDP announcement or from the Wi-Fi SSID. Each result
 * goes through applyDevice, which swaps the active session and posts an 8001 message. The UDP
 * listener thread, the monitor and applyDevice share deviceName, pendingDevice, currentDevice and
 * session without locking, so the order in which these fields are written matters.
 */
package app.device;

import android.content.Context;

import app.curl.PageRecord;
import app.usb.UsbConnector;
import app.util.DrawUtil;

/**
 * A process-wide singleton: getInstance creates it, and the monitor and UDP listener run as inner
 * threads so they can reach its fields directly.
 */
public final class DeviceManager {
    /**
     * Stays null until getInstance is called with a non-null context; after that it is never
     * replaced by the code here.
     */
    public static DeviceManager instance;
    /**
     * Synchronized, so concurrent first calls build one instance. A call with a null context
     * before initialisation returns null. Once the instance exists, the context passed to later
     * calls is ignored.
     */
    public static synchronized DeviceManager getInstance(Context context) {
        if (instance == null && context != null) {
            instance = new DeviceManager(context);
            // The PrefStore and UsbConnector singletons are created here with the real context.
            // resolveDevice later calls UsbConnector.getInstance(null) and relies on this earlier
            // creation.
            PrefStore.getInstance(context);
            // The RenderScriptInitTask runs on its own thread, so getInstance returns without
            // waiting for it.
            UsbConnector.getInstance(context);
            (new java.lang.Thread(new RenderScriptInitTask(context))).start();
        }
        return instance;
    }


    /**
     * Returns true when the selected device was replaced or cleared. In that case the old session
     * is stopped, a new one is built from the new settings, and every handler gets an 8001 message
     * carrying the current device, which may be null.
     */
    public final boolean applyDevice(DeviceSettings deviceSettings) {
        boolean changed = false;
        // Null means no device was recognised. Clearing happens only if there is a current device
        // and no active session, so a running session keeps its device and the call returns false.
        if (deviceSettings == null) {
            if (this.currentDevice != null) {
                ProfileBase session = this.session;
                if (session == null || !session.isActive()) {
                    // pendingDevice is dropped together with the device, so stale announcement
                    // data is not attached to the next device.
                    this.pendingDevice = null;
                    this.currentDevice = null;
                    changed = true;
                }
            }
        } else {
            // A non-null argument always counts as a change, even if it is the same object already
            // held. Because of that, the caller's own name check is the only thing that prevents
            // repeated session rebuilds.
            this.currentDevice = deviceSettings;
            changed = true;
        }
        if (changed) {
            ProfileBase session = this.session;
            if (session != null) {
                // The outgoing session gets stop() called on it before it is replaced. That call
                // is the only hook it is given here.
                session.stop();
            }
            // The session is created, given a back-reference to this manager, and prepared in that
            // order. Only then does the device receive pendingDevice as its info, so prepare runs
            // before info is set.
            DeviceSettings dev = this.currentDevice;
            if (dev != null) {
                this.session = dev.createSession();
                this.session.settings = this;
                this.session.prepare();
                // Whatever the latest UDP type-0 packet stored in pendingDevice is attached here.
                // It may be null if no such packet has arrived.
                this.currentDevice.info = this.pendingDevice;
            } else {
                this.session = null;
            }
        }
        // The broadcast is sent after the session swap, so handlers that read session already see
        // the new one.
        if (changed) {
            android.os.Message msg = new android.os.Message();
            msg.what = 8001;
            msg.obj = this.currentDevice;
            sendMessageToMain(msg);
        }
        return changed;
    }

    /**
     * Maps USB ids to a model profile, or returns null. It needs supportedModels to be set and a
     * UsbConnector that already exists. Four models are chosen by product id alone. Product 0xBCFF
     * is shared by many models, which are told apart by the label read from the device.
     */
    public final DefaultProfile2 resolveDevice(int vendorId, int productId) {
        String[] models = this.supportedModels;
        // With no model list nothing can match. This check comes before any USB traffic.
        if (models == null) return null;
        // product label and serial are read through vendor control requests
        String pcIdLabel = "";
        UsbConnector cn = UsbConnector.getInstance(null);
        if (cn != null) {
            UsbConnector.UsbConnectionInfo cinfo = UsbConnector.getInstance(null).getConnectionInfo();
            if (cinfo != null) {
                android.hardware.usb.UsbDeviceConnection conn = cinfo.connection;
                byte[] buf = new byte[16];
                // This is a device-to-host control transfer of up to 16 bytes with a 100 ms
                // timeout. If it returns fewer bytes, the untouched tail of buf stays zero and is
                // skipped below.
                conn.controlTransfer(128, 192, 0, 0, buf, 16, 100);
                for (int i = 0; i < 16; i++) {
                    // Every zero byte is skipped, wherever it sits, so zeros between characters
                    // are dropped rather than ending the label.
                    if (buf[i] != 0) pcIdLabel += (char) buf[i];
                }
            }
        }
        String pidDetail = "";
        UsbConnector cn2 = UsbConnector.getInstance(null);
        if (cn2 != null) {
            UsbConnector.UsbConnectionInfo cinfo2 = UsbConnector.getInstance(null).getConnectionInfo();
            byte[] buf2 = new byte[16];
            if (cinfo2 != null) {
                cinfo2.connection.controlTransfer(128, 196, 0, 0, buf2, 16, 100);
                // This scan stops at the first byte that is not an ASCII digit or uppercase
                // letter. For example, the bytes 'X','Y','Z','9','8',0 give "XYZ98".
                for (int i = 0; i < 16 && ((buf2[i] >= 48 && buf2[i] <= 57) || (buf2[i] >= 65 && buf2[i] <= 90)); i++) {
                    pidDetail += (char) buf2[i];
                }
            }
        }
        String serialOut;
        // Only the part after the first three characters is used as the serial. "XYZ98" gives
        // "98". Anything of three characters or fewer, including an empty read, falls back to the
        // fixed string "BGCA001".
        if (pidDetail.isEmpty() || pidDetail.length() <= 3) {
            serialOut = "BGCA001";
        } else {
            serialOut = pidDetail.substring(3);
        }
        // Models are tried in the order of supportedModels, and the first matching entry decides
        // the return value. The same ids can therefore give different profiles if the list order
        // changes.
        for (int i = 0; i < this.supportedModels.length; i++) {

            // For these four models the exact product id is enough. If an entry equals one of them
            // but the id differs, the loop moves on to the next entry without trying the shared-id
            // branch.
            if (this.supportedModels[i].equals("UL-1C")) {
                if (vendorId == 0x04B4 && productId == 0xBC01)return new UlcSportMode(DrawUtil.concat("UL-1C ", serialOut));
            } else if (this.supportedModels[i].equals("US-1C")) {
                if (vendorId == 0x04B4 && productId == 0xBC0C)return new UscVariant(DrawUtil.concat("US-1C ", serialOut));
            } else if (this.supportedModels[i].equals("UX-1C")) {
                if (vendorId == 0x04B4 && productId == 0xBC1C)return new UxDevice(DrawUtil.concat("UX-1C ", serialOut));
            } else if (this.supportedModels[i].equals("UW-1C")) {
                if (vendorId == 0x04B4 && productId == 0xBC08)return new UwProbe(DrawUtil.concat("UW-1C ", serialOut));
            } else if (vendorId == 0x04B4 && productId == 0xBCFF && !pcIdLabel.isEmpty()){
                if (this.supportedModels[i].equals("UL-3C") && pcIdLabel.startsWith("UL-3C")) {
                    return new UlcCameraProfile(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
                if (this.supportedModels[i].equals("US-3C") && pcIdLabel.startsWith("US-3C")) {
                    return new UscDevice(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
                if (this.supportedModels[i].equals("US-2C") && pcIdLabel.startsWith("US-2C")) {
                    return new RenderSession(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
                if (this.supportedModels[i].equals("UX-8C") && pcIdLabel.startsWith("UX-8C")) {
                    return new UxScene(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
                if (this.supportedModels[i].equals("US-2T") && pcIdLabel.startsWith("US-2T")) {
                    return new UscSettings(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }

                if (this.supportedModels[i].equals("PL-1C") && pcIdLabel.startsWith("PL-1C")) {
                    return new PlcProfile(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
                if (this.supportedModels[i].equals("UL-1H") && pcIdLabel.startsWith("UL-1H")) {
                    return new AircraftUl1h(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
                if (this.supportedModels[i].equals("EU-1C") && pcIdLabel.startsWith("EU-1C")) {
                    return new UscVariant(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
                if (this.supportedModels[i].equals("UL-1E") && pcIdLabel.startsWith("UL-1E")) {
                    return new UlcProfile(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
                if (this.supportedModels[i].equals("US-1E") && pcIdLabel.startsWith("US-1E")) {
                    return new UscScene(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
                if (this.supportedModels[i].equals("PA-2C") && pcIdLabel.startsWith("PA-2C")) {
                    return new Pac2cDevice(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
                if (this.supportedModels[i].equals("UX-2D") && pcIdLabel.startsWith("UX-2D")) {
                    return new UxProfile(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
                if (this.supportedModels[i].equals("UX-8P") && pcIdLabel.startsWith("UX-8P")) {
                    return new DualModeDevice(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
                if (this.supportedModels[i].equals("SS-6C") && pcIdLabel.startsWith("SS-6C")) {
                    return new MidPowerProfile(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
                if (this.supportedModels[i].equals("UX-2C") && pcIdLabel.startsWith("UX-2C")) {
                    return new ModeSwitcher(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
                if (this.supportedModels[i].equals("KW-1C") && pcIdLabel.startsWith("KW-1C")) {
                    return new SimulatorVariantTwo(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
                if (this.supportedModels[i].equals("PA-3C") && pcIdLabel.startsWith("PA-3C")) {
                    return new PacProfile(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
                if (this.supportedModels[i].equals("UX-5C") && pcIdLabel.startsWith("UX-5C")) {
                    return new UxCameraSwitch(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
                if (this.supportedModels[i].equals("UX-8T") && pcIdLabel.startsWith("UX-8T")) {
                    return new DualModeCamera(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
                if (this.supportedModels[i].equals("US-1H") && pcIdLabel.startsWith("US-1H")) {
                    return new UscMode(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
                if (this.supportedModels[i].equals("PA-4C") && pcIdLabel.startsWith("PA-4C")) {
                    return new PacDevice(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
                if (this.supportedModels[i].equals("MX6") && pcIdLabel.startsWith("MX6")) {
                    return new ModeSwitchSettings(DrawUtil.concat3(pcIdLabel, " ", serialOut));
                }
            }
        }
        // Returns null when nothing matched, including any call with vendor and product id 0,
        // since every branch requires vendor 0x04B4.
        return null;
    }

    /**
     * This is the session built from currentDevice. applyDevice stops it and replaces it on every
     * change, and an active session blocks clearing the device.
     */
    public ProfileBase session;

    /**
     * Written by the UDP listener thread from announcements and cleared after three seconds of
     * silence. The monitor reads it as the preferred name when there is no USB connection.
     */
    public String deviceName;

    /**
     * Every Handler here gets its own copy of each status message. Starts empty.
     */
    public final java.util.ArrayList<android.os.Handler> handlers;

    /**
     * The list of model strings both lookup methods accept. While it is null, both return null, so
     * no device can be applied.
     */
    public String[] supportedModels;

    /**
     * Starts null in the constructor.
     */
    public DeviceMonitor monitor;

    /**
     * Set after any USB-based apply attempt. It causes one clearing pass on the first poll that
     * finds no USB connection.
     */
    public boolean deviceChanged;

    public final android.content.Context context;

    /**
     * Filled by UDP type-0 packets and handed to the next session's device as its info in
     * applyDevice.
     */
    public DeviceSettings.SettingsInfo pendingDevice;

    /**
     * The settings for the recognised device, or null. It is replaced by applyDevice only.
     */
    public DeviceSettings currentDevice;
    /**
     * Every field starts empty or null, so no device or session exists until the monitor, or
     * another caller, runs applyDevice.
     */
    public DeviceManager(android.content.Context context) {
        monitor = null;
        currentDevice = null;
        pendingDevice = null;
        session = null;
        deviceName = "";
        supportedModels = null;
        deviceChanged = false;
        this.context = context;
        handlers = new java.util.ArrayList<android.os.Handler>();
    }

    /**
     * Builds a string from a fixed-width byte field by dropping every zero byte. Each other byte
     * becomes one char through a sign-extending cast, so only bytes 0x01 to 0x7F map to the same
     * character.
     */
    public static String bytesToString(byte[] in) {
        String text = "";
        for (int i = 0; i < in.length; i++) {
            if (in[i] != 0) {
                text += (char) in[i];
            }
        }
        return text;
    }

    /**
     * Sends 8002 with the current device. arg1 is 1 when active and otherwise keeps the Message
     * default of 0. Synchronized on the manager.
     */
    public final synchronized void sendStatus(boolean active) {
        android.os.Message msg = new android.os.Message();
        if (active) {
            msg.arg1 = 1;
        }
        msg.what = 8002;
        msg.obj = this.currentDevice;
        sendMessageToMain(msg);
    }

    /**
     * Sends 8006 carrying the given PageRecord as obj.
     */
    public final void sendLoginCode(PageRecord reading) {
        android.os.Message msg = new android.os.Message();
        msg.what = 8006;
        msg.obj = reading;
        sendMessageToMain(msg);
    }

    /**
     * Sends 8003 with arg1 set to 1 or 0 for the given state, and no obj.
     */
    public final void sendConnectionState(boolean state) {
        android.os.Message msg = new android.os.Message();
        msg.what = 8003;
        msg.arg1 = 0;
        if (state) {
            msg.arg1 = 1;
        }
        sendMessageToMain(msg);
    }

    /**
     * Sends 8008 with the name as obj.
     */
    public final void sendDeviceName(String name) {
        android.os.Message msg = new android.os.Message();
        msg.what = 8008;
        msg.obj = name;
        sendMessageToMain(msg);
    }

    /**
     * Sends 8007 with the level in arg1 and no obj.
     */
    public final void sendBattery(int level) {
        android.os.Message msg = new android.os.Message();
        msg.what = 8007;
        msg.arg1 = level;
        sendMessageToMain(msg);
    }

    /**
     * The message passed in is only used as a template and is never queued itself. Each handler
     * gets a fresh message holding the same what, obj and arg1. Other fields, such as arg2, are
     * not copied.
     */
    public final void sendMessageToMain(android.os.Message msg) {
        for (int i = 0; i < this.handlers.size(); i++) {
            android.os.Handler handler = this.handlers.get(i);
            // obtainMessage is used because a Message can sit in only one queue at a time. Sending
            // the same object to several handlers would fail.
            android.os.Message forwarded = handler.obtainMessage();
            forwarded.what = msg.what;
            forwarded.obj = msg.obj;
            forwarded.arg1 = msg.arg1;
            handler.sendMessage(forwarded);
        }
    }

    /**
     * Turns an advertised name such as an SSID into a settings profile. The name is matched by
     * model prefix followed by a space. The trailing space keeps similar models apart: "SS-1A 7"
     * does not match the "SS-1 " prefix.
     */
    public final DeviceSettings createDeviceByName(String name) {
        String[] models = this.supportedModels;
        DeviceSettings found = null;
        // A null list returns null before name is touched. With a non-null list, name must not be
        // null.
        if (models == null) {
            return null;
        }
        // Most entries return at the first match, checked in the order of supportedModels. The
        // group at the end of the loop body instead stores its match in found and keeps scanning.
        for (int i = 0; i < this.supportedModels.length; i++) {
            // The model must be listed and the name must start with that model plus a space. An
            // empty name matches nothing and yields null.
            if (this.supportedModels[i].equals("SV-1") && name.startsWith("SV-1 ")) {
                return new WmpMode(name);
            }
            if (this.supportedModels[i].equals("SV-1S") && name.startsWith("SV-1S ")) {
                return new WmpModem(name);
            }
            if (this.supportedModels[i].equals("SV-1A") && name.startsWith("SV-1A ")) {
                return new WmpRadar(name);
            }
            if (this.supportedModels[i].equals("SV-1SA") && name.startsWith("SV-1SA ")) {
                return new WmpVariant(name);
            }
            if (this.supportedModels[i].equals("SV-2") && name.startsWith("SV-2 ")) {
                return new WmpScene(name);
            }
            if (this.supportedModels[i].equals("HD-1A") && name.startsWith("HD-1A ")) {
                return new TrainingProfileWmp(name);
            }
            if (this.supportedModels[i].equals("SS-1") && name.startsWith("SS-1 ")) {
                return new ProfileWapCompact(name);
            }
            if (this.supportedModels[i].equals("SS-2") && name.startsWith("SS-2 ")) {
                return new WapDeviceProfile(name);
            }
            if (this.supportedModels[i].equals("SS-1A") && name.startsWith("SS-1A ")) {
                return new PresetWsp(name);
            }
            if (this.supportedModels[i].equals("SS-1S") && name.startsWith("SS-1S ")) {
                return new WspProfile(name);
            }
            if (this.supportedModels[i].equals("SS-2S") && name.startsWith("SS-2S ")) {
                return new WspProfile2(name);
            }
            if (this.supportedModels[i].equals("SS-3S") && name.startsWith("SS-3S ")) {
                return new WspMode(name);
            }
            if (this.supportedModels[i].equals("SL-1") && name.startsWith("SL-1 ")) {
                return new SimulatorVariantThree(name);
            }
            if (this.supportedModels[i].equals("SL-2") && name.startsWith("SL-2 ")) {
                return new TrackPresetD(name);
            }
            if (this.supportedModels[i].equals("SL-3") && name.startsWith("SL-3 ")) {
                return new WlpDeviceProfile(name);
            }
            if (this.supportedModels[i].equals("SL-1S") && name.startsWith("SL-1S ")) {
                return new WlpModel(name);
            }
            if (this.supportedModels[i].equals("SL-2S") && name.startsWith("SL-2S ")) {
                return new WhpFilter(name);
            }
            if (this.supportedModels[i].equals("SL-3S") && name.startsWith("SL-3S ")) {
                return new WlpProfile(name);
            }
            if (this.supportedModels[i].equals("SL-2C") && name.startsWith("SL-2C ")) {
                return new ProfileWlp2(name);
            }
            if (this.supportedModels[i].equals("SS-3C") && name.startsWith("SS-3C ")) {
                return new WapProfile2(name);
            }
            if (this.supportedModels[i].equals("SL-3V") && name.startsWith("SL-3V ")) {
                return new WlpProfile2(name);
            }
            if (this.supportedModels[i].equals("SC-1S") && name.startsWith("SC-1S ")) {
                return new WcpMode(name);
            }
            if (this.supportedModels[i].equals("SC-2S") && name.startsWith("SC-2S ")) {
                return new WcpProfile(name);
            }
            if (this.supportedModels[i].equals("SF-1") && name.startsWith("SF-1 ")) {
                return new WfpProfile(name);
            }
            if (this.supportedModels[i].equals("SF-1A") && name.startsWith("SF-1A ")) {
                return new PresetWfp(name);
            }
            if (this.supportedModels[i].equals("SF-1B") && name.startsWith("SF-1B ")) {
                return new WfpProfile(name);
            }
            if (this.supportedModels[i].equals("SU-1") && name.startsWith("SU-1 ")) {
                return new WupProfile(name);
            }
            if (this.supportedModels[i].equals("SU-2") && name.startsWith("SU-2 ")) {
                return new WupProfile2(name);
            }
            if (this.supportedModels[i].equals("SX-1") && name.startsWith("SX-1 ")) {
                return new WxpSettings(name);
            }
            if (this.supportedModels[i].equals("SL-2T") && name.startsWith("SL-2T ")) {
                return new WhpModel(name);
            }
            if (this.supportedModels[i].equals("SL-3T") && name.startsWith("SL-3T ")) {
                return new WarmupSession(name);
            }
            if (this.supportedModels[i].equals("KL-1") && name.startsWith("KL-1 ")) {
                return new KhaProfile(name);
            }
            if (this.supportedModels[i].equals("KL-2") && name.startsWith("KL-2 ")) {
                return new KhaProfile(name);
            }
            if (this.supportedModels[i].equals("KC-1") && name.startsWith("KC-1 ")) {
                return new TrainingProfileKca(name);
            }
            if (this.supportedModels[i].equals("SS-3T") && name.startsWith("SS-3T ")) {
                return new WapSettings(name);
            }
            if (this.supportedModels[i].equals("SL-2H") && name.startsWith("SL-2H ")) {
                return new HighPowerProfile(name);
            }
            if (this.supportedModels[i].equals("SL-5C") && name.startsWith("SL-5C ")) {
                return new ProfileWlp2(name);
            }
            if (this.supportedModels[i].equals("SX-1C") && name.startsWith("SX-1C ")) {
                return new VariantProfile(name, 0);
            }
            if (this.supportedModels[i].equals("SS-5C") && name.startsWith("SS-5C ")) {
                return new SimulatorVariantFour(name);
            }
            if (this.supportedModels[i].equals("SS-5H") && name.startsWith("SS-5H ")) {
                return new TrackPresetE(name);
            }
            if (this.supportedModels[i].equals("KL-3C") && name.startsWith("KL-3C ")) {
                return new KlbMode(name);
            }
            if (this.supportedModels[i].equals("KL-4C") && name.startsWith("KL-4C ")) {
                return new KlbMode(name);
            }
            if (this.supportedModels[i].equals("KC-3C") && name.startsWith("KC-3C ")) {
                return new KcbProfile3(name);
            }
            if (this.supportedModels[i].equals("KC-1C") && name.startsWith("KC-1C ")) {
                return new KcbProfile(name);
            }
            if (this.supportedModels[i].equals("KC-2C") && name.startsWith("KC-2C ")) {
                return new KcbProfile2(name);
            }
            if (this.supportedModels[i].equals("SL-3C") && name.startsWith("SL-3C ")) {
                return new WlpProfile2(name);
            }
            if (this.supportedModels[i].equals("SS-3H") && name.startsWith("SS-3H ")) {
                return new WalkSession(name);
            }
            if (this.supportedModels[i].equals("SX-2C") && name.startsWith("SX-2C ")) {
                return new VariantProfile(name, 5);
            }
            if (this.supportedModels[i].equals("SX-3C") && name.startsWith("SX-3C ")) {
                return new VariantProfile(name, 7);
            }
            if (this.supportedModels[i].equals("SX-4C") && name.startsWith("SX-4C ")) {
                return new VariantProfile(name, 8);
            }
            if (this.supportedModels[i].equals("SX-5C") && name.startsWith("SX-5C ")) {
                return new VariantProfile(name, 10);
            }
            if (this.supportedModels[i].equals("SX-1T") && name.startsWith("SX-1T ")) {
                return new VariantProfile(name, 3);
            }
            if (this.supportedModels[i].equals("SC-2C") && name.startsWith("SC-2C ")) {
                return new WcpRadar(name);
            }
            if (this.supportedModels[i].equals("SS-3HS") && name.startsWith("SS-3HS ")) {
                return new WapMode2(name);
            }
            if (this.supportedModels[i].equals("KC-3CS") && name.startsWith("KC-3CS")) {
                return new KcbRadar(name);
            }
            if (this.supportedModels[i].equals("SX-1CS") && name.startsWith("SX-1CS ")) {
                return new VariantProfile(name, 1);
            }
            if (this.supportedModels[i].equals("SX-2CS") && name.startsWith("SX-2CS ")) {
                return new VariantProfile(name, 6);
            }
            if (this.supportedModels[i].equals("SX-1CT") && name.startsWith("SX-1CT ")) {
                return new SxpDevice(name);
            }
            if (this.supportedModels[i].equals("KW-1C") && name.startsWith("KW-1C ")) {
                return new TrackPresetC(name);
            }
            if (this.supportedModels[i].equals("PA-1C") && name.startsWith("PA-1C ")) {
                return new PaProfile(name);
            }
            if (this.supportedModels[i].equals("SA-1C") && name.startsWith("SA-1C ")) {
                return new WapProfile(name);
            }
            if (this.supportedModels[i].equals("SW-1C") && name.startsWith("SW-1C ")) {
                return new SwProfile(name);
            }
            if (this.supportedModels[i].equals("SW-2C") && name.startsWith("SW-2C ")) {
                return new PresetWwp(name);
            }
            if (this.supportedModels[i].equals("SX-8CT") && name.startsWith("SX-8CT ")) {
                return new ProfileWxp(name);
            }
            if (this.supportedModels[i].equals("SL-5V") && name.startsWith("SL-5V ")) {
                return new WlpModem(name);
            }
            if (this.supportedModels[i].equals("DM-1L") && name.startsWith("DM-1L ")) {
                return new WlpModem(name);
            }
            if (this.supportedModels[i].equals("KX-1C") && name.startsWith("KX-1C ")) {
                return new Kx1cDeviceProfile(name);
            }
            if (this.supportedModels[i].equals("KX-1CT") && name.startsWith("KX-1CT ")) {
                return new KxaProfile(name);
            }
            if (this.supportedModels[i].equals("US-1C") && name.startsWith("US-1C ")) {
                return new UscProfile(name);
            }
            if (this.supportedModels[i].equals("US-1H") && name.startsWith("US-1H ")) {
                return new ProfileUsc(name);
            }
            if (this.supportedModels[i].equals("UL-1C") && name.startsWith("UL-1C ")) {
                return new LowLatencyProfile(name);
            }
            if (this.supportedModels[i].equals("UX-1C") && name.startsWith("UX-1C ")) {
                return new TrainingProfileUxc(name);
            }
            if (this.supportedModels[i].equals("SS-3SA") && name.startsWith("SS-3SA ")) {
                return new WapModel(name);
            }
            if (this.supportedModels[i].equals("SR-1C") && name.startsWith("SR-1C ")) {
                return new TrainingProfileWrp(name);
            }
            if (this.supportedModels[i].equals("SR-2C") && name.startsWith("SR-2C ")) {
                return new WrpVariant(name);
            }
            if (this.supportedModels[i].equals("SX-4CS") && name.startsWith("SX-4CS ")) {
                return new VariantProfile(name, 9);
            }
            if (this.supportedModels[i].equals("SX-2CT") && name.startsWith("SX-2CT ")) {
                return new SxScene(name);
            }
            if (this.supportedModels[i].equals("SS-1B") && name.startsWith("SS-1B ")) {
                return new WapRadar(name);
            }
            if (this.supportedModels[i].equals("SX-7C") && name.startsWith("SX-7C ")) {
                return new VariantProfile(name, 12);
            }
            if (this.supportedModels[i].equals("SX-7L") && name.startsWith("SX-7L ")) {
                return new VariantProfile(name, 13);
            }
            if (this.supportedModels[i].equals("UL-3C") && name.startsWith("UL-3C ")) {
                return new TrainingProfileUlc(name);
            }
            if (this.supportedModels[i].equals("US-3C") && name.startsWith("US-3C ")) {
                return new UscProfile4(name);
            }
            if (this.supportedModels[i].equals("US-2C") && name.startsWith("US-2C ")) {
                return new PresetUsc(name);
            }
            if (this.supportedModels[i].equals("SS-5HS") && name.startsWith("SS-5HS ")) {
                return new WapModel2(name);
            }
            if (this.supportedModels[i].equals("SL-5H") && name.startsWith("SL-5H ")) {
                return new WlpDevice2(name);
            }
            if (this.supportedModels[i].equals("UX-2C") && name.startsWith("UX-2C ")) {
                return new Ux2Session(name);
            }
            if (this.supportedModels[i].equals("SX-5H") && name.startsWith("SX-5H ")) {
                return new VariantProfile(name, 11);
            }
            if (this.supportedModels[i].equals("UX-8C") && name.startsWith("UX-8C ")) {
                return new Ux8cDevice(name);
            }
            if (this.supportedModels[i].equals("US-2T") && name.startsWith("US-2T ")) {
                return new UscProfile3(name);
            }
            if (this.supportedModels[i].equals("EQ-1") && name.startsWith("EQ-1 ")) {
                return new EqcModel(name);
            }
            if (this.supportedModels[i].equals("SU-3") && name.startsWith("SU-3 ")) {
                return new WupModem(name);
            }
            if (this.supportedModels[i].equals("SV-3") && name.startsWith("SV-3 ")) {
                return new ProfileWmp(name);
            }
            if (this.supportedModels[i].equals("HD-2") && name.startsWith("HD-2 ")) {
                return new WmpProfile2(name);
            }
            if (this.supportedModels[i].equals("SV-1E") && name.startsWith("SV-1E ")) {
                return new WmpProfile(name);
            }
            if (this.supportedModels[i].equals("SU-3A") && name.startsWith("SU-3A ")) {
                return new WupModem2(name);
            }
            if (this.supportedModels[i].equals("PL-1C") && name.startsWith("PL-1C ")) {
                return new Pl1cVariant(name);
            }
            if (this.supportedModels[i].equals("UL-1H") && name.startsWith("UL-1H ")) {
                return new UlH1Modem(name);
            }
            if (this.supportedModels[i].equals("EQ-2") && name.startsWith("EQ-2 ")) {
                return new EqcProfile(name);
            }
            if (this.supportedModels[i].equals("SF-2") && name.startsWith("SF-2 ")) {
                return new PresetWfp(name);
            }
            if (this.supportedModels[i].equals("EQ-3") && name.startsWith("EQ-3 ")) {
                return new EqcDevice(name);
            }
            if (this.supportedModels[i].equals("EU-1C") && name.startsWith("EU-1C ")) {
                return new WepProfile(name);
            }
            if (this.supportedModels[i].equals("US-3D") && name.startsWith("US-3D ")) {
                return new UscMode2(name);
            }
            if (this.supportedModels[i].equals("US-1E") && name.startsWith("US-1E ")) {
                return new UscProfile2(name);
            }
            if (this.supportedModels[i].equals("UL-1E") && name.startsWith("UL-1E ")) {
                return new UlcProfile2(name);
            }
            if (this.supportedModels[i].equals("PA-2C") && name.startsWith("PA-2C ")) {
                return new ProfileDwp(name);
            }
            if (this.supportedModels[i].equals("ST-1C") && name.startsWith("ST-1C ")) {
                return new St1cProfile(name);
            }
            if (this.supportedModels[i].equals("EX-1C") && name.startsWith("EX-1C ")) {
                return new ExpProfile(name);
            }
            if (this.supportedModels[i].equals("SX-8CX") && name.startsWith("SX-8CX ")) {
                return new ProfileWxp(name);
            }
            if (this.supportedModels[i].equals("SX-1X") && name.startsWith("SX-1X ")) {
                return new VariantProfile(name, 4);
            }
            if (this.supportedModels[i].equals("SS-1SA") && name.startsWith("SS-1SA ")) {
                return new WapRadar(name);
            }
            if (this.supportedModels[i].equals("AS200") && name.startsWith("AS200 ")) {
                return new AspProfile(name);
            }
            if (this.supportedModels[i].equals("EX-32") && name.startsWith("EX-32 ")) {
                return new ExpDevice(name);
            }
            if (this.supportedModels[i].equals("MT-50") && name.startsWith("MT-50 ")) {
                return new MtcModel(name);
            }
            if (this.supportedModels[i].equals("SX-7T") && name.startsWith("SX-7T ")) {
                return new VariantProfile(name, 14);
            }
            if (this.supportedModels[i].equals("SX-1CSS") && name.startsWith("SX-1CSS ")) {
                return new VariantProfile(name, 2);
            }
            if (this.supportedModels[i].equals("SL-5CS") && name.startsWith("SL-5CS ")) {
                return new WlpProfile3(name);
            }
            if (this.supportedModels[i].equals("SS-5CS") && name.startsWith("SS-5CS ")) {
                return new WspRadar(name);
            }
            if (this.supportedModels[i].equals("SX-1CTS") && name.startsWith("SX-1CTS ")) {
                return new SxCtsModel(name);
            }
            if (this.supportedModels[i].equals("AS600") && name.startsWith("AS600 ")) {
                return new TrainingProfileAsp(name);
            }
            if (this.supportedModels[i].equals("UX-2D") && name.startsWith("UX-2D ")) {
                return new UxDualProfile(name);
            }
            if (this.supportedModels[i].equals("UX-8P") && name.startsWith("UX-8P ")) {
                return new PresetUx8p(name);
            }
            if (this.supportedModels[i].equals("SS-6C") && name.startsWith("SS-6C ")) {
                return new WapProfile4(name);
            }
            // a match below is kept while the remaining models are still checked
            if (this.supportedModels[i].equals("DW-C1") && name.startsWith("DW-C1 ")) {
                found = new TrackPresetB(name);
            }
            if (this.supportedModels[i].equals("DW-L1") && name.startsWith("DW-L1 ")) {
                found = new DwpDevice(name);
            }
            if (this.supportedModels[i].equals("DW-X1") && name.startsWith("DW-X1 ")) {
                found = new DwProbe(name);
            }
            if (this.supportedModels[i].equals("DW-C2") && name.startsWith("DW-C2 ")) {
                found = new SimulatorVariantOne(name);
            }
            if (this.supportedModels[i].equals("DW-L2") && name.startsWith("DW-L2 ")) {
                found = new DwpProfile(name);
            }
            if (this.supportedModels[i].equals("DW-P1") && name.startsWith("DW-P1 ")) {
                found = new ProfileDwp(name);
            }
            if (this.supportedModels[i].equals("AL200") && name.startsWith("AL200 ")) {
                found = new AspModem(name);
            }
            if (this.supportedModels[i].equals("BC-5B") && name.startsWith("BC-5B ")) {
                found = new SapProfile(name);
            }
            if (this.supportedModels[i].equals("BC-5C") && name.startsWith("BC-5C ")) {
                found = new SapProfile2(name);
            }
            if (this.supportedModels[i].equals("BC-5H") && name.startsWith("BC-5H ")) {
                found = new SapProfile2(name);
            }
            if (this.supportedModels[i].equals("BD-51H") && name.startsWith("BD-51H ")) {
                found = new SlpMode(name);
            }
            if (this.supportedModels[i].equals("BL-1B") && name.startsWith("BL-1B ")) {
                found = new SlpProfile(name);
            }
            if (this.supportedModels[i].equals("BL-1C") && name.startsWith("BL-1C ")) {
                found = new SlpMode(name);
            }
            if (this.supportedModels[i].equals("BL-1H") && name.startsWith("BL-1H ")) {
                found = new SlpMode(name);
            }
            if (this.supportedModels[i].equals("BL-4C") && name.startsWith("BL-4C ")) {
                found = new SlpMode(name);
            }
            if (this.supportedModels[i].equals("PA-3C") && name.startsWith("PA-3C ")) {
                found = new PacProfile2(name);
            }
            if (this.supportedModels[i].equals("UX-5C") && name.startsWith("UX-5C ")) {
                found = new TrainingProfileUxc(name);
            }
            if (this.supportedModels[i].equals("UX-8T") && name.startsWith("UX-8T ")) {
                found = new UxpDevice(name);
            }
            if (this.supportedModels[i].equals("US-1H") && name.startsWith("US-1H ")) {
                found = new ProfileUsc(name);
            }
            if (this.supportedModels[i].equals("PA-4C") && name.startsWith("PA-4C ")) {
                found = new PacModem(name);
            }
            if (this.supportedModels[i].equals("MX9") && name.startsWith("MX9 ")) {
                found = new DualPartModel(name);
            }
            if (this.supportedModels[i].equals("MX6") && name.startsWith("MX6 ")) {
                found = new MixedSession(name);
            }
        }
        // Null unless one of the later, non-returning checks matched. When several did, the match
        // from the latest model in the list wins.
        return found;
    }

    /**
     * A polling thread that calls applyDevice only when the detected name differs from lastName.
     * This keeps the manager from rebuilding the session every second for the same device.
     */
    public final class DeviceMonitor extends java.lang.Thread {

        /**
         * Checked once per loop pass, so clearing it stops the thread within about one second. It
         * does not stop the UDP listener.
         */
        public boolean running;

        /**
         * Created and started on the first run only. It feeds deviceName and pendingDevice from
         * network announcements.
         */
        public UdpListener listener;

        /**
         * The name of the last device applied successfully. It is compared against the USB
         * connection name or the network name, whichever source is active.
         */
        public String lastName;

        @Override
        public final void run() {
            // The listener must be running before the loop starts, so that deviceName can be
            // filled before it is first read without USB.
            if (this.listener == null) {
                DeviceManager outer = DeviceManager.this;
                this.listener = outer.new UdpListener();
                this.listener.start();
            }
            while (this.running) {
                try {
                    // The one-second sleep sets the polling rate. An interrupt is only logged, and
                    // the loop goes on.
                    java.lang.Thread.sleep(1000);
                } catch (java.lang.Exception e) {
                    e.printStackTrace();
                }
                DeviceManager outer = DeviceManager.this;
                UsbConnector manager = UsbConnector.getInstance(outer.context);
                UsbConnector.UsbConnectionInfo connectedDevice = manager.getConnectionInfo();
                if (connectedDevice != null) {
                    // The USB path takes priority. Network names are not consulted while a USB
                    // connection exists.
                    if (!this.lastName.equals(connectedDevice.name)) {
                        android.hardware.usb.UsbDevice dd = connectedDevice.device;

                        // A null from resolveDevice goes into applyDevice as a clear request.
                        // lastName moves only if the manager accepted the change, so a rejected or
                        // unsupported device is retried on the next pass.
                        boolean supported = outer.applyDevice(outer.resolveDevice(dd.getVendorId(), dd.getProductId()));
                        if (supported)
                            this.lastName = connectedDevice.name;
                        // The flag is set even when the apply failed. This guarantees that one
                        // clearing pass runs after the USB connection goes away.
                        outer.deviceChanged = true;
                    }
                } else {
                    if (outer.deviceChanged) {
                        // resolveDevice(0, 0) always yields null, so this is a clear request. If
                        // an active session refuses it, lastName stays as it was.
                        boolean supported = outer.applyDevice(outer.resolveDevice(0, 0));
                        if (supported)
                            this.lastName = "";
                        // The flag is cleared whatever the result, so the clear request runs once
                        // per USB removal.
                        outer.deviceChanged = false;
                    }
                    // without USB the device is found by its announced name or the Wi-Fi SSID
                    String deviceName = "";
                    if (outer.context != null) {
                        deviceName = outer.deviceName;
                        // An empty announced name falls back to the Wi-Fi SSID with its
                        // surrounding quotes removed. For example, "\"SS-1 12\"" becomes "SS-1
                        // 12".
                        if (deviceName.isEmpty()) {
                            android.net.wifi.WifiManager wifiManager = (android.net.wifi.WifiManager) outer.context.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
                            deviceName = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
                        }
                    }
                    // An unknown name still reaches applyDevice as null, which may clear the
                    // device. lastName then becomes the new name only if applyDevice reported a
                    // change.
                    if (!this.lastName.equals(deviceName)) {
                        boolean supported = outer.applyDevice(outer.createDeviceByName(deviceName));
                        if (supported)
                            this.lastName = deviceName;
                    }
                }
            }
        }

        /**
         * running starts true and lastName starts empty, so the first USB or network name seen
         * always triggers an apply.
         */
        public DeviceMonitor() {
            this.running = true;
            this.listener = null;
            this.lastName = "";
        }
    }

    /**
     * Receives announcement datagrams on port 52012 and parses them with onUdpData. When
     * announcements stop for longer than three seconds, it clears deviceName so the monitor falls
     * back to the SSID.
     */
    public final class UdpListener extends java.lang.Thread {

        /**
         * The bound socket, or null if binding failed. In that case the loop only sleeps.
         */
        public java.net.DatagramSocket socket;

        /**
         * The time of the last received packet. It is set at construction, so the three-second
         * silence window also counts from creation.
         */
        public java.util.Date lastPacketTime;

        /**
         * Checked at the top of each receive round. With a 500 ms socket timeout, a set flag is
         * noticed within about half a second.
         */
        public boolean stopped;

        @Override
        public final void run() {
            super.run();
            // Any socket left from an earlier run is closed, followed by a 100 ms pause before
            // binding the same port again.
            if (this.socket != null) {
                this.socket.close();
                this.socket = null;
                try {
                    java.lang.Thread.sleep(100);
                } catch (java.lang.InterruptedException e) {
                    e.printStackTrace();
                }
            }
            try {
                // If binding fails, the error is only logged and socket stays null. Nothing is
                // received, and deviceName is cleared once three seconds have passed.
                this.socket = new java.net.DatagramSocket(52012);
                // The 500 ms timeout makes receive return regularly, so the stopped flag and the
                // silence check run even when no traffic arrives.
                this.socket.setSoTimeout(500);
            } catch (java.net.SocketException e) {
                e.printStackTrace();
            }
            while (!this.stopped) {
                // A fresh 1024-byte buffer each round. Longer datagrams are cut to 1024 bytes.
                byte[] block = new byte[1024];
                java.net.DatagramPacket packet = new java.net.DatagramPacket(block, 1024);
                boolean received = false;
                try {
                    // Without a socket the loop sleeps 500 ms so it does not spin.
                    if (this.socket != null) {
                        this.socket.receive(packet);
                        received = true;
                    } else {
                        java.lang.Thread.sleep(500);
                    }
                } catch (java.io.IOException e) {
                    received = false;
                } catch (java.lang.InterruptedException e) {
                    received = false;
                }
                DeviceManager outer = DeviceManager.this;
                if (received) {
                    // Only the bytes actually received are passed on. For example, a 96-byte
                    // datagram yields a 96-byte array, not the full 1024.
                    byte[] data = java.util.Arrays.copyOf(block, packet.getLength());
                    DeviceManager.onUdpData(outer, data);
                    this.lastPacketTime = new java.util.Date();
                } else if (java.lang.System.currentTimeMillis() - this.lastPacketTime.getTime() > 3000L) {
                    // no announcement for over three seconds
                    outer.deviceName = "";
                }
            }
        }

        /**
         * socket stays null until run binds it. lastPacketTime starts at the current time.
         */
        public UdpListener() {
            this.lastPacketTime = new java.util.Date();
            this.stopped = false;
        }
    }

    /**
     * Parses one announcement. Byte 7 selects the layout. Both layouts read fixed-width,
     * zero-padded text fields and store the device name in deviceName. Type 0 also records a new
     * pendingDevice.
     */
    private static void onUdpData(DeviceManager d, byte[] data) {
        // Anything under 8 bytes is ignored, since byte 7 holds the packet type.
        if (data == null || data.length < 8) {
            return;
        }
        if (data[0] == 0x55 || data[1] == (byte) 0xAA|| data[2] == (byte) 0xFF || data[3] == 0x00) {
            for (int i = 0; i < data.length - 1; i++) {

            }

            // The mask turns the signed byte into 0 to 255. Byte 0x80 reads as -128 without it and
            // would never equal 0x80.
            if ((data[7] & 0x00ff) == 0) {
                // Type 0 needs 96 bytes because its last field, the 32-byte name, spans offsets 64
                // to 95.
                if (data.length < 96) {
                    return;
                }
                int id = data[8];
                // Byte 11 is read unsigned, so 0xC8 gives 200. Bytes 8 and 12 are read signed.
                int code = (data[11] & 0xff);
                int systemLang = data[12];

                byte[] system = new byte[16];
                // The 16-byte text fields sit at offsets 16, 32 and 48. The name follows at offset
                // 64.
                System.arraycopy(data, 16, system, 0, 16);
                String systemName = DeviceManager.bytesToString(system);

                byte[] uvcb = new byte[16];
                System.arraycopy(data, 32, uvcb, 0, 16);
                String uvcbFile = DeviceManager.bytesToString(uvcb);

                byte[] secondary = new byte[16];
                System.arraycopy(data, 48, secondary, 0, 16);
                String uvcbOther = DeviceManager.bytesToString(secondary);

                byte[] name = new byte[32];
                System.arraycopy(data, 64, name, 0, 32);

                // Setting deviceName makes the monitor match this name on its next pass, provided
                // no USB device is connected.
                d.deviceName = DeviceManager.bytesToString(name);

                // Each type-0 packet replaces pendingDevice with a new object carrying only the
                // code. applyDevice picks it up on the next change.
                d.pendingDevice = new DeviceSettings.SettingsInfo();
                d.pendingDevice.code = code;
            } else if ((data[7] & 0x00ff) == 0x80) {
                // This layout needs 56 bytes: a 16-byte field at offset 16 and a 24-byte name at
                // offsets 32 to 55. It leaves pendingDevice untouched.
                if (data.length < 56) {
                    return;
                }
                byte[] system = new byte[16];
                System.arraycopy(data, 16, system, 0, 16);
                String systemName = DeviceManager.bytesToString(system);

                byte[] loginName = new byte[24];
                System.arraycopy(data, 32, loginName, 0, 24);
                // Only deviceName changes here. Any pendingDevice from an earlier type-0 packet is
                // kept.
                d.deviceName = DeviceManager.bytesToString(loginName);


            }
        }
    }
}
