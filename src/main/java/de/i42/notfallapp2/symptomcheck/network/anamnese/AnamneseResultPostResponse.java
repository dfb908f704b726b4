/*
 * Reads the "uid" of the anamnese POST reply into uID. It stays null when the key is missing or is
 * not readable as a string. Errors are ignored here and reach the caller only through the listener
 * handled by the base class.
 */
package de.i42.notfallapp2.symptomcheck.network.anamnese;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import org.json.JSONObject;

public class AnamneseResultPostResponse extends ApiResponse {

    public String uID;

    public AnamneseResultPostResponse(ApiResponseListener listener) {
        super(listener);
    }

    @Override
    public void handleResponse(JSONObject response) {

        if (response.has("uid")) {
            try {
                this.uID = response.getString("uid");
            } catch (Exception e) {
            }
        }

    }

    @Override
    public void handleError(Exception error) {

    }
}
