/*
 * Builds the POST request for the detail content of one or more countries. The URL is passed in
 * unchanged, and the body is a JSON object holding the ids and a language code. The header map
 * from the base class gets an extra account token entry.
 */
package de.i42.notfallapp2.countryinfo.api;

import de.i42.notfallapp2.core.api.ApiPostRequest;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryInfoDataRequest extends ApiPostRequest {
    String urlString;
    Integer[] countryIds;

    public CountryInfoDataRequest(String urlString, Integer[] countryIds) {

        this.urlString = urlString;
        this.countryIds = countryIds;
    }

    @Override
    public String getUrlString() {
        return urlString;
    }

    @Override
    public String getJsonBody() {

        JSONObject data = new JSONObject();
        JSONObject jsonBody = new JSONObject();
        try {
            String language = Locale.getDefault().getLanguage();
            String chosenLanguage = "en";
            // Only German is passed through; every other device language, for example "fr", falls
            // back to "en".
            if (language.equals("de")) chosenLanguage = language;

            // Each id becomes one array element, so ids {4, 7} on a German device give
            // {"data":{"country":[4,7],"language":"de"}}.
            data.put("country", new JSONArray(countryIds));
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
