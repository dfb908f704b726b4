/*
 * Stand-in backend (see StandInServer): document submissions and user documents.
 *
 * A submission is a multipart upload of the submission JSON and one zip of photos per document,
 * under an account token from data/documents/accounts.json; it is checked and stored with the
 * device named in the JSON. The user documents are listed in data/userdocuments/documents.json,
 * with their PDFs beside it, for the users whose data the app has sent (see AppRoutes.userData):
 * the app names the user by md5(ekvnr + email), which the server computes the same way.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class DocumentRoutes {

    static void register(StandInServer server) {
        server.on("POST", "/documents/import", call -> submission(server, call));
        server.on("POST", "/userdocuments/list", call -> userDocumentList(server, call));
        server.on("POST", "/userdocuments/content", call -> userDocumentContent(server, call));
    }

    /** One part of a multipart body. */
    static class Part {
        String fileName;
        byte[] content;
    }

    /**
     * The submission JSON (the part whose file ends in .json) and one zip per document: the zip's
     * file name, URL-decoded, is the document's fileName and its entries are the document's photos,
     * one file per photo id. Stored with the device under "submissions".
     */
    static void submission(StandInServer server, StandInServer.Call call) throws IOException {
        if (!knownAccount(server, "documents/accounts.json", call.header("X-i42AccountToken"))) {
            call.error(401, 401, "Unknown X-i42AccountToken");
            return;
        }
        List<Part> parts = parts(call.header("Content-Type"), call.body());
        if (parts == null) {
            call.error(400, 400, "A multipart/form-data body is required");
            return;
        }
        JsonObject submission = null;
        Map<String, Part> zips = new HashMap<>();
        for (Part part : parts) {
            if (part.fileName == null) continue;
            if (part.fileName.endsWith(".json") && submission == null) {
                submission = jsonObject(part.content);
            } else {
                zips.put(URLDecoder.decode(part.fileName, StandardCharsets.UTF_8), part);
            }
        }
        if (submission == null || !AppRoutes.nonEmpty(submission, "deviceId")
                || !submission.has("documents") || !submission.get("documents").isJsonArray()) {
            call.error(400, 400, "The submission JSON with deviceId and documents is required");
            return;
        }
        JsonArray documents = submission.getAsJsonArray("documents");
        if (documents.size() == 0) {
            call.error(400, 400, "The submission has no documents");
            return;
        }
        JsonObject files = new JsonObject();
        for (JsonElement element : documents) {
            String problem = checkDocument(element, zips, files);
            if (problem != null) {
                call.error(400, 400, problem);
                return;
            }
        }
        if (!files.keySet().containsAll(zips.keySet())) {
            call.error(400, 400, "Every uploaded zip must belong to one of the submission's documents");
            return;
        }
        JsonObject stored = new JsonObject();
        stored.addProperty("received", System.currentTimeMillis() / 1000);
        stored.add("submission", submission);
        stored.add("files", files);
        JsonObject device = server.device(submission.get("deviceId").getAsString());
        synchronized (device) {
            if (!device.has("submissions")) device.add("submissions", new JsonArray());
            device.getAsJsonArray("submissions").add(stored);
        }
        JsonObject reply = AppRoutes.stamp(new JsonObject());
        reply.addProperty("documents", documents.size());
        call.ok(reply);
    }

    /** The bytes as a JSON object, or null when they are none. */
    static JsonObject jsonObject(byte[] bytes) {
        try {
            JsonElement element = JsonParser.parseString(new String(bytes, StandardCharsets.UTF_8));
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Null when the document has its zip with exactly one entry per photo; else what is wrong. */
    static String checkDocument(JsonElement element, Map<String, Part> zips, JsonObject files) throws IOException {
        JsonObject document = element.isJsonObject() ? element.getAsJsonObject() : null;
        if (document == null || !AppRoutes.nonEmpty(document, "documentId") || !AppRoutes.nonEmpty(document, "fileName")
                || !document.has("photos") || !document.get("photos").isJsonArray()) {
            return "Every document needs documentId, fileName and photos";
        }
        String fileName = document.get("fileName").getAsString();
        Part zip = zips.get(fileName);
        if (zip == null) return "No zip uploaded for " + fileName;
        Set<String> photos = new HashSet<>();
        for (JsonElement photo : document.getAsJsonArray("photos")) {
            if (!photo.isJsonPrimitive()) return fileName + ": photos must be photo ids";
            photos.add(photo.getAsString());
        }
        Set<String> found = new HashSet<>();
        JsonArray entries = new JsonArray();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip.content))) {
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                long size = in.readAllBytes().length;
                String name = entry.getName();
                String photo = name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name;
                if (size == 0 || !photos.contains(photo) || !found.add(photo))
                    return fileName + ": " + name + " is not one of the document's photos";
                JsonObject stored = new JsonObject();
                stored.addProperty("name", name);
                stored.addProperty("size", size);
                entries.add(stored);
            }
        } catch (IOException e) {
            return fileName + " is not a readable zip: " + e.getMessage();
        }
        if (!found.equals(photos)) return fileName + " lacks photos of the document";
        files.add(fileName, entries);
        return null;
    }

    /** The parts of a multipart/form-data body, or null when it is none or is cut off. */
    static List<Part> parts(String contentType, byte[] body) {
        Matcher boundary = contentType == null ? null : Pattern.compile("^multipart/form-data;.*boundary=\"?([^\";]+)").matcher(contentType);
        if (boundary == null || !boundary.find()) return null;
        byte[] delimiter = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        List<Part> parts = new ArrayList<>();
        // The first delimiter has no line break before it: read the body as if it had one.
        byte[] text = new byte[body.length + 2];
        text[0] = '\r';
        text[1] = '\n';
        System.arraycopy(body, 0, text, 2, body.length);
        int at = indexOf(text, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < text.length && text[start] == '-' && text[start + 1] == '-') return parts;
            int headersEnd = indexOf(text, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int next = headersEnd < 0 ? -1 : indexOf(text, delimiter, headersEnd + 4);
            if (next < 0) return null;
            String headers = new String(text, start, headersEnd - start, StandardCharsets.UTF_8);
            Part part = new Part();
            part.fileName = headerValue(headers, "filename");
            part.content = Arrays.copyOfRange(text, headersEnd + 4, next);
            parts.add(part);
            at = next;
        }
        return null;
    }

    static String headerValue(String headers, String key) {
        Matcher matcher = Pattern.compile("(?i)content-disposition:[^\r\n]*?[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    static int indexOf(byte[] bytes, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= bytes.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (bytes[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** The user documents, named in the body's language ("de", else "en"): [{"serverId","name"}]. */
    static void userDocumentList(StandInServer server, StandInServer.Call call) throws IOException {
        if (userOfToken(server, call.header("X-i42UserToken")) == null) {
            call.error(401, 401, "Unknown X-i42UserToken");
            return;
        }
        JsonObject request = call.data();
        if (request == null || !AppRoutes.nonEmpty(request, "language")) {
            call.error(400, 400, "language is required");
            return;
        }
        String language = "de".equals(request.get("language").getAsString()) ? "de" : "en";
        JsonArray list = new JsonArray();
        for (JsonElement element : server.readJsonData("userdocuments/documents.json").getAsJsonArray()) {
            JsonObject document = element.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("serverId", document.get("serverId"));
            item.add("name", document.getAsJsonObject("name").get(language));
            list.add(item);
        }
        call.ok(list);
    }

    /** The PDF of the document with the body's serverId. */
    static void userDocumentContent(StandInServer server, StandInServer.Call call) throws IOException {
        if (userOfToken(server, call.header("X-i42UserToken")) == null) {
            call.error(401, 401, "Unknown X-i42UserToken");
            return;
        }
        JsonObject request = call.data();
        if (request == null || !request.has("serverId") || !request.get("serverId").isJsonPrimitive()) {
            call.error(400, 400, "serverId is required");
            return;
        }
        for (JsonElement element : server.readJsonData("userdocuments/documents.json").getAsJsonArray()) {
            JsonObject document = element.getAsJsonObject();
            if (!document.get("serverId").getAsString().equals(request.get("serverId").getAsString())) continue;
            Path file = server.data.resolve("userdocuments").resolve(document.get("file").getAsString());
            call.send(200, "application/pdf", Files.readAllBytes(file));
            return;
        }
        call.error(404, 404, "No document " + request.get("serverId"));
    }

    /** The user whose md5(ekvnr + email), as the app computes it, is the token; null if none is. */
    static JsonObject userOfToken(StandInServer server, String token) {
        if (token == null || token.isEmpty()) return null;
        for (JsonObject device : server.devices.values()) {
            JsonObject user = device.has("user") && device.get("user").isJsonObject() ? device.getAsJsonObject("user") : null;
            // Without an insurance number nobody is insured here.
            if (user == null || !AppRoutes.nonEmpty(user, "ekvnr")) continue;
            String email = AppRoutes.nonEmpty(user, "email") ? user.get("email").getAsString() : "";
            if (StandInServer.md5(user.get("ekvnr").getAsString() + email).equalsIgnoreCase(token)) return user;
        }
        return null;
    }

    /** Whether the token is one of the accounts listed in the data file. */
    static boolean knownAccount(StandInServer server, String accountsFile, String token) throws IOException {
        if (token == null || token.isEmpty()) return false;
        for (JsonElement account : server.readJsonData(accountsFile).getAsJsonArray())
            if (account.getAsString().equals(token)) return true;
        return false;
    }
}
