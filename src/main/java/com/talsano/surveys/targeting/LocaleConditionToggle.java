/*
 * Keeps conditionPassed in step with the locale stream it observes from construction until clear,
 * and calls the listener only when the result flips.
 */
package com.talsano.surveys.targeting;

import androidx.annotation.NonNull;

import com.talsano.surveys.helpers.Observable;

import java.util.List;

/**
 * Passes while the device language is one of the condition's values.
 */
public class LocaleConditionToggle extends ConditionToggle implements Observable.Observer<String> {

    private final List<String> locales;
    private final Observable<String> localeObservable;

    LocaleConditionToggle(List<String> locales, Observable<String> localeObservable, @NonNull Listener listener) {
        super(listener);
        this.locales = locales;
        this.localeObservable = localeObservable;
        // Registers in the constructor, so clear must be called when the toggle is dropped or the
        // observable keeps notifying it.
        localeObservable.addObserver(this);
    }

    @Override
    public void update(String locale) {
        boolean wasPassed = conditionPassed;
        // Exact string match through List.contains: a value "en" does not match a locale "en-US".
        conditionPassed = locales.contains(locale);
        if (wasPassed != conditionPassed) {
            listener.onConditionToggled();
        }
    }

    @Override
    void clear() {
        localeObservable.removeObserver(this);
    }
}
