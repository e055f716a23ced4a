package com.dallezo.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's web API: a small HTTP server on a free loopback port that answers the
 * endpoints the app's requests call, from an in-memory store seeded by seed.json. Each area of the
 * API registers its routes from its own class (see Api).
 */
public class Backend {

    /** One area of the API: registers its routes on the backend. */
    public interface Api {
        void register(Backend backend);
    }

    /** Answers one request; the returned object is sent as JSON, a Response as it is. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    private static int port;

    public final Store store;
    private final HttpServer server;
    private final List<Route> routes = new ArrayList<>();

    public Backend() throws IOException {
        this(Store.seeded());
    }

    public Backend(Store store) throws IOException {
        this.store = store;
        // Every backend of this JVM takes the port of the first, since the app reads its API
        // setting once per process and test classes share that process.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        port = server.getAddress().getPort();
        server.createContext("/", this::dispatch);
        for (Api api : Apis.ALL) {
            api.register(this);
        }
    }

    public Backend start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The base URL that the app's traveller.api.url setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Routes METHOD and a path with {name} parts, such as "GET", "/api/v1/trips/{id}". */
    public void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            for (Route route : routes) {
                Matcher m = route.pattern.matcher(path);
                if (route.method.equals(exchange.getRequestMethod()) && m.matches()) {
                    Map<String, String> params = new LinkedHashMap<>();
                    for (int i = 0; i < route.names.size(); i++) {
                        params.put(route.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
                    }
                    Object result = route.handler.handle(new Call(exchange, params));
                    send(exchange, result instanceof Response ? (Response) result : Response.json(200, result));
                    return;
                }
            }
            send(exchange, Response.error(404, "No route for " + exchange.getRequestMethod() + " " + path));
        } catch (Exception e) {
            send(exchange, Response.error(500, String.valueOf(e)));
        }
    }

    private static void send(HttpExchange exchange, Response response) throws IOException {
        byte[] body = response.bytes != null ? response.bytes : response.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.handler = handler;
            Matcher m = Pattern.compile("\\{(\\w+)}").matcher(path);
            StringBuffer regex = new StringBuffer();
            while (m.find()) {
                names.add(m.group(1));
                m.appendReplacement(regex, "([^/]+)");
            }
            m.appendTail(regex);
            pattern = Pattern.compile(regex.toString());
        }
    }

    /** One request: its path parameters, query, headers and body. */
    public static final class Call {
        public final HttpExchange exchange;
        public final Map<String, String> path;
        public final Map<String, String> query = new LinkedHashMap<>();
        private String body;

        Call(HttpExchange exchange, Map<String, String> path) throws IOException {
            this.exchange = exchange;
            this.path = path;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                    query.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }

        public String header(String name) {
            return exchange.getRequestHeaders().getFirst(name);
        }

        public String body() throws IOException {
            if (body == null) {
                InputStream in = exchange.getRequestBody();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
                body = new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
            return body;
        }

        /** The body as JSON, or a form body as a JSON object of its fields. */
        public JsonObject json() throws IOException {
            String text = body();
            if (text.trim().startsWith("{")) {
                return new JsonParser().parse(text).getAsJsonObject();
            }
            JsonObject form = new JsonObject();
            if (!text.isEmpty()) {
                for (String pair : text.split("&")) {
                    int eq = pair.indexOf('=');
                    form.addProperty(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
            return form;
        }
    }

    /** A status code and a body. */
    public static final class Response {
        public final int code;
        public final String body;
        public final String contentType;
        /** A body that is not text, such as a stored file; sent instead of body when set. */
        public final byte[] bytes;

        public Response(int code, String body, String contentType) {
            this.code = code;
            this.body = body;
            this.contentType = contentType;
            this.bytes = null;
        }

        public Response(int code, byte[] bytes, String contentType) {
            this.code = code;
            this.body = "";
            this.contentType = contentType;
            this.bytes = bytes;
        }

        public static Response json(int code, Object body) {
            return new Response(code, body instanceof JsonElement ? body.toString() : GSON.toJson(body),
                    "application/json; charset=utf-8");
        }

        /** An error in the app's envelope: {"success": false, "error": ..., "errors": [...]}. */
        public static Response error(int code, String message) {
            JsonObject body = new JsonObject();
            body.addProperty("success", false);
            body.addProperty("error", message);
            com.google.gson.JsonArray errors = new com.google.gson.JsonArray();
            errors.add(message);
            body.add("errors", errors);
            return json(code, body);
        }
    }

    static JsonElement read(InputStream in) {
        return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
    }
}
