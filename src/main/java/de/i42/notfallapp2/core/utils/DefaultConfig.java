/*
 * Supplies the app's settings through the Config interface from two sources: fixed values in
 * Android string resources, read through the stored Context, and values kept through the
 * Preferences helper. Most settings come as a pair: a key getter that returns a preference key
 * name, either as a literal or from a resource, and value getters and setters that pass that key,
 * a default and the context to Preferences.get or Preferences.set. Several chat URLs are built at
 * call time from a stored base URL plus an endpoint, so they follow whatever base was last stored.
 * One shared instance is handed out by getInstance, and every lookup goes through the Context it
 * was built with.
 */
package de.i42.notfallapp2.core.utils;

import android.content.Context;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.videochat.model.AppointmentState;
import de.i42.notfallapp2.videochat.model.VideoChatInfoStatus;

import java.util.UUID;

public class DefaultConfig implements Config {

    /**
     * Shared instance, created lazily; it stays null until the first getInstance call.
     */
    private static DefaultConfig ourInstance;
    /**
     * Every resource lookup and preference access goes through this context, which is fixed at
     * construction.
     */
    private final Context context;


    /**
     * Builds the instance on the first call and returns that same object afterwards, so the
     * context argument of any later call is ignored; for example, if an Activity calls first and a
     * Service calls second, both get an instance holding the Activity's context.
     */
    public static DefaultConfig getInstance(Context context) {
        if ( ourInstance == null ) {
            ourInstance = new DefaultConfig ( context );
        }

        return ourInstance;
    }

    public Context getContext() {
        return this.context;
    }

    /**
     * The constructor is public, so an object built directly here is separate from the one
     * getInstance shares, though it reads the same resources and uses the same preference keys.
     */
    public DefaultConfig(Context context ) {
        this.context = context;
    }

    @Override
    public String getPrefLastCountrySelectedInCountryInfo(){
        return "LastCountrySelectedInCountryInfo";
    }

    @Override
    public String getPrefRegistrationKey(){
        return "registration";
    }

    @Override
    public String getTag() { return context.getApplicationContext().getPackageName(); }

    @Override
    public String getDBName() { return context.getString ( R.string.config_db_name ); }

    @Override
    public String getMandantId() { return context.getString(R.string.config_mandant_id); }

    @Override
    public String getUrlAuth() { return context.getString ( R.string.config_url_auth ); }

    @Override
    public String getUrlData() { return context.getString ( R.string.config_url_data ); }

    @Override
    public String getTrackingUrl() { return context.getString ( R.string.config_tracking_url ); }

    @Override
    public String getWakeUpUrl() {return context.getString( R.string.config_wakeup_url);}

    @Override
    public String getPrefLoginTokenKey(){
        return "pref_login_token";
    }

    @Override
    public String getPrefLoginUserDataUrlKey(){
        return "pref_login_user_data";
    }

    @Override
    public String getLoginUserDataUrl() {
        // Reads under the key from getPrefLoginUserDataUrlKey with an empty-string default;
        // setLoginUserDataUrl writes under that same key.
        return Preferences.get(getPrefLoginUserDataUrlKey(), "", context);
    }

    @Override
    public void setLoginUserDataUrl(String url) {
        Preferences.set(getPrefLoginUserDataUrlKey(), url, context);
    }

    public String getUrlFileUpload() {
        return context.getString ( R.string.config_url_file_upload ); }

    @Override
    public String getPreferencesFileName() { return context.getString ( R.string.config_prefs_file_name ); }

    @Override
    public String getPrimaryFont() { return context.getString ( R.string.config_primary_font ); }

    @Override
    public String getSecondaryFont() { return context.getString ( R.string.config_secondary_font ); }

    @Override
    public String getPrefApiTimestamp() { return context.getString( R.string.config_pref_api_timestamp); }

    /**
     * Returns a device identifier stored under a key named by a string resource, and creates one
     * only when the stored value is empty.
     */
    @Override
    public String getDeviceId() {
        String preferenceKey = context.getString ( R.string.config_pref_device_id );
        String deviceId = Preferences.get ( preferenceKey, "", context );
        // An empty value means no id has been saved yet, so a random UUID is generated and written
        // back under the same key; the next call reads that UUID and skips this branch, which
        // keeps the id stable as long as the stored value stays.
        if ( deviceId.length() == 0 ) {
            deviceId = UUID.randomUUID().toString();
            Preferences.set(preferenceKey, deviceId, context);
        }

        return deviceId;
    }

