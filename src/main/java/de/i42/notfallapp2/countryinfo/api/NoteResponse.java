/*
 * Pulls the "note" array out of the "data" object of a notes reply. getNotes returns it, and it
 * stays null until a reply containing that key has been parsed.
 */
package de.i42.notfallapp2.countryinfo.api;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteResponse extends ApiResponse {

    JSONArray notes;

    public NoteResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    @Override
    public void handleResponse(JSONObject responseObject) {
        if (responseObject.has("data")) {
            try {
                JSONObject jsonObject = responseObject.getJSONObject("data");

                if (jsonObject.has("note")) {
                    // Converting to text and parsing again requires the value to be a JSON array;
                    // anything else throws, is printed, and leaves notes unchanged.
                    String jsonArrayString = jsonObject.get("note").toString();
                    notes = new JSONArray(jsonArrayString);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void handleError(Exception exception) {
    }

    public JSONArray getNotes() { return notes;}
}
