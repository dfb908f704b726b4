/*
 * Response type for sending a chat message; it reads nothing from the reply body, so a successful
 * send yields no data beyond the onSendFinish callback in ChatApi.
 */
package de.i42.notfallapp2.chat.api;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import org.json.JSONObject;

public class SendResponse extends ApiResponse {
    public SendResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    @Override
    public void handleError(Exception e) {

    }

    @Override
    public void handleResponse(JSONObject responseObject) {
    }
}
