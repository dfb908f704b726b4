/*
 * Wraps a GET target URL and a parameter map supplied by the caller.
 */
package de.i42.notfallapp2.videochat.api;

import de.i42.notfallapp2.core.api.ApiGetRequest;

import java.util.Map;

public class VideoAppointmentGetRequest extends ApiGetRequest {

    private String urlString;
    private Map<String, String> parameters;

    public VideoAppointmentGetRequest(String urlString, Map<String, String>parameters) {
        this.urlString = urlString;
        // The map is stored by reference, so later changes to the caller's map show up in
        // getParameters.
        this.parameters = parameters;
    }

    @Override
    public Map<String, String> getParameters() {
        return parameters;
    }

    @Override
    public String getUrlString() {
        return urlString;
    }
}
