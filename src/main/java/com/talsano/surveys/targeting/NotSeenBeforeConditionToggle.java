/*
 * Passes until the seen-survey set contains this survey's id; it subscribes in its constructor and
 * unsubscribes in clear().
 */
package com.talsano.surveys.targeting;

import com.talsano.surveys.ObjectsUtils;
import com.talsano.surveys.helpers.Observable;

import java.util.Set;

public class NotSeenBeforeConditionToggle extends ConditionToggle implements Observable.Observer<Set<String>> {

    private final String surveyId;
    private final Observable<Set<String>> seenSurveyIdsObservable;

    NotSeenBeforeConditionToggle(String surveyId, Observable<Set<String>> seenSurveyIdsObservable, Listener listener) {
        super(listener);
        this.surveyId = surveyId;
        this.seenSurveyIdsObservable = seenSurveyIdsObservable;
        // Starts as passing so the survey is eligible before any seen set arrives.
        conditionPassed = true;
        seenSurveyIdsObservable.addObserver(this);
    }

    @Override
    public void update(Set<String> seenSurveysIds) {
        // No listener call: marking the survey seen only blocks later checks and never starts one.
        // With seen {"s1", "s2"} and id "s2" the flag becomes false.
        conditionPassed = !seenSurveysIds.contains(surveyId);
    }

    @Override
    void clear() {
        seenSurveyIdsObservable.removeObserver(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NotSeenBeforeConditionToggle that = (NotSeenBeforeConditionToggle) o;
        // Equal only when both also watch an equal observable.
        return ObjectsUtils.equals(surveyId, that.surveyId)
                && ObjectsUtils.equals(seenSurveyIdsObservable, that.seenSurveyIdsObservable);
    }

    @Override
    public int hashCode() {
        return ObjectsUtils.hash(surveyId, seenSurveyIdsObservable);
    }
}
