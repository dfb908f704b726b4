/*
 * Base class for handling an API reply. onSuccess and onError set a success flag, call the
 * subclass hook, and then notify the listener. In handleResponse a subclass can clear the flag,
 * which turns a received JSON reply into a failure.
 */
package de.i42.libapi;

import org.json.JSONObject;

public abstract class ApiResponse {

    private Boolean success;
    protected ApiResponseListener apiResponseListener;

    public ApiResponse(ApiResponseListener apiResponseListener) {
        this.apiResponseListener = apiResponseListener;
    }

    /**
     * The flag is set to true before handleResponse, so a subclass can only lower it with
     * setSuccess(false). The flag is read after the hook, so that call must happen inside
     * handleResponse.
     */
    public void onSuccess(JSONObject json) {
        success = true;
        handleResponse(json);
        if (success) {
            apiResponseListener.onFinish(this);
        } else {
            // A reply that was marked failed reaches onFail as a plain Exception whose message is
            // the JSON text.
            Exception e = new Exception(json.toString());
            apiResponseListener.onFail(e);
        }
    }

    public void onError(Exception exception) {
        success = false;
        handleError(exception);
        apiResponseListener.onFail(exception);
    }

    public abstract void handleResponse(JSONObject json);

    public abstract void handleError(Exception e);

    protected Boolean getSuccess() {
        return success;
    }

    protected void setSuccess(Boolean newSuccess) {
        success = newSuccess;
    }

}
