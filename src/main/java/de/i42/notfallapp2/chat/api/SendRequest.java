/*
 * Builds the POST that sends one chat message. The URL comes from DefaultConfig at construction,
 * the body carries chat id, user id and text, and the session token goes into the X-AUTH-TOKEN
 * header.
 */
package de.i42.notfallapp2.chat.api;

import android.content.Context;

import de.i42.notfallapp2.core.api.ApiPostRequest;
import de.i42.notfallapp2.core.utils.DefaultConfig;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SendRequest extends ApiPostRequest {

    private String urlString;
    private String sessionToken;
    private int userId;
    private int chatId;
    private String text;

    public SendRequest(Context context, String sessionToken, int userId, int chatId, String text) {
        this.urlString = DefaultConfig.getInstance(context).getUrlChatSend();
        this.sessionToken = sessionToken;
        this.userId = userId;
        this.chatId = chatId;
        this.text = text;
    }

    /**
     * A null text is left out of the body, because JSONObject.put with a null value removes the
     * key.
     */
    public String getJsonBody() {
        JSONObject bodyObject = new JSONObject();
        try {
            bodyObject.put("chatId", this.chatId);
            bodyObject.put("userId", this.userId);
            bodyObject.put("text", this.text);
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
     * Same header scheme as LoadMessagesRequest: the base headers plus the session token.
     */
    public Map<String, String> getHeaders() {
        Map<String, String> headers = super.getHeaders();
        headers.put("X-AUTH-TOKEN", sessionToken);
        return headers;
    }
}
