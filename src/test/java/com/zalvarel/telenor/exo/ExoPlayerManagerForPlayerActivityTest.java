/*
 * Exercises the player manager on a bare activity that holds one PlayerView. Each test builds
 * media models by hand, hands them to playMedia, and idles the main looper so the player reaches a
 * state the test can read. The tests check the media source the manager chose (with or without
 * ads, HLS for live), the controls it shows, and the analytics events it logs on release or on a
 * quality change. The manager is one shared instance, so setUp releases whatever player an earlier
 * test left and initialises a fresh one on this test's view.
 */
package com.zalvarel.telenor.exo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.ads.PreRollAdsManager;
import com.zalvarel.telenor.exo.ui.CustomPlayerControlView;
import com.zalvarel.telenor.exo.ui.PlayerView;
import com.zalvarel.telenor.models.AdTagModel;
import com.zalvarel.telenor.models.MediaModel;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.Utility;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExoPlayerManagerForPlayerActivityTest {

    private static final String AD_TAG = "http://127.0.0.1:18080/vast/default";

    private ActivityController<AppCompatActivity> controller;
    private AppCompatActivity activity;
    private PlayerView playerView;
    private ExoPlayerManagerForPlayerActivity manager;

    @Before
    public void setUp() {
        // A plain AppCompatActivity is enough here: the test supplies its own PlayerView as the
        // content, so no app screen or layout is involved.
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        activity = controller.get();
        playerView = new PlayerView(activity);
        activity.setContentView(playerView);
        manager = ExoPlayerManagerForPlayerActivity.get(activity);
        // The manager lives for the whole process: start each test from a released player.
        manager.releasePlayer();
        manager.init(true, playerView);
        // Lets posted player and view work run before any test reads state.
        idle();
    }

    @Test
    public void vodPlaysWithThePreRollOnlyWhenTheFrequencySaysSo() {
        Constants.adTagModels = new ArrayList<>();
        Constants.adTagModels.add(new AdTagModel(AD_TAG, "default"));
        PreRollAdsManager preRoll = PreRollAdsManager.getDefault(activity);
        // With frequency 2 and the counter raised before each request, two consecutive VOD plays
        // land on different sides of the period. So one play is expected to be plain and the other
        // to carry the ad, whatever count earlier tests left behind.
        preRoll.setVodAdFrequency(2);
        preRoll.setTagUrl(AD_TAG);

        List<String> sources = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            preRoll.increaseWatchCounterByOne();
            MediaModel model = vod("news_" + i + ".m3u8");
            model.setAdTag(preRoll.getAdTag(false));
            manager.playMedia(model);
            idle();
            MediaSource source = player().getMediaSource();
            // Records each play as "plain" or "ad <tag>" by whether the manager wrapped the stream
            // in an AdsMediaSource.
            sources.add(source instanceof AdsMediaSource
                    ? "ad " + ((AdsMediaSource) source).getAdsLoader().getAdTagUri() : "plain");
            assertEquals(Player.STATE_READY, player().getPlaybackState());
            assertTrue(manager.isPlaying());
            // The URI the player loads is the streaming link plus .m3u8 and a query built from the
            // device id and the model's network, id and category. For news_0.m3u8 that is
            // ...news_0.m3u8?uid=<id>&source=news_one&media_id=v&cat=News.
            assertEquals(Constants.getNewVodStreamingLink("news_" + i + ".m3u8") + ".m3u8?uid=" + Utility.getDeviceId(activity)
                    + "&source=news_one&media_id=v&cat=News", source.getUri().toString());
        }
        assertTrue(sources.toString(), sources.contains("plain"));
        assertTrue(sources.toString(), sources.contains("ad " + AD_TAG));
        assertEquals("Morning news", title().getText().toString());
        // The live badge stays hidden for a VOD model.
        assertEquals(View.GONE, playerView.getController().findViewById(R.id.exo_live).getVisibility());
    }

    @Test
    public void liveChannelPlaysWithoutAdsAndShowsItsBadge() {
        manager.playMedia(live());
        idle();

        // A live model is played as a bare HlsMediaSource, so no ads loader wraps it.
        assertTrue(player().getMediaSource() instanceof HlsMediaSource);
        assertEquals(Player.STATE_READY, player().getPlaybackState());
        CustomPlayerControlView controller = playerView.getController();
        assertEquals(View.VISIBLE, controller.findViewById(R.id.exo_live).getVisibility());
        assertEquals(View.GONE, controller.findViewById(R.id.exo_quality).getVisibility());
        // Live streams hide both the quality picker and the seek bar.
        assertEquals(View.GONE, controller.getTimeBar().getVisibility());
    }

    @Test
    public void stopResumeAndReleaseReportTheTimeWatched() {
        manager.playMedia(vod("bulletin.mp4"));
        idle();
        // Advances the looper clock by five seconds of playback. The Play event logged on release
        // is expected to report value=5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        manager.stop();
        assertFalse(manager.isPlaying());
        manager.resume();
        assertTrue(manager.isPlaying());
        manager.releasePlayer();
        idle();

        // After release the manager holds no player and reports not playing.
        assertNull(manager.getPlayer());
        assertFalse(manager.isPlaying());
        assertTrue(events().toString(), lastEvent("Play ").contains("value=5"));
        assertTrue(events().toString(), lastEvent("Play ").contains("Video_Title=Morning news"));
    }

    @Test
    public void qualityChoicePlaysTheOtherStreamFromTheSamePlaceWithoutTheAd() {
        MediaModel model = vod("news_7.m3u8");
        model.setAdTag(AD_TAG);
        manager.playMedia(model);
        idle();
        // Plays three seconds first, so the position check after the switch has a non-zero start
        // to compare against.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        long position = player().getCurrentPosition();

        CustomPlayerControlView controller = playerView.getController();
        controller.findViewById(R.id.exo_quality).performClick();
        RecyclerView list = controller.findViewById(R.id.exo_bitrate_list);
        // The RecyclerView creates no view holders until it is measured and laid out, so
        // findViewHolderForAdapterPosition would return null without this step.
        playerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        playerView.layout(0, 0, 1080, 1920);
        // Item 3 of the quality list is the High stream. The new source URI ends in _high.m3u8,
        // and the event names High.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        idle();

        MediaSource source = player().getMediaSource();
        // The quality switch gives a bare HLS source, so the ad tag set on the model is not played
        // again.
        assertTrue(source instanceof HlsMediaSource);
        assertTrue(source.getUri().toString(), source.getUri().toString().startsWith(Constants.getNewVodStreamingLink("news_7.m3u8") + "_high.m3u8?"));
        assertTrue(player().getCurrentPosition() >= position);
        assertTrue(lastEvent("Video_Quality_Changed").contains("High"));
    }

    @Test
    public void liveTimerCountsTheSecondsOnAir() throws InterruptedException {
        manager.playMedia(live());
        idle();
        // The manager takes the model as current two seconds after playMedia; the next ready
        // state (here after a pause and a play on the controls) starts the count.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        playerView.getController().findViewById(R.id.exo_pause).performClick();
        playerView.getController().findViewById(R.id.exo_play).performClick();
        idle();

        // Polls wall-clock time for up to five seconds until the shared LiveStreamTimer reaches
        // two seconds.
        long limit = System.currentTimeMillis() + 5000;
        while (LiveStreamTimer.getDefault().getTotalSeconds() < 2 && System.currentTimeMillis() < limit)
            Thread.sleep(50);
        assertTrue(LiveStreamTimer.getDefault().getTotalSeconds() >= 2);

        manager.releasePlayer();
        idle();
        // The network "Channel One" shows up in the event as Channel_One, and the seconds on air
        // must be non-zero.
        assertTrue(events().toString(), lastEvent("Channel_Loaded").contains("Channel_Name=Channel_One"));
        assertFalse(lastEvent("Channel_Loaded").contains("value=0.0"));
        // Releasing the player resets the shared timer to zero.
        assertEquals(0, LiveStreamTimer.getDefault().getTotalSeconds());
    }

    @Test
    public void aPlayerBuiltAgainForTheViewReleasesTheOldOne() {
        manager.playMedia(vod("bulletin.mp4"));
        idle();
        SimpleExoPlayer first = player();

        // Calling init again on the same view, while a player is active, is expected to release
        // the first player. That shows as no media source and the idle state.
        manager.init(true, playerView);
        idle();

        assertNull(first.getMediaSource());
        assertEquals(Player.STATE_IDLE, first.getPlaybackState());
    }

    @Test
    public void afterTheScreenIsGoneTheNextScreensStopClearsItsOwnWakeLock() {
        // Releases and destroys the first screen, so the manager obtained for the next activity
        // must act on that activity's window.
        manager.releasePlayer();
        controller.destroy();
        AppCompatActivity next = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        next.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        ExoPlayerManagerForPlayerActivity.get(next).stop();

        // stop() must clear the keep-screen-on flag that the new activity set itself.
        assertEquals(0, next.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private MediaModel vod(String file) {
        MediaModel model = new MediaModel();
        model.setId("v");
        model.setTitle("Morning news");
        model.setFilename(file);
        // The URL is the streaming link plus the file's extension, as Constants derives them for
        // the file name.
        model.setUrl(Constants.getNewVodStreamingLink(file) + Constants.getExtension(file));
        model.setCategory("News");
        model.setNetwork("news_one");
        model.setLive(false);
        return model;
    }

    private MediaModel live() {
        MediaModel model = new MediaModel();
        model.setId("c1");
        model.setTitle("Channel One");
        // Live models carry a full URL on the local stub port instead of a file name.
        model.setUrl("http://127.0.0.1:18080/live/channel_one.m3u8");
        model.setNetwork("Channel One");
        model.setCategory("Live");
        model.setLive(true);
        return model;
    }

    private SimpleExoPlayer player() {
        return (SimpleExoPlayer) manager.getPlayer();
    }

    private android.widget.TextView title() {
        return playerView.getController().findViewById(R.id.exo_title);
    }

    private List<String> events() {
        return FirebaseAnalytics.getInstance(activity).getLoggedEvents();
    }

    /**
     * Returns the last logged event that starts with the prefix, or "" when none does, so a
     * contains check fails instead of throwing.
     */
    private String lastEvent(String prefix) {
        String last = "";
        for (String event : events())
            if (event.startsWith(prefix)) last = event;
        return last;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
