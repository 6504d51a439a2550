package com.talsano.surveys.helpers;

import java.util.Locale;

/**
 * Gives the device language code ("en", "fr"...), which locale conditions list.
 */
public class LocaleProvider {

    private final Observable<String> localeObservable = new BehaviourObservable<>();

    public LocaleProvider() {
        // Read once here; a later change of the device language is not sent.
        localeObservable.notifyObservers(Locale.getDefault().getLanguage());
    }

    public Observable<String> observeLocale() {
        return localeObservable;
    }
}
