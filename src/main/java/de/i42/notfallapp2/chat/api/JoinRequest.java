/*
 * Builds the chat-join POST for the core Api. The URL is looked up once when the request is made,
 * and the body and headers are built fresh from the stored fields each time they are asked for.
 */
package de.i42.notfallapp2.chat.api;

import android.content.Context;

import de.i42.notfallapp2.core.api.ApiPostRequest;
import de.i42.notfallapp2.core.utils.DefaultConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Joins the user to a chat. The session token goes in the X-AUTH-TOKEN header, while the body
 * carries only chatId.
 */
public class JoinRequest extends ApiPostRequest {

    private String urlString;
    private String sessionToken;
    private int chatId;

    public JoinRequest(Context context, String sessionToken, int chatId) {
        // The URL is copied into the field here, so a later config change does not alter this
        // request.
        this.urlString = DefaultConfig.getInstance(context).getUrlChatJoin();
        this.sessionToken = sessionToken;
        this.chatId = chatId;
    }

    public String getJsonBody() {
        JSONObject bodyObject = new JSONObject();
        try {
            // chatId goes in as a JSON number, so the body reads {"chatId":7} for chat 7.
            bodyObject.put("chatId", this.chatId);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return bodyObject.toString();
    }

    @Override
    public String getUrlString() {
        return this.urlString;
    }

    public Map<String, String> getHeaders() {
        // The parent builds a new map with Content-Type application/json, because this is not an
        // upload request. The token is added to that map.
        Map<String, String> headers = super.getHeaders();
        headers.put("X-AUTH-TOKEN", this.sessionToken);
        return headers;
    }
}
