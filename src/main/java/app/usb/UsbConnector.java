package app.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the USB probe connection: finds an attached device that matches one of the filters, asks
 * for permission, opens it and claims interface 0, and tells the listeners when it comes and goes.
 */
public class UsbConnector {

    public static final String ACTION_USB_PERMISSION = "com.mimero.pvus_android.USB_PERMISSION";

    public static UsbConnector instance;

    public static final class DeviceId {
        public int vendorId;
        public int productId;
    }

    public interface ConnectionListener {
        void onConnected();

        void onDisconnected();
    }

    /** The open device: its connection, the device and its name. */
    public static final class UsbConnectionInfo {
        public UsbDeviceConnection connection;
        public UsbDevice device;
        public String name;
    }

    /** Attach, detach and permission answers. */
    public final class PermissionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                UsbConnectionInfo info = connection;
                if (info != null && (device == null || info.device == null
                        || device.getDeviceName().equals(info.device.getDeviceName()))) {
                    close();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                if (autoConnect && device != null) {
                    getConnectionInfo();
                }
            } else if (ACTION_USB_PERMISSION.equals(action)) {
                permissionRequested = false;
                if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    open(device);
                }
            }
        }
    }

    public Context context;
    public final ArrayList<DeviceId> filters = new ArrayList<>();
    public boolean autoConnect = true;
    public final List<ConnectionListener> listeners = new ArrayList<>();
    public UsbConnectionInfo connection;
    public UsbInterface session;
    public PermissionReceiver receiver;
    public boolean permissionRequested;

    public static synchronized UsbConnector getInstance(Context ctx) {
        if (instance == null) {
            instance = new UsbConnector();
        }
        if (ctx != null && instance.context == null) {
            instance.attach(ctx);
        }
        return instance;
    }

    public final void attach(Context ctx) {
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        receiver = new PermissionReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    public final boolean matches(UsbDevice device) {
        synchronized (filters) {
            for (DeviceId id : filters) {
                if (id.vendorId == device.getVendorId() && id.productId == device.getProductId()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The open device, looking for one (and asking for permission) while none is open. */
    public synchronized UsbConnectionInfo getConnectionInfo() {
        UsbConnectionInfo info = connection;
        if (info != null) {
            return info;
        }
        UsbManager manager = context != null ? (UsbManager) context.getSystemService(Context.USB_SERVICE) : null;
        if (manager == null) {
            return null;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (!matches(device)) {
                continue;
            }
            if (manager.hasPermission(device)) {
                return open(device);
            }
            if (!permissionRequested) {
                permissionRequested = true;
                Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(context.getPackageName());
                int flags = Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_MUTABLE : 0;
                manager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, flags));
            }
            return null;
        }
        return null;
    }

    public final UsbDeviceConnection getConnection() {
        UsbConnectionInfo info = connection;
        return info != null ? info.connection : null;
    }

    public final synchronized UsbConnectionInfo open(UsbDevice device) {
        if (connection != null) {
            return connection;
        }
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDeviceConnection conn = manager.openDevice(device);
        if (conn == null) {
            return null;
        }
        if (device.getInterfaceCount() > 0) {
            session = device.getInterface(0);
            conn.claimInterface(session, true);
        }
        UsbConnectionInfo info = new UsbConnectionInfo();
        info.connection = conn;
        info.device = device;
        info.name = device.getDeviceName();
        connection = info;
        for (ConnectionListener l : new ArrayList<>(listeners)) {
            l.onConnected();
        }
        return info;
    }

    public final void close() {
        UsbConnectionInfo info;
        synchronized (this) {
            info = connection;
            connection = null;
        }
        if (info == null) {
            return;
        }
        for (ConnectionListener l : new ArrayList<>(listeners)) {
            l.onDisconnected();
        }
        if (session != null) {
            info.connection.releaseInterface(session);
            session = null;
        }
        info.connection.close();
    }
}
