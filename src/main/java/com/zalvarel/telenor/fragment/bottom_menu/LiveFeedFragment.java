/*
 * Lists live channels from the channel JSON cached in prefs, plays the chosen one through the
 * shared player manager, and runs a number, OTP and subscription flow that unlocks a premium
 * stream at grid position 0. Channels are parsed off the main thread into liveModels, then
 * globalTimer starts and, 1.5 s later, autoplays either the channel named by the "ID" argument or
 * the static default index. Each play goes callOnClick, then updateUI, then play, which rebuilds
 * the player, picks the bitrate URL and decides whether to request an interstitial. Subscription
 * state lives in GoonjPrefs and static Constants fields shared by the dialogs and onStatus, which
 * a repeating alarm keeps fed while a queued subscription is pending.
 */
package com.zalvarel.telenor.fragment.bottom_menu;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.telenor.adapters.LiveFeedAdapter;
import com.zalvarel.telenor.ads.PreRollAdsManager;
import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.exo.ExoPlayerManagerForPlayerActivity;
import com.zalvarel.telenor.exo.ui.CustomPlayerControlView;
import com.zalvarel.telenor.exo.ui.PlayerView;
import com.zalvarel.telenor.models.LiveModel;
import com.zalvarel.telenor.models.MediaModel;
import com.zalvarel.telenor.models.Params;
import com.zalvarel.telenor.network.NetworkOperationListener;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.receivers.CheckSubscriptionServiceReceiver;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.DialogManager;
import com.zalvarel.telenor.utility.JSONParser;
import com.zalvarel.telenor.utility.Utility;
import com.google.android.exoplayer2.Player;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Registers itself with WelcomeActivity in init to get orientation changes, and with Utility as
 * the subscription status listener, either in init for already-subscribed users or after a queued
 * subscription request.
 */
public class LiveFeedFragment extends Fragment implements WelcomeActivity.OnConfigurationChanged, Utility.OnSubscriptionStatusListener {
    private GridView gridView;
    private PlayerView playerView;
    private LiveFeedAdapter adapter;
    private ProgressBar progressBar;
    /**
     * The same list instance is handed to LiveFeedAdapter, so it is cleared and refilled in place
     * and never replaced.
     */
    private ArrayList<LiveModel> liveModels;
    /**
     * Counts plays not started by autoplay and drives pre-roll frequency; a deep-linked play adds
     * two, one in playImmediate and one in callOnClick.
     */
    private int watchCounter = 0;
    private CircleImageView smallChannelIcon;
    private TextView channelName;
    /**
     * -1 means nothing has played yet; updateUI skips resetting the old item's status while it is
     * -1.
     */
    private int currentlyPlayingIndex;
    private GoonjPrefs prefs;
    private LinearLayout streamBannerLayout;
    private TextView seriesName;
    private Button subscribe;
    private String premiumPtvSportsUrl = "";
    /**
     * Incremented after every play() call, so its first value checked is 0.
     */
    private int channelChangeCounter = 0;
    private long loadingStartTime;
    private long loadingEndTime;
    /**
     * Holds the time of the last interstitial request, not the time it was shown; -1 means none
     * has been requested in this fragment.
     */
    private long lastInterstitialDisplayed = -1;

    /**
     * Fires onFinish once, 1500 ms after start(); the 1000 ms tick interval is unused because
     * onTick is empty. It is started after channels load and cancelled in onPause, onStop and
     * onDestroyView so autoplay cannot run on a paused or destroyed view.
     */
    private CountDownTimer globalTimer = new CountDownTimer(1500, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
        }

