/*
 * Builds the register call. It stores the URL and packs the push token, token, location id, locale
 * and modules into a RegisterBody. getJsonBody wraps that body in a Request and serializes it with
 * Gson, and the headers are the base ones plus X-i42AccountToken.
 */
package de.i42.notfallapp.pushnotification.api;

import com.google.gson.Gson;

import de.i42.libapi.ApiRequest;
import de.i42.notfallapp.pushnotification.api.model.RegisterBody;
import de.i42.notfallapp.pushnotification.api.model.Request;
import de.i42.notfallapp.pushnotification.config.Module;

import java.util.Map;

/**
 * Class for sending a register request to the correct URL.
 * Will be used from PushNotificationService.
 */
public class PushRegisterRequest extends ApiRequest {

    String urlString;
    RegisterBody registerBody;

    public PushRegisterRequest(String urlString,
                               String pnToken,
                               String token,
                               String locationId,
                               String locale,
                               Module[] modules) {

        this.urlString = urlString;

        // The arguments reach RegisterBody in the order pnToken, locationId, token, locale,
        // modules, which differs from the order of this constructor's parameters.
        registerBody = new RegisterBody(
                pnToken,
                locationId,
                token,
                locale,
                modules
                );
    }

    @Override
    public String getUrlString() {
        return this.urlString;
    }


    @Override
    public String getJsonBody() {
        return new Gson().toJson(new Request(registerBody));
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headerList = super.getHeaders();
        // put replaces any X-i42AccountToken value the base map already holds.
        headerList.put("X-i42AccountToken", "YOUR_ACCOUNT_TOKEN");
        return headerList;
    }
}
