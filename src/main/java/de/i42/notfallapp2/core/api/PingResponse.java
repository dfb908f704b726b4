/*
 * Reads the server timestamp and reset flag from the ping reply, keeping the defaults when a key
 * is missing or unreadable.
 */
package de.i42.notfallapp2.core.api;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PingResponse extends ApiResponse {

    boolean reset = false;
    /**
     * -1 marks that no apiTimestamp was received; reset likewise stays false unless the reply sets
     * it.
     */
    long apiTimestamp = -1;

    public PingResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    @Override
    public void handleResponse(JSONObject responseObject) {
        if(responseObject.has("apiTimestamp")) {
            try {
                apiTimestamp = responseObject.getLong("apiTimestamp");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if(responseObject.has("reset")) {
            try {
                reset = responseObject.getBoolean("reset");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleError(Exception e) {
        // Only logs; the base onError still calls the listener's onFail.
        Log.d("EmergencyApp", "Error: " + e.getStackTrace());
    }

    /**
     * True only when the reply's reset value was read as true.
     */
    public boolean isReseted() {
        return reset;
    }

    public long getApiTimestamp() {
        return apiTimestamp;
    }
}
