// Stand-in for the outside library iHealth SDK (com.ihealth.communication), written from the app's calls.
package com.ihealth.communication.manager;

import java.util.Map;

/**
 * Receives what the devices report. Every method does nothing; callers override the ones they need.
 * Connection status: 1 connected, 2 disconnected, 3 connect failed, 4 reconnecting.
 */
public class iHealthDevicesCallback {

    public void onScanDevice(String mac, String deviceType, int rssi) {
    }

    public void onScanFinish() {
    }

    public void onScanError(String reason, long latency) {
    }

    public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID,
                                              Map<String, Object> manufactorData) {
    }

    public void onDeviceConnectionStateChange(String mac, String deviceType, int status, int errorID) {
    }

    public void onUserStatus(String username, int userStatus) {
    }

    public void onDeviceNotify(String mac, String deviceType, String action, String message) {
    }
}
