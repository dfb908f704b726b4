package de.i42.notfallapp2.documents.api;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import org.json.JSONObject;

/**
 * {@link de.i42.notfallapp2.core.api.ApiResponse} für den Import von mehreren Dokumenten
 */
public class ImportResponse extends ApiResponse {

    /**
     * The response body and errors are not evaluated. The listener passed in receives the result.
     */
    public ImportResponse(ApiResponseListener responseListener) {
        super(responseListener);
    }

    /**
     * {@link ApiResponse#handleResponse(JSONObject)}
     */
    @Override
    public void handleResponse(JSONObject jsonResponse) {
        // nichts zu tun
    }

    /**
     * {@link ApiResponse#handleError(Exception)}
     */
    @Override
    public void handleError(Exception e) {
        // nichts zu tun
    }

}
