/*
 * Builds a location-change call. It returns the URL given at construction and a JSON body that
 * Gson serializes from the ChangeLocationBody wrapped in a Request. Its headers are the base
 * headers plus an account-token header.
 */
package de.i42.notfallapp.pushnotification.api;

import com.google.gson.Gson;

import de.i42.libapi.ApiRequest;
import de.i42.notfallapp.pushnotification.api.model.ChangeLocationBody;
import de.i42.notfallapp.pushnotification.api.model.Request;

import java.util.Map;

/**
 * Class for sending a location-change request to the correct URL.
 * Will be used from PushNotificationService.
 */
public class PushLocationChangeRequest extends ApiRequest {

    String urlString;
    ChangeLocationBody body;

    public PushLocationChangeRequest(String urlString, ChangeLocationBody body) {
        this.urlString = urlString;
        this.body = body;
    }

    @Override
    public String getUrlString() {
        return this.urlString;
    }

    @Override
    public String getJsonBody() {
        // A fresh serialization runs on every call, so field changes made to body after
        // construction appear in the JSON.
        return new Gson().toJson(new Request((body)));
    }

    @Override
    public Map<String, String> getHeaders() {
        // Adds X-i42AccountToken to the map the base class returns, replacing any value already
        // stored under that key.
        Map<String, String> headerList = super.getHeaders();
        headerList.put("X-i42AccountToken", "YOUR_ACCOUNT_TOKEN");
        return  headerList;
    }
}
