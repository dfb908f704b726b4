/*
 * Builds the POST request for the country list. The URL comes from the constructor, the body
 * carries only a language code under "data", and the base class headers get an extra account token
 * entry.
 */
package de.i42.notfallapp2.countryinfo.api;

import de.i42.notfallapp2.core.api.ApiPostRequest;

import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CountryInfoListRequest extends ApiPostRequest {
    String countryListUrl;

    public CountryInfoListRequest(String countryListUrl) {
        this.countryListUrl = countryListUrl;
    }

    @Override
    public String getUrlString() {
        return countryListUrl;
    }

    @Override
    public String getJsonBody() {
        JSONObject data = new JSONObject();
        JSONObject jsonBody = new JSONObject();

        String language = Locale.getDefault().getLanguage();

        String chosenLanguage = "en";
        // German devices send "de"; any other language, for example "es", sends "en", giving
        // {"data":{"language":"en"}}.
        if (language.equals("de")) chosenLanguage = language;

        try {
            data.put("language", chosenLanguage);
            jsonBody.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBody.toString();
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("X-i42AccountToken", "i42");
        return headers;
    }
}
