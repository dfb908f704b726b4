/*
 * A POST request with a caller-built JSON body that authenticates with a bearer token.
 */
package de.i42.notfallapp2.videochat.api;

import de.i42.notfallapp2.core.api.ApiPostRequest;

import java.util.Map;

public class VideoAppointmentStatusPostRequestV2 extends ApiPostRequest {

    private String urlString;
    private String jsonBody;
    private String loginToken;

    public VideoAppointmentStatusPostRequestV2(String urlString, String jsonBody, String loginToken) {
        this.urlString = urlString;
        this.jsonBody = jsonBody;
        this.loginToken = loginToken;
    }

    @Override
    public String getUrlString() {
        return urlString;
    }

    @Override
    public String getJsonBody() {
        return jsonBody;
    }

    @Override
    public Map<String, String> getHeaders() {

        // Extends the base class headers. The JSON content type and an Authorization value of
        // "Bearer " plus loginToken replace any base entries with the same keys.
        Map<String, String> headers = super.getHeaders();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + loginToken);
        return headers;
    }
}
