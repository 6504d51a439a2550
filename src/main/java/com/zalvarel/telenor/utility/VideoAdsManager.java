/*
 * Builds the request URL for a pre-roll video ad returned as a VAST tag. It uses a fixed query
 * naming the ad space, publisher, API version and a 300x250 instream video format. Per-device
 * values are then appended: public IP, user agent and advertiser id.
 */
package com.zalvarel.telenor.utility;

import android.content.Context;
import android.net.Uri;

import com.zalvarel.telenor.storage.GoonjPrefs;

public class VideoAdsManager {
    /**
     * Shared single instance, so the first context passed to getInstance is kept and later
     * arguments are ignored.
     */
    private static VideoAdsManager manager;
    private final String PUBLISHER_ID = "YOUR_PUBLISHER_ID";
    private final String AD_SPACE_ID = "YOUR_AD_SPACE_ID";

    private Context context;

    private VideoAdsManager(Context context) {
        this.context = context;
    }

    public static VideoAdsManager getInstance(Context context) {
        if (manager == null) {
            manager = new VideoAdsManager(context);
        }
        return manager;
    }

    /**
     * Appends the device's public IP, user agent and advertiser id from prefs to the fixed query
     * prefix; the user agent, which holds spaces and punctuation, is URL-encoded.
     */
    public String getPreRollVASTTags() {
        GoonjPrefs prefs = new GoonjPrefs(context);
        String URL = getPrefix() + "&devip=" + prefs.getPublicIp() + "&device=" +
                Uri.encode(getUserAgent()) + "&googleadid=" + prefs.getGoogleAdvertiserId();
        Utility.log("Smaato Ad URI: " + URL);
        return URL;
    }

    private String getUserAgent() {
        // On Android this system property holds the default HTTP user agent string.
        return System.getProperty("http.agent");
    }

    private String getPrefix() {
        // The first pair follows the ? directly and the rest are joined with &. Values appended to
        // this prefix must therefore start with &, as getPreRollVASTTags does.
        return "http://soma.smaato.net/oapi/reqAd.jsp?"
                + "adspace" + "=" + AD_SPACE_ID
                + "&" + "apiver" + "=" + "502"
                + "&" + "format" + "=" + "video"
                + "&" + "formatstrict" + "=" + "true"
                + "&" + "height" + "=" + "250"
                + "&" + "pub" + "=" + PUBLISHER_ID
                + "&" + "response" + "=" + "XML"
                + "&" + "vastver" + "=" + "2"
                + "&" + "videotype" + "=" + "instream-pre"
                + "&" + "width" + "=" + "300";
    }
}
