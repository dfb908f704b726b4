/*
 * Sends a list of blood pressure readings to a server and reports the outcome through a small
 * callback interface. send builds an IHealthBloodPressurePostRequest, wraps an anonymous
 * ApiResponseListener in an IHealthBloodPressureSendResponse and passes both to Api.post. The
 * listener turns onFinish and onFail into the caller's onSendFinish and onSendFail.
 */
package de.i42.notfallapp2.health.api;

import android.content.Context;
import android.util.Log;

import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.health.BloodPressure;

import java.util.List;

public class IHealthBloodPressureApi {


    private static final String TAG = "IHealthBloodPressureApi";


    public interface OnSendListener {
        void onSendFinish();
        void onSendFail(Exception e);
    }


    /**
     * listener may be null; the request is still sent and only the callback is skipped.
     */
    public static void send(final OnSendListener listener, Context context, String bearerSessionToken, List<BloodPressure> bloodPressureList) {

        IHealthBloodPressurePostRequest apiRequest = new IHealthBloodPressurePostRequest(context, bearerSessionToken, bloodPressureList);


        // A new Api instance is made per call, and the response object carries the listener that
        // maps the outcome.
        new Api().post(apiRequest, new IHealthBloodPressureSendResponse(
                new ApiResponseListener() {
                    @Override
                    public void onFinish(ApiResponse response) {

                        // success
                        Log.d(TAG, "POST WAS SUCCESSFUL");
                        IHealthBloodPressureSendResponse res = (IHealthBloodPressureSendResponse) response;
                        if (listener != null) listener.onSendFinish();
                    }
                    @Override
                    public void onFail(final Exception e) {
                        // failure
                        Log.d(TAG, "POST WAS Failed");
                        if (listener != null) listener.onSendFail(e);
                    }
                }

        ));
    }
}
