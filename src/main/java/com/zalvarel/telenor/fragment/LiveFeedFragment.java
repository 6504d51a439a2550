/*
 * Shows a grid of live channels parsed from stored channel JSON and plays the chosen one through
 * the shared ExoPlayerManagerForPlayerActivity, attaching a pre-roll ad tag at a counted
 * frequency. When the tab becomes visible it waits 2.5 s, then plays either the channel whose ID
 * came in the arguments or the remembered default channel, and reports how long the first load
 * took. With the paywall on and no subscription, a banner starts a chain of dialogs: number entry,
 * OTP request, OTP validation, subscription request and thank-you. Subscription state is kept in
 * prefs and polled by a repeating alarm whose results arrive in onStatus. Channel 0 switches to a
 * premium URL once subscribed, so status changes replay it.
 */
package com.zalvarel.telenor.fragment;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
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
import com.zalvarel.telenor.exo.ExoPlayerManagerForPlayerActivity;
import com.zalvarel.telenor.exo.ui.CustomPlayerControlView;
import com.zalvarel.telenor.exo.ui.PlayerView;
import com.zalvarel.telenor.firebase_and_ga.ReportAppAnalytics;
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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;
import java.util.Random;

import org.json.JSONObject;

/**
 * Fragment used for displaying live channel player.
 */
public class LiveFeedFragment extends Fragment implements WelcomeActivity.OnConfigurationChanged, Utility.OnSubscriptionStatusListener {
    /**
     * Player view from the layout. The manager binds to it in play() when it creates a player, and
     * its controller receives the share and fullscreen listeners.
     */
    private PlayerView playerView;
    private GridView gridView;
    private LiveFeedAdapter adapter;
    private ProgressBar progressBar;
    /**
     * Created once in init and refilled in place by loadChannels. The adapter holds this same
     * instance, so status changes made in updateUI appear after notifyDataSetChanged.
     */
    private ArrayList<LiveModel> liveModels;
    /**
     * Set in onAttach and refreshed from getActivity in onActivityCreated and setUserVisibleHint.
     * Used for the player manager, ad views, ad settings and dialog button colours.
     */
    private Context context;

    String feedType = "Live";
    /**
     * Number of channel plays, used by callOnClick to decide which plays get an ad tag. It is
     * increased by callOnClick for non-deep-link plays, and once more before an argument-ID play
     * in setUserVisibleHint.
     */
    private int watchCounter = 0;

    /**
     * Index of the channel last marked as playing, or -1 before any play. Share, fullscreen
     * analytics and updateUI all read it.
     */
    private int currentlyPlayingIndex;

    /**
     * Created in init only when the fragment has an activity, and lazily in
     * openLoginWithNumberDialog; other paths check it for null before use.
     */
    private GoonjPrefs prefs;

    private LinearLayout streamBannerLayout;
    private TextView seriesName;
    private Button subscribe;

    /**
     * Start and end of the first default-channel load, in milliseconds; their difference is
     * reported once the player first reaches STATE_READY.
     */
    private long loadingStartTime;
    private long loadingEndTime;

