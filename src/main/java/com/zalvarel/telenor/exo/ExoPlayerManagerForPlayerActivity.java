/*
 * Keeps one shared ExoPlayer for a player screen. get returns the single manager, init builds a
 * player for a PlayerView and wires its quality and play/pause controls, and playMedia turns a
 * MediaModel into a progressive, HLS or ad-wrapped source and prepares it. An analytics listener
 * on each player turns end-of-stream and period-release events into a playback report, using
 * LiveStreamTimer to count watched seconds of live streams. The current model reaches that
 * listener only two seconds after playMedia, and emitReporting clears it, so each assignment of
 * the model yields at most one report. init must come before playMedia, or no media is prepared,
 * and the calls need a Looper thread and an AppCompatActivity context for the Handler and
 * wake-lock calls.
 */
package com.zalvarel.telenor.exo;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.view.Surface;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.zalvarel.telenor.AppController;
import com.zalvarel.telenor.adapters.BitrateAdapter;
import com.zalvarel.telenor.analytics.ReportEvent;
import com.zalvarel.telenor.exo.ui.CustomPlayerControlView;
import com.zalvarel.telenor.exo.ui.PlayerView;
import com.zalvarel.telenor.models.BitRatesModel;
import com.zalvarel.telenor.models.MediaModel;
import com.zalvarel.telenor.models.Params;
import com.zalvarel.telenor.network.NetworkOperationListener;
import com.zalvarel.telenor.network.RestClient;
import com.zalvarel.telenor.refactor.utils.Logger;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.Utility;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.google.ads.interactivemedia.v3.api.ImaSdkSettings;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.decoder.DecoderCounters;
import com.google.android.exoplayer2.ext.ima.ImaAdsLoader;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Single shared instance held in a static field; every caller of get works on the same player,
 * view and listeners.
 */
public class ExoPlayerManagerForPlayerActivity {
    // Private properties
    private static ExoPlayerManagerForPlayerActivity exoPlayerManager;
    /**
     * One static bandwidth meter is passed to every data source factory built here, so its
     * estimate carries over from one player to the next.
     */
    private static final DefaultBandwidthMeter BANDWIDTH_METER = new DefaultBandwidthMeter();
    private SimpleExoPlayer player;
    private PlayerView playerView;
    private Context context;
    /**
     * mediaModel is the model the analytics listener reports on and is set only by the delayed
     * runnable in playMedia or by a quality change; pendingMediaModel is set at once by playMedia
     * and is the fallback for quality changes and ad reports.
     */
    private MediaModel mediaModel, pendingMediaModel;
    private boolean playWhenReady = true;
    /**
     * loadingStartTime is stamped when playMedia starts preparing and loadingEndTime at the first
     * ready state after it.
     */
    private long playbackPosition = 0, loadingStartTime, loadingEndTime;
    private int currentWindow = 0;
    /**
     * Set false by playMedia and back to true on the first STATE_READY, so loadingEndTime is
     * written once per playMedia call.
     */
    private boolean invalidate = true;
    /**
     * Only stored and returned here; callers read it through shouldSwitchOnSensor.
     */
    private boolean sensorSwitch = true;
    AdEventInterface adEventInterface;
    private PlayerStateChangedListener playerStateChangedListener;
    /**
     * The IMA loader of the current ad-wrapped source, or null if none was built; playMedia stops
     * and releases it before a new source is prepared.
     */
    private ImaAdsLoader loader;

    private ExoPlayerManagerForPlayerActivity(Context context){
        this.context = context;
    }

