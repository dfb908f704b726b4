/*
 * Builds the POST that fetches chat messages. The URL comes from DefaultConfig when constructed,
 * the body carries chat id, user id and limit, and the session token goes into the X-AUTH-TOKEN
 * header.
 */
package de.i42.notfallapp2.chat.api;

import android.content.Context;

import de.i42.notfallapp2.core.api.ApiPostRequest;
import de.i42.notfallapp2.core.utils.DefaultConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadMessagesRequest extends ApiPostRequest {

    private String urlString;
    private String sessionToken;
    private int userId;
    private int chatId;
    private int limit;

    public LoadMessagesRequest(Context context, String sessionToken, int userId, int chatId, int limit) {
        this.urlString = DefaultConfig.getInstance(context).getUrlChatLoadMessages();
        this.sessionToken = sessionToken;
        this.chatId = chatId;
        this.userId = userId;
        this.limit = limit;
    }

    /**
     * Keys are chatId, userId and limit; the limit value is sent as given, with no bounds check
     * here.
     */
    public String getJsonBody() {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("chatId", this.chatId);
            bodyObject.put("userId", this.userId);
            bodyObject.put("limit", this.limit);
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
     * Sends the token from login as the auth header, in place of the fixed resource token
     * GetUserRequest uses.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("X-AUTH-TOKEN", this.sessionToken);
        return headers;
    }
}
