/*
 * Builds the POST that registers or looks up a chat user. The endpoint comes from DefaultConfig at
 * construction and the body is the user's fields as JSON. The auth header is a fixed token read
 * from the app's string resources, unlike the other chat requests, which send the session token.
 */
package de.i42.notfallapp2.chat.api;

import android.content.Context;

import de.i42.notfallapp2.R;
import de.i42.notfallapp2.core.api.ApiPostRequest;
import de.i42.notfallapp2.core.utils.DefaultConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserRequest extends ApiPostRequest {

    private String urlString;
    private Context context;
    private String uuid;
    private String firstName;
    private String lastName;
    private String eKVNr;
    public String birthday;
    public String email;
    public String phone;
    public String insuranceGroup;

    public GetUserRequest(Context context, String uuid, String firstName, String lastName, String eKVNr, String birthday, String email, String phone, String insuranceGroup) {
        this.context = context;
        this.urlString = DefaultConfig.getInstance(context).getUrlChatUserGet();
        this.uuid = uuid;
        this.firstName = firstName;
        this.lastName = lastName;
        this.eKVNr = eKVNr;
        this.birthday = birthday;
        this.email = email;
        this.phone = phone;
        this.insuranceGroup = insuranceGroup;
    }

    /**
     * JSON keys are lowercase (firstname, lastname) and insuranceGroup goes out as origin. Null
     * fields are left out, since JSONObject.put with a null value removes the key. A JSONException
     * is only printed, so the body then holds the fields put before the failure.
     */
    public String getJsonBody() {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("uuid", this.uuid);
            bodyObject.put("firstname", this.firstName);
            bodyObject.put("lastname", this.lastName);
            bodyObject.put("ekvnr", this.eKVNr);
            bodyObject.put("birthday", this.birthday);
            bodyObject.put("email", this.email);
            bodyObject.put("phone", this.phone);
            bodyObject.put("origin", this.insuranceGroup);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return bodyObject.toString();
    }

    @Override
    public String getUrlString() {
        return this.urlString;
    }

    /**
     * Adds the resource token to the base headers returned by ApiPostRequest.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("X-AUTH-TOKEN", context.getString(R.string.config_chat_get_user_token));
        return headers;
    }
}
