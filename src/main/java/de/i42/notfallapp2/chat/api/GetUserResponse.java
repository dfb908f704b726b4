/*
 * Parses the reply to GetUserRequest into user id, api token and chat id, which ChatApi.login
 * passes on. The shape of the chat entry depends on Config.chatVersion: V1 expects one object, V2
 * an array of chats.
 */
package de.i42.notfallapp2.chat.api;

import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;
import de.i42.notfallapp2.customization.Config;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserResponse extends ApiResponse {

    /**
     * These stay null or 0 when the reply lacks the matching object.
     */
    String apiToken;
    int chatId;
    int userId;

    public GetUserResponse(ApiResponseListener apiResponseListener) {
        super(apiResponseListener);
    }

    @Override
    public void handleError(Exception e) {

    }

    @Override
    public void handleResponse(JSONObject responseObject) {
        // Without a result object nothing is set. A JSONException at any step stops parsing and
        // leaves the fields read before it in place, for example userId set but apiToken null.
        if (responseObject.has("result")) {
            try {
                JSONObject resultObject = responseObject.getJSONObject("result");
                if (resultObject.has("user")) {
                    JSONObject userObject = resultObject.getJSONObject("user");
                    this.userId = userObject.getInt("id");
                    this.apiToken = userObject.getString("apiToken");
                }

                // Any chatVersion other than V1 or V2 leaves chatId at 0.
                if (Config.chatVersion == Config.ChatVersionType.V1) {
                    if (resultObject.has("chat")) {
                        JSONObject chatObject = resultObject.getJSONObject("chat");
                        this.chatId = chatObject.getInt("id");
                    }
                } else if (Config.chatVersion == Config.ChatVersionType.V2) {

                    if (resultObject.has("chat")) {
                        JSONArray chatsObject = resultObject.getJSONArray("chat");
                        if (chatsObject.length() > 0) {
                            // V2 picks the highest id as the newest chat: for ids 5, 12, 9 the
                            // result is 12. An empty array leaves chatId at 0.
                            int newestChatId = ((JSONObject) chatsObject.get(0)).getInt("id");

                            for (int i = 0; i < chatsObject.length(); i++) {
                                int chatId = ((JSONObject) chatsObject.get(i)).getInt("id");
                                if (chatId > newestChatId) {
                                    newestChatId = chatId;
                                }
                            }

                            this.chatId = newestChatId;
                        }
                    }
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

    public String getApiToken() {
        return apiToken;
    }
}
