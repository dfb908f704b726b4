/*
 * Parses the authentication reply into per-customer settings: emergency numbers, links, chat URLs,
 * tracking intervals, enabled app modules and an access flag. handleResponse, reached through
 * ApiResponse.onSuccess, copies each key that is present into its field, so absent keys leave the
 * field at its default or prior value. Callers read the results through the getters after
 * onFinish. The first group of keys is read one at a time with a separate catch for each; the
 * second group shares one try block.
 */
package de.i42.notfallapp2.core.api;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationResponse extends ApiResponse {

    /**
     * These stay null until the matching key arrives, so their getters can return null.
     */
    String newsUrlString;
    String emergencyNumberString;

    String emergencyNumberUSAString;
    String emergencyNumberCanadaString;

    String customerId;
    String overviewDEUrl;
    String overViewENUrl;
    String videoChatUrl;
    String videoChatUrlV2;

    String textChatUrl;
    String trackingPeriod;
    /**
     * Both intervals keep their prior value, 0 on a new object, when their keys are absent or not
     * numeric.
     */
    int liveTrackingInterval;
    int trackingInterval;
    int hasSymptomCheck;
    String videoChatClient;
    String customerGroupName;
    String claimNumber;
    String contractNumber;

    /**
     * These default to the empty string rather than null, so their getters return "" when the key
     * never arrived.
     */
    String clientName = "";
    String logoUrl = "";

    String serviceProviderLink = "";
    String submitInvoiceLink = "";

    String appModules = "";

    /**
     * Stays 0 when the key is absent; otherwise it holds the integer exactly as sent.
     */
    int allowAccessOnAuthenticationError = 0;

    public AuthenticationResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    /**
     * Leaves every field untouched; the base onError still forwards the exception to the
     * listener's onFail.
     */
    @Override
    public void handleError(Exception e) {

    }

    /**
     * Expects a non-null object; has() is checked before each read, so a missing key is skipped
     * silently and only a value that cannot be converted prints a stack trace.
     */
    @Override
    public void handleResponse(JSONObject responseObject) {
        if (responseObject.has("client")) {
            try {
                clientName = responseObject.getString("client");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (responseObject.has("logo_url_string")) {
            try {
                logoUrl = responseObject.getString("logo_url_string");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (responseObject.has("newsUri")) {
            try {
                newsUrlString = responseObject.getString("newsUri");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (responseObject.has("emergencyNumber")) {
            try {
                emergencyNumberString = responseObject.getString("emergencyNumber");
            } catch (JSONException e) {
                // Only this field is blanked on a read failure; the other fields in this group
                // keep their previous value.
                emergencyNumberString = "";
                e.printStackTrace();
            }
        }
        if (responseObject.has("emergencyNumberUSA")) {
            try {
                emergencyNumberUSAString = responseObject.getString("emergencyNumberUSA");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (responseObject.has("emergencyNumberCanada")) {
            try {
                emergencyNumberCanadaString = responseObject.getString("emergencyNumberCanada");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (responseObject.has("customerGroupName")) {
            try {
                customerGroupName = responseObject.getString("customerGroupName");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (responseObject.has("claimNumber")) {
            try {
                claimNumber = responseObject.getString("claimNumber");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (responseObject.has("contractNumber")) {
            try {
                contractNumber = responseObject.getString("contractNumber");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (responseObject.has("live_tracking_interval")) {
            try {
                liveTrackingInterval = responseObject.getInt("live_tracking_interval");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(responseObject.has("tracking_interval")) {
            try {
                trackingInterval = responseObject.getInt("tracking_interval");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(responseObject.has("service_provider_link")) {
            try {
                serviceProviderLink = responseObject.getString("service_provider_link");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if(responseObject.has("submit_invoice_link")) {
            try {
                submitInvoiceLink = responseObject.getString("submit_invoice_link");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A JSONException from any read in this block skips every key after it; for example, a
        // non-numeric allow-access value leaves overview, chat, tracking period, symptom check,
        // video client and app modules unread from this reply.
        try {
            if(responseObject.has("customer")) {
                // Values in this block are trimmed, so " 42 " is stored as "42"; keys in the
                // earlier group are stored as sent.
                customerId = responseObject.getString("customer").trim();
            }
            if(responseObject.has("allow_acces_on_authentification_error"))
            {
                allowAccessOnAuthenticationError = responseObject.getInt("allow_acces_on_authentification_error");
            }
            if (responseObject.has("overview_de")) {
                overviewDEUrl = responseObject.getString("overview_de").trim();
            }
            if (responseObject.has("overview_en")) {
                overViewENUrl = responseObject.getString("overview_en").trim();
            }
            if (responseObject.has("video_chat_link")) {
                videoChatUrl = responseObject.getString("video_chat_link").trim();
            }
            if (responseObject.has("video_chat_link_v2")) {
                videoChatUrlV2 = responseObject.getString("video_chat_link_v2").trim();
            }
            if (responseObject.has("text_chat_link")) {
                textChatUrl = responseObject.getString("text_chat_link").trim();
            }
            if (responseObject.has("tracking_period")) {
                trackingPeriod = responseObject.getString("tracking_period").trim();
            }
            // Unlike most keys, an absent symptom-check key resets the field to 0 rather than
            // keeping an earlier value.
            if (responseObject.has("has_symptom_check")) {
                hasSymptomCheck = responseObject.getInt("has_symptom_check");
            }
            else {
                hasSymptomCheck = 0;
            }
            if(responseObject.has("video_chat_client"))
            {
                videoChatClient = responseObject.getString("video_chat_client").trim();
            }
            // An absent app key likewise resets the modules to the empty string.
            if(responseObject.has("app"))
            {
                appModules = responseObject.getString("app").trim();
            }
            else
            {
                appModules = "";
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getNewsUrlString() {
        return newsUrlString;
    }

    public String getEmergencyNumberString() {
        return emergencyNumberString;
    }

    public String getEmergencyNumberUSAString() {
        return emergencyNumberUSAString;
    }

    public String getEmergencyNumberCanadaString() {
        return emergencyNumberCanadaString;
    }

    public String getCustomerId() {
        return customerId;
    }

    public String getOverviewDEUrl() {
        return overviewDEUrl;
    }

    public String getOverViewENUrl() {
        return overViewENUrl;
    }

    /**
     * These three getters turn a missing value into "", while several other String getters can
     * return null.
     */
    public String getCustomerGroupName() {
        if(customerGroupName != null) {
            return customerGroupName;
        }
        return "";
    }

    public String getClaimNumber() {
        if (claimNumber != null) {
            return claimNumber;
        }
        return "";
    }

    public String getContractNumber() {
        if (contractNumber != null) {
            return contractNumber;
        }
        return "";
    }

    public String getVideoChatUrl() {
        return videoChatUrl;
    }

    public String getVideoChatUrlV2() {
        return videoChatUrlV2;
    }

    public String getTextChatUrl() {
        return textChatUrl;
    }

    public String getTrackingPeriod() {
        return trackingPeriod;
    }

    /**
     * Returns the interval exactly as the backend sent it, with no conversion.
     */
    public int getBackendLiveTrackingInterval() {
        return liveTrackingInterval;
    }

    public int getBackendTrackingInterval() {
        return trackingInterval;
    }

    /**
     * Returns the raw integer flag, 0 when the key was absent.
     */
    public int getHasSymptomCheck() {
        return hasSymptomCheck;
    }

    public String getVideoChatClient() {
        return videoChatClient;
    }

    public String getClientName() {
        return clientName;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public String getServiceProviderLink() {
        return serviceProviderLink;
    }

    public String getSubmitInvoiceLink() {
        return submitInvoiceLink;
    }

    public String getAppModules() {
        return appModules;
    }

    /**
     * Raw integer from the reply, 0 when not sent; callers decide what a nonzero value means.
     */
    public int getAllowAccessOnAuthenticationError() {
        return allowAccessOnAuthenticationError;
    }

}
