/*
 * Makes blocking HTTP calls to URLs from ApiUrlsProvider: a GET for the config, parsed with Gson
 * into GetConfigResponse, and POSTs for the installed, seen, closed and answer events. Every call
 * goes through request, which sends an optional UTF-8 JSON body, turns a non-2xx status into an
 * IOException and returns the response body as text. Gson gets three custom deserialisers: survey
 * points are chosen by their type field, CTA answers by their type, and theme colours are parsed
 * from hex strings into packed ints.
 */
package com.talsano.surveys.infrastructure.network;

import android.graphics.Color;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.talsano.surveys.entities.ButtonLinkCtaAnswer;
import com.talsano.surveys.entities.CtaAnswer;
import com.talsano.surveys.entities.SurveyCtaSurveyPoint;
import com.talsano.surveys.entities.SurveyFormSurveyPoint;
import com.talsano.surveys.entities.SurveyNpsSurveyPoint;
import com.talsano.surveys.entities.SurveyPoint;
import com.talsano.surveys.entities.SurveyQuestionSurveyPoint;
import com.talsano.surveys.entities.ThemeColorScheme;
import com.talsano.surveys.infrastructure.environment.ApiUrlsProvider;
import com.talsano.surveys.presentation.base.SurveyAnswerAction;
import com.talsano.surveys.surveys.CtaSurveyAnswerType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Blocking calls to the survey API; callers run them off the main thread.
 */
public class TalsanoApi {
    /**
     * The timeout is in milliseconds and applies separately to connecting and to each read.
     */
    private static final int TIMEOUT_MS = 15000;

    private final ApiUrlsProvider apiUrlsProvider;
    /**
     * These adapters apply wherever the types occur, including inside the surveys list of a
     * config.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(SurveyPoint.class, new SurveyPointDeserializer())
            .registerTypeAdapter(CtaAnswer.class, new CtaAnswerDeserializer())
            .registerTypeAdapter(ThemeColorScheme.class, new ThemeDeserializer())
            .create();

    public TalsanoApi(ApiUrlsProvider apiUrlsProvider) {
        this.apiUrlsProvider = apiUrlsProvider;
    }

    public GetConfigResponse loadConfig() throws IOException {
        // A null body makes request write nothing and set no Content-Type. An empty response body
        // makes Gson return null instead of throwing.
        return gson.fromJson(request("GET", apiUrlsProvider.getConfigEndpoint(), null), GetConfigResponse.class);
    }

    public void sendInstalledEvent() throws IOException {
        // Event calls send an empty JSON object, so every POST has a body and a JSON Content-Type.
        request("POST", apiUrlsProvider.getInstalledEndpoint(), "{}");
    }

    public void sendSeenEvent(String surveyId) throws IOException {
        request("POST", apiUrlsProvider.getSeenEndpoint(surveyId), "{}");
    }

    public void sendClosedEvent(String surveyId) throws IOException {
        request("POST", apiUrlsProvider.getClosedEndpoint(surveyId), "{}");
    }

    /**
     * Body: {"pointId": 12, "answers": [{"questionAnswerId": 3, "content": "..."}]}.
     */
    public void sendAnswer(String surveyId, SurveyAnswerAction action) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("pointId", action.pointId);
        // toJsonTree writes SurveyAnswer fields by name. Gson leaves out null fields by default,
        // so only the fields a point type fills appear.
        body.add("answers", gson.toJsonTree(action.answers));
        request("POST", apiUrlsProvider.getAnswersEndpoint(surveyId), body.toString());
    }

    private String request(String method, URL url, String body) throws IOException {
        // openConnection does not connect yet; the request goes out at getOutputStream or
        // getResponseCode.
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            // setDoOutput must be set before getOutputStream; calls without a body skip this whole
            // block.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Integer division keeps 200 to 299: 204 / 100 is 2 and passes, while 304 / 100 is 3
            // and throws with the method, URL and status.
            if (status / 100 != 2) {
                throw new IOException(method + " " + url + " answered " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream result = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads into memory 4096 bytes at a time until read returns -1, so the whole body
                // is held before it is returned.
                for (int read; (read = in.read(buffer)) != -1; ) {
                    result.write(buffer, 0, read);
                }
                // The body is decoded as UTF-8 whatever charset the response declares.
                return result.toString("UTF-8");
            }
        } finally {
            // Running in finally releases the connection even when writing, the status check or a
            // read throws.
            connection.disconnect();
        }
    }

    /** "type": question, nps, form or cta. */
    private static class SurveyPointDeserializer implements JsonDeserializer<SurveyPoint> {
        @Override
        public SurveyPoint deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // A point without a type field makes get return null, and getAsString then throws.
            String type = json.getAsJsonObject().get("type").getAsString();
            switch (type) {
                case "question":
                    // The adapter is registered for SurveyPoint exactly, so deserialising into a
                    // concrete subclass uses Gson's reflective adapter instead of coming back
                    // here.
                    return context.deserialize(json, SurveyQuestionSurveyPoint.class);
                case "nps":
                    return context.deserialize(json, SurveyNpsSurveyPoint.class);
                case "form":
                    return context.deserialize(json, SurveyFormSurveyPoint.class);
                case "cta":
                    return context.deserialize(json, SurveyCtaSurveyPoint.class);
                default:
                    // The exception propagates out of fromJson, so one unknown type fails the
                    // whole config parse, not just that point.
                    throw new JsonParseException("Unknown survey point type " + type);
            }
        }
    }

    /** "type": one of CtaSurveyAnswerType; only a link button carries more than its text. */
    private static class CtaAnswerDeserializer implements JsonDeserializer<CtaAnswer> {
        @Override
        public CtaAnswer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonElement type = json.getAsJsonObject().get("type");
            // A missing or different type falls back to a plain CtaAnswer that carries only its
            // text.
            boolean link = type != null && CtaSurveyAnswerType.BUTTON_LINK.equals(type.getAsString());
            // A Gson of its own, which reads CtaAnswer field by field instead of coming back here.
            return new Gson().fromJson(json, link ? ButtonLinkCtaAnswer.class : CtaAnswer.class);
        }
    }

    /** Colours come as "#RRGGBB" or "#AARRGGBB". */
    private static class ThemeDeserializer implements JsonDeserializer<ThemeColorScheme> {
        @Override
        public ThemeColorScheme deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            JsonObject theme = json.getAsJsonObject();
            ThemeColorScheme scheme = new ThemeColorScheme();
            // Every colour key is required; a missing one makes get return null, and the parse
            // then throws.
            scheme.accent = color(theme, "accent");
            scheme.textAccent = color(theme, "textAccent");
            scheme.textPrimary = color(theme, "textPrimary");
            scheme.textSecondary = color(theme, "textSecondary");
            scheme.backgroundPrimary = color(theme, "backgroundPrimary");
            scheme.backgroundSecondary = color(theme, "backgroundSecondary");
            return scheme;
        }

        private static int color(JsonObject theme, String name) {
            // For example, "#FF0000" gives 0xFFFF0000, fully opaque because six digits have no
            // alpha. A malformed string makes parseColor throw IllegalArgumentException, which
            // aborts the config parse.
            return Color.parseColor(theme.get(name).getAsString());
        }
    }
}
