package com.talsano.surveys;

import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.helpers.Logger;
import com.talsano.surveys.helpers.Observable;
import com.talsano.surveys.presentation.base.DisplayEngine;
import com.talsano.surveys.targeting.ConditionToggleFactory;
import com.talsano.surveys.targeting.CurrentScreensStore;
import com.talsano.surveys.targeting.SurveyConditionsContainer;
import com.talsano.surveys.traits.UserTrait;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Tracks which unseen surveys are candidates for display and routes screen and event signals. An
 * observer registered in the constructor rebuilds one SurveyConditionsContainer per survey each
 * time the persisted surveys change, skipping ids already marked seen. invokeEvent fans events out
 * to those containers, while screen changes go to CurrentScreensStore. surveyReadyToShow passes a
 * survey to DisplayEngine only when nothing is showing.
 */
public class TargetingEngine {

    private List<SurveyConditionsContainer> conditionsContainers = new ArrayList<>();
    private final PersistenceManager persistenceManager;
    private final DisplayEngine displayEngine;
    private final Logger logger;
    private final CurrentScreensStore currentScreensStore;

    public TargetingEngine(final PersistenceManager persistenceManager,
                           DisplayEngine displayEngine,
                           Logger logger,
                           final ConditionToggleFactory conditionToggleFactory,
                           CurrentScreensStore currentScreensStore) {
        this.persistenceManager = persistenceManager;
        this.displayEngine = displayEngine;
        this.logger = logger;
        this.currentScreensStore = currentScreensStore;

        persistenceManager.observeSurveys().addObserver(new Observable.Observer<List<Survey>>() {
            @Override public void update(List<Survey> surveys) {
                // Every old container gets clear() before the list is emptied, so each rebuild
                // starts from the new survey list alone.
                for (SurveyConditionsContainer container : conditionsContainers) {
                    container.clear();
                }
                conditionsContainers.clear();

                // Seen ids are read once per rebuild; a survey marked seen later keeps its
                // container until the next surveys update.
                Set<String> seenSurveyIds = persistenceManager.loadSeenSurveyIds();
                for (Survey survey : surveys) {
                    if (seenSurveyIds.contains(survey.id)) {
                        continue;
                    }

                    conditionsContainers.add(new SurveyConditionsContainer(TargetingEngine.this, survey,
                            conditionToggleFactory, logger));
                }
            }
        });
    }

    void userEntersScreen(String screenName) {
        currentScreensStore.userEntersScreen(screenName);
    }

    void userLeavesScreen(String screenName) {
        currentScreensStore.userLeavesScreen(screenName);
    }

    /**
     * Events reach every current container, so when all surveys are seen they go nowhere.
     */
    void invokeEvent(String eventName) {
        for (SurveyConditionsContainer container : conditionsContainers) {
            container.invokeEvent(eventName);
        }
    }

    public void surveyReadyToShow(Survey survey) {
        // While a survey is showing, this call neither logs nor shows the new survey, and nothing
        // here queues it.
        if (!displayEngine.isShowingSurvey()) {
            logger.log("Survey ready to show: " + survey);
            displayEngine.showSurvey(survey);
        }
    }

    public Observable<Set<String>> observeCurrentScreens() {
        return currentScreensStore.observeCurrentScreens();
    }

    public Observable<List<UserTrait>> observeTraits() {
        return persistenceManager.observeTraits();
    }

    public Observable<Set<String>> observeSeenSurveys() {
        return persistenceManager.observeSeenSurveys();
    }
}
