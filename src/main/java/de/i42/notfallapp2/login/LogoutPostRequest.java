/*
 * Logout POST request: it sends an empty JSON object to the base URL plus a postfix string
 * resource and passes the account token in a header.
 */
package de.i42.notfallapp2.login;

import android.content.Context;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.api.ApiPostRequest;

import java.util.Map;

public class LogoutPostRequest extends ApiPostRequest
{

    private Context context;
    private String url;
    private String token;



    public LogoutPostRequest(Context context, String urlStart, String token) {
        this.context = context;
        // The postfix is appended directly to urlStart, with no separator added.
        this.url = urlStart + context.getResources().getString(R.string.login_logout_postfix);
        this.token = token;

    }


    @Override
    public String getJsonBody()
    {
        String jsonString = "{}";

        return jsonString;
    }

    @Override
    public String getUrlString() {
        return url;
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        // Adds the token to the inherited headers.
        headers.put("X-i42AccountToken", token);
        return headers;
    }
}
