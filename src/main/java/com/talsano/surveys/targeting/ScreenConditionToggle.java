/*
 * Passes while any trigger screen is among the visible screens, optionally only after they have
 * stayed visible for a delay. It subscribes to the current-screens stream in its constructor; each
 * update cancels any pending delay task, then passes at once, schedules a new task on the shared
 * Timer, or fails. The task sets the flag and notifies the listener from the Timer's thread.
 * clear() unsubscribes and cancels a pending task.
 */
package com.talsano.surveys.targeting;

import androidx.annotation.NonNull;

import com.talsano.surveys.ObjectsUtils;
import com.talsano.surveys.helpers.Observable;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenConditionToggle extends ConditionToggle implements Observable.Observer<Set<String>> {

    private final List<String> triggerScreenNames;
    private final int delayInSeconds;
    private final Timer timer;
    private final Observable<Set<String>> currentScreensObservable;

    private TimerTask enteredScreenTimerTask;

    public ScreenConditionToggle(List<String> triggerScreenNames,
                                 int delayInSeconds,
                                 Timer timer,
                                 Observable<Set<String>> currentScreensObservable,
                                 @NonNull Listener conditionToggleListener) {
        super(conditionToggleListener);
        this.triggerScreenNames = triggerScreenNames;
        this.delayInSeconds = delayInSeconds;
        this.timer = timer;
        this.currentScreensObservable = currentScreensObservable;
        currentScreensObservable.addObserver(this);
    }

    @Override
    public void clear() {
        currentScreensObservable.removeObserver(this);
        if (enteredScreenTimerTask != null) {
            enteredScreenTimerTask.cancel();
        }
    }

    @Override
    public void update(Set<String> visibleScreens) {
        // Cancelling first restarts the countdown on every update, so leaving all trigger screens
        // before the delay ends stops the pending pass.
        if (null != enteredScreenTimerTask) {
            enteredScreenTimerTask.cancel();
        }
        if (shouldTriggerOn(visibleScreens)) {
            if (delayInSeconds == 0) {
                conditionPassed = true;
                listener.onConditionToggled();
            } else {
                if (enteredScreenTimerTask != null) {
                    enteredScreenTimerTask.cancel();
                }
                enteredScreenTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        conditionPassed = true;
                        listener.onConditionToggled();
                    }
                };
                // Seconds to milliseconds: a delay of 5 schedules the task 5000 ms out; a negative
                // delay makes Timer.schedule throw IllegalArgumentException.
                timer.schedule(enteredScreenTimerTask, delayInSeconds * 1000);
            }
        } else {
            // Failing here does not notify the listener.
            conditionPassed = false;
        }
    }

    /**
     * removeAll returns true if it removed anything, that is, if any trigger name is visible:
     * visible {home, cart} with triggers [cart] gives true. The copy leaves the observed set
     * unchanged.
     */
    private boolean shouldTriggerOn(Set<String> visibleScreens) {
        return new HashSet<>(visibleScreens).removeAll(triggerScreenNames);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ScreenConditionToggle that = (ScreenConditionToggle) o;
        return delayInSeconds == that.delayInSeconds
                && ObjectsUtils.equals(triggerScreenNames, that.triggerScreenNames)
                && ObjectsUtils.equals(timer, that.timer)
                && ObjectsUtils.equals(enteredScreenTimerTask, that.enteredScreenTimerTask);
    }

    @Override
    public int hashCode() {
        return ObjectsUtils.hash(triggerScreenNames, delayInSeconds, timer, enteredScreenTimerTask);
    }
}
