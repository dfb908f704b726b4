/*
 * Records whether login went through: handleResponse sets registered to true whatever the JSON
 * holds, and handleError sets it to false. It extends ApiResponse directly rather than
 * UserDocumentsResponse, so it has no authorized flag.
 */
package de.i42.notfallapp2.core.userdocuments.api;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import org.json.JSONObject;

public class UserDocumentsLoginResponse extends ApiResponse {

    private Boolean registered;

    public UserDocumentsLoginResponse(ApiResponseListener responseListener) {
        super(responseListener);
    }

    @Override
    public void handleResponse(JSONObject jsonObject) {
        this.registered = true;
    }

    @Override
    public void handleError(Exception e) {
        this.registered = false;
    }

    public boolean isRegistered() {
        return registered;
    }
}
