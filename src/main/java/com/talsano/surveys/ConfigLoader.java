/*
 * Fetches survey configuration from the API and acts on the response. loadConfig() runs the API
 * call through SimpleAsyncTask; its success handler logs the survey count, starts a separate task
 * that persists the surveys, and, when the response is flagged installing, starts another task
 * that sends the installed event. Each task passes its own failure to the logger, so a failed save
 * and a failed installed event are reported separately.
 */
package com.talsano.surveys;

import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.helpers.Logger;
import com.talsano.surveys.infrastructure.network.GetConfigResponse;
import com.talsano.surveys.infrastructure.network.TalsanoApi;
import com.talsano.surveys.utils.Consumer;
import com.talsano.surveys.utils.SimpleAsyncTask;

import java.util.List;
import java.util.concurrent.Callable;

public class ConfigLoader {

    private final TalsanoApi talsanoApi;
    private final PersistenceManager persistenceManager;
    private Logger logger;

    ConfigLoader(TalsanoApi talsanoApi, PersistenceManager persistenceManager, Logger logger) {
        this.talsanoApi = talsanoApi;
        this.persistenceManager = persistenceManager;
        this.logger = logger;
    }

    public void loadConfig() {
        SimpleAsyncTask.fromCallable(new Callable<GetConfigResponse>() {
            @Override public GetConfigResponse call() throws Exception {
                return talsanoApi.loadConfig();
            }
        }).run(
                new Consumer<GetConfigResponse>() {
                    @Override public void accept(GetConfigResponse response) {
                        List<Survey> surveys = response.surveys;
                        logger.log("Loaded " + surveys.size() + " surveys from api.");

                        saveSurveys(surveys);

                        // The installed event goes out only when the API marks this response as
                        // installing; otherwise loading ends once the save task has been started.
                        if (response.installing) {
                            logger.log("Need to send installed request to api.");
                            sendInstalledRequest();
                        }

                    }
                },
                new Consumer<Throwable>() {
                    @Override public void accept(Throwable e) {
                        logger.logException(e);
                    }
                }
        );
    }

    private void saveSurveys(final List<Survey> surveys) {
        SimpleAsyncTask.fromCallable(new Callable<Void>() {
            @Override public Void call() throws Exception {
                // "Surveys saved" is logged only if saveSurveys returns without throwing.
                persistenceManager.saveSurveys(surveys);
                logger.log("Surveys saved");
                return null;
            }
        }).run(
                null,
                new Consumer<Throwable>() {
                    @Override public void accept(Throwable e) {
                        logger.logException(e);
                    }
                }
        );
    }

    private void sendInstalledRequest() {
        SimpleAsyncTask.fromCallable(new Callable<Void>() {
            @Override public Void call() throws Exception {
                talsanoApi.sendInstalledEvent();
                logger.log("Installed event has been sent.");
                return null;
            }
        }).run(
                new Consumer<Void>() {
                    @Override public void accept(Void nothing) {
                    }
                },
                new Consumer<Throwable>() {
                    @Override public void accept(final Throwable e) {
                        // Wrapping keeps the original failure as the cause while the message names
                        // the step that failed.
                        logger.logException(new IllegalStateException("Error occurred during sending installed event.", e));
                    }
                }
        );
    }
}
