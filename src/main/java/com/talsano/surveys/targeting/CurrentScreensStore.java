/*
 * Keeps the set of screen ids the user is on and pushes that same set instance to observers after
 * every enter or leave call, even when the call changed nothing.
 */
package com.talsano.surveys.targeting;

import androidx.collection.ArraySet;

import com.talsano.surveys.helpers.BehaviourObservable;
import com.talsano.surveys.helpers.Observable;

import java.util.Set;

public class CurrentScreensStore {

    private final Observable<Set<String>> screensObservable = new BehaviourObservable<>();
    private final Set<String> currentScreens = new ArraySet<>();

    public void userEntersScreen(String screenId) {
        // Entering a screen already in the set keeps a single entry.
        currentScreens.add(screenId);
        screensObservable.notifyObservers(currentScreens);
    }

    public void userLeavesScreen(String screenId) {
        currentScreens.remove(screenId);
        screensObservable.notifyObservers(currentScreens);
    }

    public Observable<Set<String>> observeCurrentScreens() {
        return screensObservable;
    }

}
