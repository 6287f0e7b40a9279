// Stand-in for the DrakorMama backend's /api/AdminAPI: in-memory state per instance, seeded from adminapi/seed.json.
package adminapi;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

public final class AdminApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    private final JsonObject state;

    private AdminApiServer(HttpServer server, JsonObject state) {
        this.server = server;
        this.state = state;
    }

    public static AdminApiServer start(int port) {
        try (Reader in = new InputStreamReader(
                AdminApiServer.class.getResourceAsStream("/adminapi/seed.json"), StandardCharsets.UTF_8)) {
            JsonObject state = JsonParser.parseReader(in).getAsJsonObject();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            AdminApiServer api = new AdminApiServer(http, state);
            http.createContext("/api/AdminAPI", api::handle);
            http.start();
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        int code = 200;
        JsonElement body;
        try {
            if (!"GET".equals(ex.getRequestMethod()) || !"/api/AdminAPI".equals(ex.getRequestURI().getPath())) {
                throw new IllegalArgumentException("unsupported request");
            }
            body = dispatch(parseQuery(ex.getRequestURI().getRawQuery()));
        } catch (IllegalArgumentException e) {
            code = 400;
            JsonObject error = new JsonObject();
            error.addProperty("error", e.getMessage());
            body = error;
        }
        byte[] bytes = GSON.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private JsonElement dispatch(Map<String, String> q) {
        if (q.containsKey("register")) {
            return register(q);
        }
        if (q.containsKey("comment")) {
            return comment(q);
        }
        String method = q.getOrDefault("method", "");
        return switch (method) {
            case "get_movies" -> wrap("movie", page(titles("movie"), q));
            case "get_series" -> wrap("series", page(titles("series"), q));
            case "search" -> search(q);
            case "relate" -> relate(required(q, "query"));
            case "watch_movie" -> watch("movie", required(q, "id"));
            case "watch_series" -> watch("series", required(q, "id"));
            case "get_iklan" -> state.get("iklan");
            case "get_category" -> category();
            case "get_movies_comment" -> comments("movie", required(q, "id"));
            case "get_series_comment" -> comments("series", required(q, "id"));
            default -> throw new IllegalArgumentException("unknown method: " + method);
        };
    }

    private JsonObject search(Map<String, String> q) {
        String needle = required(q, "query").toLowerCase(Locale.ROOT);
        Predicate<JsonElement> hit = t -> field(t, "title").contains(needle) || field(t, "tag").contains(needle);
        List<JsonElement> movies = matching(titles("movie"), hit);
        List<JsonElement> series = matching(titles("series"), hit);
        long perPage = number(q, "per_page");
        long from = (number(q, "page") - 1) * perPage;
        long to = from + perPage;
        JsonObject result = wrap("movie", slice(movies, from, to));
        result.add("series", slice(series, from - movies.size(), to - movies.size()));
        return result;
    }

    private JsonObject relate(String tag) {
        String wanted = tag.toLowerCase(Locale.ROOT);
        JsonObject result = wrap("movie", toArray(matching(titles("movie"), t -> tags(t).contains(wanted))));
        result.add("series", toArray(matching(titles("series"), t -> tags(t).contains(wanted))));
        return result;
    }

    private JsonObject watch(String kind, String id) {
        JsonObject title = find(kind, id);
        title.addProperty("views", title.get("views").getAsInt() + 1);
        return ok();
    }

    private JsonArray category() {
        Set<String> tags = new LinkedHashSet<>();
        for (String kind : List.of("movie", "series")) {
            for (JsonElement t : titles(kind)) {
                for (String tag : t.getAsJsonObject().get("tag").getAsString().split(",")) {
                    if (!tag.isBlank()) {
                        tags.add(tag.trim());
                    }
                }
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("id", "1");
        entry.addProperty("value", String.join(", ", tags));
        JsonArray result = new JsonArray();
        result.add(entry);
        return result;
    }

    private JsonArray comments(String kind, String id) {
        find(kind, id);
        JsonArray stored = state.getAsJsonObject("comments").getAsJsonObject(kind).getAsJsonArray(id);
        List<JsonElement> list = stored == null ? new ArrayList<>() : new ArrayList<>(stored.asList());
        list.sort(Comparator.comparingLong((JsonElement c) -> c.getAsJsonObject().get("date").getAsLong()).reversed());
        return toArray(list);
    }

    private JsonObject comment(Map<String, String> q) {
        String kind = q.get("comment");
        if (!"movie".equals(kind) && !"series".equals(kind)) {
            throw new IllegalArgumentException("unknown comment type: " + kind);
        }
        String id = required(q, kind + "_id");
        find(kind, id);
        JsonObject user = user(required(q, "email"));
        if (user == null) {
            throw new IllegalArgumentException("unknown user");
        }
        JsonObject c = new JsonObject();
        c.add("name", user.get("name"));
        c.addProperty("comment", required(q, "msg"));
        c.add("picture", user.get("picture"));
        c.addProperty("date", System.currentTimeMillis() / 1000);
        JsonObject byId = state.getAsJsonObject("comments").getAsJsonObject(kind);
        if (!byId.has(id)) {
            byId.add(id, new JsonArray());
        }
        byId.getAsJsonArray(id).asList().add(0, c);
        return ok();
    }

    private JsonObject register(Map<String, String> q) {
        String email = required(q, "register");
        JsonObject user = user(email);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("email", email);
            state.getAsJsonArray("users").add(user);
        }
        user.addProperty("name", required(q, "name"));
        user.addProperty("picture", q.getOrDefault("picture", ""));
        return ok();
    }

    private JsonObject user(String email) {
        for (JsonElement u : state.getAsJsonArray("users")) {
            if (u.getAsJsonObject().get("email").getAsString().equalsIgnoreCase(email)) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonArray titles(String kind) {
        return state.getAsJsonArray(kind);
    }

    private JsonObject find(String kind, String id) {
        for (JsonElement t : titles(kind)) {
            if (t.getAsJsonObject().get("id").getAsString().equals(id)) {
                return t.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("unknown " + kind + " id: " + id);
    }

    private static String field(JsonElement title, String name) {
        return title.getAsJsonObject().get(name).getAsString().toLowerCase(Locale.ROOT);
    }

    private static List<String> tags(JsonElement title) {
        List<String> tags = new ArrayList<>();
        for (String tag : field(title, "tag").split(",")) {
            tags.add(tag.trim());
        }
        return tags;
    }

    private static List<JsonElement> matching(JsonArray titles, Predicate<JsonElement> test) {
        List<JsonElement> result = new ArrayList<>();
        for (JsonElement t : titles) {
            if (test.test(t)) {
                result.add(t);
            }
        }
        return result;
    }

    private static JsonArray page(JsonArray titles, Map<String, String> q) {
        long perPage = number(q, "per_page");
        long from = (number(q, "page") - 1) * perPage;
        return slice(titles.asList(), from, from + perPage);
    }

    private static JsonArray slice(List<JsonElement> list, long from, long to) {
        int start = (int) Math.max(0, Math.min(from, list.size()));
        int end = (int) Math.max(start, Math.min(to, list.size()));
        return toArray(list.subList(start, end));
    }

    private static JsonArray toArray(List<JsonElement> list) {
        JsonArray array = new JsonArray();
        list.forEach(array::add);
        return array;
    }

    private static JsonObject wrap(String key, JsonArray items) {
        JsonObject result = new JsonObject();
        result.add(key, items);
        return result;
    }

    private static JsonObject ok() {
        JsonObject result = new JsonObject();
        result.addProperty("status", "ok");
        return result;
    }

    private static String required(Map<String, String> q, String name) {
        String value = q.get(name);
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("missing parameter: " + name);
        }
        return value;
    }

    private static int number(Map<String, String> q, String name) {
        String value = required(q, name);
        try {
            int n = Integer.parseInt(value);
            if (n >= 1) {
                return n;
            }
        } catch (NumberFormatException e) {
            // reported below
        }
        throw new IllegalArgumentException("bad parameter: " + name + "=" + value);
    }
}
