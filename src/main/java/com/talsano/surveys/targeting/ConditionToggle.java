/*
 * Base for one targeting condition: subclasses set conditionPassed, may notify the listener when
 * it changes, and release their subscriptions in clear().
 */
package com.talsano.surveys.targeting;

import androidx.annotation.NonNull;

abstract class ConditionToggle {

    public Boolean conditionPassed = false;
    @NonNull
    protected final Listener listener;

    public ConditionToggle(@NonNull Listener conditionToggleListener) {
        this.listener = conditionToggleListener;
    }

    abstract void clear();

    public interface Listener {
        void onConditionToggled();
    }
}
