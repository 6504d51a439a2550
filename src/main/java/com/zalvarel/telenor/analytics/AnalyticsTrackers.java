/*
 * Holds a process-wide instance that initialize must set before getInstance is called, and hands
 * out Google Analytics trackers cached per Target. Every entry point is synchronized, so a tracker
 * is created once even with concurrent callers.
 */
package com.zalvarel.telenor.analytics;

import android.content.Context;

import com.zalvarel.telenor.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's Google Analytics trackers, one per target, created on first use.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers sInstance;

    private final Map<Target, Tracker> mTrackers = new HashMap<>();
    private final Context mContext;

    private AnalyticsTrackers(Context context) {
        // Only the application context is kept, since the static instance lives as long as the
        // process.
        mContext = context.getApplicationContext();
    }

    /**
     * Each call replaces the instance, dropping the trackers cached so far.
     */
    public static synchronized void initialize(Context context) {
        sInstance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (sInstance == null)
            throw new IllegalStateException("Call initialize() before getInstance()");
        return sInstance;
    }

    public synchronized Tracker get(Target target) {
        if (!mTrackers.containsKey(target)) {
            // Only the APP target exists.
            mTrackers.put(target, GoogleAnalytics.getInstance(mContext).newTracker(mContext.getString(R.string.ga_tracking_id)));
        }
        return mTrackers.get(target);
    }
}