        @Override
        public void onFinish() {
            playImmediate();
        }
    };

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public LiveFeedFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_feed_live, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View itemView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(itemView, savedInstanceState);
        // Reset before init and loadChannels so a re-created view never clears the status of an
        // index left over from an earlier view.
        currentlyPlayingIndex = -1;
        // init must run first because loadChannels and the autoplay timer use the views and prefs
        // it sets up.
        init(itemView);
        loadAdDfpBanner(itemView);
        loadChannels();
    }

    /**
     * Builds a fresh interstitial on every call and shows it from onAdLoaded, so it appears as
     * soon as loading finishes; a failed load is ignored.
     */
    public void loadInterstitialAd() {
        Utility.log("**** Display ad");
        if (getActivity() != null) {
            final PublisherInterstitialAd mPublisherInterstitialAd = new PublisherInterstitialAd(getActivity());
            mPublisherInterstitialAd.setAdUnitId(Constants.INTERSTITIAL_AD_UNIT_ID);
            mPublisherInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    mPublisherInterstitialAd.show();
                }

                @Override
                public void onAdOpened() {

                }

                @Override
                public void onAdFailedToLoad(int i) {

                }

                @Override
                public void onAdLeftApplication() {

                }

                @Override
                public void onAdClosed() {

                }
            });

            PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                    .build();
            mPublisherInterstitialAd.loadAd(adRequest);
        }
        // Set even when there is no activity and no request was made, which still holds back the
        // next interstitial by the 10-second gap in play().
        lastInterstitialDisplayed = System.currentTimeMillis();
    }

    private void init(@NonNull View itemView) {
        // Replaces the empty default so position 0 uses the premium stream once the user is
        // subscribed and the paywall is on.
        premiumPtvSportsUrl = Constants.PREMIUM_PTVPOSRTS_URL;
        prefs = new GoonjPrefs(getActivity());
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressBar);
        gridView = (GridView) itemView.findViewById(R.id.channelsGrid);
        playerView = (PlayerView) itemView.findViewById(R.id.playerView);
        smallChannelIcon = (CircleImageView) itemView.findViewById(R.id.smallChannelIcon);
        channelName = (TextView) itemView.findViewById(R.id.channelName);

        // Starts empty so callOnClick's size check ignores taps and autoplay until loadChannels
        // fills it.
        liveModels = new ArrayList<>();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                callOnClick(position, false);
                // Stored statically so later autoplay starts on the last tapped channel and so the
                // subscription paths can tell whether channel 0 is the current choice.
                Constants.LIVE_CHANNEL_DEFAULT_INDEX = position;
            }
        });


        playerView.getController().setInfoVisibility(View.GONE);
        playerView.getController().setOnShareListener(new CustomPlayerControlView.OnShareListener() {
            @Override
            public void onShareClicked() {
                // Relies on currentlyPlayingIndex already pointing at a played channel; at -1 the
                // get call throws.
                Utility.fireShareIntent(getActivity(), liveModels.get(currentlyPlayingIndex).getSlug(), liveModels.get(currentlyPlayingIndex).getId(), true);
            }
        });

        // The cast assumes the host is WelcomeActivity; any other host throws ClassCastException.
        if (getActivity() != null) {
            ((WelcomeActivity) getActivity()).setOnConfigurationChanged(this);
        }

        streamBannerLayout = (LinearLayout) itemView.findViewById(R.id.streamBannerLayout);
        seriesName = (TextView) itemView.findViewById(R.id.seriesName);
        subscribe = (Button) itemView.findViewById(R.id.subscribe);

        seriesName.setText(Constants.SERIES_NAME);

        // While a payment is pending, it only shows the thank-you dialog in processing mode;
        // otherwise it starts the mobile-number login.
        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (prefs != null) {
                    if (prefs.isPaymentProcessing()) {
                        openThankYouDialog(true);
                    } else {
                        openLoginWithNumberDialog();
                    }
                } else {
                    openLoginWithNumberDialog();
                }
            }
        });
        if (prefs != null) {
            // The banner with the subscribe button shows only when the paywall is enabled and the
            // user is not subscribed.
            if (Constants.IS_PAYWALL_ENABLED && !prefs.isSubscribed()) {
                if (streamBannerLayout != null)
                    streamBannerLayout.setVisibility(View.VISIBLE);
            } else {
                if (streamBannerLayout != null)
                    streamBannerLayout.setVisibility(View.GONE);
            }
        }

        // Only subscribed users listen for status updates here; for everyone else a leftover
        // payment-processing flag is cleared so the subscribe button opens the login dialog.
        if (prefs != null && prefs.isSubscribed()) {
            Utility.setOnSubscriptionStatusListener(this);
        } else {
            if (prefs != null)
                prefs.setPaymentProcessing(false);
        }
    }


    /**
     * Builds a live MediaModel for the channel at position and hands it to play(); position must
     * be a valid index, because the size check only rules out an empty list.
     */
    private void callOnClick(int position, boolean isAutoPlay) {
        if (liveModels != null && liveModels.size() > 0) {
            updateUI(position);
            if (!isAutoPlay) {
                watchCounter += 1;
            }
            MediaModel model = new MediaModel();
            model.setId(liveModels.get(position).getId());

            // Needs prefs to be non-null. Position 0 gets the premium URL only while paywall and
            // subscription both hold, so replaying channel 0 after a status change switches
            // between the two URLs.
            model.setUrl((Constants.IS_PAYWALL_ENABLED && position == 0 && prefs.isSubscribed()) ? premiumPtvSportsUrl : liveModels.get(position).getStreamingLink());
            model.setTitle(liveModels.get(position).getTitle());
            model.setFilename((Constants.IS_PAYWALL_ENABLED && position == 0 && prefs.isSubscribed()) ? premiumPtvSportsUrl : liveModels.get(position).getStreamingLink());

            model.setLive(true);
            // Autoplay always gets a pre-roll when live pre-roll is enabled; manual plays get one
            // only on every Nth watch.
            if (isAutoPlay) {
                if (Constants.IS_LIVE_PRE_ROLL_ENABLED) {
                    model.setAdTag(PreRollAdsManager.getDefault(getActivity()).getAdTag(true));
                }
            } else {
                if (!Constants.IS_LIVE_PRE_ROLL_ENABLED) {
                    model.setAdTag(null);
                } else if ((watchCounter % PreRollAdsManager.getDefault(getActivity()).getLiveAdFrequency()) + 1 == 1) {
                    model.setAdTag(PreRollAdsManager.getDefault(getActivity()).getAdTag(true));
                } else {
                    model.setAdTag(null);
                }
            }
            model.setFeedType("Live");
            if (getActivity() != null) {
                ReportEvent.getInstance(getActivity()).liveTabChannelSelect(model.getTitle());
            }
            play(model);
        }
    }

    /**
     * Moves the playing status from the previous item to index, updates the header icon and title,
     * then refreshes the grid; any exception is logged and the rest of the update is skipped.
     */
    private void updateUI(int index) {
        if (getActivity() != null) {
            try {
                // The bound check covers a list that was reloaded with fewer channels since the
                // last play.
                if (currentlyPlayingIndex != -1 && currentlyPlayingIndex < liveModels.size())
                    liveModels.get(currentlyPlayingIndex).setStatus(LiveModel.Status.STATUS_NOT_PLAYING);

                Picasso.get().load(liveModels.get(index).getThumbnail()).into(smallChannelIcon);
                channelName.setText(liveModels.get(index).getTitle());

                liveModels.get(index).setStatus(LiveModel.Status.STATUS_PLAYING);
                currentlyPlayingIndex = index;

                if (adapter != null)
                    adapter.notifyDataSetChanged();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The anonymous task holds a reference to the fragment, which is why the lint warning is
     * suppressed.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadChannels() {
        new AsyncTask<Void, Void, ArrayList<LiveModel>>() {
            @Override
            protected ArrayList<LiveModel> doInBackground(Void... args) {
                GoonjPrefs prefs = new GoonjPrefs(getActivity());

                // Parsing the cached channel JSON runs in the background; the result is applied on
                // the main thread in onPostExecute.
                return JSONParser.getLiveChannels(prefs.getChannelsJson());
            }

            @Override
            protected void onPostExecute(ArrayList<LiveModel> models) {
                super.onPostExecute(models);
                // The timer is started before the list is filled, but its onFinish runs on the
                // main thread 1.5 s later, after this method has finished, so playImmediate sees
                // the loaded list.
                globalTimer.start();
                liveModels.clear();
                liveModels.addAll(models);

                // If the fragment is no longer attached, the list is still filled but the grid
                // gets no adapter and the spinner stays.
                if (getActivity() != null) {
                    adapter = new LiveFeedAdapter(getActivity(), liveModels);
                    gridView.setAdapter(adapter);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Chooses what to play when the timer fires, using the "ID" argument when one is present and
     * channels have loaded, and the static default index otherwise.
     */
    private void playImmediate() {
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("ID") && liveModels != null && liveModels.size() > 0) {
            watchCounter += 1;
            // Utility.getNetworkIndex maps the ID argument to a list position, which callOnClick
            // then plays as a manual selection.
            callOnClick(Utility.getNetworkIndex(liveModels, bundle.getString("ID")), false);
        } else {
            //Load first channel
            ExoPlayerManagerForPlayerActivity.get(getActivity()).setPlayerStateChangedListener(new ExoPlayerManagerForPlayerActivity.PlayerStateChangedListener() {
                @Override
                public void onPlayerStateChanged(int playbackState) {
                    if (playbackState == Player.STATE_READY) {
                        loadingEndTime = System.currentTimeMillis();
                        long loadingDuration = (loadingEndTime - loadingStartTime) / 1000;
                        ExoPlayerManagerForPlayerActivity.get(getActivity()).setPlayerStateChangedListener(null);
                    }
                }
            });
            callOnClick(Constants.LIVE_CHANNEL_DEFAULT_INDEX, true);
            // Recorded after callOnClick returns, so the measured load time starts after play()
            // has already asked the player to load.
            loadingStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Adds a 320x50 banner to its container; if the ad fails to load, a local image that opens the
     * fallback ad URL is put in its place, and any exception during setup is only logged.
     */
    private void loadAdDfpBanner(@NonNull View itemView) {
        final LinearLayout adContainer = (LinearLayout) itemView.findViewById(R.id.publisherAdViewLiveContainer);
        try {
            final PublisherAdView adView = new PublisherAdView(getActivity());
            adView.setAdSizes(AdSize.BANNER);
            adView.setAdUnitId(Constants.DOUBLE_CLICK_320X50_AD_UNIT_ID);

            PublisherAdRequest request = new PublisherAdRequest.Builder().build();
            adView.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int i) {
                    if (getActivity() != null) {
                        ImageView imageView = new ImageView(getActivity());
                        imageView.setImageResource(R.drawable.telenor_ad_320x50);
                        // Clears whatever the ad view holds so the fallback image is its only
                        // child.
                        adView.removeAllViews();
                        adView.addView(imageView);

                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Utility.openDefaultAd(getActivity(), Constants.TELENOR_ADS_URL);
                            }
                        });
                    }
                }
            });
            adView.loadAd(request);
            adContainer.addView(adView);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Releases the current player, creates it again when the manager reports none, and then plays
     * model; calling releasePlayer first keeps a channel switch from leaving the old stream
     * running.
     */
    private void play(MediaModel model) {
        ExoPlayerManagerForPlayerActivity.get(getActivity()).releasePlayer();

        //Check player states
        if (getActivity() != null) {
            if (ExoPlayerManagerForPlayerActivity.get(getActivity()).getPlayer() == null) {
                ExoPlayerManagerForPlayerActivity.get(getActivity()).init(true, playerView);
            }
        }
        if (ExoPlayerManagerForPlayerActivity.get(getActivity()).getPlayerView() != null) {
            ExoPlayerManagerForPlayerActivity.get(getActivity()).getPlayerView().getController().resetBitrateSelection();
        }

        // The model URL is swapped for the bitrate-specific live URL only when Utility returns a
        // non-empty one; otherwise the original URL is played.
        if (prefs != null && !Utility.generateLiveUrl(prefs.getGlobalBitrate(), model.getUrl()).isEmpty()) {
            model.setUrl(Utility.generateLiveUrl(prefs.getGlobalBitrate(), model.getUrl()));
        }
        ExoPlayerManagerForPlayerActivity.get(getActivity()).playMedia(model);

        // Set again on every play. Changing the requested orientation leads to a configuration
        // change, which WelcomeActivity passes to onConfigChanged for resizing.
        playerView.getController().setOnFullscreenListener(new CustomPlayerControlView.OnFullscreenListener() {
            @Override
            public void onFullscreenClicked(boolean shouldFullscreen) {
                if (getActivity() != null) {
                    getActivity().setRequestedOrientation(!shouldFullscreen ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }
            }
        });
        ReportEvent.getInstance(getActivity()).shootLivePlusVodPlay();


        // An interstitial is requested when prefs allow it and either channelChangeCounter is 0 or
        // a multiple of INTERSTITIAL_AD_FREQ. With a frequency of 3, plays 1, 4, 7 qualify, and
        // each also needs more than 10 s since the last request, unless none has been made.
        if (prefs.isInterstitialOn()) {
            if (channelChangeCounter == 0 || (channelChangeCounter % Constants.INTERSTITIAL_AD_FREQ == 0)) {
                if (lastInterstitialDisplayed != -1) {
                    int diffInSec = (int) ((System.currentTimeMillis() - lastInterstitialDisplayed) / 1000);
                    if (diffInSec > 10) {
                        loadInterstitialAd();
                    }
                } else {
                    loadInterstitialAd();
                }
            }
        }
        // Turned back on after each check, so setting the flag to false elsewhere skips
        // interstitials for the next play only.
        prefs.setInterstitialOn(true);
        channelChangeCounter++;
    }

    @Override
    public void onConfigChanged(Configuration configuration) {

        // Landscape means fullscreen; the layout is only changed once the manager has a player
        // view.
        boolean isLandscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (ExoPlayerManagerForPlayerActivity.get(getContext()).getPlayerView() != null) {
            setFullScreen(playerView, isLandscape);
        }
    }

    /**
     * Fullscreen sets the player height to Utility.getHeight, and the normal layout uses 210 dp;
     * the width fills the parent in both cases. The controller is told the state so its fullscreen
     * button matches.
     */
    public void setFullScreen(PlayerView playerView, boolean isFull) {
        if (playerView != null) {
            if (getActivity() != null) {
                if (isFull) {
                    ReportEvent.getInstance(getActivity()).liveFullScreen();
                    playerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    playerView.getLayoutParams().height = Utility.getHeight(getActivity());
                } else {
                    playerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                    playerView.getLayoutParams().height = Utility.dpToPx(getActivity(), 210);
                }

                playerView.getController().setFullscreen(isFull);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops a pending autoplay; onResume does not restart the timer, so
        // autoplay is lost if the fragment pauses within 1.5 s of the channels loading.
        globalTimer.cancel();
        ExoPlayerManagerForPlayerActivity.get(getActivity()).stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        globalTimer.cancel();
        ExoPlayerManagerForPlayerActivity.get(getActivity()).stop();
    }

    @Override
    public void onDestroyView() {
        // The player is released before super.onDestroyView while the playerView it was bound to
        // still exists.
        ExoPlayerManagerForPlayerActivity.get(getActivity()).releasePlayer();
        globalTimer.cancel();
        super.onDestroyView();
    }

    /**
     * Shows the number-entry dialog, prefilled with the stored number. An accepted number either
     * goes straight to the subscription dialog or triggers an OTP send, and any exception while
     * building the dialog is only logged.
     */
    private void openLoginWithNumberDialog() {
        try {
            if (prefs == null)
                prefs = new GoonjPrefs(getActivity());

            final AlertDialog dialog = DialogManager.getLoginWithNumberDialog(getActivity());
            dialog.show();

            final EditText mobileNum = (EditText) dialog.findViewById(R.id.mobileNum);
            final LinearLayout numberLayout = (LinearLayout) dialog.findViewById(R.id.numberLayout);
            final LinearLayout waitingLayout = (LinearLayout) dialog.findViewById(R.id.waitingLayout);

            waitingLayout.setVisibility(View.GONE);

            mobileNum.setText(prefs.getCellNumber());

            // Buttons are fetched after show() because AlertDialog only creates them then; setting
            // a click listener directly on the button keeps the dialog open until the code
            // dismisses it.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.light_blue));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String number = mobileNum.getText().toString();
                    if (number.isEmpty()) {
                        Utility.Toast(getActivity(), "Please enter Telenor mobile number");
                    } else if (number.startsWith("034")) {
                        if (number.length() == 11) {
                            // A number that already passed OTP and matches the stored one skips
                            // verification.
                            if (prefs.isOtpValidated() && prefs.getCellNumber() != null && prefs.getCellNumber().equals(number)) {
                                if (dialog.isShowing())
                                    dialog.dismiss();
                                openSubscriptionDialog();
                            } else {
                                // Saved before the request so openOTPDialog validates the code
                                // against this number.
                                prefs.setUserCellNumber(number);
                                waitingLayout.setVisibility(View.VISIBLE);
                                numberLayout.setVisibility(View.GONE);

                                ArrayList<Params> params = new ArrayList<>();
                                params.add(new Params("msisdn", number));
                                params.add(new Params("source", "app"));

                                RestClient client = new RestClient(getActivity(), Constants.API_BASE_URL + "/user/sendOtp", "POST", Utility.getJSONObject(params), new NetworkOperationListener() {
                                    @Override
                                    public void onSuccess(String response) {
                                        try {
                                            // Only a body with code 200 opens the OTP dialog; any
                                            // other code restores the entry layout so the user can
                                            // retry, and an unparsable body is only logged with
                                            // the waiting layout left up.
                                            if (new JSONObject(response).getInt("code") == 200) {
                                                Utility.Toast(getActivity(), "OTP sent!");

                                                if (dialog.isShowing())
                                                    dialog.dismiss();
                                                openOTPDialog();
                                            } else {
                                                Utility.Toast(getActivity(), "Invalid Telenor number provided!");
                                                waitingLayout.setVisibility(View.GONE);
                                                numberLayout.setVisibility(View.VISIBLE);
                                            }

                                        } catch (Exception ex) {
                                            ex.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailed(int code, String message) {
                                        Utility.Toast(getActivity(), "Failed to send OTP");
                                        waitingLayout.setVisibility(View.GONE);
                                        numberLayout.setVisibility(View.VISIBLE);
                                    }
                                });
                                client.executeReq();
                            }
                        } else {
                            Utility.Toast(getActivity(), "Invalid number. Please check and enter again.");
                        }
                    } else {
                        Utility.Toast(getActivity(), "Unsupported network. Please enter Telenor number.");
                    }
                }
            });

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the OTP dialog and validates the typed code with a GET built from the stored number
     * and the code; on success it marks the number verified and then either grants the
     * subscription or opens the subscription dialog.
     */
    private void openOTPDialog() {
        try {
            final AlertDialog dialog = DialogManager.getOTPDialog(getActivity());
            dialog.show();

            final EditText otp = (EditText) dialog.findViewById(R.id.otp);
            final LinearLayout otpLayout = (LinearLayout) dialog.findViewById(R.id.otpLayout);
            final LinearLayout validationLayout = (LinearLayout) dialog.findViewById(R.id.validationLayout);

            validationLayout.setVisibility(View.GONE);

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.light_blue));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final String code = otp.getText().toString();
                    if (code.isEmpty()) {
                        Utility.Toast(getActivity(), "Please enter the OTP received!");
                    } else {
                        otpLayout.setVisibility(View.GONE);
                        validationLayout.setVisibility(View.VISIBLE);

                        RestClient client = new RestClient(getActivity(), Constants.API_BASE_URL + Constants.getValidateOTPUrl(prefs.getCellNumber(), code), "GET", null, new NetworkOperationListener() {
                            @Override
                            public void onSuccess(String response) {
                                try {
                                    JSONObject object = new JSONObject(response);
                                    if (object.getInt("code") == 200) {
                                        // This is set before the status field is read; if reading
                                        // "subscriptionStatus" throws, the catch below resets it
                                        // to false.
                                        prefs.setOtpValidated(true);
                                        Utility.Toast(getActivity(), "Number Verified!");
                                        String subscriptionStatus = object.getString("subscriptionStatus");

                                        // Only the exact lowercase "billed" counts as subscribed
                                        // here; any other value leads to the subscription dialog.
                                        if (subscriptionStatus != null && subscriptionStatus.equals("billed")) {
                                            prefs.setSubscribed(true);
                                            streamBannerLayout.setVisibility(View.GONE);

                                            // Replaying channel 0 while it is the default and
                                            // playing makes callOnClick pick the premium URL now
                                            // that isSubscribed is true.
                                            if (Constants.LIVE_CHANNEL_DEFAULT_INDEX == 0
                                                    && ExoPlayerManagerForPlayerActivity.get(getActivity()).isPlaying()) {
                                                callOnClick(0, false);
                                            }
                                        } else {
                                            openSubscriptionDialog();
                                        }

                                        if (dialog.isShowing())
                                            dialog.dismiss();
                                    } else {
                                        Utility.Toast(getActivity(), "Failed to validate OTP");
                                        otpLayout.setVisibility(View.VISIBLE);
                                        validationLayout.setVisibility(View.GONE);
                                        prefs.setOtpValidated(false);
                                    }

                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                    prefs.setOtpValidated(false);
                                }
                            }

                            @Override
                            public void onFailed(int code, String message) {
                                Utility.Toast(getActivity(), "OTP failed to validate!");
                                otpLayout.setVisibility(View.GONE);
                                validationLayout.setVisibility(View.VISIBLE);
                                prefs.setOtpValidated(false);
                            }
                        });
                        client.executeReq();
                    }
                }
            });

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling the OTP dialog clears the verified flag, so the next login
                    // attempt sends a new OTP even for the same number.
                    prefs.setOtpValidated(false);
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Shows the subscription offer and POSTs a subscribe request for the stored number; whatever
     * status comes back, the dialog closes, payment is marked as processing, and the thank-you
     * dialog follows.
     */
    private void openSubscriptionDialog() {
        try {
            final AlertDialog dialog = DialogManager.getSubscriptionDialog(getActivity());
            dialog.show();

            TextView subscriptionSeriesName = (TextView) dialog.findViewById(R.id.subscriptionSeriesName);
            final LinearLayout subscriptionLayout = (LinearLayout) dialog.findViewById(R.id.subscriptionLayout);
            final LinearLayout waitingLayout = (LinearLayout) dialog.findViewById(R.id.validationLayout);

            waitingLayout.setVisibility(View.GONE);
            subscriptionSeriesName.setText(Constants.SUBSCRIPTION_MESSAGE);

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.light_blue));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabled at once so repeated taps cannot send duplicate subscribe requests;
                    // it stays disabled after a failure.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                    ArrayList<Params> params = new ArrayList<>();
                    params.add(new Params("msisdn", prefs.getCellNumber()));
                    params.add(new Params("source", "app"));
                    RestClient client = new RestClient(getActivity(), Constants.API_BASE_URL + "/user/subscribe", "POST", Utility.getJSONObject(params), new NetworkOperationListener() {
                        @Override
                        public void onSuccess(String response) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String status = object.getString("subscriptionStatus");
                                // Both status strings are matched case-sensitively. A queued
                                // request marks the user subscribed and starts polling by alarm,
                                // and "Billed" stops any polling and hides the banner; other
                                // values change neither.
                                if (status.equals("Request added in queue")) {
                                    prefs.setSubscribed(true);
                                    startsAlarmManager();
                                } else if (status.equals("Billed")) {
                                    cancelAlarManager();
                                    prefs.setSubscribed(true);
                                    streamBannerLayout.setVisibility(View.GONE);
                                }

                                if (dialog.isShowing())
                                    dialog.dismiss();

                                prefs.setPaymentProcessing(true);
                                openThankYouDialog(false);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            Utility.Toast(getActivity(), "Payment failed to process!");
                            subscriptionLayout.setVisibility(View.GONE);
                            waitingLayout.setVisibility(View.VISIBLE);
                        }
                    });
                    client.executeReq();
                }
            });

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing())
                        dialog.dismiss();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * isPaymentProcessing is true when opened from the subscribe button while a payment is
     * pending, and false right after a new subscription, when confirming also replays channel 0 if
     * it is the default and playing.
     */
    private void openThankYouDialog(final boolean isPaymentProcessing) {
        try {
            final AlertDialog dialog = DialogManager.getThankYouDialog(getActivity());
            dialog.show();

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.light_blue));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (dialog.isShowing())
                        dialog.dismiss();

                    if (!isPaymentProcessing) {
                        if (Constants.LIVE_CHANNEL_DEFAULT_INDEX == 0 && ExoPlayerManagerForPlayerActivity.get(getActivity()).isPlaying()) {
                            callOnClick(0, false);
                        }
                    }
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Builds a PendingIntent equal to the one used in startsAlarmManager, which is how
     * AlarmManager finds the alarm to cancel.
     */
    private void cancelAlarManager() {
        if (getActivity() != null) {
            Utility.log("Alarm Manager Cancelled!");
            PendingIntent pendingIntent = getPendingIntent();
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.cancel(pendingIntent);
            }
        }
    }

    private void startsAlarmManager() {
        if (getActivity() != null) {
            Utility.log("Alarm Manager Started!");
            // 1000 * 60 = 60000 ms, so after the first broadcast 30 s from now, the receiver is
            // triggered every minute, waking the device if needed.
            long interval = (1000 * 60);// 1 min
            PendingIntent pendingIntent = getPendingIntent();
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30000, interval, pendingIntent);
            }
        }
        // Registered even without an activity so results delivered through Utility reach onStatus.
        Utility.setOnSubscriptionStatusListener(this);
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(getActivity(), CheckSubscriptionServiceReceiver.class);
        intent.setAction("CUSTOM_BROADCAST_ACTION");
        // The fixed request code, action and target class make every call return the same
        // PendingIntent, which FLAG_UPDATE_CURRENT refreshes instead of creating a second one.
        return PendingIntent.getBroadcast(getActivity(), 1258, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Handles subscription status codes. 200 confirms the subscription, and unless a main status
     * check is running it also hides the banner, stops listening and cancels polling. 202 keeps
     * the user subscribed and processing with polling left on. Every other code revokes the
     * subscription, replays channel 0 back to its normal URL when it is the default and playing,
     * shows the banner, stops listening and cancels polling. Needs the view and prefs from init,
     * since it touches streamBannerLayout and prefs directly.
     */
    @Override
    public void onStatus(int status) {
        if (status == 200) {
            prefs.setSubscribed(true);
            if (!Constants.isCheckingMainSubscriptionStatus) {
                Utility.Toast(getActivity(), "You are billed successfully!");
                streamBannerLayout.setVisibility(View.GONE);
                Utility.setOnSubscriptionStatusListener(null);
                cancelAlarManager();
            }
            // Cleared for every 200, including during a main status check, so the subscribe button
            // no longer opens the thank-you dialog.
            prefs.setPaymentProcessing(false);
        } else if (status == 202) {
            // Still counted as subscribed while pending, so channel 0 keeps the premium URL, but
            // the banner stays visible.
            prefs.setSubscribed(true);
            streamBannerLayout.setVisibility(View.VISIBLE);
            prefs.setPaymentProcessing(true);
        } else {
            // The named codes 402, 422, 403 and 415 differ only in the toast text; unknown codes
            // fall to the final branch, whose toast depends on isCheckingMainSubscriptionStatus.
            if (status == 402) {
                prefs.setSubscribed(false);
                if (Constants.LIVE_CHANNEL_DEFAULT_INDEX == 0
                        && ExoPlayerManagerForPlayerActivity.get(getActivity()).isPlaying()) {
                    callOnClick(0, false);
                }
                if (!Constants.isCheckingMainSubscriptionStatus)
                    Utility.Toast(getActivity(), "Subscription to live cricket match expired!");
                else {
                    Utility.Toast(getActivity(), "Subscription to live cricket match expired!");
                }
                streamBannerLayout.setVisibility(View.VISIBLE);
                Utility.setOnSubscriptionStatusListener(null);
                cancelAlarManager();

                prefs.setPaymentProcessing(false);
            } else if (status == 422) {
                prefs.setSubscribed(false);
                if (Constants.LIVE_CHANNEL_DEFAULT_INDEX == 0
                        && ExoPlayerManagerForPlayerActivity.get(getActivity()).isPlaying()) {
                    callOnClick(0, false);
                }
                Utility.Toast(getActivity(), "Billing Failed!");
                streamBannerLayout.setVisibility(View.VISIBLE);
                Utility.setOnSubscriptionStatusListener(null);
                cancelAlarManager();

                prefs.setPaymentProcessing(false);
            } else if (status == 403) {
                prefs.setSubscribed(false);
                if (Constants.LIVE_CHANNEL_DEFAULT_INDEX == 0
                        && ExoPlayerManagerForPlayerActivity.get(getActivity()).isPlaying()) {
                    callOnClick(0, false);
                }
                Utility.Toast(getActivity(), "Billing Failed!");
                streamBannerLayout.setVisibility(View.VISIBLE);
                Utility.setOnSubscriptionStatusListener(null);
                cancelAlarManager();
                prefs.setPaymentProcessing(false);
            } else if (status == 415) {
                prefs.setSubscribed(false);
                if (Constants.LIVE_CHANNEL_DEFAULT_INDEX == 0
                        && ExoPlayerManagerForPlayerActivity.get(getActivity()).isPlaying()) {
                    callOnClick(0, false);
                }
                Utility.Toast(getActivity(), "Billing Failed!");
                streamBannerLayout.setVisibility(View.VISIBLE);
                Utility.setOnSubscriptionStatusListener(null);
                cancelAlarManager();
                prefs.setPaymentProcessing(false);
            } else {
                prefs.setSubscribed(false);
                if (Constants.LIVE_CHANNEL_DEFAULT_INDEX == 0
                        && ExoPlayerManagerForPlayerActivity.get(getActivity()).isPlaying()) {
                    callOnClick(0, false);
                }
                if (!Constants.isCheckingMainSubscriptionStatus)
                    Utility.Toast(getActivity(), "Billing Failed!");
                else {
                    Utility.Toast(getActivity(), "Subscription to live cricket match expired!");
                }
                streamBannerLayout.setVisibility(View.VISIBLE);
                Utility.setOnSubscriptionStatusListener(null);
                cancelAlarManager();
                prefs.setPaymentProcessing(false);
            }
        }
    }

    @Override
    public void onResume() {
        Utility.log("On Resume Called!!!");

        // Resumes only when a player view exists, which play() sets up; the autoplay timer is not
        // restarted here.
        if (getActivity() != null && ExoPlayerManagerForPlayerActivity.get(getActivity()).getPlayerView() != null) {
            ExoPlayerManagerForPlayerActivity.get(getActivity()).resume();
        }
        super.onResume();
    }
}
