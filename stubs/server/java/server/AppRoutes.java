/*
 * Stand-in backend (see StandInServer): what the start and the app shell call. Authentication
 * against the customer groups in data/groups.json, the user data, the pings, the push
 * registration and the info pages in data/pages.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

class AppRoutes {

    static void register(StandInServer server) {
        server.on("POST", "/auth", call -> auth(server, call));
        server.on("POST", "/data", call -> userData(server, call));
        server.on("POST", "/wakeup", call -> ping(server, call, "wakeups"));
        server.on("POST", "/tracking", call -> ping(server, call, "positions"));
        server.on("POST", "/pn_register", call -> push(server, call, "pushToken", "deviceId"));
        server.on("POST", "/pn_update", call -> pushTokenUpdate(server, call));
        server.on("POST", "/pn_settigns", call -> push(server, call, null, "deviceId"));
        server.on("POST", "/pn_change_location", call -> push(server, call, "currentCountry", "deviceId"));
        server.on("GET", "/*", call -> page(server, call));
        server.on("HEAD", "/*", call -> call.send(200, "text/plain", new byte[0]));
    }

    /** A known, active PIN gets its group; an inactive one its error; an unknown one no emergency number. */
    static void auth(StandInServer server, StandInServer.Call call) throws IOException {
        JsonObject request = call.data();
        JsonObject parameter = request == null ? null : request.getAsJsonObject("parameter");
        if (parameter == null || !parameter.has("groupId")) {
            call.error(400, 400, "parameter.groupId is missing");
            return;
        }
        String pin = parameter.get("groupId").getAsString().trim();
        for (JsonElement element : server.readJsonData("groups.json").getAsJsonArray()) {
            JsonObject group = element.getAsJsonObject();
            if (!group.get("pin").getAsString().equalsIgnoreCase(pin)) continue;
            if (group.has("error")) {
                // Answered with 200, so that the app reads the code from the error object.
                JsonObject error = group.getAsJsonObject("error");
                call.error(200, error.get("code").getAsInt(), error.get("msg").getAsString());
                return;
            }
            JsonObject reply = group.getAsJsonObject("reply").deepCopy();
            for (String key : reply.keySet().toArray(new String[0])) {
                String value = reply.get(key).isJsonPrimitive() ? reply.get(key).getAsString() : "";
                if (value.startsWith("/")) reply.addProperty(key, call.base() + value);
            }
            if (reply.has("app") && reply.get("app").isJsonObject())
                reply.addProperty("app", reply.get("app").toString());
            if (request.has("device")) {
                JsonObject device = server.device(request.get("device").getAsString());
                device.addProperty("pin", pin);
                device.add("infos", request.get("infos"));
            }
            call.ok(reply);
            return;
        }
        call.ok(stamp(new JsonObject()));
    }

    /** Both user-data bodies: the pinger's {"data":{"config":[{"key":"user",…}]}} and Api.sendUserData's. */
    static void userData(StandInServer server, StandInServer.Call call) throws IOException {
        String deviceId = call.header("X-i42Device");
        JsonObject data = call.data();
        JsonObject user = userOf(data);
        if (deviceId == null || deviceId.isEmpty() || user == null) {
            call.error(400, 400, "X-i42Device and data.config[user] are required");
            return;
        }
        JsonObject device = server.device(deviceId);
        device.add("user", user);
        device.addProperty("customer", call.header("X-i42Customer"));
        call.ok(stamp(new JsonObject()));
    }

    /** A ping: positions (or wake-ups) stored per device; answers apiTimestamp and reset. */
    static void ping(StandInServer server, StandInServer.Call call, String list) throws IOException {
        String deviceId = call.header("X-i42Device");
        JsonObject data = call.data();
        if (deviceId == null || deviceId.isEmpty() || data == null) {
            call.error(400, 400, "X-i42Device and data are required");
            return;
        }
        JsonObject device = server.device(deviceId);
        if (!device.has(list)) device.add(list, new JsonArray());
        JsonArray stored = device.getAsJsonArray(list);
        if (data.has("device") && data.get("device").isJsonArray()) {
            stored.addAll(data.getAsJsonArray("device"));
        } else {
            stored.add(System.currentTimeMillis() / 1000);
        }
        JsonObject user = userOf(data);
        if (user != null) device.add("user", user);
        JsonObject reply = stamp(new JsonObject());
        reply.addProperty("reset", false);
        call.ok(reply);
    }

    /** Push registration, settings and country: the named fields are required and stored per device. */
    static void push(StandInServer server, StandInServer.Call call, String field, String idField) throws IOException {
        JsonObject data = call.data();
        if (data == null || !nonEmpty(data, idField) || (field != null && !nonEmpty(data, field))) {
            call.error(400, 400, idField + (field == null ? "" : " and " + field) + " are required");
            return;
        }
        JsonObject device = server.device(data.get(idField).getAsString());
        for (String key : data.keySet()) device.add(key, data.get(key));
        call.ok(stamp(new JsonObject()));
    }

    /** A token update names no device: the device that registered the old token takes the new one. */
    static void pushTokenUpdate(StandInServer server, StandInServer.Call call) throws IOException {
        JsonObject data = call.data();
        if (data == null || !nonEmpty(data, "oldPushToken") || !nonEmpty(data, "newPushToken")) {
            call.error(400, 400, "oldPushToken and newPushToken are required");
            return;
        }
        for (JsonObject device : server.devices.values()) {
            if (device.has("pushToken") && device.get("pushToken").getAsString().equals(data.get("oldPushToken").getAsString())) {
                device.add("pushToken", data.get("newPushToken"));
                call.ok(stamp(new JsonObject()));
                return;
            }
        }
        call.error(404, 404, "Unknown push token");
    }

    /** The pages that the info screens and the auth reply link to, from data/pages. */
    static void page(StandInServer server, StandInServer.Call call) throws IOException {
        Path pages = server.data.resolve("pages");
        Path file = pages.resolve(call.rest()).normalize();
        if (!file.startsWith(pages) || !Files.isRegularFile(file)) file = pages.resolve(call.rest() + ".html").normalize();
        if (!file.startsWith(pages) || !Files.isRegularFile(file)) {
            call.send(404, "text/html; charset=utf-8", ("<html><body>Not found: " + call.path() + "</body></html>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        call.send(200, "text/html; charset=utf-8", Files.readAllBytes(file));
    }

    static JsonObject userOf(JsonObject data) {
        if (data == null || !data.has("config") || !data.get("config").isJsonArray()) return null;
        for (JsonElement entry : data.getAsJsonArray("config")) {
            JsonObject config = entry.getAsJsonObject();
            if ("user".equals(config.get("key").getAsString()) && config.get("value").isJsonObject())
                return config.getAsJsonObject("value");
        }
        return null;
    }

    static JsonObject stamp(JsonObject reply) {
        reply.addProperty("apiTimestamp", System.currentTimeMillis() / 1000);
        return reply;
    }

    static boolean nonEmpty(JsonObject object, String key) {
        return object.has(key) && object.get(key).isJsonPrimitive() && !object.get(key).getAsString().isEmpty();
    }
}
