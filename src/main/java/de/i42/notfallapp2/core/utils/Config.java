/*
 * Declares the configuration contract the app reads through: fixed addresses and names, keys for
 * stored values, and changeable values exposed as getter and setter pairs. Code that depends on
 * this type sees only the signatures, so where each value comes from, and whether a setter keeps
 * its value across restarts, is decided by the implementing class. Many stored values come as a
 * triple of a key getter, a value getter and a setter, as with the time zone list, the video
 * appointment hash and the registration type, so a caller can either use the typed accessors or
 * read the raw entry under the key.
 */
package de.i42.notfallapp2.core.utils;

/**
 * Configuration values of the app.
 */
public interface Config {
    String getUrlAuth();

    String getUrlData();

    String getUrlDocumentsImport();

    /**
     * Anamnase url.
     */
    String getSymptomCheckAnamneseUrl();

    /**
     * The login value and password have no setter in this interface, unlike the login token just
     * below, which has both a getter and a setter.
     */
    String getSymptomCheckLoginUrl();

    String getSymptomCheckLoginPwd();

    String getWakeUpUrl();

    String getUrlChatUserGet();

    String getUrlChatSend();

    String getUrlChatLoadMessages();

    String getUrlChatJoin();

    /**
     * Get the url to get the data from the country info
     */
    String getUrlCountryInfoData();

    /**
     * Get the url to get the list of the countries info
     */
    String getUrlCountryInfoList();

    String getUrlCountryInfoNote();

    /**
     * Emergency and user state are plain ints with setters; the interface names no allowed range,
     * so the meaning of each number lives with the implementation and its callers.
     */
    int getEmergencyState();

    void setEmergencyState(int emergencyState);

    int getUserState();

    void setUserState(int userState);

    String getDeviceId();

    /**
     * The first-run flag can only move one way through this interface: setFirstRunDone takes no
     * argument, and no method sets the flag back.
     */
    boolean isFirstRun();

    void setFirstRunDone();

    /**
     * The two location-permission flags are kept as separate values, one for settings and one for
     * tracking, each with its own key getter further down.
     */
    boolean getGoToLocationPermissionSettingsIsDoneFromSettings();

    void setGoToLocationPermissionSettingsIsDoneFromSettings(boolean goToLocationPermissionSettingsIsDoneFromSettings);

    boolean getGoToLocationPermissionSettingsIsDoneFromTracking();

    void setGoToLocationPermissionSettingsIsDoneFromTracking(boolean goToLocationPermissionSettingsIsDoneFromTracking);

    String getPrefGoToLocationPermissionSettingsIsDoneFromSettings();

    String getPrefGoToLocationPermissionSettingsIsDoneFromTracking();

    String getTrackingUrl();

    int getStartScreenIndex();

    void setStartScreenIndex(int startScreenInde);

    String getLoginUserDataUrl();

    void setLoginUserDataUrl(String loginuserDataUrl);

    String getCountryNamesIso();

    void setCountryNamesIso(String countryNamesIso);

    String getSymptomCheckLoginToken();

    void setSymptomCheckLoginToken(String symptomCheckToken);

    void setPushNotificationsEnabled(boolean pushNotifications);

    boolean arePushNotificationsEnabled();

    String getDBName();

    String getPrefGpsOnKey();

    String getPrefAllowAccessOnAuthenticationErrorKey();

    String getPrefPinCodeKey();

    String getPrefLoginUserDataUrlKey();

    String getPrefLoginTokenKey();

    String getPrefSymptomCheckLoginTokenKey();

    String getPrefEmergencyPhoneKey();

    String getPrefEmergencyPhoneUSAKey();

    String getPrefEmergencyPhoneCanadaKey();

    String getPrefOnBoardingKey();

    String getPrefTrackingKey();

    String getPrefAppModules();

    String getBackendAppModules();

    void setBackendAppModules(String backendAppModules);

    String getPrefCustomerKey();

    String getPrefContractNumberKey();

    String getPrefClaimNumberKey();

    String getPrefNewsUrlStringKey();

    String getPrefOverviewDEKey();

    String getPrefOverviewENKey();

    String getPrefSensitiveDataKey();

    String getPrefTermsOfUseKey();

    String getPrefRegistrationKey();

    String getPrefCustomerGroupNameKey();

    String getPrefTimeZoneListKey();

    String getPrefTimeZoneList();

    void setPrefTimeZoneList(String timeZoneList);

    String getPrefLastCountrySelectedInCountryInfo();

    String getPrefAnamnaseResultUID();

    String getPrefHasSymptomCheck();

    String getPrefIsNewIsoSentToServer();

    /**
     * The value getter returns boolean, while getPrefIsNewIsoSentToServer above returns a String.
     */
    boolean getIsNewIsoSentToServer();

    void setIsNewIsoSentToServer(boolean isNewIsoSentToServer);

    String getPrefBackendTextChatApiKey();

    String getPrefBackendVideoChatApiKey();

    String getPrefBackendVideoChatV2ApiKey();

    String getPrimaryFont();

    String getSecondaryFont();

    String getPreferencesFileName();

    String getLogoUrl();

    void setLogoUrl(String logoUrl);

    String getLogoUrlKEY();

    String getPrefApiTimestamp();

    String getTextChatApiUrl();

    String getVideoChatApiUrl();

    String getVideoChatApiUrlV2();

    String getTag();

    /**
     * The value here is an int, whereas getPrefAllowAccessOnAuthenticationErrorKey returns a
     * String.
     */
    int getPrefAllowAccessOnAuthenticationError();

    void setPrefAllowAccessOnAuthenticationError(int prefAllowAccessOnAuthenticationError);

    String getRegistrationTypeKey();

    String getRegistrationType();

    void setRegistrationType(String registrationType);

    String getLoginEmergencyNumberKey();

    String getLoginEmergencyNumber();

    void setLoginEmergencyNumber(String loginEmergencyNumber);

    String getMandantId();

    String getAnamnaseResultUID();

    void setAnamnaseResultUID(String anamnaseResultUID);

    /**
     * Returns a boxed Boolean, so a caller that unboxes it into a boolean gets a
     * NullPointerException whenever an implementation returns null.
     */
    Boolean getHasSymptomCheck();

    String getVideoAppointmentHash();

    void setVideoAppointmentHash(String videoAppointmentHash);

    String getPrefVideoAppointmentHash();

    /**
     * The appointment state exists both as an int and as a string, each with its own getter,
     * setter and key getter; nothing in the interface ties the two together.
     */
    int getVideoAppointmentState();

    void setVideoAppointmentState(int videoAppointmentState);

    String getPrefVideoAppointmentState();

    String getVideoAppointmentStateString();

    void setVideoAppointmentStateString(String videoAppointmentStateString);

    String getPrefVideoAppointmentStateString();

    String getServiceProviderLink();

    void setServiceProviderLink(String serviceProviderLink);

    String getServiceProviderLinkKey();

    String getSubmitInvoiceLink();

    void setSubmitInvoiceLink(String submitInvoiceLink);

    String getSubmitInvoiceLinkKey();

    String getPrefVideoChatEntities();

    void setPrefVideoChatEntities(String videoChatEntities);

    String getPrefVideoChatEntitiesKey();

    String getPrefVideoChatClient();

    String getVideoChatClient();

    String getPrefUserClientName();

    String getUserClientName();

    void setUserClientName(String user_client_name);

    String getUrliHealthBloodPressure();
}
