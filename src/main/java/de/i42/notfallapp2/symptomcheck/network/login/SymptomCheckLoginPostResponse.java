/*
 * Holds the outcome of the symptom-check login POST: handleResponse copies the "token" string from
 * the response JSON into loginToken, which stays null when the key is absent, reading it throws,
 * or an error arrives, since handleError does nothing.
 */
package de.i42.notfallapp2.symptomcheck.network.login;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import org.json.JSONObject;

public class SymptomCheckLoginPostResponse extends ApiResponse {
    public String loginToken;

    public SymptomCheckLoginPostResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    @Override
    public void handleResponse(JSONObject responseObject) {
        if (responseObject.has("token")) {
            try {
                this.loginToken = responseObject.getString("token");
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void handleError(Exception e) {

    }
}
