// Part of the stand-in for the app's backend (which can't be had): an HTTPS server with an in-memory store.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, which can't be had: one HTTPS server on 127.0.0.1:443 that
 * answers for api.shop.example, api.example, api.store.example and api.service.example alike
 * (stubs/hosts points those names here; stubs/server.p12 holds its certificate and serves as the
 * JVM's trust store). Every endpoint works on the in-memory {@link Store} seeded from
 * stubs/data.json. Errors are HTTP 200 bodies with "status" and "message", as the app expects.
 */
public final class StubServer {
    /** One endpoint: returns a JSON element, a String (sent as it is) or a byte[] (a file). */
    interface Endpoint {
        Object answer(Request request) throws Exception;
    }

    /** What an endpoint gets: the parameters (query and form body) and the member, if known. */
    static final class Request {
        final String method;
        final String path;
        final Map<String, String> params;
        final JsonObject member;
        final String token;

        Request(String method, String path, Map<String, String> params, JsonObject member, String token) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.member = member;
            this.token = token;
        }

        String param(String name) {
            String value = params.get(name);
            return value == null ? "" : value;
        }
    }

    private static final Map<String, Endpoint> ENDPOINTS = new LinkedHashMap<>();
    private static HttpsServer server;
    private static Store store;

    private StubServer() {
    }

    static void on(String method, String path, Endpoint endpoint) {
        ENDPOINTS.put(method + " " + path, endpoint);
    }

    /** An endpoint for a logged-in member only; without one it answers {@link #needLogin()}. */
    static void onMember(String method, String path, Endpoint endpoint) {
        on(method, path, r -> r.member == null ? needLogin() : endpoint.answer(r));
    }

    /** Starts the server once per JVM and returns its store. */
    public static synchronized Store start() throws Exception {
        if (store != null) {
            return store;
        }
        store = new Store(System.getProperty("backend.data", "stubs/data.json"));
        Endpoints.register(store);
        String keystore = System.getProperty("backend.keystore", "stubs/server.p12");
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            keys.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        try {
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1",
                    Integer.getInteger("backend.port", 443)), 0);
        } catch (BindException alreadyRunning) {
            System.out.println("backend: port in use, using the server that runs there");
            return store;
        }
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", StubServer::handle);
        server.start();
        return store;
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend: listening on https://127.0.0.1:" + server.getAddress().getPort());
    }

    private static void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            Map<String, String> params = new HashMap<>();
            parse(exchange.getRequestURI().getRawQuery(), params);
            byte[] body = readAll(exchange.getRequestBody());
            if (body.length > 0) {
                parse(new String(body, StandardCharsets.UTF_8), params);
            }
            Object answer;
            synchronized (store) {
                String token = exchange.getRequestHeaders().getFirst("Authorization");
                JsonObject member = store.member(exchange.getRequestHeaders().getFirst("User-ID"), token);
                Request request = new Request(exchange.getRequestMethod(), path, params, member, token);
                Endpoint endpoint = find(request.method, path);
                answer = endpoint == null ? null : endpoint.answer(request);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            } else if (answer instanceof byte[]) {
                send(exchange, 200, "application/octet-stream", (byte[]) answer);
            } else if (answer instanceof Page) {
                send(exchange, 200, "text/html; charset=utf-8", ((Page) answer).html.getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the client is gone
            }
        }
    }

    /** An exact path first, then the longest registered prefix ending in "/" (e.g. "img/"). */
    private static Endpoint find(String method, String path) {
        Endpoint endpoint = ENDPOINTS.get(method + " " + path);
        String key = method + " " + path;
        while (endpoint == null && key.contains("/")) {
            key = key.substring(0, key.lastIndexOf('/'));
            endpoint = ENDPOINTS.get(key + "/");
        }
        return endpoint;
    }

    /** An HTML page answer. */
    static final class Page {
        final String html;

        Page(String html) {
            this.html = html;
        }
    }

    static JsonObject error(int status, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("status", status);
        error.addProperty("message", message);
        return error;
    }

    static JsonObject needLogin() {
        return error(401, "请先登录");
    }

    private static void parse(String query, Map<String, String> into) throws Exception {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    private static byte[] readAll(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        // No kept-alive connections: a pooled one that the server has dropped fails the next call.
        exchange.getResponseHeaders().set("Connection", "close");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JsonElement parseJson(InputStream in) {
        return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    static JsonArray array(JsonObject from, String name) {
        return from.has(name) ? from.getAsJsonArray(name) : new JsonArray();
    }

    /**
     * A paged list's answer: page {@code page} of {@code items} in the shape the app reads, their
     * total and the page size.
     */
    static <T> JsonObject pageAnswer(List<T> items, String page, int size, java.util.function.Function<T, JsonObject> shape) {
        JsonArray list = new JsonArray();
        for (T item : page(items, page, size)) {
            list.add(shape.apply(item));
        }
        JsonObject answer = new JsonObject();
        answer.add("list", list);
        answer.addProperty("total", String.valueOf(items.size()));
        answer.addProperty("pagesize", size);
        return answer;
    }

    /** Page {@code page} (from 1; empty or below 1 is 1) of {@code items}, {@code size} to a page. */
    static <T> List<T> page(List<T> items, String page, int size) {
        int from = (Math.max(page.isEmpty() ? 1 : Integer.parseInt(page), 1) - 1) * size;
        return items.subList(Math.min(from, items.size()), Math.min(from + size, items.size()));
    }
}
