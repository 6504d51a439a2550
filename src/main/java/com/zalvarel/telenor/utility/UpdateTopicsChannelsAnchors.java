/*
 * Refreshes three cached JSON payloads in GoonjPrefs by chaining GET requests: anchors first, then
 * live channels, then topics. Each request is started only from the previous one's success
 * callback, after that response is stored. A failure stops the chain there, so fresh earlier
 * values can sit beside older cached later ones. Whichever callback ends the chain checks that all
 * three stored strings are non-empty. If they are and a listener was given, it calls
 * onSyncingComplete.
 */
package com.zalvarel.telenor.utility;

import android.content.Context;

import com.zalvarel.telenor.interfaces.SyncingCompleteListener;
import com.zalvarel.telenor.network.NetworkOperationListener;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.storage.GoonjPrefs;

public class UpdateTopicsChannelsAnchors {
    Context context;
    GoonjPrefs prefs;
    /**
     * May be null; every completion check below tests it before use.
     */
    SyncingCompleteListener syncingCompleteListener;

    /**
     * Builds its own GoonjPrefs from the given context, and the same context is handed to each
     * RestClient.
     */
    public UpdateTopicsChannelsAnchors(Context mContext, SyncingCompleteListener syncingCompleteListener) {
        this.context = mContext;
        prefs = new GoonjPrefs(context);
        this.syncingCompleteListener = syncingCompleteListener;
    }

    // Fetches anchors, then channels, then topics; on failure the cached values are used if all are present.
    public void UpdatePrefsForTopicsAnchorsChannels() {
        // Only exceptions raised while the anchor request is built and started are caught here;
        // they are logged and the listener is not told.
        try {
            NetworkOperationListener Anchorslistener = new NetworkOperationListener() {
                @Override
                public void onSuccess(String response) {
                    // Storing before starting the next request keeps the fresh anchors even if the
                    // channel or topic request later fails.
                    prefs.setAnchorsJson(response);
                    NetworkOperationListener channelListener = new NetworkOperationListener() {
                        @Override
                        public void onSuccess(String response) {
                            prefs.setChannelsJson(response);
                            NetworkOperationListener topicsListener;
                            topicsListener = new NetworkOperationListener() {
                                @Override
                                public void onSuccess(String response) {
                                    prefs.setTopicsJson(response);
                                    // A successful response can still be an empty string, so all
                                    // three values are checked rather than assuming success means
                                    // completion.
                                    if (syncingCompleteListener != null) {
                                        if (!prefs.getAnchorsJson().equals("") &&
                                                !prefs.getChannelsJson().equals("") &&
                                                !prefs.getTopicsJson().equals("")) {
                                            syncingCompleteListener.onSyncingComplete();
                                        }
                                    }
                                }

                                @Override
                                public void onFailed(int statuscode, String Error) {
                                    // Anchors and channels were just refreshed, so completion here
                                    // depends on a topics value cached from an earlier run.
                                    if (syncingCompleteListener != null) {
                                        if (!prefs.getAnchorsJson().equals("") &&
                                                !prefs.getChannelsJson().equals("") &&
                                                !prefs.getTopicsJson().equals("")) {
                                            syncingCompleteListener.onSyncingComplete();
                                        }
                                    }
                                    Utility.log("Failed: " + Error);
                                }
                            };
                            // Last step of the chain; its two callbacks are the only ones reached
                            // after all three requests have been tried.
                            new RestClient(context, Constants.API_BASE_URL + "/topic?version=1", "GET", null, topicsListener).executeReq();
                        }

                        @Override
                        public void onFailed(int statuscode, String Error) {
                            // The channel request failed, so the just-stored anchors plus any
                            // previously cached channels and topics decide completion. On a first
                            // run with no cache, the listener is not called.
                            if (syncingCompleteListener != null) {
                                if (!prefs.getAnchorsJson().equals("") &&
                                        !prefs.getChannelsJson().equals("") &&
                                        !prefs.getTopicsJson().equals("")) {
                                    syncingCompleteListener.onSyncingComplete();
                                }
                            }
                            Utility.log("Failed: " + Error);
                            Utility.log("Response Code: " + statuscode);
                        }
                    };
                    // Issued only after anchors are saved, which fixes the order anchors,
                    // channels, topics.
                    new RestClient(context, Constants.API_BASE_URL + "/live", "GET", null, channelListener).executeReq();
                }

                @Override
                public void onFailed(int statuscode, String Error) {
                    // An anchor failure skips channels and topics entirely, and completion then
                    // rests on all three values cached from an earlier run.
                    if (syncingCompleteListener != null) {
                        if (!prefs.getAnchorsJson().equals("") &&
                                !prefs.getChannelsJson().equals("") &&
                                !prefs.getTopicsJson().equals("")) {
                            syncingCompleteListener.onSyncingComplete();
                        }
                    }

                }
            };

            // Starts the chain; it is the only request this method issues directly, and the others
            // follow from callbacks.
            new RestClient(context, Constants.API_BASE_URL + "/anchor?version=1", "GET", null, Anchorslistener).executeReq();
        } catch (Exception e) {
            Utility.log("Inn Exception is: " + e.getMessage());
        }

    }
}
