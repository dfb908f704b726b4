// Stand-in for the outside library iHealth SDK (com.ihealth.communication), written from the app's calls.
package com.ihealth.communication.manager;

/** Kinds of device a discovery looks for, each with the device type string a scan reports. */
public enum DiscoveryTypeEnum {
    BP550BT("KN-550BT"),
    BG5S("BG5S"),
    FDIR_V3("FDIR-V3"),
    ECG3USB("ECG3USB"),
    PO3("PO3"),
    KD926("KD-926");

    final String deviceType;

    DiscoveryTypeEnum(String deviceType) {
        this.deviceType = deviceType;
    }
}
