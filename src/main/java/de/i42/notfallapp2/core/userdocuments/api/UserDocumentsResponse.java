/*
 * Base for document responses that tracks authorization: authorized starts true, and handleError
 * sets it to false for any exception it receives. Subclasses supply their own handleResponse.
 */
package de.i42.notfallapp2.core.userdocuments.api;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

public abstract class UserDocumentsResponse extends ApiResponse {
    protected boolean authorized = true;

    public UserDocumentsResponse(ApiResponseListener responseListener) {
        super(responseListener);
    }

    @Override
    public void handleError(Exception e) {
        this.authorized = false;
    }

    public boolean isAuthorized() {
        return authorized;
    }
}
