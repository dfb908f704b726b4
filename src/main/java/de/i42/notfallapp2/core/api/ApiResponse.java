/*
 * Base for API callbacks: the transport calls onSuccess with a Boolean, JSONObject, JSONArray or
 * byte array, or onError with an exception. Each onSuccess marks the response successful,
 * dispatches to the matching handleResponse overload, which subclasses override to parse the
 * payload, and then notifies the listener with onFinish. A subclass can suppress that notification
 * by calling setSuccess(false) inside handleResponse. onError clears the flag, runs handleError,
 * then always calls onFail.
 */
package de.i42.notfallapp2.core.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiResponse {

    /**
     * Null until the first onSuccess or onError call, so getSuccess can return null before then.
     */
    private Boolean success;

    protected ApiResponseListener apiResponseListener;

    public ApiResponse(ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
    }

    public void handleResponse(Boolean result) {}

    public void handleResponse(JSONObject responseObject) throws JSONException {}

    public void handleResponse(JSONArray responseObject) {}

    public void handleResponse(byte[] buffer) {}

    public abstract void handleError(Exception result);

    protected Boolean getSuccess() {
        return success;
    }

    protected void setSuccess(Boolean success) {
        this.success = success;
    }

    public void onSuccess(Boolean result) {
        success = true;
        handleResponse(result);

        if (success) {
            apiResponseListener.onFinish(this);
        }
    }

    public void onSuccess(JSONObject responseObject) throws JSONException {
        success = true;
        handleResponse(responseObject);

        if (success) {
            apiResponseListener.onFinish(this);
        }
    }

    public void onSuccess(JSONArray responseObject) {
        success = true;
        handleResponse(responseObject);

        if (success) {
            apiResponseListener.onFinish(this);
        }
    }

    public void onSuccess(byte[] data) {
        success = true;
        handleResponse(data);

        if (success) {
            apiResponseListener.onFinish(this);
        }
    }

    public void onError(Exception responseObject) {
        success = false;
        handleError(responseObject);

        apiResponseListener.onFail(responseObject);
    }
}
