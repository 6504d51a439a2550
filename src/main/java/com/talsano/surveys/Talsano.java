/*
 * Holds one process-wide instance that builds and wires the SDK's parts: API client, persistence,
 * display engine and targeting engine. The constructor also starts a config load. The static
 * methods act on that instance: invokeEvent does nothing before init, and getDisplayEngine returns
 * null before init.
 */
package com.talsano.surveys;

import android.content.Context;

import com.talsano.surveys.helpers.LocaleProvider;
import com.talsano.surveys.helpers.Logger;
import com.talsano.surveys.infrastructure.environment.ApiUrlsProvider;
import com.talsano.surveys.infrastructure.environment.WorkspaceKeyProvider;
import com.talsano.surveys.infrastructure.network.TalsanoApi;
import com.talsano.surveys.presentation.base.DisplayEngine;
import com.talsano.surveys.targeting.ConditionToggleFactory;
import com.talsano.surveys.targeting.CurrentScreensStore;

import java.util.Timer;

/**
 * The SDK's entry point: init once from Application.onCreate, then report events.
 */
public final class Talsano {

    /**
     * This is replaced, not reused, when init is called with a different application context.
     */
    private static Talsano instance;

    private final Context context;
    private final TargetingEngine targetingEngine;
    private final DisplayEngine displayEngine;

    private Talsano(Context context) {
        this.context = context;
        Logger logger = new Logger();
        WorkspaceKeyProvider workspaceKeyProvider = new WorkspaceKeyProvider(context);
        ApiUrlsProvider apiUrlsProvider = new ApiUrlsProvider(context, workspaceKeyProvider, logger);
        TalsanoApi talsanoApi = new TalsanoApi(apiUrlsProvider);
        // The display engine, the targeting engine and the config loader all share this one store
        // of surveys and seen ids.
        PersistenceManager persistenceManager = new PersistenceManager(context);
        displayEngine = new DisplayEngine(context, talsanoApi, persistenceManager, logger);
        CurrentScreensStore currentScreensStore = new CurrentScreensStore();
        LocaleProvider localeProvider = new LocaleProvider();
        // The Timer is a daemon, so its thread does not keep the process from exiting.
        ConditionToggleFactory conditionToggleFactory = new ConditionToggleFactory(localeProvider, new Timer(true));
        targetingEngine = new TargetingEngine(persistenceManager, displayEngine, logger, conditionToggleFactory,
                currentScreensStore);
        // Loading starts last, once every user of the persistence manager has been built.
        new ConfigLoader(talsanoApi, persistenceManager, logger).loadConfig();
    }

    /**
     * Starts the SDK and loads the surveys. A second call for the same application does nothing.
     */
    public static void init(Context context) {
        Context applicationContext = context.getApplicationContext();
        // The contexts are compared by identity. A different application context builds a fresh
        // instance and loads the config again.
        if (instance != null && instance.context == applicationContext) {
            return;
        }
        instance = new Talsano(applicationContext);
    }

    /**
     * Shows a survey whose conditions this event completes. Does nothing before init.
     */
    public static void invokeEvent(String eventName) {
        if (instance != null) {
            instance.targetingEngine.invokeEvent(eventName);
        }
    }

    /**
     * This is package-private; SurveyActivity reads it to decide whether it has a survey to show.
     */
    static DisplayEngine getDisplayEngine() {
        return instance == null ? null : instance.displayEngine;
    }
}
