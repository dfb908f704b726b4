/*
 * Background job that uploads a device's country ISO code to a URL taken from the job's extras and
 * reports the outcome through a local broadcast. onStartJob builds a ChangeLocationBody and a
 * PushLocationChangeRequest, hands them to Api with a listener, and returns at once. The
 * listener's onFinish or onFail then broadcasts INTENT_FILTER_ISO_UPLOADED with a success flag and
 * calls jobFinished to end the job.
 */
package de.i42.notfallapp.pushnotification.service;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.i42.libapi.Api;
import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;
import de.i42.notfallapp.pushnotification.api.PushLocationChangeRequest;
import de.i42.notfallapp.pushnotification.api.PushLocationChangeResponse;
import de.i42.notfallapp.pushnotification.api.model.ChangeLocationBody;

public class ChangeCountryJobService extends JobService {

    public final static String EXTRAS_COUNTRY_ISO = "country_iso";
    public final static String EXTRAS_DEVICE_ID = "device_id";
    public final static String EXTRAS_URL = "url";
    public final static String INTENT_FILTER_ISO_UPLOADED = "intent_filter_iso_uploaded";
    public final static String EXTRA_IS_ISO_UPLOADED_SUCCESSFULLY = "is_iso_uploaded_successfully";


    @Override
    public boolean onStartJob(final JobParameters params) {
        // The empty defaults remain only if reading the extras throws; a key that is absent from
        // the bundle yields null from getString instead.
        String countryIso = "";
        String deviceId = "";
        String url="";
        try {
            countryIso = params.getExtras().getString(EXTRAS_COUNTRY_ISO);
            deviceId = params.getExtras().getString(EXTRAS_DEVICE_ID);
            url = params.getExtras().getString(EXTRAS_URL);
        } catch (Exception e) {}

        ChangeLocationBody body = new ChangeLocationBody(countryIso, deviceId);
        PushLocationChangeRequest request = new PushLocationChangeRequest(url, body);
        Api api = new Api();
        api.execute(request, new PushLocationChangeResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse apiResponse) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ChangeCountryJobService.this.getApplicationContext());
                Intent intent = new Intent(INTENT_FILTER_ISO_UPLOADED);
                // The flag is true whenever the request reaches onFinish; the response content is
                // not inspected.
                intent.putExtra(EXTRA_IS_ISO_UPLOADED_SUCCESSFULLY, true);
                localBroadcastManager.sendBroadcast(intent);
                // Passing false tells the scheduler this run needs no reschedule.
                ChangeCountryJobService.this.jobFinished(params, false);
            }

            @Override
            public void onFail(Exception e) {
                LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ChangeCountryJobService.this.getApplicationContext());
                Intent intent = new Intent(INTENT_FILTER_ISO_UPLOADED);
                intent.putExtra(EXTRA_IS_ISO_UPLOADED_SUCCESSFULLY, false);
                localBroadcastManager.sendBroadcast(intent);
                ChangeCountryJobService.this.jobFinished(params, false);
            }
        }));
        // Returning true tells JobScheduler the work continues asynchronously, so the job stays
        // active until one of the listener callbacks calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters parameters) {
        // Returning true asks the scheduler to reschedule the job if it is stopped before
        // jobFinished was called.
        return true;
    }
}