    @Override
    public int getUserState() {
        // User state and emergency state are plain ints under literal keys, both with 0 as the
        // default.
        return Preferences.get ( "pref_user_state", 0, context );
    }

    @Override
    public void setUserState ( int userStates ) {
        Preferences.set ( "pref_user_state", userStates, context );
    }

    @Override
    public int getEmergencyState() { return Preferences.get ( "pref_emergency_state", 0, context ); }

    @Override
    public void setEmergencyState ( int emergencyState ) {
        Preferences.set ( "pref_emergency_state", emergencyState, context );
    }

    @Override
    public String getPrefPinCodeKey() { return context.getString ( R.string.config_pref_pincode_id ); }

    @Override
    public String getPrefCustomerKey() { return context.getString ( R.string.config_pref_customer_id ); }
    @Override
    public String getPrefCustomerGroupNameKey() { return context.getString ( R.string.config_pref_custoemr_group_name ); }
    @Override
    public String getPrefNewsUrlStringKey() { return context.getString ( R.string.config_pref_config_newsuri ); }
    @Override
    public String getPrefOverviewDEKey() { return context.getString ( R.string.config_pref_overview_de ); }
    @Override
    public String getPrefOverviewENKey() { return context.getString ( R.string.config_pref_overview_en ); }

    @Override
    public String getPrefTrackingKey() { return context.getString ( R.string.config_pref_tracking_id ); }

    @Override
    public String getPrefEmergencyPhoneKey() { return context.getString ( R.string.config_pref_phone ); }
    @Override
    public String getPrefEmergencyPhoneUSAKey() { return context.getString ( R.string.config_pref_phone_USA ); }
    @Override
    public String getPrefEmergencyPhoneCanadaKey() { return context.getString ( R.string.config_pref_phone_Canada ); }

    @Override
    public String getPrefClaimNumberKey() { return context.getString ( R.string.config_pref_claim_number ); }

    @Override
    public String getPrefContractNumberKey() { return context.getString ( R.string.config_pref_contract_number ); }

    @Override
    public String getPrefTermsOfUseKey() { return context.getString ( R.string.config_pref_terms_of_use ); }

    @Override
    public String getPrefSensitiveDataKey() { return context.getString ( R.string.config_pref_sensitive_data ); }

    @Override
    public String getPrefOnBoardingKey() { return context.getString ( R.string.config_pref_onboarding ); }

    @Override
    public String getPrefBackendVideoChatApiKey() { return context.getString ( R.string.config_pref_backend_url_video_chat_api ); }

    @Override
    public String getPrefBackendVideoChatV2ApiKey() { return context.getString ( R.string.config_pref_backend_url_video_chat_v2_api ); }

    @Override
    public String getPrefBackendTextChatApiKey() { return context.getString ( R.string.config_pref_backend_url_text_chat_api ); }

    /**
     * The video chat base URLs are not fixed in resources: they are read from preferences under
     * keys whose names come from resources, with an empty-string default.
     */
    @Override
    public String getVideoChatApiUrl() {
        return Preferences.get(getPrefBackendVideoChatApiKey(), "", context);
    }

    @Override
    public String getVideoChatApiUrlV2() {
        return Preferences.get(getPrefBackendVideoChatV2ApiKey(), "", context);
    }

    @Override
    public String getPrefGpsOnKey() { return "gps_on"; }

    @Override
    public String getUrlCountryInfoNote() {
        return context.getString( R.string.config_url_country_info_note);
    }

    @Override
    public String getUrlCountryInfoList() {
        return context.getString( R.string.config_url_country_info_list);
    }

    @Override
    public String getUrlCountryInfoData() {
        return context.getString( R.string.config_url_country_info_data);
    }

    /**
     * Returns empty when no text chat base URL is stored, instead of the bare endpoint. The other
     * chat URL builders below append their endpoint regardless, so with no base, getUrlChatSend
     * gives just "/message/new".
     */
    @Override
    public String getUrlChatUserGet()  {
        String endpoint = context.getString( R.string.config_url_chat_endpoint_user_get);

        if ( getUrlTextChat().equals("") ) {
            return "";
        }

        return getUrlTextChat() + endpoint;
    }

    @Override
    public String getUrlChatJoin() {
        // The base URL is read again on every call, so a newly stored base takes effect at once
        // without rebuilding anything.
        String endpoint = context.getString( R.string.config_url_chat_endpoint_join);
        return getUrlTextChat() + endpoint;
    }

