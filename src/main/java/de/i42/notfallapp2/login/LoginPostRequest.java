/*
 * Login POST request: it sends the user name and password, wrapped in a "data" object, to the URL
 * given by the caller.
 */
package de.i42.notfallapp2.login;

import android.content.Context;

import de.i42.notfallapp2.core.api.ApiPostRequest;
import de.i42.notfallapp2.core.utils.DefaultConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginPostRequest extends ApiPostRequest
{

    private Context context;
    private String urlString;
    private String username;
    private String password;


    public LoginPostRequest(Context context, String url, String username, String password) {
        this.context = context;
        DefaultConfig.getInstance(context).getUrlChatUserGet();
        this.username = username;
        this.password = password;
        this.urlString = url;
    }


    /**
     * The body has the form {"data":{"user":…,"password":…}}; if building it fails, the error is
     * only printed and whatever was built so far is sent.
     */
    @Override
    public String getJsonBody()
    {
        JSONObject body = new JSONObject();
        try {
            JSONObject data = new JSONObject();

            data.put("user", username);
            data.put("password", password);
            body.put("data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body.toString();
    }

    @Override
    public String getUrlString() {
        return urlString;
    }
}
