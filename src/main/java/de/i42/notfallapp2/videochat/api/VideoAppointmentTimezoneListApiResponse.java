/*
 * Reads the timezones array from a JSON object reply and keeps both a string array and the array's
 * JSON text. When the key is absent, the response is marked as not successful.
 */
package de.i42.notfallapp2.videochat.api;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoAppointmentTimezoneListApiResponse extends ApiResponse {

    private String[] timezones;
    private String timezoneListJson;

    public VideoAppointmentTimezoneListApiResponse(ApiResponseListener apiResponseListener) {

        super(apiResponseListener);
    }

    /**
     * An element that getString cannot read throws JSONException to the caller. By then
     * timezoneListJson is already set and timezones is only partly filled.
     */
    @Override
    public void handleResponse(JSONObject responseObject) throws JSONException {

        // get timezone list of response
        if (responseObject.has("timezones")) {
            JSONArray timezoneListJsonArray = responseObject.getJSONArray("timezones");

            timezoneListJson = "";
            // Holds the array's serialised text next to the parsed elements, for example the
            // string ["A","B"] for a two-entry array.
            timezoneListJson = timezoneListJsonArray.toString();

            timezones = new String[timezoneListJsonArray.length()];

            for (int i = 0; i < timezoneListJsonArray.length(); i++) {
                timezones[i] = timezoneListJsonArray.getString(i);
            }
        } else {
            // Without the key, both fields stay null and the success flag is set to false.
            setSuccess(false);
        }
    }

    @Override
    public void handleError(Exception exception) {
        exception.printStackTrace();
    }

    public String[] getTimezones() {
        return timezones;
    }

    public String getTimezoneListJson() {
        return timezoneListJson;
    }
}
