// Stand-in for the outside library iHealth SDK (com.ihealth.communication), written from the app's calls.
package com.ihealth.communication.control;

import com.ihealth.communication.manager.iHealthDevicesManager;

/**
 * Requests to a connected KN-550BT blood pressure monitor. The answers arrive through
 * iHealthDevicesCallback.onDeviceNotify ("battery_bp", "historicaldata_bp").
 */
public class Bp550BTControl {
    private final String mac;
    private final String type;

    public Bp550BTControl(String mac, String type) {
        this.mac = mac;
        this.type = type;
    }

    public void getBattery() {
        iHealthDevicesManager.getInstance().askDevice(mac, "battery_bp");
    }

    public void getOfflineData() {
        iHealthDevicesManager.getInstance().askDevice(mac, "historicaldata_bp");
    }

    public void disconnect() {
        iHealthDevicesManager.getInstance().disconnectDevice(mac, type);
    }
}
