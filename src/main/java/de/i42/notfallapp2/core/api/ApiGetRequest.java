package de.i42.notfallapp2.core.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * A GET that Api sends: the URL, the query parameters and the headers.
 */
public abstract class ApiGetRequest {

    public abstract String getUrlString();

    public abstract Map<String, String> getParameters();

    /**
     * A new map on every call, so subclasses can add their own headers to it.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        return headers;
    }

    /**
     * The query string that Api appends to the URL: "" without parameters, else
     * "?key=value&key2=value2" with keys and values URL-encoded as UTF-8.
     */
    public String buildParameters() {
        Map<String, String> parameters = getParameters();
        if (parameters == null || parameters.isEmpty()) {
            return "";
        }
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> parameter : parameters.entrySet()) {
                query.append(query.length() == 0 ? "?" : "&");
                query.append(URLEncoder.encode(parameter.getKey(), "UTF-8"));
                query.append("=");
                query.append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }
}
