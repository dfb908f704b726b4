/*
 * Treats any JSON reply that contains an "error" key as a failure, so ApiResponse.onSuccess calls
 * onFail with the JSON text.
 */
package de.i42.notfallapp.pushnotification.api;

import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;

import org.json.JSONObject;

/**
 * Class for handling the response to a performed location-change request.
 */
public class PushLocationChangeResponse extends ApiResponse{

    public PushLocationChangeResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    @Override
    public void handleResponse(JSONObject json) {
        if(json.has("error")) {
            setSuccess(false);
        }
    }

    /**
     * No extra handling; the base onError still passes the exception on to the listener.
     */
    @Override
    public void handleError(Exception e) {

    }
}
