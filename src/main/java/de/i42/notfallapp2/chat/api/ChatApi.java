/*
 * Static entry points for the chat backend. Each method builds a request object and posts it
 * through a fresh Api instance together with a typed response object, then forwards the parsed
 * result or the exception to an optional listener. Login delivers a session token, user id and
 * chat id, and join, send and loadMessages take these as parameters for their request headers and
 * bodies. A null listener is accepted everywhere: the request is still posted and its outcome is
 * dropped.
 */
package de.i42.notfallapp2.chat.api;

import android.content.Context;

import de.i42.notfallapp2.chat.model.Message;
import de.i42.notfallapp2.core.api.Api;
import de.i42.notfallapp2.core.api.ApiResponse;
import de.i42.notfallapp2.core.api.ApiResponseListener;

import java.util.List;

public class ChatApi {
    /**
     * Value holder for the login fields; GetUserRequest sends them as JSON, with insuranceGroup
     * going out under the key origin.
     */
    public static class UserLogin {
        public String uuid;
        public String firstName;
        public String lastName;
        public String ekvnr;
        public String birthday;
        public String email;
        public String phone;
        public String insuranceGroup;

        public UserLogin(String uuid, String firstName, String lastName, String ekvnr, String birthday, String email, String phone, String insuranceGroup) {
            this.uuid = uuid;
            this.firstName = firstName;
            this.lastName = lastName;
            this.ekvnr = ekvnr;
            this.birthday = birthday;
            this.email = email;
            this.phone = phone;
            this.insuranceGroup = insuranceGroup;
        }
    }

    /**
     * Posts the user fields to the chat user endpoint and reports the api token, user id and chat
     * id parsed by GetUserResponse; values absent from the reply arrive as null or 0.
     */
    public static void login(final OnLoginListener listener, final Context context, UserLogin userLogin) {
        GetUserRequest getUserRequest = new GetUserRequest(context,
                userLogin.uuid,
                userLogin.firstName,
                userLogin.lastName,
                userLogin.ekvnr,
                userLogin.birthday,
                userLogin.email,
                userLogin.phone,
                userLogin.insuranceGroup);

        new Api().post(getUserRequest, new GetUserResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse apiResponse) {
                GetUserResponse response = (GetUserResponse) apiResponse;
                if (listener != null) {
                    listener.onLoginFinish(response.getApiToken(), response.getUserId(), response.getChatId());
                }
            }

            @Override
            public void onFail(Exception e) {
                if (listener != null) {
                    listener.onLoginFail(e);
                }
            }
        }));
    }

    /**
     * Receives login results; the token argument is the apiToken of the returned user object and
     * is what later calls expect as sessionToken.
     */
    public interface OnLoginListener {
        void onLoginFinish(String sessionToken, int userId, int chatId);

        void onLoginFail(Exception e);
    }

    /**
     * Joins the given chat with the session token as auth header; onJoinFinish echoes the caller's
     * token unchanged and takes user and chat ids from the join reply, which are 0 when missing.
     */
    public static void join(final OnJoinListener listener, final Context context, final String sessionToken, final int chatId) {
        JoinRequest request = new JoinRequest(context, sessionToken, chatId);

        new Api().post(request, new JoinResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse apiResponse) {
                JoinResponse response = (JoinResponse) apiResponse;
                if (listener != null) {
                    listener.onJoinFinish(sessionToken, response.getUserId(), response.getChatId());
                }
            }

            @Override
            public void onFail(Exception e) {
                if (listener != null) {
                    listener.onJoinFail(e);
                }
            }
        }));
    }

    public interface OnJoinListener {
        void onJoinFinish(String sessionToken, int userId, int chatId);

        void onJoinFail(Exception e);
    }

    /**
     * Posts one message text; the send reply body is not parsed, so success carries no data to the
     * listener.
     */
    public static void send(final OnSendListener listener, final Context context, final String sessionToken, int userId, int chatId, String msg) {
        SendRequest request = new SendRequest(context, sessionToken, userId, chatId, msg);
        new Api().post(request, new SendResponse(new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse apiResponse) {
                SendResponse response = (SendResponse) apiResponse;
                if (listener != null) {
                    listener.onSendFinish();
                }
            }

            @Override
            public void onFail(Exception e) {
                if (listener != null) {
                    listener.onSendFail(e);
                }
            }
        }));
    }

    public interface OnSendListener {
        void onSendFinish();

        void onSendFail(Exception e);
    }

    /**
     * Requests up to limit messages of the chat; userId is also handed to LoadMessagesResponse as
     * the sender id, so each returned Message is flagged by whether its author is this user.
     */
    public static void loadMessages(final OnLoadMessagesListener listener, final Context context, final String sessionToken, int userId, int chatId, int limit) {
        LoadMessagesRequest request = new LoadMessagesRequest(context, sessionToken, userId, chatId, limit);

        new Api().post(request, new LoadMessagesResponse(context, userId, new ApiResponseListener() {
            @Override
            public void onFinish(ApiResponse apiResponse) {
                LoadMessagesResponse response = (LoadMessagesResponse) apiResponse;
                if (listener != null) {
                    listener.onLoadMessagesFinish(response.getMessages());
                }
            }

            @Override
            public void onFail(Exception e) {
                if (listener != null) {
                    listener.onLoadMessagesFail(e);
                }
            }
        }));
    }

    public interface OnLoadMessagesListener {
        void onLoadMessagesFinish(List<Message> messages);

        void onLoadMessagesFail(Exception e);
    }
}
