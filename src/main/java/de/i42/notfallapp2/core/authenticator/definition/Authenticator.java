/*
 * Sends the configuration's JSON to the authentication URL taken from DefaultConfig and handles
 * the reply in an ApiResponseListener. When the reply carries a non-empty emergency number, the
 * handler copies the reply's fields into Preferences and Config, announces changed app modules,
 * applies tracking intervals and the tracking period, and then reports success. Any other reply,
 * and any exception passed to onFail, is reported as a failure. Subclasses supply only a
 * constructor.
 */
package de.i42.notfallapp2.core.authenticator.definition;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import de.i42.notfallapp2.app.application.BaseApplication;
import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiError;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.core.api.AuthenticationPostRequest;
import de.i42.notfallapp2.core.api.AuthenticationResponse;
import de.i42.notfallapp2.core.utils.Config;
import de.i42.notfallapp2.core.utils.DefaultConfig;
import de.i42.notfallapp2.core.utils.Preferences;
import de.i42.notfallapp2.tracking.model.DefaultTrackingConfiguration;
import de.i42.notfallapp2.tracking.model.TrackingModel;

public abstract class Authenticator {
    private final AuthenticatorConfiguration configuration;
    private final AuthenticatorListener listener;
    private final Context context;

	protected Authenticator(AuthenticatorConfiguration configuration, AuthenticatorListener listener, Context context) {
        // All three values are used inside authenticate and its callback, so a null value is
        // rejected here rather than failing later inside the response handler.
        if (configuration == null || listener == null || context == null) {
            throw new IllegalArgumentException("AuthenticatorConfiguration, AuthenticatorListener and Context must be valid values.");
        }

        this.configuration = configuration;
        this.listener = listener;
        this.context = context;
	}

