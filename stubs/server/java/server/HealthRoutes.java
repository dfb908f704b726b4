/*
 * Stand-in backend (see StandInServer): blood-pressure uploads. The app posts
 * {"user":{"firstname","lastname","birthday","insuranceNumber"},"data":[{"type","sys","dia",
 * "heartRate","time"}…]} under an account token from data/health/accounts.json; the readings are
 * checked and kept per insurance number (the user's ekvnr), each reading once, with the user as
 * last sent.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.util.regex.Pattern;

class HealthRoutes {

    /** A reading's time as the monitor gives it: a date of three numbers and a time of day. */
    private static final Pattern TIME = Pattern.compile("\\d{1,4}-\\d{1,2}-\\d{1,4} \\d{1,2}:\\d{2}(:\\d{2})?");

    static void register(StandInServer server) {
        server.on("POST", "/ihealth", call -> bloodPressure(server, call));
    }

    static void bloodPressure(StandInServer server, StandInServer.Call call) throws IOException {
        if (!DocumentRoutes.knownAccount(server, "health/accounts.json", call.header("X-i42AccountToken"))) {
            call.error(401, 401, "Unknown X-i42AccountToken");
            return;
        }
        JsonElement body = call.json();
        JsonObject request = body != null && body.isJsonObject() ? body.getAsJsonObject() : null;
        JsonObject user = request != null && request.has("user") && request.get("user").isJsonObject() ? request.getAsJsonObject("user") : null;
        if (user == null || !isInteger(user.get("birthday")) || !user.has("insuranceNumber") || !user.get("insuranceNumber").isJsonPrimitive()
                || !request.has("data") || !request.get("data").isJsonArray()) {
            call.error(400, 400, "user (with birthday and insuranceNumber) and data are required");
            return;
        }
        JsonArray readings = request.getAsJsonArray("data");
        for (JsonElement element : readings) {
            JsonObject reading = element.isJsonObject() ? element.getAsJsonObject() : null;
            if (reading == null || !AppRoutes.nonEmpty(reading, "type") || !isInteger(reading.get("sys")) || !isInteger(reading.get("dia"))
                    || !isInteger(reading.get("heartRate")) || !AppRoutes.nonEmpty(reading, "time")
                    || !TIME.matcher(reading.get("time").getAsString()).matches()) {
                call.error(400, 400, "Every reading needs type, integer sys, dia and heartRate, and time: " + element);
                return;
            }
        }
        // The birthday carries the time of day of each upload, so the insurance number alone names the user.
        JsonObject stored = server.healthUsers.computeIfAbsent(user.get("insuranceNumber").getAsString(), key -> {
            JsonObject record = new JsonObject();
            record.add("bloodPressure", new JsonArray());
            return record;
        });
        int added = 0;
        synchronized (stored) {
            stored.add("user", user);
            JsonArray list = stored.getAsJsonArray("bloodPressure");
            for (JsonElement reading : readings) {
                if (list.contains(reading)) continue;
                list.add(reading);
                added++;
            }
        }
        JsonObject reply = AppRoutes.stamp(new JsonObject());
        reply.addProperty("received", readings.size());
        reply.addProperty("added", added);
        call.ok(reply);
    }

    static boolean isInteger(JsonElement element) {
        if (element == null || !element.isJsonPrimitive() || !((JsonPrimitive) element).isNumber()) return false;
        try {
            element.getAsBigDecimal().longValueExact();
            return true;
        } catch (ArithmeticException e) {
            return false;
        }
    }
}
