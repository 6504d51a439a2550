/*
 * A minimal observer list whose notifyObservers calls each registered observer synchronously, on
 * the caller's thread, in the order they were added.
 */
package com.talsano.surveys.helpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Observers may add or remove themselves while being notified.
 */
public class Observable<T> {

    /**
     * Copy-on-write iteration works on a snapshot, so an add or remove during a notification only
     * affects later notifications.
     */
    private final List<Observer<T>> observers = new CopyOnWriteArrayList<>();

    public void addObserver(Observer<T> observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer<T> observer) {
        // Adding the same observer twice registers it twice, and each remove drops only one of
        // those entries.
        observers.remove(observer);
    }

    public void notifyObservers(T value) {
        for (Observer<T> observer : observers) {
            observer.update(value);
        }
    }

    public interface Observer<T> {
        void update(T value);
    }
}