    public void authenticate() {
        // The final local lets the anonymous response listener below capture the config.
        final Config config = DefaultConfig.getInstance(context);
        String url = DefaultConfig.getInstance(context).getUrlAuth();
        Api api = new Api();
        // The body is the JSON string with device, method, parameter and infos, built by the
        // configuration at call time.
        AuthenticationPostRequest apiPostRequest = new AuthenticationPostRequest(url, configuration.toJSON().toString());
        AuthenticationResponse authResponse = new AuthenticationResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse alarmingResponseListener) {
                // The handler is attached to an AuthenticationResponse, so the result it receives
                // is cast back to that type.
                AuthenticationResponse authenticationResponse = (AuthenticationResponse)alarmingResponseListener;
                final String pinCode = Preferences.get(config.getPrefPinCodeKey(), "", context);

                // A non-empty emergency number is the only test for success. A null or empty value
                // counts as a failed login even when the HTTP exchange itself succeeded, and then
                // no preference or config value is written.
                if (authenticationResponse.getEmergencyNumberString() != null && !authenticationResponse.getEmergencyNumberString().isEmpty()) {
                    Preferences.set(config.getPrefPinCodeKey(), pinCode, context);
                    Preferences.set(config.getPrefCustomerKey(), authenticationResponse.getCustomerId(), context);
                    Preferences.set(config.getPrefEmergencyPhoneKey(), authenticationResponse.getEmergencyNumberString(), context);
                    Preferences.set(config.getPrefEmergencyPhoneUSAKey(), authenticationResponse.getEmergencyNumberUSAString(), context);
                    Preferences.set(config.getPrefEmergencyPhoneCanadaKey(), authenticationResponse.getEmergencyNumberCanadaString(), context);
                    Preferences.set(config.getPrefNewsUrlStringKey(), authenticationResponse.getNewsUrlString(), context);
                    Preferences.set(config.getPrefOverviewDEKey(), authenticationResponse.getOverviewDEUrl(), context);
                    Preferences.set(config.getPrefOverviewENKey(), authenticationResponse.getOverViewENUrl(), context);
                    Preferences.set(config.getPrefCustomerGroupNameKey(), authenticationResponse.getCustomerGroupName(), context);
                    Preferences.set(config.getPrefClaimNumberKey(), authenticationResponse.getClaimNumber(), context);
                    Preferences.set(config.getPrefContractNumberKey(), authenticationResponse.getContractNumber(), context);
                    Preferences.set(config.getPrefBackendVideoChatApiKey(), authenticationResponse.getVideoChatUrl(), context);
                    Preferences.set(config.getPrefBackendVideoChatV2ApiKey(), authenticationResponse.getVideoChatUrlV2(), context);
                    Preferences.set(config.getPrefBackendTextChatApiKey(), authenticationResponse.getTextChatUrl(), context);

                    Preferences.set(config.getPrefHasSymptomCheck(), authenticationResponse.getHasSymptomCheck(), context);
                    Preferences.set(config.getPrefVideoChatClient(), authenticationResponse.getVideoChatClient(), context);

                    // The trimmed value is compared case-insensitively with the one stored under
                    // getPrefAppModules, before config.setBackendAppModules records the new value.
                    // For example, stored "" and received "chat" sends the broadcast, while stored
                    // "Chat " and received "chat" does not.
                    String appModules = authenticationResponse.getAppModules();

                    String oldAppModules = Preferences.get(config.getPrefAppModules(), "", context);
                    if (!appModules.trim().equalsIgnoreCase(oldAppModules.trim())) {
                        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);
                        Intent intent = new Intent(BaseApplication.FILTER_APP_MODULES_CHANGED);
                        intent.putExtra(BaseApplication.EXTRA_APP_MODULES_CHANGED, true);
                        localBroadcastManager.sendBroadcast(intent);
                    }

                    config.setBackendAppModules(appModules);

                    // The name is only overwritten by a non-blank value, so an empty field in the
                    // reply keeps the earlier client name.
                    String clientNameFromResponse = authenticationResponse.getClientName().trim();
                    if (clientNameFromResponse.length() > 0) {
                       config.setUserClientName(clientNameFromResponse);
                    }

                    String logoUrl = authenticationResponse.getLogoUrl().trim();
                    // The literal text "null" in any letter case is also ignored, so "NULL" leaves
                    // the stored logo URL unchanged.
                    if (logoUrl.length() > 0 && !logoUrl.equalsIgnoreCase("null"))
                    {
                        config.setLogoUrl(logoUrl);
                    }

                    // As with the client name, blank links leave the previous values untouched.
                    String serviceProviderLink = authenticationResponse.getServiceProviderLink().trim();
                    if (serviceProviderLink.length() > 0)
                    {
                        config.setServiceProviderLink(serviceProviderLink);
                    }

                    String submitInvoiceLink = authenticationResponse.getSubmitInvoiceLink().trim();
                    if (submitInvoiceLink.length() > 0)
                    {
                        config.setSubmitInvoiceLink(submitInvoiceLink);
                    }

                    /* BACKENDTRACKING */
                    int allowAccessOnAuthenticationError = authenticationResponse.getAllowAccessOnAuthenticationError();
                    config.setPrefAllowAccessOnAuthenticationError(allowAccessOnAuthenticationError);

                    // Both intervals are stored on the tracking configuration first, because the
                    // enabled checks below read their state through the context afterwards.
                    int liveTrackingInterval = authenticationResponse.getBackendLiveTrackingInterval();
                    int trackingInterval = authenticationResponse.getBackendTrackingInterval();

                    DefaultTrackingConfiguration trackingConfiguration = new DefaultTrackingConfiguration();
                    trackingConfiguration.setBackendTrackingInterval(trackingInterval, context);
                    trackingConfiguration.setBackendLiveTrackingInterval(liveTrackingInterval, context);

                    // When backend tracking is enabled, the selected interval takes the backend
                    // value only if it equals one of the three TrackingModel options. Any other
                    // value, for example 0, falls back to DEFAULT_TRACKING_INTERVAL_OPTION. When
                    // it is disabled, the user's selection is left as it is.
                    if (trackingConfiguration.getIsBackendTrackingIntervalEnabled(context)) {
                        if (trackingInterval != TrackingModel.TRACKING_INTERVAL_OPTION1 && trackingInterval != TrackingModel.TRACKING_INTERVAL_OPTION2 && trackingInterval != TrackingModel.TRACKING_INTERVAL_OPTION3) {
                            trackingConfiguration.setTrackingSelectedTimeInterval(TrackingModel.DEFAULT_TRACKING_INTERVAL_OPTION, context);
                        }
                        else {
                            trackingConfiguration.setTrackingSelectedTimeInterval(trackingInterval, context);
                        }
                    }

                    // The live interval follows the same rule, using its own three options and its
                    // own default.
                    if (trackingConfiguration.getIsBackendLiveTrackingIntervalEnabled(context)) {
                        if (liveTrackingInterval != TrackingModel.LIVE_TRACKING_INTERVAL_OPTION1 && liveTrackingInterval != TrackingModel.LIVE_TRACKING_INTERVAL_OPTION2 && liveTrackingInterval != TrackingModel.LIVE_TRACKING_INTERVAL_OPTION3) {
                            trackingConfiguration.setLiveTrackingSelectedTimeInterval(TrackingModel.DEFAULT_LIVE_TRACKING_INTERVAL_OPTION, context);
                        }
                        else {
                            trackingConfiguration.setLiveTrackingSelectedTimeInterval(liveTrackingInterval, context);
                        }
                    }

                    // The tracking period is stored before success is reported, so the listener
                    // already sees the new period.
                    setupTrackingPeriod(authenticationResponse);

                    // Success is signalled only after every preference and config value above has
                    // been written.
                    listener.onAuthenticationSuccess();
                }
                else {
                    // This branch is reached only when the reply lacks an emergency number, and
                    // nothing from the reply is stored.
                    listener.onAuthenticationFail(new ApiError("", Integer.valueOf(21)));
                }
            }

            @Override
            public void onFail(Exception ex) {
                // Transport or parsing failures are passed to the listener unchanged, and nothing
                // is stored.
                listener.onAuthenticationFail(ex);
            }
        });

        // The response object doubles as the callback holder, and its listener fires through
        // onFinish or onFail once the post completes.
        api.post(apiPostRequest, authResponse);
    }

    /**
     * Stores the reply's tracking period as an integer. A null or empty value leaves the stored
     * period unchanged. A non-numeric value such as "7d" prints the NumberFormatException and also
     * changes nothing, while "30" stores 30.
     */
    private void setupTrackingPeriod(AuthenticationResponse authenticationResponse) {
        String trackingPeriodString = authenticationResponse.getTrackingPeriod();
        if (trackingPeriodString != null && !trackingPeriodString.isEmpty()) {
            try {
                Integer trackingPeriod = Integer.valueOf(trackingPeriodString);
                DefaultTrackingConfiguration trackingConfiguration = new DefaultTrackingConfiguration();
                trackingConfiguration.setTrackingPeriod(trackingPeriod, context);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }
}
