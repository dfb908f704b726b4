/*
 * Builds the POST request for the notes of a single country. The URL comes from the constructor,
 * the body wraps the one country id in an array next to a language code, and the base class
 * headers get an extra account token entry.
 */
package de.i42.notfallapp2.countryinfo.api;

import de.i42.notfallapp2.core.api.ApiPostRequest;

import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteRequest  extends ApiPostRequest {
    private String urlString;
    private int countryId;
    private String languageCode;

    public NoteRequest(String urlString, int countryId, String languageCode) {
        this.urlString = urlString;
        this.countryId = countryId;
        this.languageCode = languageCode;
    }

    @Override
    public String getJsonBody() {
        JSONObject data = new JSONObject();
        JSONObject jsonBody = new JSONObject();
        try {
            String language = Locale.getDefault().getLanguage();
            String chosenLanguage = "en";
            // The language sent is taken from the device locale: "de" stays, anything else becomes
            // "en".
            if (language.equals("de")) chosenLanguage = language;

            // Wrapping the id keeps the same body shape as the country data request, so id 12
            // gives "country":[12].
            data.put("country", new JSONArray(new Integer[] {countryId}));
            data.put("language", chosenLanguage);
            jsonBody.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonBody.toString();
    }

    @Override
    public String getUrlString() {
        return urlString;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("X-i42AccountToken", "i42");
        return headers;
    }
}
