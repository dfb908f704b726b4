/*
 * Reads the user id and chat id from the result object of a join reply for ChatApi.join; each
 * stays 0 when its object or the result itself is missing.
 */
package de.i42.notfallapp2.chat.api;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import org.json.JSONException;
import org.json.JSONObject;

public class JoinResponse extends ApiResponse {

    int userId;
    int chatId;

    public JoinResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    @Override
    public void handleError(Exception e) {

    }

    @Override
    public void handleResponse(JSONObject responseObject) {
        // A JSONException is printed and ends parsing, so a malformed chat entry leaves userId set
        // but chatId at 0, because the user is read first.
        if (responseObject.has("result")) {
            try {
                JSONObject resultObject = responseObject.getJSONObject("result");
                if(resultObject.has("user")) {
                    JSONObject userObject = resultObject.getJSONObject("user");
                    this.userId = userObject.getInt("id");
                }
                if(resultObject.has("chat")) {
                    JSONObject chatObject = resultObject.getJSONObject("chat");
                    this.chatId = chatObject.getInt("id");
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public int getUserId() {
        return userId;
    }

    public int getChatId() {
        return chatId;
    }
}
