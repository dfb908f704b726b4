package de.i42.notfallapp2.documents.api;

import de.i42.notfallapp2.core.api.ApiGetRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * GET of the backend status of one submitted document; the URL ends with the document uuid.
 */
public class DocumentStatusGetRequest extends ApiGetRequest {

    private String urlString;
    private String token;

    public DocumentStatusGetRequest(String urlString, String token) {
        this.urlString = urlString;
        this.token = token;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("X-i42AccountToken", token);
        return headers;
    }

    @Override
    public Map<String, String> getParameters() {
        return new HashMap<>();
    }

    @Override
    public String getUrlString() {
        return urlString;
    }
}
