/*
 * Response for the config request that reads no fields; only the listener's onFinish or onFail
 * reports the outcome.
 */
package de.i42.notfallapp2.core.api;

import org.json.JSONObject;

public class ConfigResponse extends ApiResponse {

    public ConfigResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    @Override
    public void handleResponse(JSONObject responseObject) {

    }

    @Override
    public void handleError(Exception e) {

    }
}
