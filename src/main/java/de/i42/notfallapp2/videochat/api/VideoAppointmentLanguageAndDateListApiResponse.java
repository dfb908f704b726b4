/*
 * Reads two optional string arrays, languageList and dateList, from a JSON object reply into Java
 * arrays exposed by getters.
 */
package de.i42.notfallapp2.videochat.api;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoAppointmentLanguageAndDateListApiResponse extends ApiResponse {

    private String[] languageList;
    private String[] dateList;

    public VideoAppointmentLanguageAndDateListApiResponse(ApiResponseListener apiResponseListener) {

        super(apiResponseListener);
    }

    /**
     * JSONException is thrown to the caller rather than caught, so a malformed entry aborts
     * parsing. The language list may already be filled when the date list fails.
     */
    @Override
    public void handleResponse(JSONObject responseObject) throws JSONException {

        // get languageList of response
        if (responseObject.has("languageList")) {
            // A missing key leaves the matching array null, while an empty JSON array gives a
            // zero-length array.
            JSONArray languageListJsonArray = responseObject.getJSONArray("languageList");

            languageList = new String[languageListJsonArray.length()];

            for (int i = 0; i < languageListJsonArray.length(); i++) {
                languageList[i] = languageListJsonArray.getString(i);
            }
        }

        // get dateList of response
        if (responseObject.has("dateList")) {
            JSONArray dateListJsonArray = responseObject.getJSONArray("dateList");

            dateList = new String[dateListJsonArray.length()];

            for (int i = 0; i < dateListJsonArray.length(); i++) {
                dateList[i] = dateListJsonArray.getString(i);
            }

        }

    }

    @Override
    public void handleError(Exception exception) {
        exception.printStackTrace();
    }

    public String[] getLanguageList() {
        return languageList;
    }

    public String[] getDateList() {
        return dateList;
    }
}
