/*
 * Parses a reply carrying STATE, DATE, a waiting room URL and a hash into public fields, in that
 * order.
 */
package de.i42.notfallapp2.videochat.api;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoAppointmentResponseV2 extends ApiResponse {

    /**
     * -1 shows that no STATE was read.
     */
    public int STATE = -1;
    public String DATE = null;
    public String waitingRoomUrl;
    public String hash;

    public VideoAppointmentResponseV2(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    @Override
    public void handleResponse(JSONObject responseObject) {

        // All four reads share one try block, so a failure on one key leaves that field and every
        // later one at its default. For example, a non-integer STATE leaves DATE, waitingRoomUrl
        // and hash unset.
        try {
            if (responseObject.has("STATE")) {
                STATE = responseObject.getInt("STATE");
            }
            if (responseObject.has("DATE") && !responseObject.isNull("DATE")) {
                DATE = responseObject.getString("DATE");
            }
            if (responseObject.has("URL_WAITINGROOM")) {
                waitingRoomUrl = responseObject.getString("URL_WAITINGROOM");
            }
            if (responseObject.has("HASH")) {
                hash = responseObject.getString("HASH");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getSTATE() { return STATE; }
    public String getDATE() { return DATE; }
    public String getWaitingRoomUrl() {
        return waitingRoomUrl;
    }

    public void setWaitingRoomUrl(String waitingRoomUrl) {
        this.waitingRoomUrl = waitingRoomUrl;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    /**
     * Never returns null: an unset hash comes back as an empty string, unlike reading the public
     * field directly.
     */
    public String getHash() {
        return this.hash!= null ? this.hash : "";
    }

    @Override
    public void handleError(Exception exception) {
    }
}
