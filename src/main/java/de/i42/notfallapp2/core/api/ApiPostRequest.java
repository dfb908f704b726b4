package de.i42.notfallapp2.core.api;

import java.util.HashMap;
import java.util.Map;

/**
 * A POST that Api sends: the URL, the JSON body and the headers.
 */
public abstract class ApiPostRequest {

    public abstract String getUrlString();

    public abstract String getJsonBody();

    /**
     * A new map on every call, so subclasses can add their own headers to it. The body is JSON;
     * uploads get their multipart type from Api.upload instead.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        if (!(this instanceof ApiUploadPostRequest)) {
            headers.put("Content-Type", "application/json");
        }
        return headers;
    }
}
