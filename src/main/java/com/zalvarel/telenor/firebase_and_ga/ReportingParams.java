/*
 * Holds the fixed text used in analytics events: screen names, categories and action labels,
 * grouped in three static nested classes whose constants are passed as the screen, category and
 * action arguments of ReportAppAnalytics.fireEvent.
 */
package com.zalvarel.telenor.firebase_and_ga;

public class ReportingParams {

    /**
     * fireEvent compares the screen argument with ON_BOARDING_SCREEN using equals, so any caller
     * passing this exact text, whether as the constant or as a literal, gets the lower value cap
     * of 20.
     */
    public static class ScreenNames{

        /**
         * Same text as Categories.ON_BOARDING_CATEGORY; the two are told apart only by which
         * argument of fireEvent they fill.
         */
        public static final String ON_BOARDING_SCREEN = "Onboarding";
        public static final String LANDING_PAGE_VIDEO_STREAMING_SCREEN = "Landing Page Video Streaming" ;
        public static final String INLINE_VIDEO_STREAMING_SCREEN = "In line Video Streaming";
        public static final String SEARCH_SCREEN = "Search";
        public static final String BURGER_MENU_SCREEN = "Burger Menu";
        public static final String FILTER_SCREEN = "Filter";

    }



    /**
     * Several categories share their text with screen names or actions (Onboarding, Search,
     * Filter), so a report is read by its argument position, not by its text alone.
     */
    public static class Categories {

        public static final String ON_BOARDING_CATEGORY = "Onboarding";
        public static final String LANDING_PAGE_CATEGORY = "Landing Page";
        public static final String SEARCH_CATEGORY = "Search";
        public static final String BM_CATEGORY = "BM";
        public static final String FILTER_CATEGORY = "Filter";

        /**
         * Genre categories whose text matches the genre actions LIVE, COMEDY, CRICKET and NEWS
         * letter for letter.
         */
        public static final String NEWS_CATEGORY = "News";
        public static final String LIVE_CATEGORY = "Live";
        public static final String CRICKET_CATEGORY = "Cricket";
        public static final String COMEDY_CATEGORY = "Comedy";


    }



    /**
     * Action labels grouped by where they are reported: the landing-page player, the in-line
     * player, the filter sheet, onboarding choices, and expand or collapse.
     */
    public static class Actions {

        public static final String SPLASH_LOADING = "Splash Loading";
        /**
         * Its text differs from CHANNEL_LOADING only by the leading "1st ".
         */
        public static final String FIRST_CHANNEL_LOADING = "1st Channel Loading";
        public static final String CHANNEL_LOADING = "Channel Loading";
        public static final String LANDING_AUTO_PLAY = "Landing Auto Play";
        public static final String LANDING_AUTO_CANCEL = "Landing Auto Cancel";
        public static final String LANDING_QUALITY_DATA_SAVER = "Landing Quality Data Saver";
        public static final String LANDING_QUALITY_MEDIUM_QUALITY = "Landing Quality Medium Quality";
        public static final String LANDING_QUALITY_HIGH_QUALITY = "Landing Quality High Quality";
        public static final String LANDING_QUALITY_AUTO = "Landing Quality Auto";
        public static final String LANDING_PLAY = "Landing Play";
        public static final String LANDING_PAUSE = "Landing Pause";
        public static final String LANDING_FULLSCREEN = "Landing Fullscreen";
        public static final String VIDEO_LOADING = "Video Loading";
        public static final String LANDING_INFO = "Landing Info";
        public static final String LANDING_RELATED = "Landing Related";
        public static final String LANDING_LIKES = "Landing Likes";
        public static final String LANDING_COMMENTS = "Landing Comments";

        public static final String INLINE_PLAY = "In line Play";
        public static final String INLINE_PAUSE = "In line Pause";
        public static final String INLINE_FULLSCREEN = "In line Fullscreen";
        public static final String INLINE_INFO = "In line Info";
        public static final String INLINE_SHARE = "In line Share";
        /**
         * Sits among the in-line actions but carries a landing-page label; its text starts with
         * Landing.
         */
        public static final String LANDING_SHARE = "Landing Share";
        public static final String INLINE_QUALITY_DATA_SAVER = "In line Quality Data Saver";
        public static final String INLINE_QUALITY_MEDIUM_QUALITY = "In line Quality Medium Quality";
        public static final String INLINE_QUALITY_HIGH_QUALITY = "In line Quality High Quality";
        public static final String INLINE_QUALITY_AUTO = "In line Quality Auto";

        /**
         * Named in mixed case unlike the other constants, so callers refer to it as
         * Actions.Filter.
         */
        public static final String Filter = "Filter";
        public static final String CLEAR  = "Clear";
        public static final String SCROLL_DOWN = "Scroll Down";
        public static final String ANCHOR = "Anchor";
        public static final String TOPIC = "Topic";

        public static final String AGREE = "Agree";
        public static final String DISAGREE = "Disagree";
        /**
         * The reported text is the short form "View T&C", not the constant's full name.
         */
        public static final String VIEW_TERMS_AND_CONDITIONS = "View T&C";
        public static final String VIEW_PRIVACY = "View Privacy";
        /**
         * BottomSheetDialog reports this action each time it creates its dialog.
         */
        public static final String VIEW = "View";
        public static final String LIVE = "Live";
        public static final String COMEDY = "Comedy";
        public static final String CRICKET = "Cricket";
        public static final String NEWS = "News";
        public static final String GUEST = "Guest";

        public static final String COLLAPSE = "Collapse";
        public static final String EXPAND = "Expand";


    }


}
