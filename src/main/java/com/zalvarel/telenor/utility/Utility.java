/*
 * Gathers static helpers that the screens call directly. They cover logging and toasts, http
 * rewriting of the shared Constants URLs, JSON and time formatting, and stream URLs built from a
 * quality label. They also cover intents, display metrics, analytics reporting, interstitial ads
 * and the subscription status check. getSubscriptionStatus reports to the single listener stored
 * by setOnSubscriptionStatusListener, so that listener must be set before a reply arrives to
 * receive it.
 */
package com.zalvarel.telenor.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Window;
import android.view.WindowManager;

import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.exo.ExoPlayerManagerForPlayerActivity;
import com.zalvarel.telenor.exo.ui.PlayerView;
import com.zalvarel.telenor.models.Channel;
import com.zalvarel.telenor.models.LiveModel;
import com.zalvarel.telenor.models.Params;
import com.zalvarel.telenor.network.NetworkOperationListener;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.storage.GoonjPrefs;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers shared by the screens.
 */
public class Utility {

    private static final String TAG = "Utility";

    /**
     * One listener for the whole process; each call to the setter replaces the previous one.
     */
    private static OnSubscriptionStatusListener onSubscriptionStatusListener;

    /**
     * Gets the subscription status code: 200 billed, 202 payment in progress, 400 expired,
     * 401/402/403/415/422 as the server answers them.
     */
    public interface OnSubscriptionStatusListener {
        void onStatus(int httpCode);
    }

    public static void log(String message) {
        // String.valueOf turns a null message into "null", so Log.d still gets a string.
        Log.d(TAG, String.valueOf(message));
    }

    public static void Toast(Context context, String message) {
        // A null context shows nothing and raises no error.
        if (context != null)
            android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show();
    }

    /**
     * Turns every server URL to http; RestClient does so while Constants.IS_SSL_EXCEPTION is set.
     */
    public static void changeHttpsToHttp() {
        // Each field is rewritten in place, so later reads anywhere get the http form; running
        // this twice changes nothing more.
        Constants.API_BASE_URL = toHttp(Constants.API_BASE_URL);
        Constants.LIVE_BASE_URL_TO_USE = toHttp(Constants.LIVE_BASE_URL_TO_USE);
        Constants.TERMS_URL = toHttp(Constants.TERMS_URL);
        Constants.PRIVACY_POLICY_URL = toHttp(Constants.PRIVACY_POLICY_URL);
        Constants.PREMIUM_PTVPOSRTS_URL = toHttp(Constants.PREMIUM_PTVPOSRTS_URL);
        Constants.HE_URL = toHttp(Constants.HE_URL);
        Constants.GET_TOTAL_LIKES = toHttp(Constants.GET_TOTAL_LIKES);
        Constants.GET_LIKED_OR_NOT = toHttp(Constants.GET_LIKED_OR_NOT);
        Constants.POST_LIKE = toHttp(Constants.POST_LIKE);
    }

    private static String toHttp(String url) {
        return url == null ? null : url.replace("https://", "http://");
    }

    public static JSONObject getJSONObject(List<Params> params) {
        JSONObject object = new JSONObject();
        try {
            // A JSONException ends the loop, so params after the failing one are left out while
            // earlier ones stay in the returned object.
            for (Params param : params) {
                object.put(param.getKey(), param.getValue());
            }
        } catch (JSONException e) {
            log("JSON body: " + e.getMessage());
        }
        return object;
    }

