// Stand-in for a Google Analytics tracker: the hits sent to it go nowhere.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void setScreenName(String screenName) {
    }

    /**
     * Drops the hit, where the real tracker sends it to Google Analytics.
     */
    public void send(Map<String, String> params) {
    }
}
