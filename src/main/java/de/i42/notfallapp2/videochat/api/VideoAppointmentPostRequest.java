/*
 * A POST request that sends a caller-built JSON body unchanged to the given URL; nothing here
 * checks that the body is valid JSON.
 */
package de.i42.notfallapp2.videochat.api;

import de.i42.notfallapp2.core.api.ApiPostRequest;

public class VideoAppointmentPostRequest extends ApiPostRequest {

    private String urlString;
    private String jsonBody;

    public VideoAppointmentPostRequest(String urlString, String jsonBody) {
        this.urlString = urlString;
        this.jsonBody = jsonBody;
    }

    @Override
    public String getUrlString() {
        return urlString;
    }

    @Override
    public String getJsonBody() { return jsonBody; }
}
