/*
 * Runs the launch as a fixed chain of callbacks. onCreate starts a timer and fetches the config,
 * readConfig copies it into static Constants fields, syncCatalogue refreshes the catalogue and
 * then caches the first video page, and openMainScreen hands over to WelcomeActivity. A failed or
 * unreadable config stops the chain at a Retry/Finish dialog, while a failed video request still
 * opens the main screen. InjectionRoot builds its API from API_BASE_URL on first use, so the
 * config must be read before that.
 */
package com.zalvarel.telenor.refactor.screens.splash;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.interfaces.SyncingCompleteListener;
import com.zalvarel.telenor.models.AdTagModel;
import com.zalvarel.telenor.network.NetworkOperationListener;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.refactor.commons.views.BaseActivity;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.DialogManager;
import com.zalvarel.telenor.utility.UpdateTopicsChannelsAnchorsAndPrograms;
import com.zalvarel.telenor.utility.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The launcher: loads the config document into Constants, syncs the catalogue, then opens the main
 * screen with the launch intent's extras and finishes.
 */
public class SplashActivity extends BaseActivity {

    /**
     * Wall-clock start in milliseconds, set in onCreate; openMainScreen reports the whole seconds
     * since then.
     */
    private long startTime;
    private GoonjPrefs prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SplashView splashView = getCompositionRoot().getViewFactory().getSplashViewImpl(null);
        setContentView(splashView.getRootView());
        prefs = new GoonjPrefs(this);
        startTime = System.currentTimeMillis();
        loadConfig();
    }

    private void loadConfig() {
        // This URL comes from a string resource; the Constants URLs are replaced only after this
        // answer arrives.
        new RestClient(this, getString(R.string.config_url), RestClient.Method.GET, null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    // readConfig runs before syncCatalogue, so the sync and the video request
                    // already use the configured API_BASE_URL.
                    readConfig(new JSONObject(result));
                    syncCatalogue();
                } catch (JSONException e) {
                    // A body that is not a JSON object, or an EXCLUDE_PRE_ROLL_CHANNELS or
                    // adTagModels value of the wrong shape, ends up here. Fields copied before the
                    // failing key keep their new values.
                    Utility.log("Config: " + e.getMessage());
                    showRetryDialog();
                }
            }

            @Override
            public void onFailed(int code, String errorMessage) {
                showRetryDialog();
            }
        }).executeReq();
    }

    /**
     * Each key is the name of the Constants field it sets; a key the document lacks keeps the
     * field's value.
     */
    private void readConfig(JSONObject config) throws JSONException {
        Constants.API_BASE_URL = config.optString("API_BASE_URL", Constants.API_BASE_URL);
        Constants.LIVE_BASE_URL_TO_USE = config.optString("LIVE_BASE_URL_TO_USE", Constants.LIVE_BASE_URL_TO_USE);
        Constants.TERMS_URL = config.optString("TERMS_URL", Constants.TERMS_URL);
        Constants.PRIVACY_POLICY_URL = config.optString("PRIVACY_POLICY_URL", Constants.PRIVACY_POLICY_URL);
        Constants.TELENOR_ADS_URL = config.optString("TELENOR_ADS_URL", Constants.TELENOR_ADS_URL);
        Constants.PREMIUM_PTVPOSRTS_URL = config.optString("PREMIUM_PTVPOSRTS_URL", Constants.PREMIUM_PTVPOSRTS_URL);
        Constants.HE_URL = config.optString("HE_URL", Constants.HE_URL);
        Constants.GET_TOTAL_LIKES = config.optString("GET_TOTAL_LIKES", Constants.GET_TOTAL_LIKES);
        Constants.GET_LIKED_OR_NOT = config.optString("GET_LIKED_OR_NOT", Constants.GET_LIKED_OR_NOT);
        Constants.POST_LIKE = config.optString("POST_LIKE", Constants.POST_LIKE);
        Constants.URL_PAYWALL_PACKAGES = config.optString("URL_PAYWALL_PACKAGES", Constants.URL_PAYWALL_PACKAGES);
        Constants.URL_SEND_OTP = config.optString("URL_SEND_OTP", Constants.URL_SEND_OTP);
        Constants.URL_SUBSCRIBE_USER = config.optString("URL_SUBSCRIBE_USER", Constants.URL_SUBSCRIBE_USER);
        Constants.URL_UNSUBSCRIBE_USER = config.optString("URL_UNSUBSCRIBE_USER", Constants.URL_UNSUBSCRIBE_USER);

        // optInt also accepts numbers sent as strings or with a fraction, e.g. "3" gives 3 and 2.9
        // gives 2. A value that cannot be read as a number keeps the current one.
        Constants.IN_FEED_AD_FREQ = config.optInt("IN_FEED_AD_FREQ", Constants.IN_FEED_AD_FREQ);
        Constants.INTERSTITIAL_AD_FREQ = config.optInt("INTERSTITIAL_AD_FREQ", Constants.INTERSTITIAL_AD_FREQ);
        Constants.VIDEO_LANDING_PAGE_INTERSTITIAL_AD_FREQ = config.optInt("VIDEO_LANDING_PAGE_INTERSTITIAL_AD_FREQ", Constants.VIDEO_LANDING_PAGE_INTERSTITIAL_AD_FREQ);
        Constants.PREROLL_VOD_FREQ = config.optInt("PREROLL_VOD_FREQ", Constants.PREROLL_VOD_FREQ);
        Constants.PREROLL_LIVE_FREQ = config.optInt("PREROLL_LIVE_FREQ", Constants.PREROLL_LIVE_FREQ);
        Constants.DOUBLE_CLICK_300X250_AD_UNIT_ID = config.optString("DOUBLE_CLICK_300X250_AD_UNIT_ID", Constants.DOUBLE_CLICK_300X250_AD_UNIT_ID);
        Constants.DOUBLE_CLICK_320X50_AD_UNIT_ID = config.optString("DOUBLE_CLICK_320X50_AD_UNIT_ID", Constants.DOUBLE_CLICK_320X50_AD_UNIT_ID);
        Constants.INTERSTITIAL_AD_UNIT_ID = config.optString("INTERSTITIAL_AD_UNIT_ID", Constants.INTERSTITIAL_AD_UNIT_ID);
        Constants.LANDING_PAGE_320x100_AD_UNIT_ID = config.optString("LANDING_PAGE_320x100_AD_UNIT_ID", Constants.LANDING_PAGE_320x100_AD_UNIT_ID);
        // Replaced only when the key exists; getJSONArray throws if the value is not an array,
        // which sends the whole load to the retry dialog.
        if (config.has("EXCLUDE_PRE_ROLL_CHANNELS"))
            Constants.EXCLUDE_PRE_ROLL_CHANNELS = Utility.getStringList(config.getJSONArray("EXCLUDE_PRE_ROLL_CHANNELS"));
        // Each entry needs both tag and source strings, and a missing one throws.
        // Constants.adTagModels is assigned only after the loop, so a bad entry leaves the
        // previous list in place.
        if (config.has("adTagModels")) {
            JSONArray tags = config.getJSONArray("adTagModels");
            List<AdTagModel> adTagModels = new ArrayList<>();
            for (int i = 0; i < tags.length(); i++) {
                JSONObject tag = tags.getJSONObject(i);
                adTagModels.add(new AdTagModel(tag.getString("tag"), tag.getString("source")));
            }
            Constants.adTagModels = adTagModels;
        }

        // optBoolean also takes the strings "true" and "false" in any case; any other value keeps
        // the current flag.
        Constants.IS_LIVE_PRE_ROLL_ENABLED = config.optBoolean("IS_LIVE_PRE_ROLL_ENABLED", Constants.IS_LIVE_PRE_ROLL_ENABLED);
        Constants.IS_PAYWALL_ENABLED = config.optBoolean("IS_PAYWALL_ENABLED", Constants.IS_PAYWALL_ENABLED);
        Constants.LOCATION_LIB_ENABLED = config.optBoolean("LOCATION_LIB_ENABLED", Constants.LOCATION_LIB_ENABLED);

        Constants.LIVE_CHANNEL_DEFAULT_INDEX = config.optInt("LIVE_CHANNEL_DEFAULT_INDEX", Constants.LIVE_CHANNEL_DEFAULT_INDEX);
        Constants.CATEGORIES_STRING = config.optString("CATEGORIES_STRING", Constants.CATEGORIES_STRING);
        Constants.CATEGORIES_STRING_JSON = config.optString("CATEGORIES_STRING_JSON", Constants.CATEGORIES_STRING_JSON);
        Constants.GOONJ_PLUS_CATEGORY = config.optString("GOONJ_PLUS_CATEGORY", Constants.GOONJ_PLUS_CATEGORY);

        Constants.CHECK_SUBS_STATUS_INTERVAL = config.optLong("CHECK_SUBS_STATUS_INTERVAL", Constants.CHECK_SUBS_STATUS_INTERVAL);
        Constants.LOCATION_PERMISSION_TEXT = config.optString("LOCATION_PERMISSION_TEXT", Constants.LOCATION_PERMISSION_TEXT);
        Constants.SERIES_NAME = config.optString("SERIES_NAME", Constants.SERIES_NAME);
        Constants.SUBSCRIPTION_MESSAGE = config.optString("SUBSCRIPTION_MESSAGE", Constants.SUBSCRIPTION_MESSAGE);
        Constants.SUBSCRIPTION_SCREEN_MESSAGE = config.optString("SUBSCRIPTION_SCREEN_MESSAGE", Constants.SUBSCRIPTION_SCREEN_MESSAGE);
        Constants.SUB_AFTER_UNSUB = config.optString("SUB_AFTER_UNSUB", Constants.SUB_AFTER_UNSUB);
    }

    /**
     * Refreshes topics, anchors, channels and programs, then caches the first 20 videos, as the
     * main screen would do itself when the splash has not synced.
     */
    private void syncCatalogue() {
        // The video request is made only inside the completion callback, so it follows the
        // catalogue refresh instead of running beside it.
        new UpdateTopicsChannelsAnchorsAndPrograms(this, new SyncingCompleteListener() {
            @Override
            public void onSyncingComplete() {
                // Stamped before the video request, so the sync time is saved even when that
                // request fails.
                prefs.setLastSyncedTime();
                // Asks for 20 videos from offset 0. The parts are joined with nothing added
                // between them, so LIMIT_QUERY and SKIP must carry any separators themselves.
                new RestClient(SplashActivity.this, Constants.API_BASE_URL + "/video?" + Constants.LIMIT_QUERY + "20" + Constants.SKIP + "0", RestClient.Method.GET, null, new NetworkOperationListener() {
                    @Override
                    public void onSuccess(String result) {
                        // The raw response text is cached unparsed; only a successful request
                        // replaces the cached page.
                        prefs.setLatestVideos(result);
                        openMainScreen();
                    }

                    @Override
                    public void onFailed(int code, String errorMessage) {
                        // A failed video request still moves on, leaving whatever page was cached
                        // before.
                        openMainScreen();
                    }
                }).executeReq();
            }
        }).updatePrefsForTopicsAnchorsChannelsAndPrograms();
    }

    private void openMainScreen() {
        // Set on both paths that reach the main screen from here, whether or not the video page
        // was cached.
        Constants.ON_SPLASH_SYNCED = true;
        // Elapsed whole seconds, truncated: e.g. 3,700 ms gives 3.
        ReportEvent.getInstance(this).splashLoadingTime((int) ((System.currentTimeMillis() - startTime) / 1000));
        Intent intent = new Intent(this, WelcomeActivity.class);
        // Passes on whatever extras the launch intent carried; with no extras the new intent goes
        // out without any.
        if (getIntent().getExtras() != null)
            intent.putExtras(getIntent().getExtras());
        startActivity(intent);
        // Finishing removes the splash from the task, so Back from the main screen does not return
        // here.
        finish();
    }

    private void showRetryDialog() {
        // No dialog is shown once the activity is finishing, e.g. after the user chose Finish.
        if (isFinishing())
            return;
        AlertDialog.Builder builder = DialogManager.getNoNetworkDialog(this);
        // Not cancelable, so Back or a tap outside cannot dismiss it; the user must pick Retry or
        // Finish.
        builder.setCancelable(false);
        builder.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Retry restarts the whole chain from the config fetch, not just the step that
                // failed.
                loadConfig();
            }
        });
        builder.setNegativeButton("Finish", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finish();
            }
        });
        builder.create().show();
    }
}
