/*
 * POST request that carries a fixed URL and a caller-supplied JSON body, both returned unchanged
 * from getUrlString and getJsonBody.
 */
package de.i42.notfallapp2.core.api;

public class AuthenticationPostRequest extends ApiPostRequest {

    private final String urlString;
    private final String jsonBody;

    public AuthenticationPostRequest(String url, String json) {
        urlString = url;
        jsonBody = json;
    }

    @Override
    public String getUrlString() {
        return urlString;
    }

    @Override
    public String getJsonBody() {
        return jsonBody;
    }
}
