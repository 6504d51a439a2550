package com.talsano.surveys.helpers;

/**
 * Remembers the last value and hands it to each new observer as it is added.
 */
public class BehaviourObservable<T> extends Observable<T> {

    /**
     * A separate flag, so a null value that was sent is still replayed to new observers.
     */
    private boolean hasValue;
    private T lastValue;

    @Override
    public void addObserver(Observer<T> observer) {
        super.addObserver(observer);
        if (hasValue) {
            observer.update(lastValue);
        }
    }

    @Override
    public void notifyObservers(T value) {
        lastValue = value;
        hasValue = true;
        super.notifyObservers(value);
    }
}
