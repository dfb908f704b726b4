/*
 * Keeps the raw bytes of a byte-array API response in the public insurantBytes field, which stays
 * null until handleResponse runs.
 */
package de.i42.notfallapp2.invoiceclaim.cancellation;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

public class InvoicePDFResponse extends ApiResponse {

    public InvoicePDFResponse(ApiResponseListener listener) {
        super(listener);
    }

    public byte[] insurantBytes;

    @Override
    public void handleResponse(byte[] response) {
        // Stores the delivered array reference as is, replacing any earlier value.
        insurantBytes = response;
    }

    @Override
    public void handleError(Exception ex) {
        //TODO handle and show errors
    }

}
