package de.i42.notfallapp2.supplier;

import android.content.Context;

import de.i42.notfallapp2.core.api.ApiGetRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * GETs a supplier list (or the supplier kinds) from a ready-made URL, authorised by the account
 * token of the login.
 */
public class SupplierListGetRequest extends ApiGetRequest {

    private String urlString;
    private String token;
    private Map<String, String> parameters;

    public SupplierListGetRequest(Context context, String urlString, String token, HashMap<String, String> parameters) {
        this.urlString = urlString;
        this.token = token;
        this.parameters = parameters;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("X-i42AccountToken", token);
        return headers;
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
