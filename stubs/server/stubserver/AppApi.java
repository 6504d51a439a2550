// Stand-in for the app's backend API (config, catalogue, feeds, search, views, likes, billing, images, pages), served by StubServer.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

final class AppApi {

    private static final byte[] THUMBNAIL = png(16, new Color(0x5C, 0x6B, 0xC0));
    private static final SecureRandom RANDOM = new SecureRandom();

    private AppApi() {
    }

    static void register(StubServer server) {
        server.handle("/config", exchange -> {
            JsonObject config = server.data().getAsJsonObject("config").deepCopy();
            JsonArray tabs = server.data().getAsJsonArray("tabs");
            List<String> categories = new ArrayList<>();
            for (JsonElement tab : tabs) {
                categories.add(tab.getAsJsonObject().get("category").getAsString());
            }
            config.addProperty("CATEGORIES_STRING", String.join(",", categories));
            config.addProperty("CATEGORIES_STRING_JSON", tabs.toString());
            StubServer.sendJson(exchange, 200, config);
        });
        for (String list : new String[]{"anchor", "program", "topic", "live"}) {
            String key = list.equals("live") ? "live" : list + "s";
            server.handle("/" + list, exchange -> StubServer.sendJson(exchange, 200, server.data().get(key)));
        }
        server.handle("/video", exchange -> videos(server.data(), exchange));
        server.handle("/search", exchange -> search(server.data(), exchange));
        server.handle("/video/views", exchange -> view(exchange, video(server.data(), idOf(exchange))));
        server.handle("/live/views", exchange -> view(exchange, find(server.data().getAsJsonArray("live"), idOf(exchange))));
        server.handle("/likes/total/", exchange -> {
            String id = lastSegment(exchange);
            if (video(server.data(), id) == null) {
                StubServer.sendJson(exchange, 404, code(404, "No such video"));
            } else {
                JsonObject answer = new JsonObject();
                answer.addProperty("totalcounts", likers(server.data(), id).size());
                StubServer.sendJson(exchange, 200, answer);
            }
        });
        server.handle("/likes/status/", exchange -> {
            String id = lastSegment(exchange);
            if (video(server.data(), id) == null) {
                StubServer.sendJson(exchange, 404, code(404, "No such video"));
            } else {
                JsonObject answer = new JsonObject();
                answer.addProperty("like", likers(server.data(), id)
                        .contains(new JsonPrimitive(String.valueOf(StubServer.query(exchange).get("uid")))));
                StubServer.sendJson(exchange, 200, answer);
            }
        });
        server.handle("/likes", exchange -> like(server.data(), exchange));
        // Every path under /thumbnail/ gets the same 16-pixel single-colour PNG, whatever id it
        // names.
        server.handle("/thumbnail/", exchange -> StubServer.send(exchange, 200, "image/png", THUMBNAIL));
        server.handle("/pages/", exchange -> {
            JsonElement page = server.data().getAsJsonObject("pages").get(lastSegment(exchange));
            if (page == null) {
                StubServer.send(exchange, 404, "text/html; charset=utf-8", new byte[0]);
            } else {
                String title = page.getAsJsonObject().get("title").getAsString();
                String html = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>"
                        + page.getAsJsonObject().get("body").getAsString() + "</body></html>";
                StubServer.send(exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
            }
        });
        server.handle("/vodAd", exchange -> {
            JsonObject data = server.data();
            if (!data.has("vod_ads")) {
                data.add("vod_ads", new JsonArray());
            }
            data.getAsJsonArray("vod_ads").add(StubServer.body(exchange));
            StubServer.sendJson(exchange, 200, code(200, "Recorded"));
        });
        // The ad server has no campaign to fill a pre-roll with: an empty VAST document.
        server.handle("/vast", exchange -> StubServer.send(exchange, 200, "application/xml",
                "<VAST version=\"3.0\"/>".getBytes(StandardCharsets.UTF_8)));
        registerBilling(server);
    }

    // ---- catalogue and feeds

    /** GET /video: filters category/feed, source, anchor/topics/program/followings; limit/skip paging; newest first. */
    private static void videos(JsonObject data, HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServer.query(exchange);
        Set<String> categories = categories(data, q.get("category"));
        // Without a category or feed the answer is the home feed (data "feeds"), so premium videos show only when asked for.
        String feedName = q.getOrDefault("feed", "");
        Set<String> feed = categories(data, categories == null && feedName.isEmpty() ? "home" : feedName);
        Set<String> anchors = names(q.get("anchor"));
        Set<String> topics = names(q.get("topics"));
        Set<String> programs = names(q.get("program"));
        Set<String> followings = names(q.get("followings"));
        Set<String> sources = names(q.get("source"));
        boolean followFilter = !(anchors.isEmpty() && topics.isEmpty() && programs.isEmpty() && followings.isEmpty());
        List<JsonObject> found = new ArrayList<>();
        // My Feed holds what is followed: with nothing followed it is empty.
        if ("myfeed".equalsIgnoreCase(q.get("category")) && !followFilter) {
            StubServer.sendJson(exchange, 200, new JsonArray());
            return;
        }
        for (JsonElement element : data.getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            String category = lower(video, "category");
            Set<String> videoTopics = new HashSet<>();
            for (JsonElement topic : video.getAsJsonArray("topics")) {
                videoTopics.add(topic.getAsString().toLowerCase(Locale.ROOT));
            }
            if (categories != null && !categories.contains(category)
                    || feed != null && !feed.contains(category)
                    || !sources.isEmpty() && !sources.contains(lower(video, "source"))) {
                continue;
            }
            // Followed items widen each other: a video matches any followed anchor, topic or program.
            if (followFilter && !(anchors.contains(lower(video, "anchor"))
                    || programs.contains(lower(video, "program"))
                    || !disjoint(topics, videoTopics)
                    || followings.contains(lower(video, "anchor"))
                    || followings.contains(lower(video, "program"))
                    || !disjoint(followings, videoTopics))) {
                continue;
            }
            found.add(video);
        }
        StubServer.sendJson(exchange, 200, page(found, q));
    }

    /** GET /search?term=: videos whose title, description, anchor, program, source or a topic contains the term. */
    private static void search(JsonObject data, HttpExchange exchange) throws IOException {
        Map<String, String> q = StubServer.query(exchange);
        String term = q.getOrDefault("term", "").trim().toLowerCase(Locale.ROOT);
        List<JsonObject> found = new ArrayList<>();
        if (!term.isEmpty()) {
            for (JsonElement element : data.getAsJsonArray("videos")) {
                JsonObject video = element.getAsJsonObject();
                String text = String.join(" ", lower(video, "title"), lower(video, "description"),
                        lower(video, "anchor"), lower(video, "program"), lower(video, "source"),
                        video.getAsJsonArray("topics").toString().toLowerCase(Locale.ROOT));
                if (text.contains(term)) {
                    found.add(video);
                }
            }
        }
        StubServer.sendJson(exchange, 200, page(found, q));
    }

    /** Newest first, then skip/limit (limit 15 when absent). */
    private static JsonArray page(List<JsonObject> videos, Map<String, String> q) {
        videos.sort((a, b) -> b.get("publish_dtm").getAsString().compareTo(a.get("publish_dtm").getAsString()));
        int skip = number(q.get("skip"), 0);
        int limit = number(q.get("limit"), 15);
        JsonArray answer = new JsonArray();
        for (int i = skip; i < videos.size() && i < skip + limit; i++) {
            answer.add(videos.get(i));
        }
        return answer;
    }

    /** The categories a category or feed name stands for (data "feeds"), or null when none is asked. */
    private static Set<String> categories(JsonObject data, String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        JsonArray feed = data.getAsJsonObject("feeds").getAsJsonArray(name.toLowerCase(Locale.ROOT));
        if (feed == null) {
            return names(name);
        }
        Set<String> categories = new HashSet<>();
        for (JsonElement category : feed) {
            categories.add(category.getAsString());
        }
        return categories;
    }

    /** A comma-separated list of names, lower-cased; empty for a missing value. */
    private static Set<String> names(String list) {
        Set<String> names = new HashSet<>();
        if (list != null) {
            for (String name : list.split(",")) {
                if (!name.trim().isEmpty()) {
                    names.add(name.trim().toLowerCase(Locale.ROOT));
                }
            }
        }
        return names;
    }

    private static boolean disjoint(Set<String> a, Set<String> b) {
        for (String s : a) {
            if (b.contains(s)) {
                return false;
            }
        }
        return true;
    }

    private static String lower(JsonObject object, String field) {
        return object.get(field).getAsString().toLowerCase(Locale.ROOT);
    }

    private static int number(String value, int fallback) {
        try {
            return value == null ? fallback : Math.max(0, Integer.parseInt(value.trim()));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    static JsonObject video(JsonObject data, String id) {
        return find(data.getAsJsonArray("videos"), id);
    }

    static JsonObject find(JsonArray items, String id) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get("_id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    // ---- views and likes

    private static String idOf(HttpExchange exchange) throws IOException {
        JsonElement id = StubServer.body(exchange).get("id");
        return id == null ? null : id.getAsString();
    }

    /** POST .../views {id}: one more view of that video or channel. */
    private static void view(HttpExchange exchange, JsonObject item) throws IOException {
        if (item == null) {
            StubServer.sendJson(exchange, 404, code(404, "No such id"));
            return;
        }
        item.addProperty("views", item.get("views").getAsInt() + 1);
        JsonObject answer = code(200, "View counted");
        answer.addProperty("views", item.get("views").getAsInt());
        StubServer.sendJson(exchange, 200, answer);
    }

    /** The uids that like a video (data "likes"), created empty on first use. */
    static JsonArray likers(JsonObject data, String videoId) {
        JsonObject likes = data.getAsJsonObject("likes");
        if (!likes.has(videoId)) {
            likes.add(videoId, new JsonArray());
        }
        return likes.getAsJsonArray(videoId);
    }

    /** POST /likes {uid, video_id, like}: sets whether that user likes the video. */
    private static void like(JsonObject data, HttpExchange exchange) throws IOException {
        JsonObject body = StubServer.body(exchange);
        String videoId = body.has("video_id") ? body.get("video_id").getAsString() : null;
        if (video(data, videoId) == null || !body.has("uid") || !body.has("like")) {
            StubServer.sendJson(exchange, 400, code(400, "uid, a known video_id and like are needed"));
            return;
        }
        JsonArray likers = likers(data, videoId);
        JsonPrimitive uid = new JsonPrimitive(body.get("uid").getAsString());
        likers.remove(uid);
        if (body.get("like").getAsBoolean()) {
            likers.add(uid);
        }
        JsonObject answer = code(200, "OK");
        answer.addProperty("totalcounts", likers.size());
        StubServer.sendJson(exchange, 200, answer);
    }

    // ---- billing: carrier billing per number; nothing is paid unless a test calls StubServer.markPaid

    private static void registerBilling(StubServer server) {
        // Header enrichment: the carrier's proxy names the number in a header; off the mobile network
        // the answer is the data's "he_msisdn" (null: not known).
        server.handle("/he", exchange -> {
            JsonObject answer = new JsonObject();
            String header = exchange.getRequestHeaders().getFirst("X-MSISDN");
            answer.add("msisdn", header != null ? new JsonPrimitive(header) : server.data().get("he_msisdn"));
            StubServer.sendJson(exchange, 200, answer);
        });
        server.handle("/paywall/packages", exchange -> StubServer.sendJson(exchange, 200, server.data().get("packages")));
        server.handle("/user/sendOtp", exchange -> {
            String msisdn = local(StubServer.body(exchange).get("msisdn"));
            if (msisdn == null) {
                StubServer.sendJson(exchange, 200, code(400, "Invalid Telenor number"));
                return;
            }
            // The four-digit code is only stored on the subscriber record, where tests can read
            // it; nothing is sent to the number, though the answer says "OTP sent".
            subscriber(server.data(), msisdn).addProperty("otp", String.format("%04d", RANDOM.nextInt(10000)));
            StubServer.sendJson(exchange, 200, code(200, "OTP sent"));
        });
        server.handle("/user/validateOtp", exchange -> {
            Map<String, String> q = StubServer.query(exchange);
            String msisdn = local(q.get("msisdn"));
            JsonObject subscriber = msisdn == null ? null : subscriber(server.data(), msisdn);
            if (subscriber == null || !subscriber.has("otp") || !subscriber.get("otp").getAsString().equals(q.get("otp"))) {
                StubServer.sendJson(exchange, 200, code(401, "Invalid OTP"));
                return;
            }
            subscriber.remove("otp");
            JsonObject answer = status(subscriber);
            answer.addProperty("code", 200);
            answer.addProperty("message", "OTP verified");
            StubServer.sendJson(exchange, 200, answer);
        });
        server.handle("/user/status", exchange -> {
            String msisdn = local(StubServer.query(exchange).get("msisdn"));
            if (msisdn == null) {
                StubServer.sendJson(exchange, 200, code(400, "Invalid Telenor number"));
                return;
            }
            StubServer.sendJson(exchange, 200, status(subscriber(server.data(), msisdn)));
        });
        server.handle("/user/subscribe", exchange -> {
            JsonObject body = StubServer.body(exchange);
            String msisdn = local(body.get("msisdn"));
            JsonObject answer;
            if (msisdn == null) {
                answer = code(400, "Invalid Telenor number");
                answer.addProperty("subscriptionStatus", "Invalid number");
                StubServer.sendJson(exchange, 200, answer);
                return;
            }
            JsonObject subscriber = subscriber(server.data(), msisdn);
            JsonElement pack = body.get("package");
            subscriber.add("package", pack != null && !pack.isJsonNull() ? pack
                    : server.data().getAsJsonArray("packages").get(0).getAsJsonObject().get("package"));
            if (!paid(subscriber)) {
                answer = code(403, "Not billed");
                answer.addProperty("subscriptionStatus", "Insufficient balance");
            } else if (!subscriber.get("auto_renewal").getAsBoolean()) {
                subscriber.addProperty("auto_renewal", true);
                answer = code(200, "Billed");
                answer.addProperty("subscriptionStatus", "Billed-AutoRenOn");
            } else {
                answer = code(200, "Billed");
                answer.addProperty("subscriptionStatus", "Billed");
            }
            StubServer.sendJson(exchange, 200, answer);
        });
        server.handle("/user/unsubscribe/", exchange -> {
            JsonObject subscriber = null;
            String enc = lastSegment(exchange);
            for (Map.Entry<String, JsonElement> entry : server.data().getAsJsonObject("subscribers").entrySet()) {
                JsonElement token = entry.getValue().getAsJsonObject().get("enc");
                if (token != null && token.getAsString().equals(enc)) {
                    subscriber = entry.getValue().getAsJsonObject();
                }
            }
            if (subscriber == null) {
                StubServer.sendJson(exchange, 200, code(404, "Unknown subscriber"));
            } else if (!paid(subscriber)) {
                StubServer.sendJson(exchange, 200, code(403, "Not subscribed"));
            } else {
                subscriber.addProperty("auto_renewal", false);
                StubServer.sendJson(exchange, 200, code(200, "Unsubscribed"));
            }
        });
    }

    /** {code, subscriptionStatus, auto_renewal, enc}: code 200 "billed" when paid, else 403 "not billed". */
    private static JsonObject status(JsonObject subscriber) {
        if (!subscriber.has("enc")) {
            subscriber.addProperty("enc", UUID.randomUUID().toString().replace("-", ""));
        }
        JsonObject answer = paid(subscriber) ? code(200, "Billed") : code(403, "Not billed");
        answer.addProperty("subscriptionStatus", paid(subscriber) ? "billed" : "not billed");
        answer.addProperty("auto_renewal", paid(subscriber) && subscriber.get("auto_renewal").getAsBoolean());
        answer.add("enc", subscriber.get("enc"));
        return answer;
    }

    private static boolean paid(JsonObject subscriber) {
        return subscriber.has("paid") && subscriber.get("paid").getAsBoolean();
    }

    /** The billing record of a number (data "subscribers", keyed by the local form 03xxxxxxxxx). */
    static JsonObject subscriber(JsonObject data, String msisdn) {
        if (!data.has("subscribers")) {
            data.add("subscribers", new JsonObject());
        }
        JsonObject subscribers = data.getAsJsonObject("subscribers");
        String key = local(msisdn) != null ? local(msisdn) : msisdn;
        if (!subscribers.has(key)) {
            JsonObject subscriber = new JsonObject();
            subscriber.addProperty("paid", false);
            subscriber.addProperty("auto_renewal", true);
            subscribers.add(key, subscriber);
        }
        return subscribers.getAsJsonObject(key);
    }

    /** A Telenor number (034 + 8 digits) in local form, from 034…, 9234… or +9234…; null for anything else. */
    private static String local(Object msisdn) {
        if (msisdn == null || msisdn instanceof JsonElement && ((JsonElement) msisdn).isJsonNull()) {
            return null;
        }
        String number = msisdn instanceof JsonElement ? ((JsonElement) msisdn).getAsString() : msisdn.toString();
        number = number.trim().replaceFirst("^\\+", "").replaceFirst("^92", "0");
        return number.matches("034\\d{8}") ? number : null;
    }

    // ---- helpers

    private static JsonObject code(int code, String message) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("message", message);
        return answer;
    }

    private static String lastSegment(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static byte[] png(int size, Color color) {
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[size * size];
        Arrays.fill(pixels, color.getRGB());
        image.setRGB(0, 0, size, size, pixels, 0, size);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
