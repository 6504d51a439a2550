package com.zalvarel.telenor.analytics;

/**
 * Event names built from content names.
 */
public class EventNames {

    // e.g. "top stories" gives "Landing_Page_topstories_Play"
    public static String EVENT_CATEGORY_PLAY(String category) {
        // Only spaces are removed; case and other characters stay.
        return "Landing_Page_" + category.replaceAll(" ", "") + "_Play";
    }
}