    public static String[] getStringList(JSONArray array) throws JSONException {
        String[] list = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            // An element that can't be read throws to the caller, and no partial array is
            // returned.
            list[i] = array.getString(i);
        }
        return list;
    }

    /**
     * "5 minutes ago" for a UTC date like 2019-01-31T10:15:00 or 2019-01-31T10:15:00.000;
     * "" if it can't be read.
     */
    public static String getAgoTime(String isoDate) {
        try {
            // parse reads from the start of the text and ignores what follows, which is why the
            // same pattern also accepts the ".000" form. A new formatter is built on each call, so
            // no formatter state is shared between calls.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            long time = format.parse(isoDate).getTime();
            // MINUTE_IN_MILLIS sets the smallest unit shown, so a gap of 90 seconds is reported in
            // minutes rather than seconds.
            return DateUtils.getRelativeTimeSpanString(time, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
        } catch (Exception e) {
            return "";
        }
    }

    // "4:05" or "1:02:03"
    public static String getFormattedStringFromSec(int seconds) {
        // 245 s gives "4:05"; 3723 s, which is over an hour, gives "1:02:03".
        return DateUtils.formatElapsedTime(seconds);
    }

    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The stream of the chosen quality: "Auto" plays the given playlist, the other labels its
     * variant name_low/_medium/_high. Never null.
     */
    public static String generateLiveUrl(String bitrate, String hlsUrl) {
        if (hlsUrl == null)
            return "";
        String quality = getQualityKey(bitrate);
        if (quality == null || !hlsUrl.endsWith(".m3u8"))
            return hlsUrl;
        // "High" with ".../ch1.m3u8" cuts the 5-character ".m3u8" and gives ".../ch1_high.m3u8"; a
        // URL that doesn't end in .m3u8 is returned unchanged.
        return hlsUrl.substring(0, hlsUrl.length() - ".m3u8".length()) + "_" + quality + ".m3u8";
    }

    public static String generateVodUrl(String bitrate, String link, String extension) {
        String quality = getQualityKey(bitrate);
        // With link ".../clip" and ".mp4", "Auto" gives ".../clip.mp4" and "Data Saver" gives
        // ".../clip_low.mp4".
        return quality == null ? link + extension : link + "_" + quality + extension;
    }

    // null for "Auto" or an unknown label
    private static String getQualityKey(String bitrate) {
        // Labels are matched exactly, case included.
        if ("Data Saver".equals(bitrate))
            return "low";
        if ("Medium".equals(bitrate))
            return "medium";
        if ("High".equals(bitrate))
            return "high";
        return null;
    }

    // Position of the channel with this id, or 0 when it is not listed
    public static int getNetworkIndex(ArrayList<LiveModel> channels, String id) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId().equals(id))
                return i;
        }
        // A missing id also returns 0, so callers can't tell it apart from a match at the first
        // position.
        return 0;
    }

    /**
     * The same search, over Channel items.
     */
    public static int getNetworkIndex(List<Channel> channels, String id) {
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).getId().equals(id))
                return i;
        }
        return 0;
    }

    public static void fireShareIntent(Context context, String slugOrTitle, String id, boolean isLive) {
        // The link is built from the current API_BASE_URL, so it follows any changeHttpsToHttp
        // rewrite.
        String link = Constants.API_BASE_URL + (isLive ? "/live/" : "/video/") + id;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, slugOrTitle);
        intent.putExtra(Intent.EXTRA_TEXT, slugOrTitle + "\n" + link);
        context.startActivity(Intent.createChooser(intent, "Share via"));
    }

    public static void openDefaultAd(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static int getHeight(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int dpToPx(Context context, int dp) {
        // Rounds to the nearest pixel: 16 dp at density 2.0 gives 32 px, and 3 dp at density 1.5
        // gives 4.5, which rounds to 5.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    // Keeps the screen on while something plays
    public static void updateWakeLock(Window window, boolean keepOn) {
        if (keepOn)
            window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public static boolean isAutoRotateOn(Context context) {
        // Reads 0 when the setting is missing, so auto-rotate then counts as off.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    /**
     * Reports what was watched and for how long.
     */
    public static void shootReportingParams(Context context, String id, String title, boolean isLive, String network, int durationSec, String category) {
        log("Watched " + (isLive ? "live " : "") + id + " (" + category + ") for " + durationSec + " s");
        // Live playback sends one channel event; VOD sends a play-time event and a per-channel
        // event.
        if (isLive) {
            ReportEvent.getInstance(context).channelLoaded(network, durationSec);
        } else {
            ReportEvent.getInstance(context).shootLandingPagePlayEvent(durationSec, title);
            ReportEvent.getInstance(context).shootLandingPageChannelWisePlay(network, title);
        }
    }

    /**
     * Loads an interstitial and shows it once loaded; the player in playerView pauses while it is
     * on screen and plays on when it closes. The flags pick the ad's section.
     */
    public static void loadInterstitialAd(final Context context, final PlayerView playerView, boolean isVod, boolean isLive) {
        final PublisherInterstitialAd interstitialAd = new PublisherInterstitialAd(context);
        interstitialAd.setAdUnitId(Constants.INTERSTITIAL_AD_UNIT_ID);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // The ad is shown as soon as it loads, which can be some time after this method
                // returns.
                interstitialAd.show();
            }

            @Override
            public void onAdOpened() {
                // playerView is only checked for null; the player that is paused is the one
                // ExoPlayerManagerForPlayerActivity returns for this context.
                if (playerView != null)
                    ExoPlayerManagerForPlayerActivity.get(context).stop();
            }

            @Override
            public void onAdClosed() {
                if (playerView != null)
                    ExoPlayerManagerForPlayerActivity.get(context).resume();
            }
        });
        PublisherAdRequest.Builder builder = new PublisherAdRequest.Builder();
        // isLive wins when both flags are set; with neither set, the request carries no Section
        // targeting.
        if (isLive)
            builder.addCustomTargeting("Section", "Live");
        else if (isVod)
            builder.addCustomTargeting("Section", "VOD");
        interstitialAd.loadAd(builder.build());
    }

    public static void setOnSubscriptionStatusListener(OnSubscriptionStatusListener listener) {
        onSubscriptionStatusListener = listener;
    }

    /**
     * Asks the server for the stored number's subscription and hands the status code to the
     * registered listener.
     */
    public static void getSubscriptionStatus(Context context) {
        GoonjPrefs prefs = new GoonjPrefs(context);
        // With no stored number the query ends in "msisdn=".
        new RestClient(context, Constants.API_BASE_URL + Constants.getSubscriptionStatusUrl(prefs.getCellNumber()), "GET", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String response) {
                try {
                    // The status comes from the body's "code", not from the HTTP status; a body
                    // without that field lands in the catch, and the listener is not told.
                    int code = new JSONObject(response).getInt("code");
                    if (onSubscriptionStatusListener != null)
                        onSubscriptionStatusListener.onStatus(code);
                } catch (JSONException e) {
                    log("Subscription status: " + e.getMessage());
                }
            }

            @Override
            public void onFailed(int statusCode, String error) {
                // A status of 0 is not passed on; any other failure status reaches the listener
                // the same way a body code does.
                if (onSubscriptionStatusListener != null && statusCode != 0)
                    onSubscriptionStatusListener.onStatus(statusCode);
            }
        }).executeReq();
    }
}
