/*
 * Stand-in backend (see StandInServer): the text chat under the auth reply's text_chat_link
 * (/chat). /user takes the app's configured token (data/chat/config.json) and hands each device
 * (uuid) its user, session token and chat; the other calls take that session token. Users, chats
 * and messages live in memory.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

class ChatRoutes {

    static final String BASE = "/chat";

    static void register(StandInServer server) {
        Map<String, JsonObject> users = new ConcurrentHashMap<>();
        Map<Integer, JsonArray> chats = new ConcurrentHashMap<>();
        server.on("POST", BASE + "/user", call -> user(server, call, users, chats));
        server.on("POST", BASE + "/join", call -> join(call, users, chats));
        server.on("POST", BASE + "/message/new", call -> send(call, users, chats));
        server.on("POST", BASE + "/messages/load", call -> load(call, users, chats));
    }

    /** The device's user (created on first call, with one chat): id, apiToken and its chats. */
    static void user(StandInServer server, StandInServer.Call call, Map<String, JsonObject> users, Map<Integer, JsonArray> chats) throws IOException {
        String token = server.readJsonData("chat/config.json").getAsJsonObject().get("user_token").getAsString();
        if (!token.equals(call.header("X-AUTH-TOKEN"))) {
            call.error(401, 401, "Invalid X-AUTH-TOKEN");
            return;
        }
        JsonObject request = call.data();
        if (request == null || !AppRoutes.nonEmpty(request, "uuid")) {
            call.error(400, 400, "uuid is required");
            return;
        }
        JsonObject user;
        synchronized (users) {
            user = users.get(request.get("uuid").getAsString());
            if (user == null) {
                user = new JsonObject();
                user.addProperty("id", users.size() + 1);
                user.addProperty("apiToken", UUID.randomUUID().toString());
                user.addProperty("chat", chats.size() + 1);
                users.put(request.get("uuid").getAsString(), user);
                chats.put(chats.size() + 1, new JsonArray());
            }
        }
        user.addProperty("username", request.get("uuid").getAsString());
        user.addProperty("name", (text(request, "firstname") + " " + text(request, "lastname")).trim());
        user.addProperty("email", text(request, "email"));
        JsonObject reply = new JsonObject();
        reply.add("user", part(user, "id", "apiToken"));
        JsonArray chatList = new JsonArray();
        chatList.add(idObject(user.get("chat").getAsInt()));
        reply.add("chat", chatList);
        call.ok(result(reply));
    }

    static void join(StandInServer.Call call, Map<String, JsonObject> users, Map<Integer, JsonArray> chats) throws IOException {
        JsonObject user = userOfChat(call, users);
        if (user == null) return;
        JsonObject reply = new JsonObject();
        reply.add("user", idObject(user.get("id").getAsInt()));
        reply.add("chat", idObject(user.get("chat").getAsInt()));
        call.ok(result(reply));
    }

    /** {chatId, userId, text}: stored in the chat with a new id and the time. */
    static void send(StandInServer.Call call, Map<String, JsonObject> users, Map<Integer, JsonArray> chats) throws IOException {
        JsonObject user = userOfChat(call, users);
        if (user == null) return;
        JsonObject request = call.data();
        if (!request.has("userId") || request.get("userId").getAsInt() != user.get("id").getAsInt() || !AppRoutes.nonEmpty(request, "text")) {
            call.error(400, 400, "userId of the session and a text are required");
            return;
        }
        JsonArray messages = chats.get(user.get("chat").getAsInt());
        JsonObject message = new JsonObject();
        synchronized (messages) {
            message.addProperty("id", messages.size() + 1);
            message.add("text", request.get("text"));
            message.add("user", part(user, "id", "email", "name", "username"));
            JsonObject createdAt = new JsonObject();
            createdAt.addProperty("timestamp", Instant.now().getEpochSecond());
            message.add("createdAt", createdAt);
            messages.add(message);
        }
        JsonObject reply = new JsonObject();
        reply.add("message", idObject(message.get("id").getAsInt()));
        call.ok(result(reply));
    }

    /** {chatId, limit}: the chat's newest messages, at most limit, oldest first (as sent within one second). */
    static void load(StandInServer.Call call, Map<String, JsonObject> users, Map<Integer, JsonArray> chats) throws IOException {
        JsonObject user = userOfChat(call, users);
        if (user == null) return;
        JsonObject request = call.data();
        int limit = request.has("limit") ? request.get("limit").getAsInt() : Integer.MAX_VALUE;
        JsonArray messages = chats.get(user.get("chat").getAsInt());
        JsonArray newest = new JsonArray();
        synchronized (messages) {
            for (int i = Math.max(0, messages.size() - limit); i < messages.size(); i++) newest.add(messages.get(i));
        }
        call.ok(newest);
    }

    /** The user of the session token whose chat the body's chatId names, or null after an error reply. */
    static JsonObject userOfChat(StandInServer.Call call, Map<String, JsonObject> users) throws IOException {
        String token = call.header("X-AUTH-TOKEN");
        for (JsonObject user : users.values()) {
            if (!user.get("apiToken").getAsString().equals(token)) continue;
            JsonObject request = call.data();
            if (request == null || !request.has("chatId") || request.get("chatId").getAsInt() != user.get("chat").getAsInt()) {
                call.error(403, 403, "Not a chat of this user");
                return null;
            }
            return user;
        }
        call.error(401, 401, "Invalid X-AUTH-TOKEN");
        return null;
    }

    static JsonObject part(JsonObject object, String... keys) {
        JsonObject part = new JsonObject();
        for (String key : keys) part.add(key, object.get(key));
        return part;
    }

    static JsonObject idObject(int id) {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        return object;
    }

    static String text(JsonObject request, String key) {
        return request.has(key) && request.get(key).isJsonPrimitive() ? request.get(key).getAsString() : "";
    }

    static JsonObject result(JsonObject result) {
        JsonObject reply = new JsonObject();
        reply.add("result", result);
        return reply;
    }
}
