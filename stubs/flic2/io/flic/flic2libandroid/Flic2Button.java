// Stand-in for the outside library Flic 2 (io.flic.flic2libandroid), written from the app's calls.
package io.flic.flic2libandroid;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A Flic 2 button. Connection state: 0 disconnected, 1 connecting, 2 connected and starting,
 * 3 connected and ready. A test plays the button with {@link #press()}.
 */
public class Flic2Button {
    private final Handler handler;
    private final String bdAddr;
    private final String serialNumber;
    private final BatteryLevel batteryLevel;
    private final List<Flic2ButtonListener> listeners = new ArrayList<>();
    private int connectionState;
    private int pressCount;

    Flic2Button(Handler handler, String bdAddr, String serialNumber, float voltage) {
        this.handler = handler;
        this.bdAddr = bdAddr;
        this.serialNumber = serialNumber;
        this.batteryLevel = new BatteryLevel(voltage);
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getName() {
        return "";
    }

    public String getUuid() {
        return UUID.nameUUIDFromBytes(bdAddr.getBytes()).toString().replace("-", "");
    }

    public String getBdAddr() {
        return bdAddr;
    }

    public BatteryLevel getLastKnownBatteryLevel() {
        return batteryLevel;
    }

    public int getConnectionState() {
        return connectionState;
    }

    public int getPressCount() {
        return pressCount;
    }

    public boolean isUnpaired() {
        return false;
    }

    public void connect() {
        connectionState = 3;
    }

    public void disconnectOrAbortPendingConnection() {
        connectionState = 0;
    }

    public void addListener(Flic2ButtonListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(Flic2ButtonListener listener) {
        listeners.remove(listener);
    }

    /**
     * Test hook, the button's part: one press and release. A connected button reports the down
     * and then the up event to its listeners, on the manager's handler.
     */
    public void press() {
        pressCount++;
        if (connectionState != 3) {
            return;
        }
        long timestamp = SystemClock.uptimeMillis();
        handler.post(() -> {
            for (Flic2ButtonListener l : new ArrayList<>(listeners)) {
                l.onButtonUpOrDown(this, false, false, timestamp, false, true);
            }
            for (Flic2ButtonListener l : new ArrayList<>(listeners)) {
                l.onButtonUpOrDown(this, false, false, timestamp, true, false);
            }
        });
    }
}
