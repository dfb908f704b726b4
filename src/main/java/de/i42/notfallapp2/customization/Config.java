/*
 * Holds compile-time switches and constants for the app's chat, authentication, documents,
 * consulting and tracking features, read directly as static fields. The only computed value is the
 * default app configuration: a JSON text with three arrays of module names, which
 * getDefaultAppConfiguration parses on each call.
 */
package de.i42.notfallapp2.customization;

import android.content.Context;

import de.i42.notfallapp2.core.authenticator.definition.AuthenticatorMethod;

import org.json.JSONObject;

public class Config {
    /**
     * CHAT VERSION TYPE
     */
    public enum ChatVersionType {V1, V2}
    /**
     * Static and final, so every caller sees V2 and the choice is fixed when the app is built.
     */
    public static final ChatVersionType chatVersion = ChatVersionType.V2;

    // AUTHENTICATOR
    // Global Configuration

    public static final boolean isHeartBeatEnabled = true;
    public static final boolean isPushNotificationEnabled = true;
    public static final AuthenticatorMethod authenticatorMethod = AuthenticatorMethod.CUSTOMER_GROUP;

    public static final boolean welcomeMessageForCountryChangeIfNoInternet = true;

    /**
     * Three arrays: modules lists twelve names, home four and aboutapp six, and each name in home
     * and aboutapp also appears in modules. The commas sit inside the string literals and the last
     * entry of each array has none, so a new entry must follow the same pattern to keep the JSON
     * valid.
     */
    private static final String appDefaultConfiguration = "{" +
            "\"modules\": [" +
                "\"Emergency\"," +
                "\"Consulting\"," +
                "\"Documents\"," +
                "\"CountryInfo\"," +
                "\"Map\"," +
                "\"Settings\"," +
                "\"Bluetooth\"," +
                "\"Health\"," +
                "\"Tracking\"," +
                "\"TrackingSettings\"," +
                "\"About\"," +
                "\"AboutAppOwner\"" +
            "]," +
            "\"home\": [" +
                "\"Map\"," +
                "\"CountryInfo\"," +
                "\"Consulting\"," +
                "\"Documents\"" +
            "]," +
            "\"aboutapp\": [" +
                "\"Emergency\"," +
                "\"Consulting\"," +
                "\"Map\"," +
                "\"CountryInfo\"," +
                "\"Documents\"," +
                "\"Settings\"" +
            "]" +
            "}";

    /**
     * Parses the constant again on every call, so each caller gets its own object and may change
     * it without affecting other callers. If parsing throws, the empty JSONObject created first is
     * returned, not null.
     */
    public static JSONObject getDefaultAppConfiguration(){
        JSONObject result = new JSONObject();
        try{
            result = new JSONObject(appDefaultConfiguration);
        }catch(Exception e){

        }
        return result;
    }

    /**
     * Ignores its context and always returns false.
     */
    public static boolean isSupplierFeatureEnabled(Context context) { return false; }
    /**
     * Configuration for Documents
     */

    public static final boolean HasUserDocuments = false;
    public static class UserDocuments {
        public static final String accountToken = "";
        public static final String salt = "";
        public static final String categoryNameResourceIdentifier = "documents_category_user_documents";
        public static final int categorySort = 100;
    }

    public static final boolean hasInvoicesCategory = true;
    public static final boolean isBackendAppModuleActivated = true;

    /**
     * Configuration for Consulting
     */

    public static final boolean hasChat = true;
    public static final boolean hasAppointmentSubtitle = true;
    public static final boolean hasAPIAppointmentArrangement = true;

    public static final boolean hasAppointmentInfoButton = true;
    public static final boolean showGpsInfoButton = false;

    public static final boolean hasToRequestAppointmentStatus = true;
    public static final boolean hasToRequestDocumentStatus = false;


    /**
     * Configuration for Tracking
     */
    public static final boolean isTrackingEnabled = true;
    public static final boolean isTrackingActiveByDefault = true;
    public static final boolean shouldEnableGPSInFirstRun = true;

}