    public void setOnAdEventListener(AdEventInterface adEventInterface){
        this.adEventInterface = adEventInterface;
    }
    public void setPlayerStateChangedListener(PlayerStateChangedListener playerStateChangedListener){
        this.playerStateChangedListener = playerStateChangedListener;
    }
    /**
     * The first caller's Context is kept until init builds a player for a view; from then on the
     * view's Context (its activity) is used, and it is cast to AppCompatActivity for wake-lock
     * calls. Once that activity is destroyed, the next caller's Context takes its place.
     */
    public static ExoPlayerManagerForPlayerActivity get(Context context){
        if(exoPlayerManager == null)
            exoPlayerManager = new ExoPlayerManagerForPlayerActivity(context);
        else if(context != null && exoPlayerManager.context instanceof Activity && ((Activity) exoPlayerManager.context).isDestroyed())
            exoPlayerManager.context = context;

        return exoPlayerManager;
    }


    private void setPlayerView(PlayerView playerView){
        this.playerView = playerView;
    }

    /**
     * Builds a new player only when invalidate is true or no player exists yet; a player built
     * before for the same view is released first, while one that another screen's view shows is
     * left to that screen. Otherwise it returns the same manager, keeping its old view and
     * listeners.
     */
    public ExoPlayerManagerForPlayerActivity init(boolean invalidate, PlayerView playerView){
        // The parameter invalidate shadows the field of the same name, so this test reads the
        // caller's flag, not the loading flag.
        if(invalidate || player == null){
            // Takes the window and position saved in Constants and clears them there, so a saved
            // position is used for one build only.
            setState(Constants.getCurrentWindow(), Constants.getPlaybackPos());
            if(player != null && playerView == this.playerView) player.release();
            setPlayerView(playerView);
            this.context = playerView.getContext();

            // A fresh track selector and load control are made for each player; only the bandwidth
            // meter is shared.
            player = ExoPlayerFactory.newSimpleInstance(context, new DefaultRenderersFactory(context), new DefaultTrackSelector(), new DefaultLoadControl());
            // The seek is queued before any source is prepared; playMedia prepares the media
            // later.
            player.seekTo(currentWindow, playbackPosition);
            player.setPlayWhenReady(true);
            //set event listener
            setPlayerReportingEvents(player);
            playerView.setPlayer(player);
            // The listener reads mediaModel when a quality is picked, not when init runs, so it
            // works on whatever model is current at the click.
            getPlayerView().getController().setOnBitrateItemClickListener(new BitrateAdapter.OnBitrateItemClickListener() {
                @Override
                public void onClick(BitRatesModel bitRatesModel, int pos) {
                    // mediaModel is null during the two seconds after playMedia and after a
                    // report, so the model last passed to playMedia is used then.
                    if(mediaModel == null)
                        mediaModel = pendingMediaModel;
                    if(mediaModel != null){
                        mediaModel.setUrl(Utility.generateVodUrl(bitRatesModel.getBitrate(), Constants.getNewVodStreamingLink(mediaModel.getFilename()), Constants.getExtension(mediaModel.getFilename())));
                        // With maintain state set, playMedia prepares without resetting the
                        // position, so playback continues from the same point at the new quality.
                        mediaModel.setMaintainState(true);
                        // A null ad tag makes buildMediaSource build a plain HLS source, so a
                        // quality switch does not load the ad again.
                        mediaModel.setAdTag(null);
                        playMedia(mediaModel);
                        ReportEvent.getInstance(context).shootLandingPageVideoQualityChange(bitRatesModel.getBitrate());
                    }

                }
            });
            getPlayerView().getController().setOnPlayPauseListener(new CustomPlayerControlView.OnPlayPauseClickListener() {
                @Override
                public void onPlayClicked() {
                    // Keeps the screen on while playing; the cast fails unless the context is an
                    // AppCompatActivity.
                    Utility.updateWakeLock(((AppCompatActivity)context).getWindow(), true);
                }

                @Override
                public void onPauseClicked() {
                    Utility.updateWakeLock(((AppCompatActivity)context).getWindow(), false);
                    ReportEvent.getInstance(context).shootLandingPagePause();
                }
            });
        }
        return exoPlayerManager;
    }

