package de.i42.notfallapp2.core.userdocuments.api;

import de.i42.notfallapp2.core.api.ApiPostRequest;

import java.util.Map;

/**
 * Base of the user documents requests: a JSON POST carrying the account and the user token.
 */
public abstract class UserDocumentsRequest extends ApiPostRequest {

    private String i42AccountToken;
    private String i42UserToken;

    public UserDocumentsRequest(String i42AccountToken, String i42UserToken) {
        this.i42AccountToken = i42AccountToken;
        this.i42UserToken = i42UserToken;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("X-i42AccountToken", i42AccountToken);
        headers.put("X-i42UserToken", i42UserToken);
        return headers;
    }
}
