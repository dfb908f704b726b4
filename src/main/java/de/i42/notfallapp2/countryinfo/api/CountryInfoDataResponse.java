/*
 * Parses the reply to a country detail request into four JSON arrays (bricks, topics, sections and
 * subsections), which callers read through the getters after handleResponse has run. Each array is
 * taken from the "data" object only when its key is present. A missing key leaves the field as it
 * was, which is null on a fresh instance.
 */
package de.i42.notfallapp2.countryinfo.api;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CountryInfoDataResponse extends ApiResponse {

    private static final String JSON_KEY_DATA = "data";
    private static final String JSON_KEY_BRICK = "brick";
    private static final String JSON_KEY_TOPIC = "topic";
    private static final String JSON_KEY_SECTION = "section";
    private static final String JSON_KEY_SUBSECTION = "subsection";

    JSONArray bricks;
    JSONArray topics;
    JSONArray sections;
    JSONArray subsections;

    public CountryInfoDataResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    @Override
    public void handleResponse(JSONObject responseObject) {

        if (responseObject.has(JSON_KEY_DATA)) {
            try {
                JSONObject jsonObject = responseObject.getJSONObject(JSON_KEY_DATA);
                String jsonArrayString;

                if (jsonObject.has(JSON_KEY_BRICK)) {
                    // The value is turned into text and parsed again, so it must be a JSON array.
                    // Any other value throws, and the catch below then skips the remaining keys
                    // while arrays already parsed stay set.
                    jsonArrayString = jsonObject.get(JSON_KEY_BRICK).toString();
                    bricks = new JSONArray(jsonArrayString);
                }

                if (jsonObject.has(JSON_KEY_TOPIC)) {
                    jsonArrayString = jsonObject.get(JSON_KEY_TOPIC).toString();
                    topics = new JSONArray(jsonArrayString);
                }

                if (jsonObject.has(JSON_KEY_SECTION)) {
                    jsonArrayString = jsonObject.get(JSON_KEY_SECTION).toString();
                    sections = new JSONArray(jsonArrayString);
                }

                if (jsonObject.has(JSON_KEY_SUBSECTION)) {
                    jsonArrayString = jsonObject.get(JSON_KEY_SUBSECTION).toString();
                    subsections = new JSONArray(jsonArrayString);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public JSONArray getBricks() {
        return bricks;
    }

    public JSONArray getTopics() { return topics; }

    public JSONArray getSections() { return sections; }

    public JSONArray getSubsections() { return subsections; }

    /**
     * Does not touch the stored arrays, so after an error the getters return whatever an earlier
     * successful parse left, or null.
     */
    @Override
    public void handleError(Exception exception) {
    }
}
