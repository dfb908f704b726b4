/*
 * Builds the settings-update call. It stores the URL and packs the push token, token and modules
 * into an UpdateSettingsBody. getJsonBody wraps that body in a Request for Gson, and the headers
 * are the base ones plus X-i42AccountToken.
 */
package de.i42.notfallapp.pushnotification.api;

import com.google.gson.Gson;

import de.i42.libapi.ApiRequest;
import de.i42.notfallapp.pushnotification.api.model.Request;
import de.i42.notfallapp.pushnotification.api.model.UpdateSettingsBody;
import de.i42.notfallapp.pushnotification.config.Module;

import java.util.Map;

/**
 * Class for sending a settings-update request to the correct URL.
 * Will be used from PushNotificationService.
 */
public class PushSettingsRequest extends ApiRequest {

    String urlString;
    UpdateSettingsBody updateSettingsBody;

    public PushSettingsRequest(String urlString,
                               String pnToken,
                               String token,
                               Module[] modules) {

        this.urlString = urlString;

        // UpdateSettingsBody takes pnToken, token and modules in the same order as this
        // constructor.
        updateSettingsBody = new UpdateSettingsBody(pnToken, token, modules);
    }

    @Override
    public String getUrlString() {
        return this.urlString;
    }


    @Override
    public String getJsonBody() {
        // Each call serializes with a new Gson instance, while the body object is built only once,
        // in the constructor.
        return new Gson().toJson(new Request(updateSettingsBody));
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headerList = super.getHeaders();
        // put replaces any X-i42AccountToken value the base map already holds.
        headerList.put("X-i42AccountToken", "YOUR_ACCOUNT_TOKEN");
        return headerList;
    }
}
