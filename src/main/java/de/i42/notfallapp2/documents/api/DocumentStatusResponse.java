/*
 * Holds the status number the server returns for a document. Errors and unreadable replies leave
 * status null, so callers must check it before use.
 */
package de.i42.notfallapp2.documents.api;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import org.json.JSONObject;

/**
 * {@link de.i42.notfallapp2.core.api.ApiResponse} mit dem Status eines Dokuments
 */
public class DocumentStatusResponse extends ApiResponse {

    // Daten
    public Integer status = null;

    public DocumentStatusResponse(ApiResponseListener responseListener) {
        super(responseListener);
    }

    @Override
    public void handleError(Exception e) {
        // nichts zu tun
    }

    @Override
    public void handleResponse(JSONObject jsonResponse) {
        try {

            // getInt throws if the key is missing or not numeric; the exception is swallowed and
            // status stays null.
            status = jsonResponse.getInt("status");

        } catch (Exception e) {
        }
    }

}
