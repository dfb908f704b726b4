/*
 * Sends calls to the push-notification server. Registration, settings updates and token updates
 * run straight away through Api, each with a response object wrapping an anonymous listener that
 * forwards success or failure to the caller's nested listener interface. A country change instead
 * becomes a persisted JobScheduler job aimed at ChangeCountryJobService and runs once a network is
 * available. Every endpoint URL is read from string resources through the held Context, and the
 * public methods return nothing; outcomes arrive only via listeners.
 */
package de.i42.notfallapp.pushnotification.network;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;
import android.util.Log;

import de.i42.libapi.Api;
import de.i42.libapi.ApiResponse;
import de.i42.libapi.ApiResponseListener;
import de.i42.notfallapp.pushnotification.R;
import de.i42.notfallapp.pushnotification.api.PushLocationChangeResponse;
import de.i42.notfallapp.pushnotification.api.PushRegisterRequest;
import de.i42.notfallapp.pushnotification.api.PushRegisterResponse;
import de.i42.notfallapp.pushnotification.api.PushSettingsRequest;
import de.i42.notfallapp.pushnotification.api.PushSettingsResponse;
import de.i42.notfallapp.pushnotification.api.PushUpdateRequest;
import de.i42.notfallapp.pushnotification.api.PushUpdateResponse;
import de.i42.notfallapp.pushnotification.config.Module;
import de.i42.notfallapp.pushnotification.config.ModuleDescription;
import de.i42.notfallapp.pushnotification.service.ChangeCountryJobService;

import java.util.List;

public class NetworkManager {
    /**
     * Used for resource lookups, for the job's component name and for reaching the JobScheduler
     * service, and held for the manager's lifetime.
     */
    private Context context;

    /**
     * A fixed id means scheduling again replaces any pending location-change job, so only the
     * latest country and device id stay queued.
     */
    final static int CHANGE_LOCATION_JOB_ID = 1001;


    public NetworkManager(Context context) {
        this.context = context;
    }

    public void register(String pushToken, List<ModuleDescription> modulesDescription, String deviceId, String appId, String language, final RegisterListner registerListner) {
        // An empty token returns without calling the listener at all, so a caller waiting on it
        // gets no result; a null token throws here.
        if(pushToken.length() > 0){
            Module modules[] = de.i42.notfallapp.pushnotification.config.Module.getModulesFormDataSources(modulesDescription);
            String url = getRegisterPnUrl();
            PushRegisterRequest req =  new PushRegisterRequest(url, pushToken, appId, deviceId, language, modules);
            Api api = new Api();
            Log.i("DrWalter", String.format("PNs Register: %s", req.getJsonBody()));
            // Adapts the generic ApiResponse callbacks to RegisterListner. Each outcome is logged
            // before it is forwarded, with the response cast to PushRegisterResponse.
            api.execute(req, new PushRegisterResponse(new ApiResponseListener() {
                        @Override
                        public void onFinish(ApiResponse response) {
                            Log.i("DrWalter", "PNs: Register SUCCESS");
                            registerListner.onRegisterSuccess((PushRegisterResponse) response);
                        }

                        @Override
                        public void onFail(Exception e) {
                            Log.i("DrWalter", String.format("PNs: Register FAILURE\n %s", e.getLocalizedMessage()));
                            registerListner.onRegisterFail(e);
                        }
                    }));
        }
    }

    /**
     * Unlike register, this method has no guard on its inputs. The module list goes through the
     * same Module conversion, so a null list throws before any request is built.
     */
    public void updateSettigns(String deviceId, String appId, List<ModuleDescription> modulesDescription, final UpdateSettingsListener updateListener) {
        String url = getUpdateSettingsPnUrl();
        Module modules[] = de.i42.notfallapp.pushnotification.config.Module.getModulesFormDataSources(modulesDescription);
        PushSettingsRequest req =  new PushSettingsRequest(url, deviceId, appId, modules);
        Api api = new Api();
        Log.i("DrWalter", String.format("PNs Update: %s", req.getJsonBody()));
        api.execute(req, new PushSettingsResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse response) {
                Log.i("DrWalter", "PNs: Update SUCCESS");
                updateListener.onUpdateSettignsSuccess((PushSettingsResponse) response);
            }

            @Override
            public void onFail(Exception e) {
                Log.i("DrWalter", String.format("PNs: Update FAILURE\n %s", e.getLocalizedMessage()));
                updateListener.onUpdateSettingsFail(e);
            }
        }));
    }

    /**
     * Resolves the URL before the guard, then sends only when the new token is non-empty. An empty
     * one returns silently and the listener is never called, and this path logs nothing.
     */
    public void udpateToken(String pushTokenOld, String pushTokenNew, final UpdateTokenListener updateListener){
        String url = getUpdateTokenPnUrl();
        if(pushTokenNew.length() > 0) {
            Api api = new Api();
            api.execute(new PushUpdateRequest(url, pushTokenOld, pushTokenNew), new PushUpdateResponse(new ApiResponseListener() {
                @Override
                public void onFinish(ApiResponse response) {
                    updateListener.onUpdateTokenSuccess((PushUpdateResponse) response);
                }

                @Override
                public void onFail(Exception e) {
                    updateListener.onUpdateTokenFail(e);
                }
            }));
        }
    }

    /**
     * Makes no request directly. It packs the country, device id and resolved URL into a job that
     * waits for a network connection.
     */
    public void changeLocation(String countryIso, String deviceId, final ChangeLocationListener changeLocationListener){
        String url = getLocationChagnePnUrl();

        ComponentName componentName = new ComponentName(context, ChangeCountryJobService.class);

        // JobInfo extras must be a PersistableBundle. The keys country_iso, device_id and url name
        // the values that whoever reads the job's extras will look up.
        PersistableBundle bundle = new PersistableBundle();
        bundle.putString("country_iso", countryIso);
        bundle.putString("device_id", deviceId);
        bundle.putString("url", url);

        // setPersisted(true) keeps the job across reboots, which Android allows only when the app
        // holds the RECEIVE_BOOT_COMPLETED permission. NETWORK_TYPE_ANY holds the job until some
        // connection exists.
        JobInfo info = new JobInfo.Builder(CHANGE_LOCATION_JOB_ID, componentName)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .setExtras(bundle)
                .build();

        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        scheduler.schedule(info);
    }



    /**
     * Each call resolves its URL from a string resource, so resource overrides change the endpoint
     * without touching this class.
     */
    private String getRegisterPnUrl() {
        return context.getString(R.string.config_pn_url_register);
    }

    private String getUpdateTokenPnUrl() {
        return context.getString(R.string.config_pn_url_update);
    }

    private String getUpdateSettingsPnUrl() {
        return context.getString(R.string.config_pn_url_settigns);
    }

    private String getLocationChagnePnUrl() {
        return context.getString(R.string.config_pn_url_change_location);
    }

    public interface RegisterListner {
        void onRegisterSuccess(PushRegisterResponse response);

        void onRegisterFail(Exception exception);
    }

    public interface UpdateSettingsListener {
        void onUpdateSettignsSuccess(PushSettingsResponse response);

        void onUpdateSettingsFail(Exception exception);
    }

    public interface UpdateTokenListener {
        void onUpdateTokenSuccess(PushUpdateResponse response);

        void onUpdateTokenFail(Exception exception);
    }

    public interface ChangeLocationListener {
        void onChangeLocationSuccess(PushLocationChangeResponse response);

        void onChangeLocationFail(Exception exception);
    }
}
