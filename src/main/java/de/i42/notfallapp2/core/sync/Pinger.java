/*
 * Contract for the sync sender: set the listeners, devices and user config snapshot, then call
 * ping or sendUserConfig. Outcomes arrive through PingerListener and UserConfigListener
 * respectively.
 */
package de.i42.notfallapp2.core.sync;

import de.i42.notfallapp2.core.api.type.Device;

import java.util.List;

public interface Pinger {
    void setPingerListener(PingerListener pingerListener);
    void setDevices(List<Device> devices);
    void setConfigJSONArray();
    void ping(String url);
    void sendUserConfig();
    void setUserConfigListener(UserConfigListener userConfigListener);

    public interface PingerListener {
        void onPingSuccess();
        void onPingFail(Exception e);
    }

    public interface UserConfigListener {
        void onUserConfigSuccess();
        void onUserConfigFail(Exception e);
    }
}
