package de.i42.notfallapp2.health;

/**
 * One device found by a scan: its name as the SDK reports it, MAC address and signal strength.
 */
public class DeviceCharacteristic {
    String deviceName;
    String deviceMac;
    int rssi;
    long deviceType;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getDeviceMac() {
        return deviceMac;
    }

    public void setDeviceMac(String deviceMac) {
        this.deviceMac = deviceMac;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }
}
