/*
 * Runs the live-TV screen: it reads the saved channel list, fills the grid through ChannelsView,
 * and tunes the player to a starting channel (the one named by the ID argument, else the first).
 * Each tune goes through onItemClick, whether it comes from that start, from a grid tap relayed by
 * ChannelsView.Listener, or from a resume after a long pause. onItemClick updates the header,
 * swaps the playing marker and calls playChannel. playChannel builds the media item, decides
 * pre-roll and interstitial ads from channelChangeCounter, restarts the player and reports the
 * view to the server. The static Constants.LIVE_CHANNEL_DEFAULT_INDEX is shared with the view as
 * the position of the current channel.
 */
package com.zalvarel.telenor.refactor.screens.fragments.channels;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zalvarel.telenor.ads.PreRollAdsManager;
import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.exo.ExoPlayerManagerForPlayerActivity;
import com.zalvarel.telenor.exo.ui.CustomPlayerControlView;
import com.zalvarel.telenor.exo.ui.PlayerView;
import com.zalvarel.telenor.models.Channel;
import com.zalvarel.telenor.models.MediaModel;
import com.zalvarel.telenor.models.Params;
import com.zalvarel.telenor.network.NetworkOperationListener;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.refactor.commons.views.BaseFragment;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.Utility;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ChannelsFragment extends BaseFragment implements ChannelsView.Listener, WelcomeActivity.OnConfigurationChanged {
    /**
     * Argument key whose string value Utility.getNetworkIndex matches against channel IDs to
     * choose the starting channel.
     */
    public static final String ARGS_CHANNEL_ID = "ID";
    /**
     * Sent as the Section ad targeting value for the banner and stored as the feed type of each
     * played media item.
     */
    private final String FEED_TYPE = "Live";
    private ChannelsView mChannelsView;
    /**
     * Channel marked as playing by the last tune; updateUI clears its status before marking the
     * new one.
     */
    private Channel previousChannel;
    /**
     * Counts tunes; the pre-roll and interstitial checks read it before playChannel increments it,
     * so a first tune without an ID argument sees 0.
     */
    private int channelChangeCounter = 0;
    /**
     * Wall-clock millis of the last pause tap; 0 until one happens.
     */
    private long pausedTime = 0;

    /**
     * Arguments are attached only when data is non-null, so a null bundle leaves getArguments()
     * null and the first channel is played.
     */
    public static ChannelsFragment newInstance(Bundle data) {
        ChannelsFragment fragment = new ChannelsFragment();
        if (data != null) {
            fragment.setArguments(data);
        }
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view implementation comes from the composition root's factory and inflates into
        // container; the fragment keeps it for all later calls.
        mChannelsView = getCompositionRoot().getViewFactory().getChannelsImpl(container);
        return mChannelsView.getRootView();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no saved channel list the whole setup is skipped: no grid, no playback, no banner
        // and no configuration callback.
        List<Channel> networks = mChannelsView.getPrefs().getChannels();
        if (networks != null) {
            // The channel played first, whose views the grid shows.
            Constants.LIVE_CHANNEL_DEFAULT_INDEX = getArguments() != null && getArguments().containsKey(ARGS_CHANNEL_ID) ? Utility.getNetworkIndex(networks, getArguments().getString(ARGS_CHANNEL_ID)) : 0;
            mChannelsView.bindGrid(networks);
            // A start channel in the arguments bumps channelChangeCounter to 1 before the first
            // tune, so the counter-0 pre-roll and interstitial slots are not taken; e.g. with a
            // live ad frequency of 3, 1 % 3 + 1 = 2 and no pre-roll tag is set.
            if (getArguments() != null && getArguments().containsKey(ARGS_CHANNEL_ID) && mChannelsView.getAdapter() != null && mChannelsView.getNumberOfChannels() > 0) {
                channelChangeCounter++;
                // The position is looked up again in the bound list; the call goes straight to
                // onItemClick because listeners are registered only in onStart.
                int position = Utility.getNetworkIndex(mChannelsView.getListItems(), getArguments().getString(ARGS_CHANNEL_ID));
                if (mChannelsView.getAdapter().getCount() > 0) {
                    onItemClick(position, (Channel) mChannelsView.getAdapter().getItem(position));
                }
            } else {
                if (mChannelsView.getAdapter().getCount() > 0) {
                    onItemClick(0, (Channel) mChannelsView.getAdapter().getItem(0));
                }
            }
            loadAdDfpBanner();
            // Registers for configuration callbacks so that rotation resizes the player; the cast
            // requires the host to be a WelcomeActivity.
            if (getActivity() != null) {
                ((WelcomeActivity) getActivity()).setOnConfigurationChanged(this);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with onStop, so grid taps reach onItemClick only while the fragment is started.
        mChannelsView.registerListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the callback set in onViewCreated so the activity stops calling into this
        // fragment once its view is gone.
        if (getActivity() != null) {
            ((WelcomeActivity) getActivity()).setOnConfigurationChanged(null);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        mChannelsView.unregisterListener(this);
        // Playback stops whenever the fragment leaves the started state and restarts only on the
        // next tune.
        ExoPlayerManagerForPlayerActivity.get(getContext()).stop();
    }

    /**
     * Runs before onItemClick reassigns previousChannel, so previousChannel here is still the old
     * channel; any exception is printed and the remaining steps are skipped.
     */
    private void updateUI(Channel channel) {
        if (getActivity() != null) {
            try {
                if (previousChannel != null) {
                    previousChannel.setStatus(Channel.Status.STATUS_NOT_PLAYING);
                }
                Picasso.get().load(channel.getThumbnail()).into(mChannelsView.getSmallIcon());
                mChannelsView.getNetworkTxtView().setText(channel.getName());
                channel.setStatus(Channel.Status.STATUS_PLAYING);
                // Redrawing the grid lets the adapter show the new playing and not-playing
                // statuses.
                mChannelsView.getAdapter().notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a fresh 320x50 banner on each call and adds it to the ad container; a failure before
     * addView is printed and leaves the container unchanged.
     */
    private void loadAdDfpBanner() {
        try {
            PublisherAdView publisherAdView = new PublisherAdView(getActivity());
            publisherAdView.setAdSizes(AdSize.BANNER);
            publisherAdView.setAdUnitId(Constants.DOUBLE_CLICK_320X50_AD_UNIT_ID);
            PublisherAdRequest publisherAdRequest = new PublisherAdRequest.Builder()
                    .addCustomTargeting("Section", FEED_TYPE)
                    .build();
            publisherAdView.loadAd(publisherAdRequest);
            mChannelsView.getPublisherAdContainerLayout().addView(publisherAdView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The URL combines the saved global bitrate with the channel's HLS link; the raw link is also
     * kept as the file name.
     */
    private void playChannel(final Channel channel) {
        String url = Utility.generateLiveUrl(mChannelsView.getPrefs().getGlobalBitrate(), channel.getHlsLink());
        MediaModel mediaModel = new MediaModel();
        mediaModel.setId(channel.getId());
        mediaModel.setUrl(url);
        mediaModel.setTitle(channel.getName());
        mediaModel.setFilename(channel.getHlsLink());
        mediaModel.setLive(true);
        mediaModel.setNetwork(channel.getName());
        mediaModel.setFeedType(FEED_TYPE);
        // Excluded channels never get a pre-roll; otherwise, when live pre-roll is on, a tag is
        // set only when channelChangeCounter is a multiple of the live ad frequency, since % binds
        // before +. With a frequency of 3, counters 0, 3 and 6 get a tag, and 1, 2, 4 and 5 do
        // not.
        if (inExcludedChannelsList(mediaModel.getId())) {
            mediaModel.setAdTag(null);
        } else if (Constants.IS_LIVE_PRE_ROLL_ENABLED) {
            if ((channelChangeCounter % PreRollAdsManager.getDefault(getActivity()).getLiveAdFrequency() + 1) == 1) {
                mediaModel.setAdTag(PreRollAdsManager.getDefault(getActivity()).getAdTag(true));
                mediaModel.setAdTagSource(channel.getAdTagSource());
            } else {
                mediaModel.setAdTag(null);
            }
        } else {
            mediaModel.setAdTag(null);
        }
        // The old player is released before each tune; if no player exists afterwards, one is
        // created on this screen's PlayerView.
        ExoPlayerManagerForPlayerActivity.get(getActivity()).releasePlayer();
        if (getActivity() != null && ExoPlayerManagerForPlayerActivity.get(getActivity()).getPlayer() == null) {
            ExoPlayerManagerForPlayerActivity.get(getActivity()).init(true, mChannelsView.getPlayerView());
        }
        // Each tune starts with the controller's bitrate selection reset.
        if (ExoPlayerManagerForPlayerActivity.get(getActivity()).getPlayerView() != null) {
            ExoPlayerManagerForPlayerActivity.get(getActivity()).getPlayerView().getController().resetBitrateSelection();
        }
        ExoPlayerManagerForPlayerActivity.get(getActivity()).playMedia(mediaModel);
        mChannelsView.getPlayerView().getController().setOnFullscreenListener(new CustomPlayerControlView.OnFullscreenListener() {
            @Override
            public void onFullscreenClicked(boolean fullScreen) {
                if (getActivity() != null)
                    getActivity().setRequestedOrientation(fullScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
        // The interstitial shows only when the saved flag is on and the counter is 0 or a multiple
        // of INTERSTITIAL_AD_FREQ; e.g. with a frequency of 5, it shows at counts 0, 5 and 10.
        // Failures are printed and playback continues.
        try {
            if (mChannelsView.getPrefs().isInterstitialOn() && (channelChangeCounter == 0 || (channelChangeCounter != 0 && channelChangeCounter % Constants.INTERSTITIAL_AD_FREQ == 0))) {
                Utility.loadInterstitialAd(getActivity(), mChannelsView.getPlayerView(), false, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The flag is turned back on after every tune, so switching it off elsewhere suppresses
        // the interstitial for one tune only.
        mChannelsView.getPrefs().setInterstitialOn(true);
        // A play tap after more than 10 whole seconds of pause re-tunes the channel at the shared
        // index, which rebuilds the media item and counts as a new tune. E.g. 12.5 s truncates to
        // 12 and re-tunes, while 10.9 s gives 10 and does not. Before any pause, pausedTime is 0,
        // so the difference is huge and a play tap re-tunes.
        ExoPlayerManagerForPlayerActivity.get(getActivity()).getPlayerView().getController().setOnPlayPauseListener(new CustomPlayerControlView.OnPlayPauseClickListener() {
            @Override
            public void onPlayClicked() {
                int timeDiff = (int) ((System.currentTimeMillis() - pausedTime) / 1000);
                if (timeDiff > 10) {
                    onItemClick(Constants.LIVE_CHANNEL_DEFAULT_INDEX, (Channel) mChannelsView.getAdapter().getItem(Constants.LIVE_CHANNEL_DEFAULT_INDEX));
                }
            }

            @Override
            public void onPauseClicked() {
                pausedTime = System.currentTimeMillis();
            }
        });
        ReportEvent.getInstance(getActivity()).shootLivePlusVodPlay();
        channelChangeCounter++;
        // Reports the view with a POST of the channel id to the live views endpoint; both success
        // and failure are only logged.
        List<Params> params = new ArrayList<>();
        params.add(new Params("id", channel.getId()));
        new RestClient(getContext(), Constants.API_BASE_URL + "/live/views", "POST", Utility.getJSONObject(params), new NetworkOperationListener() {
            @Override
            public void onSuccess(String response) {
                mChannelsView.getLogger().printConsoleLog("*** " + response);
            }

            @Override
            public void onFailed(int httpCode, String errorMessage) {
                mChannelsView.getLogger().printConsoleLog("*** " + errorMessage);
            }
        }).executeReq();
        mChannelsView.getPlayerView().getController().setOnFullscreenListener(new CustomPlayerControlView.OnFullscreenListener() {
            @Override
            public void onFullscreenClicked(boolean fullScreen) {
                getActivity().setRequestedOrientation(fullScreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    /**
     * Linear scan of the configured exclusion IDs; a channel matches only by exact string
     * equality.
     */
    private boolean inExcludedChannelsList(String channelId) {
        for (String id : Constants.EXCLUDE_PRE_ROLL_CHANNELS) {
            if (id.equals(channelId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registered with WelcomeActivity in onViewCreated; landscape means full screen, and any other
     * orientation restores the normal height.
     */
    @Override
    public void onConfigChanged(Configuration newConfig) {
        mChannelsView.getLogger().printConsoleLog("onConfigChanged - ChannelFragment");
        boolean isLandscape = (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        if (ExoPlayerManagerForPlayerActivity.get(getContext()).getPlayerView() != null) {
            setFullScreen(mChannelsView.getPlayerView(), isLandscape);
        }
    }

    /**
     * Full screen logs a full-screen event and sets the player height from Utility.getHeight;
     * otherwise the height is PLAYER_HEIGHT converted from dp to pixels. Width is match-parent in
     * both cases, and the controller is told the new mode.
     */
    public void setFullScreen(final PlayerView playerView, boolean fullScreen) {
        if (playerView != null && getActivity() != null) {
            if (fullScreen) {
                ReportEvent.getInstance(getActivity()).liveFullScreen();
                playerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                playerView.getLayoutParams().height = Utility.getHeight(getActivity());
            } else {
                playerView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                playerView.getLayoutParams().height = Utility.dpToPx(getActivity(), mChannelsView.getConfigurations().PLAYER_HEIGHT);
            }
            playerView.getController().setFullscreen(fullScreen);
        }
    }

    /**
     * Single entry for every tune: it records the position in the shared index, refreshes the
     * header and plays, and only then remembers the channel so that the next updateUI can clear
     * this one's status.
     */
    @Override
    public void onItemClick(Integer position, Channel network) {
        Constants.LIVE_CHANNEL_DEFAULT_INDEX = position;
        updateUI(network);
        playChannel(network);
        this.previousChannel = network;
    }
}
