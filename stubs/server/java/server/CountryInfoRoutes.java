/*
 * Stand-in backend (see StandInServer): country information (country list, notes, topics). The
 * countries are in data/countryinfo/countries.json, the topic tree's names in topics.json and each
 * country's notes and bricks in <iso>.json (a country without a file has neither). Texts are
 * objects with one value per language ("de", "en") or plain strings.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Locale;

class CountryInfoRoutes {

    static void register(StandInServer server) {
        server.on("POST", "/country_info_list", call -> countryList(server, call));
        server.on("POST", "/country_info_note", call -> notes(server, call));
        server.on("POST", "/country_info_data", call -> infoData(server, call));
    }

    /** Every country with id, its name in the requested language and ISO. */
    static void countryList(StandInServer server, StandInServer.Call call) throws IOException {
        String language = language(call.data());
        JsonArray countries = new JsonArray();
        for (JsonElement element : server.readJsonData("countryinfo/countries.json").getAsJsonArray()) {
            JsonObject country = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("id", country.get("id"));
            item.addProperty("name", text(country.get("name"), language));
            item.add("iso", country.get("iso"));
            countries.add(item);
        }
        JsonObject data = new JsonObject();
        data.add("countryList", countries);
        call.ok(wrap(data));
    }

    /** The notes of the requested countries; dates (yyyy-MM-dd in the file) as unix seconds. */
    static void notes(StandInServer server, StandInServer.Call call) throws IOException {
        JsonObject request = call.data();
        JsonArray files = countryFiles(server, call, request);
        if (files == null) return;
        String language = language(request);
        JsonArray notes = new JsonArray();
        for (JsonElement file : files) {
            for (JsonElement element : list(file.getAsJsonObject(), "note")) {
                JsonObject note = element.getAsJsonObject();
                JsonObject item = new JsonObject();
                for (String key : new String[]{"id", "type_id", "category_id", "lat", "lng", "radius"})
                    if (note.has(key)) item.add(key, note.get(key));
                for (String key : new String[]{"headline", "short_text", "text", "source", "location"})
                    if (note.has(key)) item.addProperty(key, text(note.get(key), language));
                for (String key : new String[]{"start", "end"})
                    if (note.has(key)) item.addProperty(key, LocalDate.parse(note.get(key).getAsString()).atStartOfDay().toEpochSecond(ZoneOffset.UTC));
                notes.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("note", notes);
        call.ok(wrap(data));
    }

    /** The requested countries' bricks and the topics, sections and subsections they name. */
    static void infoData(StandInServer server, StandInServer.Call call) throws IOException {
        JsonObject request = call.data();
        JsonArray files = countryFiles(server, call, request);
        if (files == null) return;
        String language = language(request);
        JsonObject names = server.readJsonData("countryinfo/topics.json").getAsJsonObject();
        JsonObject data = new JsonObject();
        JsonArray bricks = new JsonArray();
        data.add("topic", new JsonArray());
        data.add("section", new JsonArray());
        data.add("subsection", new JsonArray());
        data.add("brick", bricks);
        for (JsonElement file : files) {
            for (JsonElement element : list(file.getAsJsonObject(), "brick")) {
                JsonObject brick = element.getAsJsonObject().deepCopy();
                brick.addProperty("text", text(brick.get("text"), language));
                if (brick.has("address")) brick.addProperty("address", text(brick.get("address"), language));
                bricks.add(brick);
                addNamed(names, "topic", brick.get("topic_id").getAsInt(), language, data);
                addNamed(names, "section", brick.get("section_id").getAsInt(), language, data);
                addNamed(names, "subsection", brick.get("sub_section_id").getAsInt(), language, data);
            }
        }
        call.ok(wrap(data));
    }

    /** Adds the named entry {id, name, sort} to data's list of that kind, once. */
    static void addNamed(JsonObject names, String kind, int id, String language, JsonObject data) {
        JsonArray target = data.getAsJsonArray(kind);
        for (JsonElement element : target)
            if (element.getAsJsonObject().get("id").getAsInt() == id) return;
        for (JsonElement element : names.getAsJsonArray(kind)) {
            JsonObject named = element.getAsJsonObject();
            if (named.get("id").getAsInt() != id) continue;
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("name", text(named.get("name"), language));
            item.add("sort", named.get("sort"));
            target.add(item);
        }
    }

    /** The data files of the request's "country" ids (none for a country without one); null after an error reply. */
    static JsonArray countryFiles(StandInServer server, StandInServer.Call call, JsonObject request) throws IOException {
        if (request == null || !request.has("country") || !request.get("country").isJsonArray()) {
            call.error(400, 400, "data.country is missing");
            return null;
        }
        JsonArray files = new JsonArray();
        for (JsonElement element : server.readJsonData("countryinfo/countries.json").getAsJsonArray()) {
            JsonObject country = element.getAsJsonObject();
            String name = "countryinfo/" + country.get("iso").getAsString().toLowerCase(Locale.ROOT) + ".json";
            if (request.getAsJsonArray("country").contains(country.get("id")) && Files.isRegularFile(server.data.resolve(name)))
                files.add(server.readJsonData(name));
        }
        return files;
    }

    static JsonArray list(JsonObject file, String key) {
        return file.has(key) ? file.getAsJsonArray(key) : new JsonArray();
    }

    /** "de" when asked for, else "en", as the app sends it. */
    static String language(JsonObject request) {
        return request != null && request.has("language") && "de".equals(request.get("language").getAsString()) ? "de" : "en";
    }

    /** A text in the language, in English when it has none in that language, or the plain string. */
    static String text(JsonElement value, String language) {
        if (value == null || value.isJsonNull()) return "";
        if (!value.isJsonObject()) return value.getAsString();
        JsonObject texts = value.getAsJsonObject();
        return texts.has(language) ? texts.get(language).getAsString() : texts.get("en").getAsString();
    }

    static JsonObject wrap(JsonObject data) {
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }
}
