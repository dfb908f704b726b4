// Stand-in for the outside library Flic 2 (io.flic.flic2libandroid), written from the app's calls.
package io.flic.flic2libandroid;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the paired buttons and scans for new ones. Callbacks run on the handler given at init.
 * With no button in range a scan completes with result 4 (no new buttons found). A test plays a
 * button with {@link #buttonInRange}.
 */
public class Flic2Manager {
    private static Flic2Manager instance;

    private final Handler handler;
    private final Object scanToken = new Object();
    private final List<Flic2Button> paired = new ArrayList<>();
    private final List<Flic2Button> inRange = new ArrayList<>();
    private boolean scanning;

    private Flic2Manager(Handler handler) {
        this.handler = handler;
    }

    public static synchronized Flic2Manager initAndGetInstance(Context context, Handler handler) {
        if (instance == null) {
            instance = new Flic2Manager(handler);
        }
        return instance;
    }

    public static Flic2Manager getInstance() {
        return instance;
    }

    /** The paired buttons, as a new list. */
    public List<Flic2Button> getButtons() {
        return new ArrayList<>(paired);
    }

    /**
     * Reports the paired buttons in range, then pairs and connects the first unpaired one in range.
     */
    public void startScan(Flic2ScanCallback callback) {
        if (scanning) {
            post(() -> callback.onComplete(1, 0, null));
            return;
        }
        scanning = true;
        Flic2Button found = null;
        for (Flic2Button button : inRange) {
            if (paired.contains(button)) {
                post(() -> callback.onDiscoveredAlreadyPairedButton(button));
            } else if (found == null) {
                found = button;
            }
        }
        final Flic2Button button = found;
        post(() -> {
            scanning = false;
            if (button == null) {
                callback.onComplete(4, 0, null);
                return;
            }
            callback.onDiscovered(button.getBdAddr());
            callback.onConnected();
            paired.add(button);
            button.connect();
            callback.onComplete(0, 0, button);
        });
    }

    public void stopScan() {
        handler.removeCallbacksAndMessages(scanToken);
        scanning = false;
    }

    private void post(Runnable r) {
        handler.postAtTime(r, scanToken, SystemClock.uptimeMillis());
    }

    /** Test hook, the button's part: puts an unpaired, disconnected button in range. */
    public Flic2Button buttonInRange(String bdAddr, String serialNumber, float voltage) {
        Flic2Button button = new Flic2Button(handler, bdAddr, serialNumber, voltage);
        inRange.add(button);
        return button;
    }

    /** Test hook: forgets the manager with its buttons, so the next init starts afresh. */
    public static synchronized void reset() {
        if (instance != null) {
            instance.handler.removeCallbacksAndMessages(null);
        }
        instance = null;
    }
}
