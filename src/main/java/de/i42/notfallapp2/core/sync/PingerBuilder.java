/*
 * Assembles a Pinger ready to ping: it collects devices from LocationHelper, attaches the ping
 * listener and takes the user config snapshot. No UserConfigListener is set here, so
 * sendUserConfig results reach no one unless a listener is added later.
 */
package de.i42.notfallapp2.core.sync;

import android.content.Context;

import de.i42.notfallapp2.core.api.type.Device;
import de.i42.notfallapp2.location.utils.LocationHelper;

import java.util.List;

public class PingerBuilder {
    public static Pinger create(Context context, Pinger.PingerListener pingerListener) {
        List<Device> devices = LocationHelper.getDevicesFromLocations(context);

        Pinger pinger = new DefaultPinger(context);
        pinger.setPingerListener(pingerListener);
        pinger.setDevices(devices);
        pinger.setConfigJSONArray();

        return pinger;
    }
}
