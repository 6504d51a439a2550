package com.talsano.surveys.presentation.base;

import android.os.SystemClock;
import android.view.View;

/**
 * Drops a click that follows the previous one within half a second, so a double tap answers once.
 */
public abstract class DebouncingOnClickListener implements View.OnClickListener {
    private static final long MIN_CLICK_INTERVAL_MS = 500;

    /** Far enough back that the first click always passes. */
    private long lastClickTime = -MIN_CLICK_INTERVAL_MS;

    @Override
    public final void onClick(View v) {
        // uptimeMillis counts from boot and is not moved by wall-clock changes. A tap exactly 500
        // ms after the last accepted one passes.
        long now = SystemClock.uptimeMillis();
        if (now - lastClickTime < MIN_CLICK_INTERVAL_MS) {
            return;
        }
        // Only an accepted click restarts the window, so taps at 0, 400 and 800 ms fire at 0 and
        // 800.
        lastClickTime = now;
        doClick(v);
    }

    public abstract void doClick(View v);
}
