/*
 * Builds the HTTP endpoint URLs the SDK calls by joining one of two base hosts with a path
 * template and filling in its placeholders. Each base host is read once, at construction, from
 * manifest meta-data if present and otherwise from a built-in default. The workspace key is
 * fetched from WorkspaceKeyProvider on every call, so a changed key shows up in later URLs. The
 * config endpoint uses the survey host; the installed, answered, seen and closed endpoints use the
 * respondent host.
 */
package com.talsano.surveys.infrastructure.environment;

import android.content.Context;

import com.talsano.surveys.helpers.Logger;
import com.talsano.surveys.helpers.ManifestMetaData;

import java.net.MalformedURLException;
import java.net.URL;

public class ApiUrlsProvider {
    /**
     * Placeholder tokens are filled by plain string replacement, so every occurrence in the joined
     * string is substituted.
     */
    private static final String API_KEY = "{workspaceKey}";
    private static final String SURVEY_ID_KEY = "{surveyId}";
    private static final String CONFIG_ENDPOINT = "workspaces/{workspaceKey}/mobile_surveys.json";
    private static final String INSTALLED_ENDPOINT = "workspaces/{workspaceKey}/installed.json";
    private static final String ANSWERS_ENDPOINT = "workspaces/{workspaceKey}/surveys/{surveyId}/answered.json";
    private static final String SEEN_ENDPOINT = "workspaces/{workspaceKey}/surveys/{surveyId}/seen.json";
    private static final String CLOSED_ENDPOINT = "workspaces/{workspaceKey}/surveys/{surveyId}/closed.json";

    private final String surveyBaseUrl;
    private final String respondentBaseUrl;
    private final Logger logger;
    private final WorkspaceKeyProvider workspaceKeyProvider;

    public ApiUrlsProvider(Context context, WorkspaceKeyProvider workspaceKeyProvider, Logger logger) {
        // The logger must be assigned before the hosts are resolved, because obtainHost logs
        // whenever a meta-data override is found.
        this.logger = logger;
        this.workspaceKeyProvider = workspaceKeyProvider;
        this.surveyBaseUrl = obtainSurveyHost(context);
        this.respondentBaseUrl = obtainRespondentHost(context);
    }

    public URL getConfigEndpoint() throws MalformedURLException {
        return new URL(getEndpointStringUrl(surveyBaseUrl, CONFIG_ENDPOINT));
    }

    public URL getInstalledEndpoint() throws MalformedURLException {
        return new URL(getEndpointStringUrl(respondentBaseUrl, INSTALLED_ENDPOINT));
    }

    public URL getAnswersEndpoint(String surveyId) throws MalformedURLException {
        return getRespondentUrl(ANSWERS_ENDPOINT, surveyId);
    }

    public URL getSeenEndpoint(String surveyId) throws MalformedURLException {
        return getRespondentUrl(SEEN_ENDPOINT, surveyId);
    }

    public URL getClosedEndpoint(String surveyId) throws MalformedURLException {
        return getRespondentUrl(CLOSED_ENDPOINT, surveyId);
    }

    private String obtainSurveyHost(Context context) {
        return obtainHost(
                "com.talsano.surveys.surveyBaseUrl",
                "https://survey.talsano.com/",
                context);
    }

    private String obtainRespondentHost(Context context) {
        return obtainHost(
                "com.talsano.surveys.respondentBaseUrl",
                "https://respondent.talsano.com/",
                context);
    }

    /**
     * An override is used exactly as written. The path templates have no leading slash, so an
     * override must end with a slash to join cleanly, as the defaults do.
     */
    private String obtainHost(String metaDataKey, String defaultUrl, Context context) {
        String overriddenUrl = ManifestMetaData.obtainOrNull(metaDataKey, context);
        if (overriddenUrl == null) {
            return defaultUrl;
        } else {
            logger.log("Url overridden: " + overriddenUrl + " / " + metaDataKey);
            return overriddenUrl;
        }
    }

    private String getEndpointStringUrl(String host, String endpointUrl) {
        String workspaceKey = workspaceKeyProvider.getWorkspaceKey();
        // For example, host "H/" and key "abc" turn the installed template into
        // "H/workspaces/abc/installed.json".
        return (host + endpointUrl)
                .replace(API_KEY, workspaceKey);
    }

    private URL getRespondentUrl(String endpoint, String surveyId) throws MalformedURLException {
        // The survey id is filled in after the workspace key, so key "abc" and id "42" make the
        // seen template ".../workspaces/abc/surveys/42/seen.json". A malformed result reaches the
        // caller as MalformedURLException.
        return new URL(getEndpointStringUrl(respondentBaseUrl, endpoint)
                .replace(SURVEY_ID_KEY, surveyId));
    }
}
