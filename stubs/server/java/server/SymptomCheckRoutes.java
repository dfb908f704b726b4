/*
 * Stand-in backend (see StandInServer): the symptom check under the auth reply's
 * video_chat_link_v2. The login takes the accounts in data/symptomcheck/accounts.json (the video
 * chat client and the app's configured password) and hands out the bearer token that the form,
 * the answers and the appointment calls (ConsultingRoutes) then need. The form is
 * data/symptomcheck/form.json; the answers are kept under the uid that the booking names.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.UUID;

class SymptomCheckRoutes {

    static final String BASE = "/videochat/v2";

    static void register(StandInServer server) {
        server.on("POST", BASE + "/symptom_check_login_url", call -> login(server, call));
        server.on("GET", BASE + "/symptom_check_anamnese_url", call -> form(server, call));
        server.on("POST", BASE + "/symptom_check_anamnese_url", call -> answers(server, call));
    }

    /** {username, password} of a known account gets a new token; anything else a 401. */
    static void login(StandInServer server, StandInServer.Call call) throws IOException {
        JsonObject request = call.data();
        for (JsonElement element : server.readJsonData("symptomcheck/accounts.json").getAsJsonArray()) {
            JsonObject account = element.getAsJsonObject();
            if (request == null || !account.get("username").equals(request.get("username")) || !account.get("password").equals(request.get("password")))
                continue;
            String token = UUID.randomUUID().toString();
            server.symptomCheckTokens.put(token, account.get("username").getAsString());
            JsonObject reply = new JsonObject();
            reply.addProperty("token", token);
            call.ok(reply);
            return;
        }
        call.error(401, 401, "Unknown username or password");
    }

    /** The account of the request's bearer token, or null after answering 401. */
    static String account(StandInServer server, StandInServer.Call call) throws IOException {
        String header = call.header("Authorization");
        String account = header != null && header.startsWith("Bearer ") ? server.symptomCheckTokens.get(header.substring(7)) : null;
        if (account == null) call.error(401, 401, "Missing or unknown token");
        return account;
    }

    static void form(StandInServer server, StandInServer.Call call) throws IOException {
        if (account(server, call) == null) return;
        call.ok(server.readJsonData("symptomcheck/form.json"));
    }

    /** [{id, value}]: each a field of the form and one of its options; kept under a new uid. */
    static void answers(StandInServer server, StandInServer.Call call) throws IOException {
        if (account(server, call) == null) return;
        JsonElement body = call.json();
        if (body == null || !body.isJsonArray()) {
            call.error(400, 400, "The answers must be an array of {id, value}");
            return;
        }
        JsonArray fields = server.readJsonData("symptomcheck/form.json").getAsJsonObject().getAsJsonArray("form_fields");
        for (JsonElement answer : body.getAsJsonArray()) {
            if (!isOption(fields, answer.getAsJsonObject())) {
                call.error(400, 400, "Not an answer of the form: " + answer);
                return;
            }
        }
        String uid = UUID.randomUUID().toString();
        server.symptomCheckResults.put(uid, body.getAsJsonArray());
        JsonObject reply = new JsonObject();
        reply.addProperty("uid", uid);
        call.ok(reply);
    }

    static boolean isOption(JsonArray fields, JsonObject answer) {
        for (JsonElement element : fields) {
            JsonObject field = element.getAsJsonObject();
            if (!answer.has("id") || field.get("id").getAsLong() != answer.get("id").getAsLong()) continue;
            for (JsonElement option : field.getAsJsonArray("options"))
                if (option.getAsJsonObject().get("value").equals(answer.get("value"))) return true;
        }
        return false;
    }
}
