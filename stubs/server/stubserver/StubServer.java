// Stand-in for the app's backend and the survey SDK's API: a small HTTP server on 127.0.0.1 that
// answers from its data files (stubs/server/*.json) and records every request it is sent.
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class StubServer {

    /** The port of the app's config URL setting (res/values: config_url). */
    public static final int PORT = 18080;

    private final HttpServer http;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private JsonObject data;

    public StubServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        reset();
        SurveyApi.register(this);
        http.start();
    }

    /** Reloads the data files, forgetting what earlier requests changed. */
    public synchronized void reset() throws IOException {
        data = load("data.json");
        requests.clear();
    }

    public static JsonObject load(String file) throws IOException {
        return JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server", file)),
                StandardCharsets.UTF_8)).getAsJsonObject();
    }

    public JsonObject data() {
        return data;
    }

    /** "METHOD path?query" of every request received, oldest first. */
    public List<String> requests() {
        return requests;
    }

    public void handle(String path, HttpHandler handler) {
        http.createContext(path, exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            try {
                synchronized (this) {
                    handler.handle(exchange);
                }
            } finally {
                exchange.close();
            }
        });
    }

    public static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public void stop() {
        http.stop(0);
    }
}
