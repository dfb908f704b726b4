package de.i42.notfallapp2.invoiceclaim.generalapi;

import android.content.Context;

import de.i42.notfallapp2.core.api.ApiGetRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * GET of an invoice claim resource at the given URL, authorised by the login token like the other
 * requests against the user data URL.
 */
public class DocumentClaimGeneralGetRequest extends ApiGetRequest {

    protected String urlString;
    private String token;
    private HashMap<String, String> extraHeaders;

    public DocumentClaimGeneralGetRequest(Context context, String urlString, String token, HashMap<String, String> extraHeaders) {
        this.urlString = urlString;
        this.token = token;
        this.extraHeaders = extraHeaders;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.putAll(extraHeaders);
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
