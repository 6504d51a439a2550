// Stand-in for the app's backend and the survey SDK's API: an HTTP server on 127.0.0.1 answering from stubs/server/*.json.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {

    /** The port of the app's config URL setting (res/values: config_url). */
    public static final int PORT = 18080;

    private final HttpServer http;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private int inFlight;
    private long lastAnswer;
    private JsonObject data;

    public StubServer() throws IOException {
        http = bind();
        reset();
        AppApi.register(this);
        SurveyApi.register(this);
        http.start();
    }

    /** Binds the port, waiting up to a minute while another test JVM on this machine still holds it. */
    private static HttpServer bind() throws IOException {
        for (int attempt = 1; ; attempt++) {
            try {
                return HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (BindException e) {
                if (attempt == 120) {
                    throw e;
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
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

    /** The carrier has charged this number: from now on billing answers it as paid. */
    public synchronized void markPaid(String msisdn) {
        AppApi.subscriber(data, msisdn).addProperty("paid", true);
    }

    /** The OTP last sent to this number and not used yet, or null. */
    public synchronized String lastOtp(String msisdn) {
        JsonElement otp = AppApi.subscriber(data, msisdn).get("otp");
        return otp == null ? null : otp.getAsString();
    }

    /** The view count of a video or live channel, or -1 for an unknown id. */
    public synchronized int views(String id) {
        JsonObject item = AppApi.video(data, id);
        if (item == null) {
            item = AppApi.find(data.getAsJsonArray("live"), id);
        }
        return item == null ? -1 : item.get("views").getAsInt();
    }

    /** How many users like this video. */
    public synchronized int likes(String videoId) {
        return AppApi.likers(data, videoId).size();
    }

    public void handle(String path, HttpHandler handler) {
        http.createContext(path, exchange -> {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            busy(1);
            try {
                synchronized (this) {
                    handler.handle(exchange);
                }
            } finally {
                exchange.close();
                busy(-1);
            }
        });
    }

    private synchronized void busy(int change) {
        inFlight += change;
        lastAnswer = System.currentTimeMillis();
    }

    /**
     * Waits (2 s at most) until no request has been open for 200 ms, so that the app's clients hand
     * their answers to the main looper before the test ends, and not in the next test's setup.
     */
    public void awaitQuiet() throws InterruptedException {
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            synchronized (this) {
                if (inFlight == 0 && System.currentTimeMillis() - lastAnswer > 200) {
                    return;
                }
            }
            Thread.sleep(20);
        }
    }

    /** The decoded query parameters of a request (form decoding: '+' is a space). */
    public static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                } else if (!pair.isEmpty()) {
                    params.put(decode(pair), "");
                }
            }
        }
        return params;
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** The request body as a JSON object (an empty object when there is none). */
    public static JsonObject body(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        return text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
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
