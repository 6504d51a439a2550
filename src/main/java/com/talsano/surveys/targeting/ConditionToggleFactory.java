/*
 * Builds the condition toggles for one survey from its stored conditions, wiring each to the
 * TargetingEngine stream, locale stream or shared Timer it needs and to the given listener. Each
 * recognised condition gives one toggle, and a not-seen-before toggle is always appended last, so
 * the list is never empty. The caller owns the returned toggles and must call clear() on them to
 * drop their subscriptions.
 */
package com.talsano.surveys.targeting;

import com.talsano.surveys.TargetingEngine;
import com.talsano.surveys.entities.Survey;
import com.talsano.surveys.entities.SurveyCondition;
import com.talsano.surveys.helpers.LocaleProvider;
import com.talsano.surveys.traits.UserTrait;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class ConditionToggleFactory {

    private final LocaleProvider localeProvider;
    private final Timer timer;

    public ConditionToggleFactory(LocaleProvider localeProvider, Timer timer) {
        this.localeProvider = localeProvider;
        this.timer = timer;
    }

    public List<ConditionToggle> createConditionTogglesForSurvey(final TargetingEngine targetingEngine,
                                                                 final Survey survey,
                                                                 final ConditionToggle.Listener toggleListener) {
        final List<ConditionToggle> toggles = new ArrayList<>();
        for (SurveyCondition condition : survey.conditions) {
            // Switching on a null String throws NullPointerException, so conditions without a type
            // are skipped and add no toggle.
            if (condition.getConditionType() == null) {
                continue;
            }
            // Types that match no case add no toggle, so they never block the survey.
            switch (condition.getConditionType()) {
                case ConditionType.USER_ATTRIBUTES: {
                    toggles.add(new UserTraitsConditionToggle(getUserTraitsConditions(condition),
                            targetingEngine.observeTraits(),
                            toggleListener));
                }
                break;
                case ConditionType.SCREEN: {
                    toggles.add(new ScreenConditionToggle(
                            condition.values,
                            condition.getDelay(),
                            timer,
                            targetingEngine.observeCurrentScreens(),
                            toggleListener));
                }
                break;
                case ConditionType.EVENT: {
                    toggles.add(new EventConditionToggle(condition.values, toggleListener));
                }
                break;
                case ConditionType.LOCALE: {
                    toggles.add(new LocaleConditionToggle(condition.values,
                            localeProvider.observeLocale(),
                            toggleListener));
                }
                break;
                case ConditionType.PLATFORM: {
                    toggles.add(new PlatformConditionToggle(condition.values,
                            toggleListener));
                }
                break;
            }
        }
        // Added for every survey, even one with no conditions, so the survey stops passing once
        // its id is in the seen set.
        toggles.add(new NotSeenBeforeConditionToggle(survey.id, targetingEngine.observeSeenSurveys(), toggleListener));
        return toggles;
    }

    /**
     * Makes one trait per value, all under the condition's name: name "plan" with values ["pro",
     * "team"] gives two traits, and because the toggle checks containsAll, the user must hold
     * both.
     */
    private List<UserTrait> getUserTraitsConditions(SurveyCondition surveyCondition) {
        List<UserTrait> userTraits = new ArrayList<>();
        for (String traitValue : surveyCondition.values) {
            userTraits.add(new UserTrait(surveyCondition.name, traitValue));
        }
        return userTraits;
    }
}
