/*
 * Stand-in for the app's backend servers (authentication, user data, pings, push registration,
 * the info pages and, added by the areas' route classes, the rest), which cannot be had here.
 * Built with the tests and the start, not into the app. It listens where the string settings
 * point (http://localhost:8080), keeps its state in memory and reads its data from the files in
 * stubs/server/data. Every answer is computed from the request.
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class StandInServer {

    public static final int PORT = 8080;

    public interface Route {
        void handle(Call call) throws IOException;
    }

    private final HttpServer http;
    private final List<Object[]> routes = new ArrayList<>();
    /** The data folder: stubs/server/data, or the system property standin.data. */
    public final Path data;
    /** What the app sent, per device id (X-i42Device or the body's deviceId). */
    public final Map<String, JsonObject> devices = new ConcurrentHashMap<>();
    /** The symptom check's bearer tokens, with their account. */
    final Map<String, String> symptomCheckTokens = new ConcurrentHashMap<>();
    /** The symptom check answers, by their uid. */
    final Map<String, JsonArray> symptomCheckResults = new ConcurrentHashMap<>();
    /** The blood-pressure users by insurance number: {"user":…,"bloodPressure":[…]}. */
    final Map<String, JsonObject> healthUsers = new ConcurrentHashMap<>();

    private StandInServer(int port) throws IOException {
        data = Paths.get(System.getProperty("standin.data", "stubs/server/data")).toAbsolutePath();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::dispatch);
        AppRoutes.register(this);
        CountryInfoRoutes.register(this);
        ConsultingRoutes.register(this);
        SymptomCheckRoutes.register(this);
        ChatRoutes.register(this);
        DocumentRoutes.register(this);
        HealthRoutes.register(this);
    }

    public static StandInServer start(int port) throws IOException {
        StandInServer server = new StandInServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    /** A path that ends in "/*" takes every path below it; Call.rest() gives what follows. */
    public void on(String method, String path, Route route) {
        routes.add(new Object[]{method, path, route});
    }

    /** The device's stored state, created on first use. */
    public JsonObject device(String id) {
        return devices.computeIfAbsent(id, key -> new JsonObject());
    }

    public String readData(String name) throws IOException {
        return new String(Files.readAllBytes(data.resolve(name)), StandardCharsets.UTF_8);
    }

    public JsonElement readJsonData(String name) throws IOException {
        return JsonParser.parseString(readData(name));
    }

    /** Lower-case hex MD5 of the text's UTF-8 bytes, as the app hashes its tokens. */
    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Call call = new Call(exchange);
        try {
            // An exact path wins, then the longest "/*" route that the path lies below.
            Object[] best = null;
            for (Object[] route : routes) {
                String path = (String) route[1];
                if (!route[0].equals(exchange.getRequestMethod())) continue;
                if (path.equals(call.path())) {
                    best = route;
                    break;
                }
                String base = path.endsWith("/*") ? path.substring(0, path.length() - 2) : null;
                if (base != null && call.path().startsWith(base + "/") && (best == null || path.length() > ((String) best[1]).length()))
                    best = route;
            }
            if (best != null) {
                String path = (String) best[1];
                call.rest = path.endsWith("/*") ? call.path().substring(path.length() - 1) : "";
                ((Route) best[2]).handle(call);
                return;
            }
            call.error(404, 404, "No such resource: " + call.path());
        } catch (RuntimeException e) {
            call.error(500, 500, String.valueOf(e));
        } finally {
            System.out.println("stand-in server: " + exchange.getRequestMethod() + " " + call.path() + " " + exchange.getResponseCode());
            exchange.close();
        }
    }

    /** One request and its answer. */
    public static class Call {
        final HttpExchange exchange;
        String rest = "";
        private byte[] body;

        Call(HttpExchange exchange) {
            this.exchange = exchange;
        }

        public String path() {
            return exchange.getRequestURI().getPath();
        }

        /** The part of the path below a "/*" route. */
        public String rest() {
            return rest;
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        /** The address the app reached this server under, for links that point back at it. */
        public String base() {
            return "http://" + header("Host");
        }

        public byte[] body() throws IOException {
            if (body == null) {
                try (InputStream in = exchange.getRequestBody()) {
                    body = in.readAllBytes();
                }
            }
            return body;
        }

        /** The body as JSON, or null when it is none. */
        public JsonElement json() throws IOException {
            try {
                JsonElement element = JsonParser.parseString(new String(body(), StandardCharsets.UTF_8));
                return element.isJsonNull() ? null : element;
            } catch (RuntimeException e) {
                return null;
            }
        }

        /** The body's "data" object (the app's request wrapper), or the body itself. */
        public JsonObject data() throws IOException {
            JsonElement json = json();
            if (json == null || !json.isJsonObject()) return null;
            JsonObject object = json.getAsJsonObject();
            return object.has("data") && object.get("data").isJsonObject() ? object.getAsJsonObject("data") : object;
        }

        public void send(int status, String contentType, byte[] bytes) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }

        /** JSON with exactly the content type that core.api.Api reads a body under. */
        public void json(int status, JsonElement json) throws IOException {
            send(status, "application/json", json.toString().getBytes(StandardCharsets.UTF_8));
        }

        public void ok(JsonElement json) throws IOException {
            json(200, json);
        }

        /** An error as the app reads it: {"error":{"code":…,"msg":…}} under an HTTP status. */
        public void error(int status, int code, String msg) throws IOException {
            JsonObject error = new JsonObject();
            error.addProperty("code", code);
            error.addProperty("msg", msg);
            JsonObject reply = new JsonObject();
            reply.add("error", error);
            json(status, reply);
        }
    }

    /** Runs the server until the process ends: java server.StandInServer [port]. */
    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("stand-in server on http://localhost:" + server.http.getAddress().getPort() + ", data in " + server.data);
    }
}
