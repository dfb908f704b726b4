// Stand-in for the outside library iHealth SDK (com.ihealth.communication), written from the app's calls.
package com.ihealth.communication.control;

import com.ihealth.communication.manager.iHealthDevicesManager;

/**
 * Requests to a connected BG5S glucose meter. The answers arrive through
 * iHealthDevicesCallback.onDeviceNotify ("action_get_status_info", "action_get_offline_data").
 */
public class Bg5sControl {
    private final String mac;
    private final String type;

    public Bg5sControl(String mac, String type) {
        this.mac = mac;
        this.type = type;
    }

    public void getStatusInfo() {
        iHealthDevicesManager.getInstance().askDevice(mac, "action_get_status_info");
    }

    public void getOfflineData() {
        iHealthDevicesManager.getInstance().askDevice(mac, "action_get_offline_data");
    }

    public void disconnect() {
        iHealthDevicesManager.getInstance().disconnectDevice(mac, type);
    }
}
