// Stand-in for the survey SDK's API, served by StubServer: the workspace's survey config from
// surveys.json, and the installed / seen / answered / closed events, recorded in the server's data
// under "surveyEvents" as {"event", "surveyId", "body"}.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

final class SurveyApi {

    private static final String EVENTS = "surveyEvents";

    private SurveyApi() {
    }

    static void register(StubServer server) {
        // workspaces/{key}/mobile_surveys.json, workspaces/{key}/installed.json,
        // workspaces/{key}/surveys/{surveyId}/{seen|answered|closed}.json
        server.handle("/workspaces/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            JsonObject config = StubServer.load("surveys.json");
            if (path.length < 4 || !path[2].equals(config.get("workspaceKey").getAsString())) {
                error(exchange, 404, "unknown workspace");
                return;
            }
            String method = exchange.getRequestMethod();
            if (path.length == 4 && path[3].equals("mobile_surveys.json") && method.equals("GET")) {
                JsonObject response = new JsonObject();
                // Asks for the installed event until one has been received.
                response.addProperty("installing", findEvent(server, "installed") == null);
                response.add("surveys", config.get("surveys"));
                StubServer.sendJson(exchange, 200, response);
            } else if (path.length == 4 && path[3].equals("installed.json") && method.equals("POST")) {
                record(server, "installed", null, exchange);
            } else if (path.length == 6 && path[3].equals("surveys") && method.equals("POST")
                    && path[5].matches("(seen|answered|closed)\\.json")) {
                if (findSurvey(config, path[4]) == null) {
                    error(exchange, 404, "unknown survey " + path[4]);
                    return;
                }
                record(server, path[5].replace(".json", ""), path[4], exchange);
            } else {
                error(exchange, 404, "not found");
            }
        });
    }

    private static void record(StubServer server, String event, String surveyId, HttpExchange exchange)
            throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement body;
        try {
            body = text.isEmpty() ? new JsonObject() : JsonParser.parseString(text);
        } catch (RuntimeException e) {
            error(exchange, 400, "body is not JSON");
            return;
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("event", event);
        entry.addProperty("surveyId", surveyId);
        entry.add("body", body);
        if (!server.data().has(EVENTS)) {
            server.data().add(EVENTS, new JsonArray());
        }
        server.data().getAsJsonArray(EVENTS).add(entry);
        StubServer.sendJson(exchange, 200, new JsonObject());
    }

    private static JsonObject findEvent(StubServer server, String event) {
        if (server.data().has(EVENTS)) {
            for (JsonElement entry : server.data().getAsJsonArray(EVENTS)) {
                if (entry.getAsJsonObject().get("event").getAsString().equals(event)) {
                    return entry.getAsJsonObject();
                }
            }
        }
        return null;
    }

    private static JsonObject findSurvey(JsonObject config, String surveyId) {
        for (JsonElement survey : config.getAsJsonArray("surveys")) {
            if (survey.getAsJsonObject().get("id").getAsString().equals(surveyId)) {
                return survey.getAsJsonObject();
            }
        }
        return null;
    }

    private static void error(HttpExchange exchange, int status, String message) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("error", message);
        StubServer.sendJson(exchange, status, body);
    }
}
