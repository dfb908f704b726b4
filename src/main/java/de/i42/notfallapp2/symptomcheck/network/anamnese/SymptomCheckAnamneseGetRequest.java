/*
 * Describes the authenticated GET for the anamnese form. Its URL is built from two Config values
 * joined together, the same as for AnamneseResultPostRequest. Its headers add a JSON content type
 * and the bearer token to those of the base class.
 */
package de.i42.notfallapp2.symptomcheck.network.anamnese;

import de.i42.notfallapp2.core.api.ApiGetRequest;
import de.i42.notfallapp2.core.utils.Config;

import java.util.Map;

public class SymptomCheckAnamneseGetRequest extends ApiGetRequest {

    private String urlString;
    private String loginToken;
    private Map<String, String> parameters;

    public SymptomCheckAnamneseGetRequest(Config config, String token, Map<String, String> parameters) {
        this.loginToken = token;
        this.parameters = parameters;
        // URL and token are fixed at construction; a new request must be built after login to use
        // a new token.
        this.urlString = config.getVideoChatApiUrlV2() + config.getSymptomCheckAnamneseUrl();
    }

    /*
     * Populates the Header of the request with the authorization token
     */
    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("Content-Type", "application/json");
        headers.put("Authorization", "Bearer " + loginToken);
        return headers;
    }

    @Override
    public Map<String, String> getParameters() {
        // Returns the caller's map as is; SymptomCheckNetwork always passes an empty one.
        return parameters;
    }

    @Override
    public String getUrlString() {
        return urlString;
    }

}
