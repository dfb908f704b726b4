/*
 * Reads the STATE number and the DATE string from a JSON object reply into package-visible fields.
 */
package de.i42.notfallapp2.videochat.api;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class  VideoAppointmentResponse extends ApiResponse {

    /**
     * Stays -1 when the reply has no STATE key or reading it fails.
     */
    int STATE = -1;
    String URL;
    String SOCKETSERVER;
    String RETURNURI;
    String DATE = null;
    String CBD;
    String CBT;
    String REM;

    public VideoAppointmentResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    @Override
    public void handleResponse(JSONObject responseObject) {

        try {
            if (responseObject.has("STATE")) {
                // If STATE is not an integer, the exception skips the DATE read as well.
                STATE = responseObject.getInt("STATE");
            }
            // The isNull check keeps DATE null when the key is present but holds a JSON null.
            if (responseObject.has("DATE") && !responseObject.isNull("DATE")) {
                DATE = responseObject.getString("DATE");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getSTATE() { return STATE; }
    public String getDATE() { return DATE; }

    @Override
    public void handleError(Exception exception) {
    }
}
