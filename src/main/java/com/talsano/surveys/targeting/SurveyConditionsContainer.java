/*
 * Tracks one survey's targeting and reports it to the TargetingEngine when all its condition
 * toggles pass and a random draw against the survey's percentage succeeds. It is the listener for
 * every toggle it builds, so each toggle change re-runs that check, as does construction. Events
 * reach only the event toggles through invokeEvent, and clear() must be called to drop the
 * toggles' subscriptions.
 */
package com.talsano.surveys.targeting;

import com.talsano.surveys.TargetingEngine;
import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.helpers.Logger;

import java.util.List;
import java.util.Random;

public class SurveyConditionsContainer implements ConditionToggle.Listener {
    private final Survey survey;
    private final List<ConditionToggle> conditionToggles;
    private final TargetingEngine targetingEngine;
    private final Random randomGenerator = new Random();
    private Logger logger;

    public SurveyConditionsContainer(TargetingEngine targetingEngine, Survey survey,
                                     ConditionToggleFactory conditionToggleFactory, Logger logger) {
        this.targetingEngine = targetingEngine;
        this.survey = survey;
        this.conditionToggles = conditionToggleFactory.createConditionTogglesForSurvey(targetingEngine, survey, this);
        // Set before performChallenge, whose chance draw may log.
        this.logger = logger;
        performChallenge();
    }

    @Override
    public void onConditionToggled() {
        performChallenge();
    }

    public void invokeEvent(String eventName) {
        for (ConditionToggle conditionToggle : conditionToggles) {
            if (conditionToggle instanceof EventConditionToggle) {
                ((EventConditionToggle) conditionToggle).challangeEvent(eventName);
            }
        }
    }

    public void clear() {
        for (ConditionToggle conditionToggle : conditionToggles) {
            conditionToggle.clear();
        }
    }

    private void performChallenge() {
        // The draw runs only after all conditions pass, and each check draws anew, so a survey
        // that lost the draw can still be shown on a later toggle.
        if (challengeSurveyConditions() && challengeSurveyChance()) {
            targetingEngine.surveyReadyToShow(survey);
        }
    }

    private boolean challengeSurveyChance() {
        // Draws 0..99. Percentage 50 passes on 0..49, which is 50 of 100 values; 0 never passes.
        boolean hadChanceToBeShown = randomGenerator.nextInt(100) < survey.percentage;
        // A percentage of 100 or more always passes.
        if (!hadChanceToBeShown) {
            logger.log("Survey " + survey.id + " had " + survey.percentage + "% chance to be shown and it failed.");
        }
        return hadChanceToBeShown;
    }

    private Boolean challengeSurveyConditions() {
        if (conditionToggles == null) {
            return false;
        }
        boolean matchesAllConditionToggle = true;
        for (ConditionToggle conditionToggle : conditionToggles) {
            // No early exit, so every event toggle below is reset on each check.
            matchesAllConditionToggle &= conditionToggle.conditionPassed;
            if (conditionToggle instanceof EventConditionToggle) {
                conditionToggle.conditionPassed = false;
            }
        }
        return matchesAllConditionToggle;
    }
}
