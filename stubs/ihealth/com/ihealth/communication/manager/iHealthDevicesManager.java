// Stand-in for the outside library iHealth SDK (com.ihealth.communication), written from the app's calls.
package com.ihealth.communication.manager;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.ihealth.communication.control.Bg5sControl;
import com.ihealth.communication.control.Bp550BTControl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Scans for, connects to and talks with iHealth devices. Every report reaches the registered
 * callbacks on the main thread. With no device in range a scan finds nothing and a connect fails.
 * A test plays a device with {@link #deviceInRange}: the device is then found, connects and
 * answers requests with the messages it was given.
 */
public class iHealthDevicesManager {

    private static final iHealthDevicesManager INSTANCE = new iHealthDevicesManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Object scanToken = new Object();
    private final Map<Integer, iHealthDevicesCallback> callbacks = new LinkedHashMap<>();
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private int nextCallbackId = 1;

    private static class Device {
        final String mac;
        final String type;
        final int rssi;
        final Map<String, String> answers;
        boolean connected;

        Device(String mac, String type, int rssi, Map<String, String> answers) {
            this.mac = mac;
            this.type = type;
            this.rssi = rssi;
            this.answers = answers;
        }
    }

    public static iHealthDevicesManager getInstance() {
        return INSTANCE;
    }

    /** Nothing to set up without a device; may be called again. */
    public void init(Application app, int a, int b) {
    }

    public int registerClientCallback(iHealthDevicesCallback cb) {
        int id = nextCallbackId++;
        callbacks.put(id, cb);
        return id;
    }

    public void unRegisterClientCallback(int id) {
        callbacks.remove(id);
    }

    /** Without the maker's SDK no licence can be checked, so none passes. */
    public boolean sdkAuthWithLicense(byte[] license) {
        return false;
    }

    /** Reports each device in range of the given kind, then the end of the scan. */
    public void startDiscovery(DiscoveryTypeEnum type) {
        for (Device device : new ArrayList<>(devices.values())) {
            if (type != null && type.deviceType.equals(device.type)) {
                postScan(cb -> cb.onScanDevice(device.mac, device.type, device.rssi));
            }
        }
        postScan(iHealthDevicesCallback::onScanFinish);
    }

    public void stopDiscovery() {
        handler.removeCallbacksAndMessages(scanToken);
    }

    /** MACs of the connected KN-550BT monitors. */
    public List<String> getBp550BTDevices() {
        List<String> macs = new ArrayList<>();
        for (Device device : devices.values()) {
            if (device.connected && "KN-550BT".equals(device.type)) {
                macs.add(device.mac);
            }
        }
        return macs;
    }

    public void connectDevice(String userName, String mac, String type) {
        Device device = mac == null ? null : devices.get(mac);
        if (device == null) {
            post(cb -> connectionState(cb, mac, type, 3));
            return;
        }
        device.connected = true;
        post(cb -> connectionState(cb, mac, device.type, 1));
    }

    public void connectTherm(String userName, String mac, String type, byte unit, byte measureTarget,
                             byte functionTarget, int a, int b, int c) {
        connectDevice(userName, mac, type);
    }

    public void disconnectDevice(String mac, String type) {
        Device device = mac == null ? null : devices.get(mac);
        if (device != null && device.connected) {
            device.connected = false;
            post(cb -> connectionState(cb, mac, device.type, 2));
        }
    }

    public Bp550BTControl getBp550BTControl(String mac) {
        Device device = connected(mac, "KN-550BT");
        return device == null ? null : new Bp550BTControl(mac, device.type);
    }

    public Bg5sControl getBg5sControl(String mac) {
        Device device = connected(mac, "BG5S");
        return device == null ? null : new Bg5sControl(mac, device.type);
    }

    /** A control's request: the connected device answers if it has an answer for the action. */
    public void askDevice(String mac, String action) {
        Device device = devices.get(mac);
        if (device != null && device.connected && device.answers.containsKey(action)) {
            String message = device.answers.get(action);
            post(cb -> cb.onDeviceNotify(mac, device.type, action, message));
        }
    }

    /**
     * Test hook, the device's part: puts a device in range. answers maps a request's action
     * ("battery_bp", "historicaldata_bp", "action_get_status_info", "action_get_offline_data") to the
     * JSON message the device sends back.
     */
    public void deviceInRange(String mac, String type, int rssi, Map<String, String> answers) {
        devices.put(mac, new Device(mac, type, rssi, new HashMap<>(answers)));
    }

    /** Test hook: forgets all devices, callbacks and pending reports. */
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        callbacks.clear();
        devices.clear();
    }

    private Device connected(String mac, String type) {
        Device device = mac == null ? null : devices.get(mac);
        return device != null && device.connected && type.equals(device.type) ? device : null;
    }

    private static void connectionState(iHealthDevicesCallback cb, String mac, String type, int status) {
        cb.onDeviceConnectionStateChange(mac, type, status, 0, new HashMap<>());
        cb.onDeviceConnectionStateChange(mac, type, status, 0);
    }

    private interface Report {
        void to(iHealthDevicesCallback cb);
    }

    private void post(Report report) {
        handler.post(() -> deliver(report));
    }

    private void postScan(Report report) {
        handler.postAtTime(() -> deliver(report), scanToken, SystemClock.uptimeMillis());
    }

    // The callbacks registered when the report arrives get it.
    private void deliver(Report report) {
        for (iHealthDevicesCallback cb : new ArrayList<>(callbacks.values())) {
            report.to(cb);
        }
    }
}
