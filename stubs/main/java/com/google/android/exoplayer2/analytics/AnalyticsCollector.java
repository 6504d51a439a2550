// Stand-in for ExoPlayer's analytics collector: the listeners the player reports its events to.
package com.google.android.exoplayer2.analytics;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class AnalyticsCollector {

    private final List<AnalyticsListener> listeners = new CopyOnWriteArrayList<>();

    public void addListener(AnalyticsListener listener) {
        listeners.add(listener);
    }

    /** Used by the stand-in SimpleExoPlayer to reach the listeners. */
    public List<AnalyticsListener> getListeners() {
        return listeners;
    }
}
