/*
 * Response type for the blood pressure upload; both handlers are empty, so it stores nothing and
 * only passes the listener to the superclass.
 */
package de.i42.notfallapp2.health.api;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

public class IHealthBloodPressureSendResponse extends ApiResponse {

    public IHealthBloodPressureSendResponse(ApiResponseListener responseListener) {
        super(responseListener);
    }

    @Override
    public void handleResponse(Boolean response){ }
    @Override
    public void handleError(Exception error){ }

}