    /**
     * Filled from Constants in init and used instead of the channel's own link for position 0 when
     * the paywall is on and the user is subscribed.
     */
    private String premiumPtvSportsUrl = "";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Reset on each view creation so a new view starts with no channel marked as playing and
        // updateUI skips clearing an old marker.
        currentlyPlayingIndex = -1;
        return inflater.inflate(R.layout.fragment_feed_live, container, false);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Everything below runs only when the tab becomes visible; hiding the tab only passes the
        // hint to the superclass.
        if (isVisibleToUser) {
            // Report tab view event.
            ReportAppAnalytics.fireEvent("In line Video Streaming", "Live", "View", null, null);

            if (getActivity() != null) {
                context = getActivity();
            }

            // The 2500 ms delay gives loadChannels time to fill liveModels. If the list is still
            // empty, the argument branch is skipped and callOnClick in the default branch returns
            // without playing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Play the channel passed in the arguments, if any.
                    Bundle bundle = getArguments();
                    // An "ID" argument is resolved to a list position through
                    // Utility.getNetworkIndex. Because callOnClick is then called with false, it
                    // increments watchCounter again, so this play advances the counter by two.
                    if (bundle != null && bundle.containsKey("ID") && liveModels != null && liveModels.size() > 0) {
                        watchCounter++;
                        callOnClick(Utility.getNetworkIndex(liveModels, bundle.getString("ID")), false);
                    } else {
                        // Otherwise play the default channel and report its loading time.
                        ExoPlayerManagerForPlayerActivity
                                .get(context)
                                .setPlayerStateChangedListener(new ExoPlayerManagerForPlayerActivity.PlayerStateChangedListener() {
                                    @Override
                                    public void onPlayerStateChanged(int playbackState) {
                                        if (playbackState == Player.STATE_READY) {
                                            loadingEndTime = System.currentTimeMillis();
                                            // Converts milliseconds to whole seconds with
                                            // rounding; for example, a start of 1000 and an end of
                                            // 4600 give 3600 / 1000.0 = 3.6, reported as 4.
                                            long time = Math.round((loadingEndTime - loadingStartTime) / 1000.0d);
                                            ReportAppAnalytics.fireEvent("In line Video Streaming", "Live", "1st Channel Loading", null, time);
                                            ExoPlayerManagerForPlayerActivity.get(context).setPlayerStateChangedListener(null);
                                        }
                                    }
                                });
                        // Passing true means this play does not advance watchCounter and always
                        // gets an ad tag.
                        callOnClick(Constants.LIVE_CHANNEL_DEFAULT_INDEX, true);
                        // Set after callOnClick returns, so the measured time runs from the end of
                        // player setup to the READY callback.
                        loadingStartTime = System.currentTimeMillis();
                    }
                }
            }, 2500);

            // Subscribed users register for status polling results again so onStatus can react.
            // For users who are not subscribed, a leftover payment-processing flag is cleared, and
            // the subscribe button then starts the login flow again.
            if (prefs != null && prefs.isSubscribed()) {
                Utility.setOnSubscriptionStatusListener(this);
            } else if (prefs != null) {
                prefs.setPaymentProcessing(false);
            }

            if (prefs != null) {
                // Banner visibility is checked again on every show using the same rule as init,
                // because the subscription flag may have been changed by onStatus or the dialogs.
                if (Constants.IS_PAYWALL_ENABLED && !prefs.isSubscribed()) {
                    if (streamBannerLayout != null) {
                        streamBannerLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (streamBannerLayout != null) {
                        streamBannerLayout.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            context = getActivity();
        }

        // init must run before loadChannels because its onPostExecute uses liveModels, gridView
        // and progressBar, all of which are created in init.
        if (getView() != null) {
            init(getView());
            loadAdDfpBanner(getView());
            loadChannels();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /**
     * Method used to initialize and configure live channel fragment.
     *
     * @param v Fragment view root.
     */
    private void init(@NonNull View v) {
        premiumPtvSportsUrl = Constants.PREMIUM_PTVPOSRTS_URL;
        // Initialize Views.
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar);
        gridView = (GridView) v.findViewById(R.id.channelsGrid);
        playerView = (PlayerView) v.findViewById(R.id.playerView);

        liveModels = new ArrayList<>();

        // Set on click listener on channels grid view.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Remember selected channel as the default one.
                Constants.LIVE_CHANNEL_DEFAULT_INDEX = position;
                // Play selected channel video.
                callOnClick(position, false);
            }
        });

        // Hide info button on custom control view.
        playerView.getController().setInfoVisibility(View.GONE);

        // On share click listener.
        playerView.getController().setOnShareListener(new CustomPlayerControlView.OnShareListener() {
            @Override
            public void onShareClicked() {
                // Shares the entry at currentlyPlayingIndex, which is the position last passed to
                // updateUI.
                Utility.fireShareIntent(getActivity(), liveModels.get(currentlyPlayingIndex).getSlug(), liveModels.get(currentlyPlayingIndex).getId(), true);
                // Report share event.
                ReportAppAnalytics.fireEvent("In line Video Streaming", "Live", "In line Share", liveModels.get(currentlyPlayingIndex).getTitle(), null);
            }
        });

        if (getActivity() != null) {
            ((WelcomeActivity) getActivity()).setOnConfigurationChanged(this);

            // Initialize Goonj Prefs.
            prefs = new GoonjPrefs(getActivity());
        }

        streamBannerLayout = (LinearLayout) v.findViewById(R.id.streamBannerLayout);
        seriesName = (TextView) v.findViewById(R.id.seriesName);
        subscribe = (Button) v.findViewById(R.id.subscribe);

        seriesName.setText(Constants.SERIES_NAME);

        // Initial banner state: shown only when the paywall is on, prefs exist and the user is not
        // subscribed; otherwise hidden.
        if (Constants.IS_PAYWALL_ENABLED && prefs != null && !prefs.isSubscribed()) {
            streamBannerLayout.setVisibility(View.VISIBLE);
        } else {
            streamBannerLayout.setVisibility(View.GONE);
        }

        subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a payment is still processing, the thank-you dialog is shown in processing
                // mode, which only dismisses, instead of starting the number-entry flow again.
                if (prefs != null && prefs.isPaymentProcessing()) {
                    openThankYouDialog(true);
                } else {
                    openLoginWithNumberDialog();
                }
            }
        });
    }

    /**
     * Method used to play selected channel's video.
     *
     * @param position Selected channel position in models list.
     */
    private void callOnClick(int position, boolean isFromDeepLink) {
        // Does nothing on a null or empty list. Otherwise position must be a valid index, because
        // updateUI and the model getters index the list directly.
        if (liveModels != null && liveModels.size() > 0) {
            updateUI(position);

            // Deep-link plays are counted by the caller when needed, so only other plays advance
            // the counter here.
            if (!isFromDeepLink)
                watchCounter++;

            MediaModel model = new MediaModel();
            model.setId(liveModels.get(position).getId());

            // Position 0 gets the premium URL for both url and filename only when the paywall is
            // on and prefs report a subscription. Because of short-circuiting, prefs is read here
            // only when the paywall is enabled.
            model.setUrl(Constants.IS_PAYWALL_ENABLED && position == 0 && prefs.isSubscribed() ? premiumPtvSportsUrl : liveModels.get(position).getStreamingLink());
            model.setTitle(liveModels.get(position).getTitle());
            model.setFilename(Constants.IS_PAYWALL_ENABLED && position == 0 && prefs.isSubscribed() ? premiumPtvSportsUrl : liveModels.get(position).getStreamingLink());
            model.setLive(true);

            if (isFromDeepLink) {
                // A deep-link or default play always requests an ad tag, whatever the counter
                // value.
                model.setAdTag(PreRollAdsManager.getDefault(context).getAdTag(true));
            } else {
                // Since % binds tighter than +, this reads (watchCounter % frequency) + 1 == 1,
                // which means watchCounter % frequency == 0. With a frequency of 3, counters 3, 6
                // and 9 get an ad tag, while counter 4 gives 1 + 1 = 2 and no ad.
                if ((watchCounter % PreRollAdsManager.getDefault(context).getLiveAdFrequency() + 1) == 1) {
                    model.setAdTag(PreRollAdsManager.getDefault(context).getAdTag(true));
                } else {
                    model.setAdTag(null);
                }
            }

            model.setFeedType(feedType);

            play(model);
        }
    }

    /**
     * Method used to update channel list UI on click. Also resets currently selected one.
     *
     * @param position Current selected channel position in models list.
     */
    private void updateUI(int position) {
        // The old marker is cleared only when the stored index is still inside the list, since
        // loadChannels may have refilled it with fewer entries.
        if (currentlyPlayingIndex != -1 && currentlyPlayingIndex < liveModels.size()) {
            liveModels.get(currentlyPlayingIndex).setStatus(LiveModel.Status.STATUS_NOT_PLAYING);
        }
        liveModels.get(position).setStatus(LiveModel.Status.STATUS_PLAYING);
        currentlyPlayingIndex = position;

        // The adapter is null until loadChannels finishes, so a play before then updates only the
        // model statuses.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Method used to load live channels from locally stored json object.
     */
    @SuppressLint("StaticFieldLeak")
    private void loadChannels() {
        // Parses the stored channel JSON off the main thread; onPostExecute then updates the list
        // and grid on the main thread.
        new AsyncTask<Void, Void, ArrayList<LiveModel>>() {
            @Override
            protected ArrayList<LiveModel> doInBackground(Void... params) {
                return JSONParser.getLiveChannels(new GoonjPrefs(getActivity()).getChannelsJson());
            }

            @Override
            protected void onPostExecute(ArrayList<LiveModel> liveModelArrayList) {
                super.onPostExecute(liveModelArrayList);
                // Clearing and refilling the existing list keeps the same instance that
                // callOnClick, updateUI and the share listener read.
                liveModels.clear();
                liveModels.addAll(liveModelArrayList);
                // If the activity is already gone, the list is still filled but no adapter is
                // attached and the progress bar stays visible.
                if (getActivity() != null) {
                    adapter = new LiveFeedAdapter(getActivity(), liveModels);
                    gridView.setAdapter(adapter);
                    progressBar.setVisibility(View.GONE);
                }
            }
        }.execute();
    }

    /**
     * Method used to load banner ad for Live Feed fragment.
     *
     * @param v Fragment view root.
     */
    private void loadAd(@NonNull View v) {
        // Builds a standard 320x50 AdView inside the same container used by loadAdDfpBanner.
        final LinearLayout publisherAdViewContainer = (LinearLayout) v.findViewById(R.id.publisherAdViewLiveContainer);

        final AdView adView = new AdView(context);
        adView.setAdSize(new AdSize(320, 50));
        adView.setAdUnitId("ca-mb-app-pub-0000000000000000/AD_UNIT_ID_PLACEHOLDER");
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                Utility.log("Error Code: 320x50: " + errorCode);
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(R.drawable.custom_ad_350x50);
                adView.removeAllViews();
                adView.addView(imageView);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(Constants.TELENOR_ADS_URL);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
            }
        });

        final AdRequest adReqBanner = new AdRequest.Builder().build();
        adView.loadAd(adReqBanner);
        publisherAdViewContainer.addView(adView);
    }

    /**
     * Method used to load and display DFP banner ad for Live Feed fragment.
     *
     * @param v Fragment view root.
     */
    private void loadAdDfpBanner(@NonNull View v) {
        // Called from onActivityCreated. Any exception while building the banner is printed, and
        // the container is left without an ad.
        final LinearLayout publisherAdViewContainer = (LinearLayout) v.findViewById(R.id.publisherAdViewLiveContainer);
        try {
            final PublisherAdView adView = new PublisherAdView(context);
            adView.setAdSizes(AdSize.BANNER);
            adView.setAdUnitId(Constants.DOUBLE_CLICK_320X50_AD_UNIT_ID);
            PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // nextInt(3) returns 0 to 2, so the value is 1 to 3, and each value picks one
                    // of the three fallback drawables.
                    int randomNumber = new Random().nextInt(3) + 1;

                    ImageView imageView = new ImageView(context);
                    switch (randomNumber) {
                        case 1:
                            imageView.setImageResource(R.drawable.telenor_ad_320x50_1);
                            break;
                        case 2:
                            imageView.setImageResource(R.drawable.telenor_ad_320x50_2);
                            break;
                        case 3:
                            imageView.setImageResource(R.drawable.telenor_ad_320x50_3);
                            break;
                    }

                    // The ad view's own children are removed so the fallback image is the only
                    // content shown in the container.
                    adView.removeAllViews();
                    adView.addView(imageView);

                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the fallback image opens the configured ads URL through
                            // Utility.openDefaultAd.
                            Utility.openDefaultAd(context, Constants.TELENOR_ADS_URL);
                        }
                    });
                }
            });
            adView.loadAd(adRequest);
            publisherAdViewContainer.addView(adView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Method used to play live video.
     *
     * @param model {@link MediaModel} object holding all live video details.
     */
    private void play(MediaModel model) {
        // Release current player instance.
        ExoPlayerManagerForPlayerActivity.get(context).releasePlayer();

        // Initialize player if null.
        if (context != null) {
            // A player bound to playerView is created only when the manager reports none.
            if (ExoPlayerManagerForPlayerActivity.get(context).getPlayer() == null) {
                ExoPlayerManagerForPlayerActivity.get(context).init(true, playerView);
            }
        }

        // Clears any bitrate chosen for the previous channel before the new media starts.
        ExoPlayerManagerForPlayerActivity.get(context).getPlayerView().getController().resetBitrateSelection();

        // Play live video.
        ExoPlayerManagerForPlayerActivity.get(context).playMedia(model);

        // Listen for fullscreen button click event to handle and set required orientation according to fullscreen mode status.
        playerView.getController().setOnFullscreenListener(new CustomPlayerControlView.OnFullscreenListener() {
            @Override
            public void onFullscreenClicked(boolean isFullscreen) {
                if (getActivity() != null) {
                    getActivity().setRequestedOrientation(isFullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                }
            }
        });
    }

    @Override
    public void onConfigChanged(Configuration newConfig) {
        // Called through the WelcomeActivity callback registered in init. Landscape is treated as
        // fullscreen and any other orientation as normal size.
        boolean isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;

        // The check uses the manager's player view, but the fragment's own playerView is the one
        // that gets resized.
        if (ExoPlayerManagerForPlayerActivity.get(getContext()).getPlayerView() != null) {
            setFullScreen(playerView, isLandscape);

            // The fullscreen event is reported only when entering landscape after some channel has
            // played, so the index is not -1.
            if (isLandscape && currentlyPlayingIndex != -1) {
                // Report fullscreen event.
                ReportAppAnalytics.fireEvent("In line Video Streaming", "Live", "In line Fullscreen", liveModels.get(currentlyPlayingIndex).getTitle(), null);
            }
        }
    }

    /**
     * Method used to set player view size for fullscreen mode.
     *
     * @param playerView Video player view object.
     * @param enable     Fullscreen mode status enabled/disabled.
     */
    public void setFullScreen(PlayerView playerView, boolean enable) {
        if (playerView != null && getActivity() != null) {
            if (enable) {
                // In fullscreen the height comes from Utility.getHeight; otherwise it is a fixed
                // 210 dp converted to pixels by Utility.dpToPx.
                playerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                playerView.getLayoutParams().height = Utility.getHeight(getActivity());
            } else {
                playerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                playerView.getLayoutParams().height = Utility.dpToPx(getActivity(), 210);
            }
            // Keeps the controller's fullscreen state in step with the new size, including when
            // the rotation did not start from the fullscreen button.
            playerView.getController().setFullscreen(enable);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Playback stops in both onPause and onStop, so the stream halts as soon as the fragment
        // pauses.
        ExoPlayerManagerForPlayerActivity.get(getActivity()).stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        ExoPlayerManagerForPlayerActivity.get(getActivity()).stop();
    }

    /**
     * Starts the subscription chain. It validates the number locally, skips the OTP step for a
     * number that is already verified, and otherwise requests an OTP and moves on to
     * openOTPDialog.
     */
    private void openLoginWithNumberDialog() {
        try {
            if (prefs == null) {
                prefs = new GoonjPrefs(getActivity());
            }

            final AlertDialog dialog = DialogManager.getLoginWithNumberDialog(getActivity());
            // The dialog is shown before its views and buttons are looked up, because an
            // AlertDialog creates them on show. Replacing the button click listeners afterwards
            // keeps the dialog open until the code dismisses it.
            dialog.show();

            final EditText mobileNum = (EditText) dialog.findViewById(R.id.mobileNum);

            final LinearLayout numberLayout = (LinearLayout) dialog.findViewById(R.id.numberLayout);
            final LinearLayout waitingLayout = (LinearLayout) dialog.findViewById(R.id.waitingLayout);

            waitingLayout.setVisibility(View.GONE);

            mobileNum.setText(prefs.getCellNumber());

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.light_blue));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String cellNum = mobileNum.getText().toString();

                    // Checks run in this order: the input must be non-empty, start with "034" and
                    // be exactly 11 characters. For example, a 10-character input starting with
                    // "034" gets the "Invalid number" message.
                    if (cellNum.isEmpty()) {
                        Utility.Toast(context, "Please enter Telenor mobile number");
                    } else {
                        if (cellNum.startsWith("034")) {
                            if (cellNum.length() == 11) {
                                // If the same number was already validated, the dialog goes
                                // straight to subscription and no new OTP is requested.
                                if (prefs.isOtpValidated() && prefs.getCellNumber() != null && prefs.getCellNumber().equals(cellNum)) {
                                    if (dialog != null) {
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }
                                    }
                                    openSubscriptionDialog();
                                } else {
                                    // The number is saved before the request because openOTPDialog
                                    // builds its validation URL from the stored number.
                                    prefs.setUserCellNumber(cellNum);

                                    waitingLayout.setVisibility(View.VISIBLE);
                                    numberLayout.setVisibility(View.GONE);

                                    ArrayList<Params> params = new ArrayList<>();
                                    params.add(new Params("msisdn", cellNum));
                                    params.add(new Params("source", "app"));

                                    // Sends a POST to /user/sendOtp with msisdn and source. A
                                    // response code of 200 moves on to the OTP dialog; any other
                                    // code brings back the number input.
                                    new RestClient(getActivity(), Constants.API_BASE_URL + "/user/sendOtp", "POST", Utility.getJSONObject(params), new NetworkOperationListener() {
                                        @Override
                                        public void onSuccess(String result) {
                                            try {
                                                JSONObject object = new JSONObject(result);
                                                if (object.getInt("code") == 200) {
                                                    Utility.Toast(getActivity(), "OTP sent!");

                                                    if (dialog != null) {
                                                        if (dialog.isShowing())
                                                            dialog.dismiss();
                                                    }
                                                    openOTPDialog();
                                                } else {
                                                    Utility.Toast(getActivity(), "Invalid Telenor number provided!");

                                                    waitingLayout.setVisibility(View.GONE);
                                                    numberLayout.setVisibility(View.VISIBLE);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onFailed(int code, String message) {
                                            // On a network failure the number input is shown again
                                            // so the user can retry.
                                            Utility.Toast(getActivity(), "Failed to send OTP");

                                            waitingLayout.setVisibility(View.GONE);
                                            numberLayout.setVisibility(View.VISIBLE);
                                        }
                                    }).executeReq();
                                }
                            } else {
                                Utility.Toast(context, "Invalid number. Please check and enter again.");
                            }
                        } else {
                            Utility.Toast(context, "Unsupported network. Please enter Telenor number.");
                        }
                    }
                }
            });

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        if (dialog.isShowing())
                            dialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openOTPDialog() {
        try {
            // Sends the entered OTP with the stored number in a GET request. If validation
            // succeeds with a "billed" status, the subscription is marked active; any other status
            // leads to the subscription dialog.
            final AlertDialog dialog = DialogManager.getOTPDialog(getActivity());

            dialog.show();

            final EditText otp = (EditText) dialog.findViewById(R.id.otp);
            final LinearLayout otpLayout = (LinearLayout) dialog.findViewById(R.id.otpLayout);

            final LinearLayout validationLayout = (LinearLayout) dialog.findViewById(R.id.validationLayout);

            validationLayout.setVisibility(View.GONE);

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.light_blue));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String enteredOtpValue = otp.getText().toString();

                    // An empty OTP is rejected locally, and no request is sent.
                    if (enteredOtpValue.isEmpty()) {
                        Utility.Toast(context, "Please enter the OTP received!");
                    } else {
                        otpLayout.setVisibility(View.GONE);
                        validationLayout.setVisibility(View.VISIBLE);

                        new RestClient(getActivity(), Constants.API_BASE_URL + Constants.getValidateOTPUrl(prefs.getCellNumber(), enteredOtpValue), "GET", null, new NetworkOperationListener() {
                            @Override
                            public void onSuccess(String result) {
                                try {
                                    JSONObject object = new JSONObject(result);
                                    // On a response code of 200 the number is marked as validated.
                                    // The status string compared here is lowercase "billed", while
                                    // openSubscriptionDialog compares "Billed".
                                    if (object.getInt("code") == 200) {
                                        prefs.setOtpValidated(true);

                                        Utility.Toast(context, "Number Verified!");

                                        String subscriptionStatus = object.getString("subscriptionStatus");
                                        if (subscriptionStatus != null && subscriptionStatus.equals("billed")) {
                                            prefs.setSubscribed(true);
                                            streamBannerLayout.setVisibility(View.GONE);

                                            // If channel 0 is the default and currently playing,
                                            // it is replayed so callOnClick picks up the premium
                                            // URL now that prefs report a subscription.
                                            if (Constants.LIVE_CHANNEL_DEFAULT_INDEX == 0 && ExoPlayerManagerForPlayerActivity.get(getActivity()).isPlaying()) {
                                                callOnClick(0, false);
                                            }
                                        } else {
                                            openSubscriptionDialog();
                                        }

                                        if (dialog != null) {
                                            if (dialog.isShowing()) {
                                                dialog.dismiss();
                                            }
                                        }
                                    } else {
                                        // On a non-200 code, a parse error or a network failure,
                                        // the validated flag is cleared so the next attempt goes
                                        // through OTP again.
                                        Utility.Toast(context, "Failed to validate OTP");
                                        otpLayout.setVisibility(View.VISIBLE);
                                        validationLayout.setVisibility(View.GONE);
                                        prefs.setOtpValidated(false);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    prefs.setOtpValidated(false);
                                }
                            }

                            @Override
                            public void onFailed(int code, String message) {
                                Utility.Toast(getActivity(), "OTP failed to validate!");

                                otpLayout.setVisibility(View.VISIBLE);
                                validationLayout.setVisibility(View.GONE);
                                prefs.setOtpValidated(false);
                            }
                        }).executeReq();
                    }
                }
            });

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelling also clears the validated flag, so the same number will need a
                    // new OTP next time.
                    prefs.setOtpValidated(false);

                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openSubscriptionDialog() {
        try {
            // Sends the subscribe request for the stored number and handles the two known status
            // strings. Whatever the status, it then dismisses the dialog, marks the payment as
            // processing and shows the thank-you dialog.
            final AlertDialog dialog = DialogManager.getSubscriptionDialog(getActivity());
            dialog.show();

            final TextView subscriptionSeriesName = (TextView) dialog.findViewById(R.id.subscriptionSeriesName);

            final LinearLayout subscriptionLayout = (LinearLayout) dialog.findViewById(R.id.subscriptionLayout);

            final LinearLayout waitingLayout = (LinearLayout) dialog.findViewById(R.id.validationLayout);

            waitingLayout.setVisibility(View.GONE);

            subscriptionSeriesName.setText(Constants.SUBSCRIPTION_MESSAGE);

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.light_blue));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button is disabled on the first tap, so further taps do not send another
                    // subscribe request; it stays disabled after a failure.
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

                    ArrayList<Params> params = new ArrayList<>();
                    params.add(new Params("msisdn", prefs.getCellNumber()));
                    params.add(new Params("source", "app"));

                    new RestClient(getActivity(), Constants.API_BASE_URL + "/user/subscribe", "POST", Utility.getJSONObject(params), new NetworkOperationListener() {
                        @Override
                        public void onSuccess(String result) {
                            try {
                                JSONObject object = new JSONObject(result);
                                String status = object.getString("subscriptionStatus");
                                // "Request added in queue" marks the user as subscribed and starts
                                // the polling alarm; "Billed" cancels the alarm and hides the
                                // banner. Any other status changes neither the subscription flag
                                // nor the alarm.
                                if (status.equals("Request added in queue")) {
                                    prefs.setSubscribed(true);
                                    startsAlarmManager();
                                } else if (status.equals("Billed")) {
                                    cancelAlarManager();
                                    prefs.setSubscribed(true);
                                    streamBannerLayout.setVisibility(View.GONE);
                                }

                                if (dialog != null) {
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }

                                // Set after every successful response; the next tap on the
                                // subscribe banner then opens the processing-mode thank-you dialog
                                // instead of the number dialog.
                                prefs.setPaymentProcessing(true);

                                // Passing false makes dismissal replay channel 0 when it is the
                                // default and playing.
                                openThankYouDialog(false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailed(int code, String message) {
                            Utility.Toast(getActivity(), "Payment failed to process!");

                            // On failure the subscription text is hidden and the layout found
                            // under the validationLayout id is shown instead.
                            subscriptionLayout.setVisibility(View.GONE);
                            waitingLayout.setVisibility(View.VISIBLE);
                        }
                    }).executeReq();
                }
            });

            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With isPaymentProcessing true the dialog only dismisses. With false it also replays channel
     * 0 when that channel is the default and playing, so the URL is chosen again from the
     * subscription flag.
     */
    private void openThankYouDialog(final boolean isPaymentProcessing) {
        try {
            final AlertDialog dialog = DialogManager.getThankYouDialog(getActivity());

            dialog.show();

            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(context.getResources().getColor(R.color.light_blue));
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }

                    if (!isPaymentProcessing) {
                        if (Constants.LIVE_CHANNEL_DEFAULT_INDEX == 0 && ExoPlayerManagerForPlayerActivity.get(getActivity()).isPlaying()) {
                            callOnClick(0, false);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a PendingIntent matching the one from startsAlarmManager (same receiver class, action
     * and request code), so AlarmManager.cancel removes that repeating alarm.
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

            PendingIntent pendingIntent = getPendingIntent();
            AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // The first check fires 30 000 ms from now and then repeats every 60 000 ms;
                // RTC_WAKEUP wakes the device for each one.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (1000 * 30), (1000 * 60), pendingIntent);
            }
        }

        // Registers this fragment for status results even when there was no activity to schedule
        // the alarm.
        Utility.setOnSubscriptionStatusListener(this);
    }

    private PendingIntent getPendingIntent() {
        Intent intent = new Intent(getActivity(), CheckSubscriptionServiceReceiver.class);
        intent.setAction("CUSTOM_BROADCAST_ACTION");
        // The fixed request code 1258 and the action are shared by start and cancel;
        // FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent instead of creating a
        // second one.
        return PendingIntent.getBroadcast(getActivity(), 1258, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public void onStatus(int code) {
        // 200 means billed. If the main subscription check is not running, the user gets a toast,
        // the banner is hidden, the listener is removed and polling stops; otherwise only the
        // flags change.
        if (code == 200) {
            prefs.setSubscribed(true);

            if (!Constants.isCheckingMainSubscriptionStatus) {
                Utility.Toast(getActivity(), "You are billed successfully!");

                streamBannerLayout.setVisibility(View.GONE);

                Utility.setOnSubscriptionStatusListener(null);
                cancelAlarManager();
            }
            prefs.setPaymentProcessing(false);
        } else if (code == 202) {
            prefs.setSubscribed(true);
            streamBannerLayout.setVisibility(View.VISIBLE);
            prefs.setPaymentProcessing(true);
        } else if (code == 402) {
            // The flag is cleared before the replay so callOnClick picks the channel's normal
            // streaming link instead of the premium URL.
            prefs.setSubscribed(false);

            if (Constants.LIVE_CHANNEL_DEFAULT_INDEX == 0 && ExoPlayerManagerForPlayerActivity.get(getActivity()).isPlaying()) {
                callOnClick(0, false);
            }

            // Every branch from here on ends the same way: banner shown, listener removed, alarm
            // cancelled and processing cleared. They differ only in the toast text.
            Utility.Toast(getActivity(), "Subscription to live cricket match expired!");

            streamBannerLayout.setVisibility(View.VISIBLE);

            Utility.setOnSubscriptionStatusListener(null);
            cancelAlarManager();
            prefs.setPaymentProcessing(false);
        } else if (code == 422) {
            prefs.setSubscribed(false);

            if (Constants.LIVE_CHANNEL_DEFAULT_INDEX == 0 && ExoPlayerManagerForPlayerActivity.get(getActivity()).isPlaying()) {
                callOnClick(0, false);
            }

            Utility.Toast(getActivity(), "Billing Failed!");

            streamBannerLayout.setVisibility(View.VISIBLE);

            Utility.setOnSubscriptionStatusListener(null);
            cancelAlarManager();
            prefs.setPaymentProcessing(false);
        } else if (code == 403) {
            prefs.setSubscribed(false);

            if (Constants.LIVE_CHANNEL_DEFAULT_INDEX == 0 && ExoPlayerManagerForPlayerActivity.get(getActivity()).isPlaying()) {
                callOnClick(0, false);
            }

            Utility.Toast(getActivity(), "Billing Failed!");

            streamBannerLayout.setVisibility(View.VISIBLE);

            Utility.setOnSubscriptionStatusListener(null);
            cancelAlarManager();
            prefs.setPaymentProcessing(false);
        } else if (code == 415) {
            prefs.setSubscribed(false);

            if (Constants.LIVE_CHANNEL_DEFAULT_INDEX == 0 && ExoPlayerManagerForPlayerActivity.get(getActivity()).isPlaying()) {
                callOnClick(0, false);
            }

            Utility.Toast(getActivity(), "Billing Failed!");

            streamBannerLayout.setVisibility(View.VISIBLE);

            Utility.setOnSubscriptionStatusListener(null);
            cancelAlarManager();
            prefs.setPaymentProcessing(false);
        } else {
            prefs.setSubscribed(false);

            if (Constants.LIVE_CHANNEL_DEFAULT_INDEX == 0 && ExoPlayerManagerForPlayerActivity.get(getActivity()).isPlaying()) {
                callOnClick(0, false);
            }

            if (!Constants.isCheckingMainSubscriptionStatus) {
                Utility.Toast(getActivity(), "Billing Failed!");
            } else {
                Utility.Toast(getActivity(), "Subscription to live cricket match expired!");
            }

            streamBannerLayout.setVisibility(View.VISIBLE);

            Utility.setOnSubscriptionStatusListener(null);
            cancelAlarManager();
            prefs.setPaymentProcessing(false);
        }
    }
}
