/*
 * Downloads anchors, live channels, topics and programs from the API in a fixed chain, where each
 * request is started only from the previous one's success handler, and saves each response body
 * into GoonjPrefs. A failure at any step ends the chain, so the later lists keep whatever prefs
 * already held. After the last save, and in every failure handler, the listener is told syncing is
 * complete only if all four stored strings are non-empty, which can be true with data saved by an
 * earlier run. Exceptions reaching the outer try are logged and the listener is not called.
 */
package com.zalvarel.telenor.utility;

import android.content.Context;

import com.zalvarel.telenor.interfaces.SyncingCompleteListener;
import com.zalvarel.telenor.network.NetworkOperationListener;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.storage.GoonjPrefs;

public class UpdateTopicsChannelsAnchorsAndPrograms {

    /**
     * Passed to every RestClient in the chain and used to build prefs.
     */
    Context context;
    GoonjPrefs prefs;
    /**
     * May be null; each notification point checks it first, and with null the chain still runs and
     * saves data.
     */
    SyncingCompleteListener syncingCompleteListener;

    public UpdateTopicsChannelsAnchorsAndPrograms(Context context, SyncingCompleteListener syncingCompleteListener){
        this.context = context;
        this.prefs = new GoonjPrefs(context);
        this.syncingCompleteListener = syncingCompleteListener;

    }

    /**
     * Runs in the order anchor, live, topic, program, because each nested success handler saves
     * its body and then creates and executes the next request.
     */
    public void updatePrefsForTopicsAnchorsChannelsAndPrograms(){
        try {

            RestClient rc = new RestClient(
                    context,
                    Constants.API_BASE_URL + "/anchor",
                    "GET",
                    null,
                    new NetworkOperationListener() {
                        @Override
                        public void onSuccess(String data) {
                            // Saved before the next request starts, so fresh anchors are stored
                            // even if a later step fails.
                            prefs.setAnchorsJson(data);

                            RestClient rc = new RestClient(
                                    context,
                                    Constants.API_BASE_URL + "/live",
                                    "GET",
                                    null,
                                    new NetworkOperationListener() {
                                        @Override
                                        public void onSuccess(String data) {
                                            // Channels are only requested after anchors succeed,
                                            // so a failed anchor call leaves channels as they
                                            // were.
                                            prefs.setChannelsJson(data);

                                            RestClient rc = new RestClient(
                                                    context,
                                                    Constants.API_BASE_URL + "/topic",
                                                    "GET",
                                                    null,
                                                    new NetworkOperationListener() {
                                                        @Override
                                                        public void onSuccess(String data) {
                                                            // Topics are saved before programs are requested.
                                                            prefs.setTopicsJson(data);

                                                            RestClient rc = new RestClient(
                                                                    context,
                                                                    Constants.API_BASE_URL + "/program",
                                                                    "GET",
                                                                    null,
                                                                    new NetworkOperationListener() {
                                                                        @Override
                                                                        public void onSuccess(String data) {
                                                                            // Programs are saved before the check, so the check
                                                                            // sees the fresh value.
                                                                            prefs.setProgramsJson(data);

                                                                            if (syncingCompleteListener != null) {
                                                                                // All four stored values must be non-empty, not just
                                                                                // freshly fetched; if any is empty the listener is
                                                                                // not called and nothing else reports it.
                                                                                if (
                                                                                        !prefs.getProgramsJson().equals("")
                                                                                        && !prefs.getAnchorsJson().equals("")
                                                                                        && !prefs.getChannelsJson().equals("")
                                                                                        && !prefs.getTopicsJson().equals("")
                                                                                ) {
                                                                                    syncingCompleteListener.onSyncingComplete();
                                                                                }
                                                                            }
                                                                        }

                                                                        @Override
                                                                        public void onFailed(int responseCode, String error) {
                                                                            // A failed program request can still complete the
                                                                            // sync when programs from an earlier save are
                                                                            // present.
                                                                            if (syncingCompleteListener != null) {
                                                                                if (
                                                                                        !prefs.getProgramsJson().equals("")
                                                                                                && !prefs.getAnchorsJson().equals("")
                                                                                                && !prefs.getChannelsJson().equals("")
                                                                                                && !prefs.getTopicsJson().equals("")
                                                                                ) {
                                                                                    syncingCompleteListener.onSyncingComplete();
                                                                                }
                                                                            }
                                                                            Utility.log("Failed: " + error);
                                                                        }
                                                                    });
                                                            // Executed inside the topic success handler, which
                                                            // is what keeps programs last.
                                                            rc.executeReq();
                                                        }

                                                        @Override
                                                        public void onFailed(int responseCode, String error) {
                                                            // Topic failure: programs are not requested, and
                                                            // completion depends only on stored values.
                                                            if (syncingCompleteListener != null) {
                                                                if (
                                                                        !prefs.getProgramsJson().equals("")
                                                                                && !prefs.getAnchorsJson().equals("")
                                                                                && !prefs.getChannelsJson().equals("")
                                                                                && !prefs.getTopicsJson().equals("")
                                                                ) {
                                                                    syncingCompleteListener.onSyncingComplete();
                                                                }
                                                            }
                                                            Utility.log("Failed: " + error);
                                                        }
                                                    });
                                            rc.executeReq();
                                        }

                                        @Override
                                        public void onFailed(int responseCode, String data) {
                                            // Channel failure: topics and programs are not
                                            // requested; the body and response code are logged
                                            // after the check.
                                            if (syncingCompleteListener != null) {
                                                if (
                                                        !prefs.getProgramsJson().equals("")
                                                                && !prefs.getAnchorsJson().equals("")
                                                                && !prefs.getChannelsJson().equals("")
                                                                && !prefs.getTopicsJson().equals("")
                                                ) {
                                                    syncingCompleteListener.onSyncingComplete();
                                                }
                                            }
                                            Utility.log("Failed: " + data);
                                            Utility.log("Response Code: " + responseCode);
                                        }
                                    });
                            // Started only after the anchor body is saved.
                            rc.executeReq();
                        }

                        @Override
                        public void onFailed(int responseCode, String data) {
                            // Anchor failure: none of the other three requests runs, and nothing
                            // is logged here.
                            if (syncingCompleteListener != null) {
                                if (
                                        !prefs.getProgramsJson().equals("")
                                                && !prefs.getAnchorsJson().equals("")
                                                && !prefs.getChannelsJson().equals("")
                                                && !prefs.getTopicsJson().equals("")
                                ) {
                                    syncingCompleteListener.onSyncingComplete();
                                }
                            }
                        }
                    });
            // Only this first request is started directly; every later one runs from a success
            // handler.
            rc.executeReq();
        }catch(Exception e){
            // On an exception the listener is never called, so a caller waiting on it gets no
            // signal.
            Utility.log("Inn Exception is: " + e.getMessage());
        }

    }

}
