/*
 * Builds a POST request whose body is the Gson serialisation of a Data object, made once in the
 * constructor.
 */
package de.i42.notfallapp2.videochat.api;

import com.google.gson.Gson;

import de.i42.notfallapp2.core.api.ApiPostRequest;

public class VideoAppointmentCreateRequest extends ApiPostRequest {

    private String urlString;
    private String jsonBody;

    public VideoAppointmentCreateRequest(String urlString, Data data) {

        this.urlString = urlString;

        Gson gson = new Gson();

        // The body is fixed here, so changing the Data object afterwards does not change what is
        // sent. Gson writes public fields under their own names and by default leaves out null
        // ones.
        jsonBody = gson.toJson(data);
    }

    @Override
    public String getUrlString() {
        return urlString;
    }

    @Override
    public String getJsonBody() {
        return jsonBody;
    }

    public static class Data {

        public final String IW;

        public String KVNR;
        public String PNID;
        public String NAME;
        public String VORNAME;
        public String GEBDAT;
        public String MAIL;
        public String TEL;
        public String REM;
        public String CBD;
        public String CBT;

        public Data() {
            // IW is final and set on every instance, so it is always part of the body.
            IW = "AA";
        }
    }
}
