package de.i42.notfallapp2.videochat.api;

import com.google.gson.Gson;

import de.i42.notfallapp2.core.api.ApiPostRequest;

import java.util.Map;

public class VideoAppointmentCreateRequestV2 extends ApiPostRequest {

    private String urlString;
    private String loginToken;
    private String jsonBody;

    public VideoAppointmentCreateRequestV2(String urlString, Data data, String loginToken) {

        this.urlString = urlString;

        Gson gson = new Gson();

        this.loginToken = loginToken;

        jsonBody = gson.toJson(data);
    }

    @Override
    public Map<String, String> getHeaders() {

        Map<String, String> headers = super.getHeaders();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + loginToken);
        headers.put("Connection", "keep-alive");
        return headers;
    }

    @Override
    public String getJsonBody() {
        return jsonBody;
    }

    @Override
    public String getUrlString() {
        return urlString;
    }

    public static class Data {

        /**The customer number of the user.*/
        public String CUSTOMERNUMBER;

        public String PID;

        /**The UID of the anamnesis form.*/
        public String ANAMNESE_UID;

        public String FID;

        public String DID;

        /**The appointment's date in UTC.*/
        public String APPDATE_UTC;

        /**The appointment's date and time in UTC.*/
        public String APPDATETIME_UTC;

        /**The telephone number of the user.*/
        public String PHONE;

        public String MESSAGE;

        /**The email address of the user.*/
        public String EMAIL;

        /**The first name of the user.*/
        public String FIRSTNAME;

        /**The last name of the user.*/
        public String LASTNAME;

        /**The date of birth of the user.*/
        public String BIRTHDAY;

        /**The timezone in which the appointment should take place.*/
        public String TIMEZONE;

        /**Language in which the doctor should speak.*/
        public String LANGUAGE;

        /**Should the call start directly. */
        public Boolean DIRECT_CALL;

        public String KIND;
    }
}
