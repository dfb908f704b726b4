package de.i42.notfallapp2.core.api.type;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One stored position of this device, as sent in the "device" list of a ping.
 */
public class Device {

    private final double latitude;
    private final double longitude;
    /** Seconds since 1970. */
    private final long timestamp;

    public Device(double latitude, double longitude, long timestamp) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("latitude", latitude);
            json.put("longitude", longitude);
            json.put("timestamp", timestamp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }
}
