package de.i42.libapi;

import java.util.HashMap;
import java.util.Map;

/**
 * A POST that Api.execute sends: the URL, the JSON body and the headers.
 */
public abstract class ApiRequest {

    public abstract String getUrlString();

    public abstract String getJsonBody();

    /**
     * A new map on every call, so subclasses can add their own headers to it.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }
}
