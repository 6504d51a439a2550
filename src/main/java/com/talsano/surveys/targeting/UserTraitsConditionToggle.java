/*
 * Passes when the user's traits include every trait the condition requires; it subscribes in its
 * constructor, re-evaluates on each trait list pushed, and unsubscribes in clear().
 */
package com.talsano.surveys.targeting;

import com.talsano.surveys.ObjectsUtils;
import com.talsano.surveys.helpers.Observable;
import com.talsano.surveys.traits.UserTrait;

import java.util.List;

public class UserTraitsConditionToggle extends ConditionToggle implements Observable.Observer<List<UserTrait>> {

    private final List<UserTrait> surveyTraits;
    private final Observable<List<UserTrait>> traitsObservable;

    UserTraitsConditionToggle(List<UserTrait> surveyTraits, Observable<List<UserTrait>> traitsObservable, Listener listener) {
        super(listener);
        this.surveyTraits = surveyTraits;
        this.traitsObservable = traitsObservable;
        traitsObservable.addObserver(this);
    }

    @Override
    public void update(List<UserTrait> customerTraits) {
        Boolean wasToggled = conditionPassed;

        // An empty required list always passes here, since containsAll of nothing is true.
        conditionPassed = customerTraits.containsAll(surveyTraits);

        // Autoboxing yields the shared Boolean.TRUE and Boolean.FALSE, so this reference check
        // compares values; the listener hears of a change in either direction, and a repeat of the
        // same result stays silent.
        if (wasToggled != conditionPassed) {
            listener.onConditionToggled();
        }
    }

    @Override
    void clear() {
        traitsObservable.removeObserver(this);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        UserTraitsConditionToggle that = (UserTraitsConditionToggle) o;
        return ObjectsUtils.equals(traitsObservable, that.traitsObservable)
                && ObjectsUtils.equals(surveyTraits, that.surveyTraits);
    }

    @Override
    public int hashCode() {
        return ObjectsUtils.hash(traitsObservable, surveyTraits);
    }
}
