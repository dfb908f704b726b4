/*
 * Reads a single status string from a JSON object reply.
 */
package de.i42.notfallapp2.videochat.api;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAppointmentStatusResponseV2 extends ApiResponse {

    /**
     * Starts as an empty string and keeps that value when the reply has no status key or reading
     * it fails.
     */
    String status = "";

    public VideoAppointmentStatusResponseV2(ApiResponseListener apiResponseListener) {

        super(apiResponseListener);
    }

    @Override
    public void handleResponse(JSONObject responseObject) {

        try {
            if (responseObject.has("status")) {
                status = responseObject.getString("status");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getStatus() { return status; }

    /**
     * Errors are ignored here, which leaves status at its starting value.
     */
    @Override
    public void handleError(Exception exception) {
    }
}
