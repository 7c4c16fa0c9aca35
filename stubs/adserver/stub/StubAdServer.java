/*
 * Stand-in for the ad server, which can't be had here. It answers on 127.0.0.1 from the data file
 * stubs/adserver/ads.json (the developer keys it accepts, and each zone's suggestions) and serves
 * the placeholder videos in stubs/adserver/videos. It prints a line a request and keeps them for
 * tests. Start it from code with start(port), or from the command line with the port as argument.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class StubAdServer {
    public static final File HOME = new File("stubs/adserver");
    private static final Gson GSON = new Gson();

    /** One received request: method, path, headers by lower-case name, and body. */
    public static class Received {
        public final String method;
        public final String path;
        public final Map<String, String> headers = new TreeMap<>();
        public final String body;

        Received(HttpExchange exchange, String body) {
            this.method = exchange.getRequestMethod();
            this.path = exchange.getRequestURI().getPath();
            for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
                headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
            }
            this.body = body;
        }

        @Override
        public String toString() {
            return method + " " + path + " developer-key=" + headers.get("developer-key") + " " + body;
        }
    }

    public final List<Received> received = Collections.synchronizedList(new ArrayList<Received>());
    private final HttpServer server;
    private final JsonObject data;

    private StubAdServer(int port) throws IOException {
        data = GSON.fromJson(new String(Files.readAllBytes(new File(HOME, "ads.json").toPath()), StandardCharsets.UTF_8), JsonObject.class);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Port 0 takes a free port. */
    public static StubAdServer start(int port) throws IOException {
        return new StubAdServer(port);
    }

    public static void main(String[] args) throws IOException {
        StubAdServer server = start(Integer.parseInt(args[0]));
        System.out.println("Stub ad server: " + server.apiUrl());
    }

    /** The address for ApiClient.baseUrl. */
    public String apiUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/suggestions/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The requests received on paths ending with the given text. */
    public List<Received> receivedAt(String pathEnd) {
        List<Received> result = new ArrayList<>();
        synchronized (received) {
            for (Received request : received) {
                if (request.path.endsWith(pathEnd)) {
                    result.add(request);
                }
            }
        }
        return result;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Received request = new Received(exchange, new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        received.add(request);
        System.out.println("Stub ad server got " + request);
        String path = request.path;
        if (path.startsWith("/videos/")) {
            File video = new File(new File(HOME, "videos"), path.substring("/videos/".length()));
            if (video.isFile()) {
                reply(exchange, 200, Files.readAllBytes(video.toPath()));
            } else {
                reply(exchange, 404, "no such video".getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        if (!"POST".equals(request.method)) {
            reply(exchange, 405, "POST only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonElement key = GSON.toJsonTree(request.headers.get("developer-key"));
        if (!data.getAsJsonArray("developerKeys").contains(key)) {
            reply(exchange, 401, "unknown developer key".getBytes(StandardCharsets.UTF_8));
            return;
        }
        JsonObject body = GSON.fromJson(request.body, JsonObject.class);
        JsonObject answer = new JsonObject();
        if (path.endsWith("/get-reward")) {
            JsonObject suggestion = findSuggestion(body.get("suggestionId").getAsString());
            answer.addProperty("rewarded", suggestion != null && suggestion.get("rewarded").getAsBoolean());
        } else if (path.endsWith("/tracker/done/") || path.endsWith("/status/")) {
            answer.addProperty("ok", true);
        } else {
            answer.add("suggestions", suggestionsOf(body.get("zoneId").getAsString()));
            answer.addProperty("selectDirectAdRandomly", false);
        }
        reply(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JsonArray suggestionsOf(String zoneId) {
        JsonArray result = new JsonArray();
        JsonArray zone = data.getAsJsonObject("zones").getAsJsonArray(zoneId);
        if (zone != null) {
            for (JsonElement element : zone) {
                JsonObject stored = element.getAsJsonObject();
                JsonObject suggestion = new JsonObject();
                suggestion.add("suggestionId", stored.get("suggestionId"));
                suggestion.add("callToActionId", stored.get("callToActionId"));
                suggestion.add("app", stored.get("app"));
                suggestion.addProperty("videoUrl", "http://127.0.0.1:" + server.getAddress().getPort()
                        + "/videos/" + stored.get("video").getAsString());
                result.add(suggestion);
            }
        }
        return result;
    }

    private JsonObject findSuggestion(String suggestionId) {
        for (Map.Entry<String, JsonElement> zone : data.getAsJsonObject("zones").entrySet()) {
            for (JsonElement element : zone.getValue().getAsJsonArray()) {
                if (element.getAsJsonObject().get("suggestionId").getAsString().equals(suggestionId)) {
                    return element.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static void reply(HttpExchange exchange, int code, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