    @Override
    public String getUrlChatSend() {
        // The endpoint paths for sending and loading messages are literals here, while the join
        // and user-get endpoints come from resources.
        return getUrlTextChat() + "/message/new";
    }

    @Override
    public String getUrlChatLoadMessages() {
        return getUrlTextChat() + "/messages/load";
    }

    @Override
    public String getUrlDocumentsImport() {
        // Uses the formatting overload of Context.getString: the documents URL resource acts as a
        // format string, and the import endpoint resource is substituted as its argument.
        return context.getString(R.string.config_url_documents, context.getString(R.string.config_url_documents_endpoint_import));
    }

    /**
     * The keys for the country ISO names and the start screen index come from resources, while
     * their values live in preferences.
     */
    private String getPrefCountryNamesIso() {
        return context.getString(R.string.config_pref_country_names_iso);
    }

    private String getPrefStartScreenIndex() {
        return context.getString(R.string.config_pref_start_screen_index);
    }

    @Override
    public String getCountryNamesIso() {
        return Preferences.get(getPrefCountryNamesIso(), "", context);
    }

    @Override
    public void setCountryNamesIso(String iso) {
        Preferences.set(getPrefCountryNamesIso(), iso, context);
    }

    @Override
    public int getStartScreenIndex() {
        // The index is stored as text, so it is parsed back with Integer.valueOf. The default "0"
        // yields 0, and a stored value that is not an integer string makes this throw
        // NumberFormatException.
        return Integer.valueOf(Preferences.get(getPrefStartScreenIndex(),"0", context));
    }

    @Override
    public void setStartScreenIndex(int index) {
        // Writes the decimal text form, so setStartScreenIndex(2) stores "2" and
        // getStartScreenIndex then returns 2.
        Preferences.set(getPrefStartScreenIndex(), String.valueOf(index), context);
    }

    /**
     * Uses the same key and default as getTextChatApiUrl; the chat URL builders above call this
     * private copy.
     */
    private String getUrlTextChat() {
        return Preferences.get(getPrefBackendTextChatApiKey(), "", context);
    }

    @Override
    public boolean isFirstRun() {
        // Defaults to true, so a device with nothing stored counts as a first run until
        // setFirstRunDone writes false; no method here sets it back to true.
        return Preferences.get("pref_is_first_run", true, context);
    }

    @Override
    public void setFirstRunDone() {
        Preferences.set("pref_is_first_run", false, context);
    }

    @Override
    public boolean arePushNotificationsEnabled() {
        // Push notifications default to off when nothing has been stored.
        return Preferences.get("pref_push_notfifications_enabled", false, context);
    }

    @Override
    public void setPushNotificationsEnabled(boolean enabled) {
        Preferences.set("pref_push_notfifications_enabled", enabled, context);
    }

    @Override
    public String getPrefVideoAppointmentState() {
        return "pref_video_appointment_state";
    }

    @Override
    public int getVideoAppointmentState() {
        // Stored as an int, with the value of AppointmentState.STATE_NOT_REGISTERED as the
        // default, so a device that never stored a state reports not registered.
        return Preferences.get(getPrefVideoAppointmentState(), AppointmentState.STATE_NOT_REGISTERED.getStateValue(), context);
    }

    @Override
    public void setVideoAppointmentState(int state) {
        Preferences.set(getPrefVideoAppointmentState(), state, context);
    }

    @Override
    public String getPrefIsNewIsoSentToServer() {
        return "is_new_iso_sent_to_server";
    }

    @Override
    public boolean getIsNewIsoSentToServer(){
        return Preferences.get(getPrefIsNewIsoSentToServer(), false, context);
    }

    @Override
    public void setIsNewIsoSentToServer(boolean value){
        Preferences.set(getPrefIsNewIsoSentToServer(), value, context);
    }

    @Override
    public String getUrliHealthBloodPressure(){
        return context.getResources().getString(R.string.config_url_ihealth);
    }

    @Override
    public String getRegistrationTypeKey(){
        return "registration_type";
    }

    @Override
    public String getRegistrationType() {
        return Preferences.get(getRegistrationTypeKey(), "", context);
    }

    @Override
    public void setRegistrationType(String type) {
        Preferences.set(getRegistrationTypeKey(), type, context);
    }

    @Override
    public void setLogoUrl(String url) {
        Preferences.set(getLogoUrlKEY(), url, context);
    }

