package de.i42.notfallapp2.videochat.api;

import de.i42.notfallapp2.core.api.ApiPostRequest;

public class VideoAppointmentDateTimeListPostRequest extends ApiPostRequest {

    private String urlString;

    public VideoAppointmentDateTimeListPostRequest(String urlString) {
        this.urlString = urlString;
    }

    @Override
    public String getUrlString() {
        return urlString;
    }

    /**
     * Everything the server needs is in the URL, so the body is an empty object.
     */
    @Override
    public String getJsonBody() { return "{}"; }
}
