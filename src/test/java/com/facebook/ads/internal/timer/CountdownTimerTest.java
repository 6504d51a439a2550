/*
 * Checks CountdownTimer's tick and finish callbacks against Robolectric's main looper clock. The
 * listener records every onTick value and counts onFinish calls, and advance moves the paused
 * looper forward by whole seconds. The tests cover repeated start and stop calls, resuming after a
 * stop, a restart within one second, and a zero count.
 */
package com.facebook.ads.internal.timer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CountdownTimerTest {

    private final List<Integer> ticks = new ArrayList<>();
    private int finishes;

    private final CountdownTimer.Listener listener = new CountdownTimer.Listener() {
        @Override
        public void onTick(int remaining) {
            ticks.add(remaining);
        }

        @Override
        public void onFinish() {
            finishes++;
        }
    };

    private static void advance(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void ticksOncePerSecondAndFinishesOnce() {
        CountdownTimer timer = new CountdownTimer(3, listener);
        // start returns true only when it starts the timer; a second call while running returns
        // false.
        assertTrue(timer.start());
        assertFalse(timer.start());
        advance(10);
        // A 3-second count ticks 3, 2, 1 and 0, then finishes; the extra seconds add nothing.
        assertEquals(List.of(3, 2, 1, 0), ticks);
        assertEquals(1, finishes);
        assertTrue(timer.isDone());
        assertFalse(timer.isRunning());
        assertFalse(timer.start());
        assertEquals(1, finishes);
    }

    @Test
    public void stopKeepsTheRemainingCountAndStartResumes() {
        CountdownTimer timer = new CountdownTimer(5, listener);
        timer.start();
        advance(2);
        assertTrue(timer.stop());
        assertFalse(timer.stop());
        advance(5);
        // Two seconds of running take 5 down to 3; the 5 seconds spent stopped take nothing off.
        assertEquals(3, timer.getRemaining());
        assertTrue(timer.start());
        advance(10);
        assertEquals(0, timer.getRemaining());
        assertEquals(1, finishes);
    }

    @Test
    public void stopThenStartWithinASecondKeepsOneTickPerSecond() {
        CountdownTimer timer = new CountdownTimer(6, listener);
        timer.start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        timer.stop();
        timer.start();
        advance(5);
        // The restart reports 6 again at once, and the next 5 seconds bring one tick each, from 5
        // down to 1.
        assertEquals(List.of(6, 6, 5, 4, 3, 2, 1), ticks);
        assertEquals(0, finishes);
        advance(1);
        assertEquals(1, finishes);
    }

    @Test
    public void zeroTimeFinishesOnceAndRefusesToStart() {
        CountdownTimer timer = new CountdownTimer(0, listener);
        // A zero count finishes on the first start call and never ticks; the second call neither
        // starts it nor finishes it again.
        assertFalse(timer.start());
        assertFalse(timer.start());
        assertEquals(1, finishes);
        assertTrue(ticks.isEmpty());
    }
}
