/*
 * Captures the body of a byte-array API call in the public bytes field, which stays null until
 * handleResponse runs.
 */
package de.i42.notfallapp2.invoiceclaim.generalapi;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

public class BytesGetResponse extends ApiResponse {

    public BytesGetResponse(ApiResponseListener listener) {
        super(listener);
    }

    public byte[] bytes;

    @Override
    public void handleResponse(byte[] response) {
        // A later response replaces the stored reference.
        bytes = response;
    }

    @Override
    public void handleError(Exception ex) {
        //TODO handle and show errors
    }

}