    /**
     * Besides storing the state, it resets the copy in Constants to window 0 and position 0, so a
     * later init with no new saved state starts from the beginning.
     */
    public void setState(int stateWindow, long stateTime){
        this.currentWindow = stateWindow;
        this.playbackPosition = stateTime;

        Constants.setPlayerState(0, 0);
    }

    private void reset(){
        setSeekBarVisibility(View.VISIBLE);
        getPlayerView().getController().resetBitrateSelection();
    }

    /**
     * The listener is tied to this player's analytics collector and is dropped with the player on
     * release; init attaches a new one to each new player.
     */
    private void setPlayerReportingEvents(SimpleExoPlayer player){
        //init analytics for the player
        player.getAnalyticsCollector().addListener(new AnalyticsListener() {
            @Override
            public void onPlayerStateChanged(EventTime eventTime, boolean playWhenReady, int playbackState) {
                // The loading flag is false only between playMedia and the first ready state, so
                // later ready states after buffering do not move loadingEndTime.
                if(playbackState == Player.STATE_READY && !invalidate){
                    loadingEndTime = System.currentTimeMillis();
                    invalidate = true;
                }

                // The outside listener gets every state change, whether or not a model is set.
                if(playerStateChangedListener != null)playerStateChangedListener.onPlayerStateChanged(playbackState);
                if (mediaModel != null) {
                    // For live streams, ready starts the seconds count and buffering pauses it, so
                    // buffering time is not counted; repeated ready states do not start a second
                    // timer because startTimer checks isRunning.
                    if (playbackState == Player.STATE_READY && mediaModel.isLive()) {
                        LiveStreamTimer.getDefault().startTimer();
                    } else if (playbackState == Player.STATE_BUFFERING && mediaModel.isLive()) {
                        LiveStreamTimer.getDefault().stopTimer();
                    } else if (playbackState == Player.STATE_ENDED){
                        // Uses the whole duration of the media; for example 90500 ms is reported
                        // as 90 seconds.
                        mediaModel.setDurationInSeconds((int) (player.getDuration()/1000));
                        // Clears mediaModel, so the period release that follows sees null and does
                        // not report the same playback again.
                        emitReporting(mediaModel);
                    }
                }
            }

            @Override
            public void onAudioSessionId(EventTime eventTime, int i) {

            }

            @Override
            public void onAudioUnderrun(EventTime eventTime, int i, long l, long l1) {

            }

            @Override
            public void onBandwidthEstimate(EventTime eventTime, int i, long l, long l1) {

            }

            @Override
            public void onDecoderDisabled(EventTime eventTime, int i, DecoderCounters decoderCounters) {

            }

            @Override
            public void onDecoderEnabled(EventTime eventTime, int i, DecoderCounters decoderCounters) {

            }

            @Override
            public void onDecoderInitialized(EventTime eventTime, int i, String s, long l) {

            }

            @Override
            public void onDecoderInputFormatChanged(EventTime eventTime, int i, Format format) {

            }

            @Override
            public void onDownstreamFormatChanged(EventTime eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData) {

            }

            @Override
            public void onDrmKeysLoaded(EventTime eventTime) {

            }

            @Override
            public void onDrmKeysRemoved(EventTime eventTime) {

            }

            @Override
            public void onDrmKeysRestored(EventTime eventTime) {

            }

            @Override
            public void onDrmSessionManagerError(EventTime eventTime, Exception e) {

            }

            @Override
            public void onDroppedVideoFrames(EventTime eventTime, int i, long l) {

            }

            @Override
            public void onLoadCanceled(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

            }

            @Override
            public void onLoadCompleted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

            }

            @Override
            public void onLoadError(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData, IOException e, boolean b) {

            }

            @Override
            public void onLoadStarted(EventTime eventTime, MediaSourceEventListener.LoadEventInfo loadEventInfo, MediaSourceEventListener.MediaLoadData mediaLoadData) {

            }

            @Override
            public void onLoadingChanged(EventTime eventTime, boolean b) {

            }

            @Override
            public void onMediaPeriodCreated(EventTime eventTime) {

            }

            @Override
            public void onMediaPeriodReleased(EventTime eventTime) {
                //Indicates how much of the TimeLine has currently been played
                if (mediaModel != null) {
                    /** NOTE: CurrentPositionMs has the value in milliSeconds.
                     * */
                    if(mediaModel.isLive()){
                        // The live count is read and then reset together with the shared timer
                        // instance, so the next live stream starts counting from zero.
                        mediaModel.setDurationInSeconds(LiveStreamTimer.getDefault().getTotalSeconds());
                        LiveStreamTimer.getDefault().invalidate();
                    }else{
                        // Whole seconds played so far, truncated; for example 125400 ms gives 125.
                        mediaModel.setDurationInSeconds((int) (eventTime.currentPlaybackPositionMs/1000));
                    }
                    // A release within the first second gives 0 seconds, so no report is sent, yet
                    // mediaModel is still cleared.
                    emitReporting(mediaModel);
                }

            }

            @Override
            public void onMetadata(EventTime eventTime, Metadata metadata) {

            }

            @Override
            public void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters) {

            }

            @Override
            public void onPlayerError(EventTime eventTime, ExoPlaybackException e) {

            }

            @Override
            public void onPositionDiscontinuity(EventTime eventTime, int i) {

            }

            @Override
            public void onReadingStarted(EventTime eventTime) {

            }

            @Override
            public void onRenderedFirstFrame(EventTime eventTime, Surface surface) {


            }

            @Override
            public void onRepeatModeChanged(EventTime eventTime, int i) {

            }

            @Override
            public void onSeekProcessed(EventTime eventTime) {

            }

            @Override
            public void onSeekStarted(EventTime eventTime) {

            }

            @Override
            public void onShuffleModeChanged(EventTime eventTime, boolean b) {

            }

            @Override
            public void onTimelineChanged(EventTime eventTime, int i) {

            }

            @Override
            public void onTracksChanged(EventTime eventTime, TrackGroupArray trackGroupArray, TrackSelectionArray trackSelectionArray) {

            }

            @Override
            public void onUpstreamDiscarded(EventTime eventTime, MediaSourceEventListener.MediaLoadData mediaLoadData) {

            }

            @Override
            public void onVideoSizeChanged(EventTime eventTime, int i, int i1, int i2, float v) {

            }
        });
    }

    /**
     * Responsible for sending playback reports.
     * @param model the MediaModel containing important information required for reporting
     **/
    private void emitReporting(final  MediaModel model){
        // Only models with a positive duration are reported; a null model or zero seconds sends
        // nothing.
        if(model != null && model.getDurationInSeconds() > 0)
            Utility.shootReportingParams(this.context, model.getId(), model.getTitle(), model.isLive(), model.getNetwork(), model.getDurationInSeconds(), model.getCategory());
        // Cleared even when nothing was sent, so each model is reported at most once until it is
        // set again.
        this.mediaModel = null;
    }


    /*
     * Playable media stream through ExoPlayerManagerForPlayerActivity.
     * @param mediaModel media content to be played
     */
    public void playMedia(final MediaModel mediaModel) {
        // Stored at once so quality changes and the ad LOADED handler have a model before the
        // delayed assignment to mediaModel.
        this.pendingMediaModel = mediaModel;
        // Without a player nothing is prepared, but the delayed runnable below still sets
        // mediaModel and turns the wake lock on.
        if (player != null) {
            AppController.getInstance().expireCookies();
            loadingStartTime = System.currentTimeMillis();
            invalidate = false;
            // The ad loader of the previous source is stopped and released before buildMediaSource
            // may create a new one.
            if(loader != null){
                loader.stopAd();
                loader.release();
            }
            //prepare media source
            AppController.getInstance().setCookies();

            // Query parameters are appended to the model's URL; for example ".../a.m3u8" becomes
            // ".../a.m3u8?uid=D&source=N&media_id=7&cat=C". The query does not change the last
            // path segment that buildMediaSource checks.
            MediaSource mediaSource = buildMediaSource(Uri.parse(mediaModel.getUrl() +
                    "?uid=" + Utility.getDeviceId(context) + "&source=" + mediaModel.getNetwork() +
                    "&media_id=" + mediaModel.getId() + "&cat=" + mediaModel.getCategory())
                    , mediaModel.getAdTag()
            );

            // prepare(source, resetPosition, resetState): a kept state keeps the current position
            // but resets other player state, while a new item resets the position and keeps the
            // rest.
            if (mediaModel.isMaintainState()) {
                player.prepare(mediaSource, false, true);
            } else {
                player.prepare(mediaSource, true, false);
            }
            playerView.getController().setTitle(mediaModel.getTitle());
            playerView.getController().setMediaType(mediaModel.isLive());

        }


        // new Handler() binds to the calling thread's Looper, so playMedia must be called from a
        // Looper thread such as the main thread.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Until this runs two seconds later, analytics callbacks still see the previous
                // model or null, so events of the new stream in that window are not reported
                // against it.
                ExoPlayerManagerForPlayerActivity.this.mediaModel = mediaModel;
                Utility.updateWakeLock(((AppCompatActivity)context).getWindow(), true);
            }
        }, 2000);

    }

    private MediaSource buildMediaSource(Uri uri, final String adTag) {
        new Logger().printConsoleLog("AdTag: " + adTag);
        // Used for HLS sources and for loading the ads; progressive sources below use a plain HTTP
        // factory without the bandwidth meter.
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(this.context, Util.getUserAgent(this.context, "goonj"), BANDWIDTH_METER);
        // The test is a substring match on the last path segment without the query, so "clip.mp4"
        // and "track.mp3" go here; a name containing both "mp4" and "m3u8" is also taken as
        // progressive because this test comes first.
        if (uri != null && uri.getLastPathSegment() != null && (uri.getLastPathSegment().contains("mp3") || uri.getLastPathSegment().contains("mp4"))) {
            return new ExtractorMediaSource.Factory(new DefaultHttpDataSourceFactory("goonj")).createMediaSource(uri);
        }else if (uri != null && uri.getLastPathSegment() != null && uri.getLastPathSegment().contains("m3u8")) {
            if (adTag == null)
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
            else {
                Utility.log("Displaying ads...");
                try {
                    // Create an AdsLoader.
                    final ImaSdkSettings imaSdkSettings = ImaSdkFactory.getInstance().createImaSdkSettings();

                    // The loader is kept in the field so playMedia and releasePlayer can stop or
                    // release it.
                    loader = new ImaAdsLoader.Builder(this.context).setImaSdkSettings(imaSdkSettings).setAdEventListener(new AdEvent.AdEventListener() {
                        @Override
                        public void onAdEvent(AdEvent adEvent) {
                            // The listener gets the event type name, such as "LOADED", for every
                            // ad event before the switch handles it.
                            if(adEventInterface != null)adEventInterface.onAdEvent(adEvent.getType().name());
                            switch (adEvent.getType()){
                                case LOADED:
                                    //Report here
                                    ArrayList<Params> params = new ArrayList<>();
                                    // Reads the model last passed to playMedia, since the ad loads
                                    // before the delayed runnable sets mediaModel.
                                    params.add(new Params("ad_tag_source", pendingMediaModel.getAdTagSource()));
                                    params.add(new Params("source", pendingMediaModel.getNetwork()));
                                    params.add(new Params("source_id", ""));
                                    new RestClient(context, Constants.API_BASE_URL + "/vodAd", "POST", Utility.getJSONObject(params), new NetworkOperationListener() {
                                        @Override
                                        public void onSuccess(String response) {
                                            Utility.log("AdImpression - success: " + response);
                                        }

                                        @Override
                                        public void onFailed(int code, String message) {
                                            Utility.log("AdImpression - failure: " + message);
                                        }
                                    }).executeReq();
                                    break;
                            }
                        }
                    }).buildForAdTag(Uri.parse(adTag));

                    // The content HLS source is wrapped with the ads loader, and the ad UI is
                    // drawn in the player view's overlay frame, so init must have set a view
                    // first.
                    return new AdsMediaSource(new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri), dataSourceFactory, loader, this.playerView.getOverlayFrameLayout());
                } catch (Exception e) {
                    e.printStackTrace();
                    // The stream plays without the ad.
                    return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                }
            }

        }
        // Reached for unknown extensions or a null URI or segment. A null source is then passed to
        // prepare.
        return null;
    }

    /**
     * Reports the play-when-ready flag, so it is also true while buffering or before the media is
     * prepared.
     */
    public boolean isPlaying(){
        if(this.player != null){
            return this.player.getPlayWhenReady();
        }
        return false;
    }
    public PlayerView getPlayerView(){
        return this.playerView;
    }

    public ExoPlayer getPlayer(){
        return this.player;
    }
    /**
     * Only pauses; the player and its source stay, so resume can continue from the same point.
     */
    public void stop(){
        if(context != null){
            Utility.updateWakeLock(((AppCompatActivity)context).getWindow(), false);
        }
        if(this.player != null) this.player.setPlayWhenReady(false);
    }

    /**
     * Does nothing without a player; otherwise the screen is kept on and playback continues.
     */
    public void resume(){
        if(this.player != null){
            Utility.updateWakeLock(((AppCompatActivity)context).getWindow(), true);
            this.player.setPlayWhenReady(true);
        }
    }

    /**
     * Saves position, window and play flag into fields; init later replaces the window and
     * position with the values from Constants through setState.
     */
    public void backupState(){
        if(this.player != null) {
            playbackPosition = this.player.getCurrentPosition();
            currentWindow = this.player.getCurrentWindowIndex();
            playWhenReady = this.player.getPlayWhenReady();
        }
    }

    /**
     * The position, window and play flag are saved before release, so a later init with
     * invalidate=false would not lose them. The ads loader is released too. After this, init
     * always builds a new player.
     */
    public void releasePlayer(){
        if(this.player != null){
            playbackPosition = this.player.getCurrentPosition();
            currentWindow = this.player.getCurrentWindowIndex();
            playWhenReady = this.player.getPlayWhenReady();
            this.player.release();
            this.player = null;
        }
        // The loader reference is kept after release, and playMedia releases it again before the
        // next source.
        if(loader != null) loader.release();

        // The null check covers only the context; a non-AppCompatActivity context still fails the
        // cast.
        if(context != null){
            Utility.updateWakeLock(((AppCompatActivity)context).getWindow(), false);
        }
    }

    public void setSensorSwitch(boolean sensorSwitch){
        this.sensorSwitch = sensorSwitch;
    }

    public boolean shouldSwitchOnSensor(){
        return sensorSwitch;
    }

    public void setFullscreen(boolean fullscreen){
        // Ignored when no view has been set yet.
        if(this.playerView != null) this.playerView.getController().setFullscreen(fullscreen);
    }

    public void setSeekBarVisibility(int visibility){
        // Needs a view set by init; the time bar of the custom controller is shown or hidden.
        this.playerView.getController().getTimeBar().setVisibility(visibility);
    }

    /**
     * Receives the IMA ad event type as its enum name, for example "LOADED".
     */
    public interface AdEventInterface{
        void onAdEvent(String event);
    }

    /**
     * Receives the raw Player.STATE_* value on every state change of the current player.
     */
    public interface PlayerStateChangedListener{
        void onPlayerStateChanged(int playbackState);
    }
}
