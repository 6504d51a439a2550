package com.zalvarel.telenor.exo;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Counts the whole seconds a live stream has been in the READY state, using one background thread
 * that ticks once a second.
 */
public class LiveStreamTimer {
    private volatile int totalSeconds = 0;
    private static LiveStreamTimer liveStreamTimer;
    private Timer timer;
    private TimerTask timerTask;
    private boolean isRunning = false;

    private LiveStreamTimer(){

    }

    public static LiveStreamTimer getDefault(){
        if(liveStreamTimer == null)
            liveStreamTimer = new LiveStreamTimer();

        return liveStreamTimer;
    }

    public void startTimer(){
        if(!isRunning) {
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    totalSeconds++;
                }
            };

            // The first tick comes after a whole second, so a start adds nothing at once. The count
            // goes up from the Timer thread and is volatile, so other threads read its latest value.
            timer.scheduleAtFixedRate(timerTask, 1000, 1000);
            isRunning = true;
        }
    }

    public void stopTimer(){
        if(isRunning) {
            timer.purge();
            // A cancelled Timer cannot be reused, which is why startTimer builds a new one each
            // time.
            timer.cancel();
            isRunning = false;
        }
    }

    public int getTotalSeconds(){
        return totalSeconds;
    }

    public void invalidate(){
        // A running timer is stopped first, so its thread does not outlive the shared instance.
        stopTimer();
        totalSeconds = 0;
        liveStreamTimer = null;
        timer = null;
        timerTask = null;
    }


}
