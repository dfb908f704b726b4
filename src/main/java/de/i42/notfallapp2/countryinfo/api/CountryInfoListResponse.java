/*
 * Extracts the "countryList" array from the "data" object of the country list reply. getCountries
 * returns it, or null when the reply lacks either key or the parse fails.
 */
package de.i42.notfallapp2.countryinfo.api;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryInfoListResponse extends ApiResponse {

    private JSONArray countries = null;

    public CountryInfoListResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    @Override
    public void handleResponse(JSONObject responseObject) {

        if (responseObject.has("data")) {
            try {

                JSONObject data = (JSONObject) responseObject.get("data");

                if (data != null && data.has("countryList"))
                    countries = data.getJSONArray("countryList");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONArray getCountries() {
        return countries;
    }

    @Override
    public void handleError(Exception exception) {
    }
}
