/*
 * Builds the token-update call. It stores the URL and places the old and new push tokens in an
 * UpdateTokenBody. getJsonBody wraps that body in a Request and serializes it with Gson, and the
 * headers are the base ones plus X-i42AccountToken.
 */
package de.i42.notfallapp.pushnotification.api;

import com.google.gson.Gson;

import de.i42.libapi.ApiRequest;
import de.i42.notfallapp.pushnotification.api.model.Request;
import de.i42.notfallapp.pushnotification.api.model.UpdateTokenBody;

import java.util.Map;

/**
 * Class for sending a token-update request to the correct URL.
 * Will be used from PushNotificationService.
 */
public class PushUpdateRequest extends ApiRequest {

    String urlString;
    UpdateTokenBody updateTokenBody;

    public PushUpdateRequest(String urlString, String pnOldToken, String pnNewToken) {

        this.urlString = urlString;

        // The old token goes first and the new token second, the same order as the constructor's
        // parameters.
        updateTokenBody = new UpdateTokenBody(
                pnOldToken,
                pnNewToken
        );
    }

    @Override
    public String getUrlString() {
        return this.urlString;
    }


    @Override
    public String getJsonBody() {
        return new Gson().toJson(new Request(updateTokenBody));
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headerList = super.getHeaders();
        // put replaces any X-i42AccountToken value the base map already holds.
        headerList.put("X-i42AccountToken", "YOUR_ACCOUNT_TOKEN");
        return  headerList;
    }
}
