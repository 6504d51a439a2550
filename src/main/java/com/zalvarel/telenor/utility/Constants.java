/*
 * Holds the app's process-wide settings as public static fields that other code reads and
 * overwrites at run time. Helpers join those fields into request paths and media URLs. Relative
 * paths start with '/' and callers append them to API_BASE_URL; stream links are built on
 * LIVE_BASE_URL_TO_USE. The values live in static memory, so they last only as long as the process
 * and must be set before the helpers that read them are used.
 */
package com.zalvarel.telenor.utility;

import android.content.Context;
import android.net.Uri;

import com.zalvarel.telenor.models.AdTagModel;
import com.zalvarel.telenor.models.Video;

import java.util.ArrayList;
import java.util.List;

/**
 * App-wide settings. The URLs, flags, ad settings and texts are filled by the splash from the
 * config document; URL fields stay non-final because an SSL failure rewrites them to http.
 */
public class Constants {

    // Server root with no trailing '/'; every path starts with '/'.
    public static String API_BASE_URL = "";
    /**
     * Root for the stream links built by getVodStreamingLink and getNewVodStreamingLink.
     */
    public static String LIVE_BASE_URL_TO_USE = "";

    public static String TERMS_URL = "";
    public static String PRIVACY_POLICY_URL = "";
    public static String TELENOR_ADS_URL = "";
    public static String PREMIUM_PTVPOSRTS_URL = "";
    public static String HE_URL = "";
    public static String GET_TOTAL_LIKES = "";
    public static String GET_LIKED_OR_NOT = "";
    public static String POST_LIKE = "";

    public static String URL_PAYWALL_PACKAGES = "/paywall/packages";
    public static String URL_SEND_OTP = "/user/sendOtp";
    public static String URL_SUBSCRIBE_USER = "/user/subscribe";
    /**
     * Ends with '/', unlike the other paths, so whatever is appended comes after the slash.
     */
    public static String URL_UNSUBSCRIBE_USER = "/user/unsubscribe/";

    public static class EndPoints {
        // The comma-separated followed names are appended.
        public static final String GET_MY_FEED = "/video?followings=";
    }

    // Paging of the feeds: "&limit=" + LIMIT + "&skip=" + OFFSET
    public static int LIMIT = 15;
    public static String LIMIT_QUERY = "&limit=";
    public static String SKIP = "&skip=";
    /**
     * With LIMIT 15 and OFFSET 30 the query tail is "&limit=15&skip=30", which is the third page.
     */
    public static int OFFSET = 0;

    // Ads
    public static int IN_FEED_AD_FREQ = 5;
    public static int INTERSTITIAL_AD_FREQ = 3;
    public static int VIDEO_LANDING_PAGE_INTERSTITIAL_AD_FREQ = 3;
    public static int PREROLL_VOD_FREQ = 3;
    public static int PREROLL_LIVE_FREQ = 3;
    public static List<AdTagModel> adTagModels = new ArrayList<>();
    /**
     * Empty arrays and lists rather than null, so loops over them need no null check before the
     * config fills them.
     */
    public static String[] EXCLUDE_PRE_ROLL_CHANNELS = new String[0];
    public static String DOUBLE_CLICK_300X250_AD_UNIT_ID = "";
    public static String DOUBLE_CLICK_320X50_AD_UNIT_ID = "";
    public static String INTERSTITIAL_AD_UNIT_ID = "";
    public static String LANDING_PAGE_320x100_AD_UNIT_ID = "";

    // Flags
    public static boolean IS_LIVE_PRE_ROLL_ENABLED = false;
    public static boolean IS_PAYWALL_ENABLED = false;
    public static boolean LOCATION_LIB_ENABLED = false;
    public static boolean IS_SSL_EXCEPTION = false;
    public static boolean ON_SPLASH_SYNCED = false;
    public static boolean isCheckingMainSubscriptionStatus = false;

    // Tabs and categories
    public static int LIVE_CHANNEL_DEFAULT_INDEX = 0;
    public static int TAB_INDEX = 0;
    public static String CATEGORIES_STRING = "";
    public static String CATEGORIES_STRING_JSON = "[]";
    public static String GOONJ_PLUS_CATEGORY = "premium";
    public static List<Video> CATEGORY_LIST = new ArrayList<>();

    // Paywall
    public static long CHECK_SUBS_STATUS_INTERVAL = 60 * 1000;
    public static String LOCATION_PERMISSION_TEXT = "";
    public static String SERIES_NAME = "";
    public static String SUBSCRIPTION_MESSAGE = "";
    public static String SUBSCRIPTION_SCREEN_MESSAGE = "";
    public static String SUB_AFTER_UNSUB = "";

    public static Context OutOfCountryContext;

    // Saved player state, consumed by the next player
    private static int currentWindow;
    private static long playbackPos;

    public static int getCurrentWindow() {
        return currentWindow;
    }

    public static long getPlaybackPos() {
        return playbackPos;
    }

    /**
     * Both values are set in one call, so the next player gets a window and position that belong
     * together.
     */
    public static void setPlayerState(int window, long pos) {
        currentWindow = window;
        playbackPos = pos;
    }

    public static String getValidateOTPUrl(String msisdn, String otp) {
        // Values are inserted without encoding: msisdn 123 and otp 4567 give
        // "/user/validateOtp?msisdn=123&otp=4567".
        return "/user/validateOtp?msisdn=" + msisdn + "&otp=" + otp;
    }

    public static String getSubscriptionStatusUrl(String msisdn) {
        return "/user/status?msisdn=" + msisdn;
    }

    // Legacy: the whole file name is the stream
    public static String getVodStreamingLink(String vodFile) {
        return LIVE_BASE_URL_TO_USE + "/" + vodFile;
    }

    // The stream without its extension; Utility.generateVodUrl adds the quality and extension
    public static String getNewVodStreamingLink(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // Cuts at the last dot, so "clip.mp4" becomes base + "/clip"; a name with no dot is kept
        // whole.
        return LIVE_BASE_URL_TO_USE + "/" + (dot < 0 ? fileName : fileName.substring(0, dot));
    }

    // ".mp4", ".m3u8"..., or "" when the name has none
    public static String getExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        // The dot is kept, so getNewVodStreamingLink and getExtension together rebuild the name,
        // e.g. "/clip" and ".mp4".
        return dot < 0 ? "" : fileName.substring(dot);
    }

    public static class ThumbnailManager {

        // kind 1: anchor, 2: program
        public static String getIconThumbs(String name, int kind) {
            // Any kind other than 1 is treated as a program. Uri.encode escapes spaces, so "Name
            // One" with kind 1 gives API_BASE_URL + "/thumbnail/anchors/Name%20One.png".
            return API_BASE_URL + "/thumbnail/" + (kind == 1 ? "anchors/" : "programs/") + Uri.encode(name) + ".png";
        }

        public static String getAnchorThumbnail(String anchorName) {
            return getIconThumbs(anchorName, 1);
        }

        public static String getLiveThumbnail(String file) {
            // The file name is appended without encoding, unlike in getIconThumbs.
            return API_BASE_URL + "/thumbnail/live/" + file;
        }

        public static String getVodThumbnail(String file) {
            return API_BASE_URL + "/thumbnail/vod/" + file;
        }
    }
}
