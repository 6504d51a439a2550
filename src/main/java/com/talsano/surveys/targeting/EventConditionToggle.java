/*
 * Passes when the last event given to challangeEvent is one of the condition's names; a match also
 * asks the listener to re-check, while a miss only clears the flag.
 */
package com.talsano.surveys.targeting;

import com.talsano.surveys.ObjectsUtils;

import java.util.List;

public class EventConditionToggle extends ConditionToggle {

    private final List<String> eventNames;

    public EventConditionToggle(List<String> eventNames, Listener conditionToggleListener) {
        super(conditionToggleListener);
        this.eventNames = eventNames;
    }

    public void challangeEvent(String eventName) {
        if (!eventNames.contains(eventName)) {
            conditionPassed = false;
            return;
        }
        // SurveyConditionsContainer resets this flag to false after each check, so a matching
        // event counts for one check only.
        conditionPassed = true;
        listener.onConditionToggled();
    }

    /**
     * Nothing to release, because this toggle subscribes to no observable.
     */
    @Override
    public void clear() {}

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EventConditionToggle that = (EventConditionToggle) o;
        return ObjectsUtils.equals(eventNames, that.eventNames);
    }

    @Override
    public int hashCode() {
        return ObjectsUtils.hash(eventNames);
    }
}
