/*
 * Counts down whole seconds on an Android Handler, reporting each remaining value and one finish
 * through a Listener. start() reports the current value at once and schedules a self-reposting
 * Runnable every 1000 ms that decrements the count; stop() clears the running flag and removes the
 * pending post. The finished flag keeps onFinish to a single call, whether the count reaches zero
 * while ticking or start() is called on a timer that is already done.
 */
package com.facebook.ads.internal.timer;

import android.os.Handler;

import androidx.annotation.VisibleForTesting;

public class CountdownTimer {

    public interface Listener {
        void onTick(int remaining);

        void onFinish();
    }

    private final Listener listener;
    private final Handler handler;

    private boolean finished;
    private int remaining;
    private boolean running = false;
    private Runnable tick;

    public CountdownTimer(int countdownTime, Listener listener) {
        this(countdownTime, listener, new Handler());
    }

    @VisibleForTesting
    CountdownTimer(int countdownTime, Listener listener, Handler handler) {
        this.remaining = countdownTime;
        this.listener = listener;
        this.handler = handler;
    }

    public boolean start() {
        // A timer created at zero or below reports finish here instead of ticking, and this call
        // and later ones return false.
        if (isDone() && !finished) {
            finished = true;
            listener.onFinish();
        }
        if (isDone() || isRunning()) {
            return false;
        }
        running = true;
        listener.onTick(remaining);
        // Ticks once per second until stopped or the countdown reaches zero
        tick = new Runnable() {
            @Override
            public void run() {
                // Once running is false the Runnable does nothing and stops reposting, so the post
                // made right after finishing ends the loop. Starting from 2 gives onTick 2, 1, 0,
                // then onFinish.
                if (isRunning()) {
                    remaining--;
                    listener.onTick(remaining);
                    if (remaining == 0 && !finished) {
                        finished = true;
                        listener.onFinish();
                        running = false;
                    }
                    handler.postDelayed(this, 1000L);
                }
            }
        };
        handler.postDelayed(tick, 1000L);
        return true;
    }

    public boolean stop() {
        if (!isRunning()) {
            return false;
        }
        running = false;
        handler.removeCallbacks(tick);
        return true;
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isDone() {
        return remaining <= 0;
    }

    public int getRemaining() {
        return remaining;
    }
}