    @Override
    public String getLogoUrl() {
        return Preferences.get(getLogoUrlKEY(), "", context);
    }

    @Override
    public String getLogoUrlKEY(){
        return "logo_url";
    }

    @Override
    public String getPrefHasSymptomCheck() {
        return "pref_has_symptom_check";
    }

    @Override
    public String getPrefVideoChatClient() {
        return "pref_video_chat_client";
    }

    @Override
    public Boolean getHasSymptomCheck() {
        // The flag is stored as an int rather than a boolean. Only exactly 1 gives true, so 0, 2
        // or -1 all give false, and the result is returned boxed.
        int value = Preferences.get(getPrefHasSymptomCheck(), 0, context);
        if(value == 1){
            return true;
        }
        return false;
    }

    @Override
    public String getVideoChatClient() {
        return Preferences.get(getPrefVideoChatClient(), "", context);
    }

    @Override
    public String getPrefSymptomCheckLoginTokenKey() {
        return "pref_symptom_check_login_token";
    }

    @Override
    public String getSymptomCheckLoginToken() {
        return Preferences.get(getPrefSymptomCheckLoginTokenKey(), "", context);
    }

    @Override
    public void setSymptomCheckLoginToken(String loginToken) {
        Preferences.set(getPrefSymptomCheckLoginTokenKey(), loginToken, context);
    }

    @Override
    public String getSymptomCheckLoginUrl() {
        // The symptom check login URL postfix, password and anamnese URL postfix come from
        // resources and are fixed for the build, while the symptom check login token is read from
        // and written to preferences.
        return context.getString(R.string.config_symptom_check_login_url_postfix);
    }

    @Override
    public String getSymptomCheckLoginPwd() {
        return context.getString(R.string.config_symptom_check_login_password);
    }

    @Override
    public String getSymptomCheckAnamneseUrl() {
        return context.getString(R.string.config_symptom_check_anamnese_url_postfix);
    }

    @Override
    public String getPrefAnamnaseResultUID() {
        return "PREF_ANAMNESE_RESULT_UID";
    }

    @Override
    public void setAnamnaseResultUID(String uid) {
        Preferences.set(getPrefAnamnaseResultUID(), uid, context);
    }

    @Override
    public String getAnamnaseResultUID() {
        return Preferences.get(getPrefAnamnaseResultUID(), "", context);
    }

    @Override
    public String getPrefVideoAppointmentHash() {
        return "PREF_VIDEO_APPOINTMENT_HASH";
    }

    @Override
    public void setVideoAppointmentHash(String hash) {
        Preferences.set(getPrefVideoAppointmentHash(), hash, context);
    }

    @Override
    public String getVideoAppointmentHash() {
        return Preferences.get(getPrefVideoAppointmentHash(), "", context);
    }

    @Override
    public String getPrefVideoAppointmentStateString() {
        return "pref_video_appointment_state_string";
    }

    @Override
    public String getVideoAppointmentStateString() {
        // The text form of the appointment state has its own key and defaults to the state value
        // of VideoChatInfoStatus.STATE_NOT_A_STATE. It is stored apart from the int state, and
        // nothing here keeps the two in step.
        return Preferences.get(getPrefVideoAppointmentStateString(), VideoChatInfoStatus.STATE_NOT_A_STATE.getStateValue(), context);
    }

    @Override
    public void setVideoAppointmentStateString(String state) {
        Preferences.set(getPrefVideoAppointmentStateString(), state, context);
    }

    @Override
    public String getTextChatApiUrl() {
        // Returns the stored text chat base URL, the same value the chat URL builders use as their
        // prefix.
        return Preferences.get(getPrefBackendTextChatApiKey(), "", context);
    }

    @Override
    public String getLoginEmergencyNumberKey() {
        return "Pref_KEY_TPA_LOGIN_EMERGENCY_NUMBER";
    }

    @Override
    public String getLoginEmergencyNumber() {
        // DialHelper uses this number, when it is non-empty, in place of the one stored under
        // getPrefEmergencyPhoneKey.
        return Preferences.get(getLoginEmergencyNumberKey(), "", context);
    }

    @Override
    public void setLoginEmergencyNumber(String emergencyNumber) {
        Preferences.set(getLoginEmergencyNumberKey(), emergencyNumber, context);
    }

    @Override
    public String getPrefUserClientName() {
        return "PREF_USER_CLIENT_NAME";
    }

    @Override
    public String getUserClientName() {
        return Preferences.get(getPrefUserClientName(), "", context);
    }

