package de.i42.notfallapp2.symptomcheck.network.login;

import de.i42.notfallapp2.core.api.ApiPostRequest;
import de.i42.notfallapp2.core.utils.Config;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs in to the symptom-check backend: the video chat client is the account name and the
 * configured password its secret. The reply carries the bearer token.
 */
public class SymptomCheckLoginPostRequest extends ApiPostRequest {

    private String urlString;
    private String username;
    private String password;

    public SymptomCheckLoginPostRequest(Config config) {
        // Same base as the anamnese endpoints, with the login postfix.
        this.urlString = config.getVideoChatApiUrlV2() + config.getSymptomCheckLoginUrl();
        this.username = config.getVideoChatClient();
        this.password = config.getSymptomCheckLoginPwd();
    }

    @Override
    public String getJsonBody() {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("username", this.username);
            bodyObject.put("password", this.password);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return bodyObject.toString();
    }

    @Override
    public String getUrlString() {
        return this.urlString;
    }
}