    @Override
    public void setUserClientName(String client) {
        Preferences.set(getPrefUserClientName(), client, context);
    }

    @Override
    public String getServiceProviderLinkKey() {
        return "service_provider_link_key";
    }

    @Override
    public String getServiceProviderLink() {
        return Preferences.get(getServiceProviderLinkKey(), "", context);
    }

    @Override
    public void setServiceProviderLink(String link) {
        Preferences.set(getServiceProviderLinkKey(), link, context);
    }

    @Override
    public String getSubmitInvoiceLinkKey() {
        return "submit_invoice_link_key";
    }

    @Override
    public String getSubmitInvoiceLink() {
        return Preferences.get(getSubmitInvoiceLinkKey(), "", context);
    }

    @Override
    public void setSubmitInvoiceLink(String link) {
        Preferences.set(getSubmitInvoiceLinkKey(), link, context);
    }

    @Override
    public void setPrefVideoChatEntities(String videoChatEntities) {
        Preferences.set(getPrefVideoChatEntitiesKey(), videoChatEntities, context);
    }

    @Override
    public String getPrefVideoChatEntities() {
        return Preferences.get(getPrefVideoChatEntitiesKey(), "", context);
    }

    @Override
    public String getPrefVideoChatEntitiesKey() {
        return "PREF_VIDEO_CHAT_ENTITIES_KEY";
    }

    @Override
    public String getPrefAppModules() {
        return "PREF_APP_MODULES";
    }

    @Override
    public String getBackendAppModules() {
        // The backend module list is kept as a single string under a literal key, with an empty
        // default.
        return Preferences.get(getPrefAppModules(), "", context);
    }

    @Override
    public void setBackendAppModules(String value) {
        Preferences.set(getPrefAppModules(), value, context);
    }

    @Override
    public String getPrefGoToLocationPermissionSettingsIsDoneFromSettings() {
        return "PREF_GO_TO_LOCATION_PERMISSION_SETTINGS_IS_DONE_FROM_SETTINGS";
    }

    @Override
    public boolean getGoToLocationPermissionSettingsIsDoneFromSettings() {
        // Both location-permission-settings flags default to true when nothing is stored, unlike
        // the push notification and ISO-sent flags, which default to false.
        return Preferences.get(getPrefGoToLocationPermissionSettingsIsDoneFromSettings(), true, context);
    }

    @Override
    public void setGoToLocationPermissionSettingsIsDoneFromSettings(boolean value) {
        Preferences.set(getPrefGoToLocationPermissionSettingsIsDoneFromSettings(),value,  context);
    }

    @Override
    public String getPrefGoToLocationPermissionSettingsIsDoneFromTracking() {
        return "PREF_GO_TO_LOCATION_PERMISSION_SETTINGS_IS_DONE_FROM_TRACKING";
    }

    @Override
    public boolean getGoToLocationPermissionSettingsIsDoneFromTracking() {
        return Preferences.get(getPrefGoToLocationPermissionSettingsIsDoneFromTracking(), true, context);
    }

    @Override
    public void setGoToLocationPermissionSettingsIsDoneFromTracking(boolean value) {
        Preferences.set(getPrefGoToLocationPermissionSettingsIsDoneFromTracking(),value,  context);
    }

    @Override
    public String getPrefAllowAccessOnAuthenticationErrorKey() {
        return "get_Pref_Allow_Access_On_Authentication_Error_Key";
    }

    @Override
    public void setPrefAllowAccessOnAuthenticationError(int value) {
        // Stored as an int; getPrefAllowAccessOnAuthenticationError reads it back with 0 as the
        // default.
        Preferences.set(getPrefAllowAccessOnAuthenticationErrorKey(), value, context);
    }

    @Override
    public String getPrefTimeZoneListKey() {
        return "PREF_TIME_ZONE_LIST_KEY";
    }

    @Override
    public String getPrefTimeZoneList() {
        return Preferences.get(getPrefTimeZoneListKey(),"", context);
    }

    @Override
    public void setPrefTimeZoneList(String timeZoneListJson) {
        // The time zone list is kept as one string value, with an empty default on reading.
        Preferences.set(getPrefTimeZoneListKey(), timeZoneListJson, context);
    }

    @Override
    public int getPrefAllowAccessOnAuthenticationError() {
        return Preferences.get(getPrefAllowAccessOnAuthenticationErrorKey(),0, context);
    }

}
