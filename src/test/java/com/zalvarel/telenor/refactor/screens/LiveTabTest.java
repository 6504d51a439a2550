/*
 * Robolectric tests that start the main WelcomeActivity against a stub server, open the Live tab
 * through the bottom menu and check the channel grid, the stream the player gets, the views posted
 * back, ads, share, full screen, pause and resume, and leaving the tab. Each test edits the
 * server's data first when it needs other input, because the app reads that data when it starts.
 * The helpers at the end tap items, idle the main looper so posted work runs before asserting, and
 * read the current stream and ads from the player held by ExoPlayerManagerForPlayerActivity.
 */
package com.zalvarel.telenor.refactor.screens;

import static com.zalvarel.telenor.TestApp.shownTab;
import static com.zalvarel.telenor.TestApp.start;
import static com.zalvarel.telenor.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.ads.PreRollAdsManager;
import com.zalvarel.telenor.exo.ExoPlayerManagerForPlayerActivity;
import com.zalvarel.telenor.exo.ui.PlayerView;
import com.zalvarel.telenor.models.BottomMenu;
import com.zalvarel.telenor.refactor.screens.fragments.channels.ChannelsFragment;
import com.zalvarel.telenor.refactor.screens.fragments.masterfeed.MasterFeedFragment;
import com.zalvarel.telenor.refactor.screens.fragments.search.SearchFragment;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.Utility;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.gson.JsonArray;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServerRule;

/**
 * The Live tab as a user meets it: the channel grid from the synced catalogue, playing, ads,
 * share, full screen and coming back.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTabTest {

    /**
     * Gives each test the server whose data(), views(id) and requests() the assertions read and
     * edit.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theLiveTabShowsTheCataloguesChannelsAndPlaysTheFirst() throws Exception {
        // Read before the start, so the test checks an increase of one rather than an absolute
        // count that other tests may already have raised.
        int views = server.get().views("ch1");
        WelcomeActivity activity = start(new Intent());
        View live = openLiveTab(activity).getView();

        JsonArray channels = server.get().data().getAsJsonArray("live");
        GridView grid = live.findViewById(R.id.channelsGrid);
        // One grid item for each entry of the served "live" array.
        assertEquals(channels.size(), grid.getAdapter().getCount());
        for (int i = 0; i < channels.size(); i++) {
            // Passing null as the other drawable means any loaded image other than the placeholder
            // will do for each thumb.
            waitForIcon(grid.getChildAt(i).findViewById(R.id.thumb), null);
        }
        assertEquals("Sports One", ((TextView) live.findViewById(R.id.channelName)).getText().toString());
        assertEquals("Views: 1.4K", ((TextView) live.findViewById(R.id.views)).getText().toString());
        assertPlaying(grid, 0);
        // stream() drops the query, so only host and path are compared; with no bitrate preference
        // set, the plain index.m3u8 is expected.
        assertEquals(Constants.LIVE_BASE_URL_TO_USE + "/live/sports_one/index.m3u8", stream(activity));
        // The view post is asynchronous, so the count is polled until it rises by exactly one.
        waitFor(() -> server.get().views("ch1") == views + 1);

        // The banner stand-in has no ad to fill it with: its empty frame stays in the container.
        LinearLayout banner = live.findViewById(R.id.publisherAdViewLiveContainer);
        assertEquals(1, banner.getChildCount());
        assertTrue(banner.getChildAt(0) instanceof PublisherAdView);
    }

    @Test
    public void tappingAChannelPlaysItAtTheChosenQualityAndCountsTheView() throws Exception {
        int views = server.get().views("ch3");
        WelcomeActivity activity = start(new Intent());
        // Set after start but before the tab opens, so the tapped channel is expected on its
        // medium variant, as checked below.
        new GoonjPrefs(activity).setGlobalBitrate("Medium");
        View live = openLiveTab(activity).getView();
        GridView grid = live.findViewById(R.id.channelsGrid);
        ImageView icon = live.findViewById(R.id.smallChannelIcon);
        // Kept so that the wait after the tap needs a different drawable, which shows the small
        // icon changed to the new channel.
        Drawable firstIcon = waitForIcon(icon, null);

        // Position 2 is the third channel, ch3.
        tap(grid, 2);
        assertEquals("Metro 24", ((TextView) live.findViewById(R.id.channelName)).getText().toString());
        assertEquals("Views: 4.1K", ((TextView) live.findViewById(R.id.views)).getText().toString());
        waitForIcon(icon, firstIcon);
        assertPlaying(grid, 2);
        String medium = Constants.LIVE_BASE_URL_TO_USE + "/live/metro_24/index_medium.m3u8";
        assertEquals(medium, stream(activity));
        waitFor(() -> server.get().views("ch3") == views + 1);

        // The same channel again plays the same stream.
        tap(grid, 2);
        // Tapping the channel already playing gives the same URL again, and the expected count
        // shows a second view is posted.
        assertEquals(medium, stream(activity));
        waitFor(() -> server.get().views("ch3") == views + 2);
    }

    @Test
    public void preRollsFollowTheLiveFrequencySkipExcludedChannelsAndInterstitialsEveryFewSwitches() throws Exception {
        // Set before start so the config the app syncs carries a live pre-roll frequency of 2.
        server.get().data().getAsJsonObject("config").addProperty("PREROLL_LIVE_FREQ", 2);
        WelcomeActivity activity = start(new Intent());
        // The ad manager takes its settings when the process first builds it: as a fresh start would.
        PreRollAdsManager.getDefault(activity).setLiveAdFrequency(Constants.PREROLL_LIVE_FREQ);
        PreRollAdsManager.getDefault(activity).setTagUrl(Constants.adTagModels.get(0).getTag());
        // The expected list below rests on these two config values, so they are checked first.
        assertEquals(3, Constants.INTERSTITIAL_AD_FREQ);
        assertEquals(List.of("ch4", "ch5"), List.of(Constants.EXCLUDE_PRE_ROLL_CHANNELS));

        List<String> plays = new ArrayList<>();
        // Snapshot of interstitial requests taken before each play, so ads() can tell whether that
        // play added one.
        int interstitials = PublisherInterstitialAd.getRequests().size();
        GridView grid = openLiveTab(activity).getView().findViewById(R.id.channelsGrid);
        plays.add(ads(activity, interstitials));
        // ch2, ch3, then the excluded ch4, then ch1 again.
        for (int position : new int[]{1, 2, 3, 0}) {
            interstitials = PublisherInterstitialAd.getRequests().size();
            tap(grid, position);
            plays.add(ads(activity, interstitials));
        }
        String preRoll = "pre-roll " + Constants.adTagModels.get(0).getTag();
        // Five plays: ch1, ch2, ch3, ch4, ch1. With frequency 2, pre-rolls fall on the first,
        // third and fifth plays; the fourth is the excluded ch4 and would get none anyway.
        // Interstitials come on the tab's first play and on the third switch.
        assertEquals(List.of(preRoll + ", interstitial", "none", preRoll, "none, interstitial", preRoll), plays);
    }

    @Test
    public void shareSendsTheChannelsSlugAndFullScreenAndRotationResizeThePlayer() throws Exception {
        WelcomeActivity activity = start(new Intent());
        View live = openLiveTab(activity).getView();
        // Position 1 is ch2, whose slug city-news and API link make up the expected share text.
        tap(live.findViewById(R.id.channelsGrid), 1);
        PlayerView playerView = live.findViewById(R.id.playerView);

        playerView.getController().findViewById(R.id.exo_share).performClick();
        // Robolectric records the started intent instead of launching it; the share arrives as a
        // chooser wrapping an ACTION_SEND.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("city-news\n" + Constants.API_BASE_URL + "/live/ch2", share.getStringExtra(Intent.EXTRA_TEXT));

        playerView.getController().findViewById(R.id.exo_fullscreen).performClick();
        // Full screen only requests landscape; Robolectric does not rotate, so the configuration
        // change is delivered by hand.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // The turn the system then makes (the main screen handles its own orientation changes).
        activity.onConfigurationChanged(orientation(activity, Configuration.ORIENTATION_LANDSCAPE));
        // In landscape the player takes the full screen height and the bottom menu is hidden;
        // portrait restores 210dp and the menu.
        assertEquals(Utility.getHeight(activity), playerView.getLayoutParams().height);
        assertEquals(View.GONE, activity.getBottomGrid().getVisibility());

        activity.onConfigurationChanged(orientation(activity, Configuration.ORIENTATION_PORTRAIT));
        assertEquals(Utility.dpToPx(activity, 210), playerView.getLayoutParams().height);
        assertEquals(View.VISIBLE, activity.getBottomGrid().getVisibility());
    }

    @Test
    public void playAfterAPauseOfMoreThanTenSecondsRestartsTheChannelAndLeavingTheTabStopsIt() throws Exception {
        int views = server.get().views("ch1");
        WelcomeActivity activity = start(new Intent());
        View live = openLiveTab(activity).getView();
        // A view posted by an earlier test's screen may land too: count from the first play on.
        waitFor(() -> server.get().views("ch1") > views);
        int played = server.get().views("ch1");
        PlayerView playerView = live.findViewById(R.id.playerView);
        // Kept to compare player identity after each resume.
        SimpleExoPlayer first = player(activity);

        playerView.getController().findViewById(R.id.exo_pause).performClick();
        assertFalse(ExoPlayerManagerForPlayerActivity.get(activity).isPlaying());
        playerView.getController().findViewById(R.id.exo_play).performClick();
        // A short pause resumes the same player instance.
        assertSame(first, player(activity));
        assertTrue(ExoPlayerManagerForPlayerActivity.get(activity).isPlaying());

        playerView.getController().findViewById(R.id.exo_pause).performClick();
        // Real time passes here, not the looper clock, and it runs just past the ten seconds the
        // test name gives as the limit.
        Thread.sleep(11_100);
        playerView.getController().findViewById(R.id.exo_play).performClick();
        // After the long pause a new player is built, the first channel's plain stream plays again
        // and one more view is counted.
        assertNotSame(first, player(activity));
        assertTrue(ExoPlayerManagerForPlayerActivity.get(activity).isPlaying());
        assertEquals(Constants.LIVE_BASE_URL_TO_USE + "/live/sports_one/index.m3u8", stream(activity));
        waitFor(() -> server.get().views("ch1") == played + 1);

        GridView menu = activity.getBottomGrid();
        // Bottom menu item 0 is the master feed; switching to it must stop playback.
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        assertTrue(shownTab(activity) instanceof MasterFeedFragment);
        assertFalse(ExoPlayerManagerForPlayerActivity.get(activity).isPlaying());
    }

    @Test
    public void aChannelTappedInSearchOpensTheLiveTabPlayingIt() throws Exception {
        int views = server.get().views("ch3");
        WelcomeActivity activity = start(new Intent());
        int interstitials = PublisherInterstitialAd.getRequests().size();
        shownTab(activity).getView().findViewById(R.id.search).performClick();
        SearchFragment search = (SearchFragment) shownTab(activity);
        RecyclerView channels = search.getView().findViewById(R.id.liveRv);
        // RecyclerView creates no child views until it is measured and laid out, so a fixed size
        // is forced before the items are searched.
        channels.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        channels.layout(0, 0, 2000, 300);
        View metro = null;
        for (int i = 0; i < channels.getChildCount(); i++) {
            View item = channels.getChildAt(i);
            // The item is found by its shown title, not by its position.
            if ("Metro 24".equals(((TextView) item.findViewById(R.id.guestName)).getText().toString()))
                metro = item;
        }
        metro.findViewById(R.id.anchor_layout).performClick();

        View live = ((ChannelsFragment) shownTab(activity)).getView();
        // Bottom menu item 2, the one openLiveTab clicks, is marked active after the search tap.
        assertTrue(((BottomMenu) activity.getBottomGrid().getAdapter().getItem(2)).isActive());
        assertEquals("Metro 24", ((TextView) live.findViewById(R.id.channelName)).getText().toString());
        assertEquals("Views: 4.1K", ((TextView) live.findViewById(R.id.views)).getText().toString());
        assertPlaying(live.findViewById(R.id.channelsGrid), 2);
        // No bitrate preference is set here, so the plain index.m3u8 is expected.
        assertEquals(Constants.LIVE_BASE_URL_TO_USE + "/live/metro_24/index.m3u8", stream(activity));
        waitFor(() -> server.get().views("ch3") == views + 1);
        // A channel opened by its id is not the tab's first play: no interstitial for it.
        assertEquals(interstitials, PublisherInterstitialAd.getRequests().size());
    }

    @Test
    public void anUnknownChannelIdPlaysTheFirstChannelWithoutPreRollWhenLivePreRollIsOff() throws Exception {
        // Turns live pre-roll off in the config the app reads at start.
        server.get().data().getAsJsonObject("config").addProperty("IS_LIVE_PRE_ROLL_ENABLED", false);
        // Live deep link extras with an id that matches no channel, which falls back to the first
        // channel.
        WelcomeActivity activity = start(new Intent().putExtra("IS_LIVE_LINK", true).putExtra("ID", "gone"));

        View live = ((ChannelsFragment) shownTab(activity)).getView();
        assertEquals("Sports One", ((TextView) live.findViewById(R.id.channelName)).getText().toString());
        assertPlaying(live.findViewById(R.id.channelsGrid), 0);
        // A plain HLS source rather than an AdsMediaSource shows no pre-roll wraps the stream.
        assertTrue(player(activity).getMediaSource() instanceof HlsMediaSource);
    }

    @Test
    public void anEmptyChannelListShowsAnEmptyGridAndPlaysNothing() throws Exception {
        // Replaces the catalogue's channel list with an empty array before the app starts.
        server.get().data().add("live", new JsonArray());
        WelcomeActivity activity = start(new Intent());
        View live = openLiveTab(activity).getView();

        assertEquals(0, ((GridView) live.findViewById(R.id.channelsGrid)).getAdapter().getCount());
        // With no channel the view count shows 0, no player is created and no view POST reaches
        // the server.
        assertEquals("Views: 0", ((TextView) live.findViewById(R.id.views)).getText().toString());
        assertNull(player(activity));
        assertFalse(server.get().requests().contains("POST /live/views"));
    }

    /**
     * Clicks bottom menu position 2 and casts the shown fragment; any other tab showing causes a
     * ClassCastException.
     */
    private static ChannelsFragment openLiveTab(WelcomeActivity activity) {
        GridView menu = activity.getBottomGrid();
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        return (ChannelsFragment) shownTab(activity);
    }

    private static void tap(GridView grid, int position) {
        // Position is passed as both position and id; idling afterwards runs the work the click
        // posted.
        grid.performItemClick(grid.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Only the playing channel's logo is without the gradient. */
    private static void assertPlaying(GridView grid, int position) {
        // Idles first so that pending grid updates apply before the gradients are read.
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertEquals("channel " + i, i == position ? View.GONE : View.VISIBLE,
                    grid.getChildAt(i).findViewById(R.id.gradientView).getVisibility());
        }
    }

    /** Waits for Picasso to put an image other than the placeholder (and other) in the view. */
    private static Drawable waitForIcon(ImageView icon, Drawable other) throws InterruptedException {
        // Compared by constant state, because each getDrawable call returns a new Drawable while
        // drawables loaded from the same resource share one ConstantState.
        Drawable placeholder = icon.getContext().getDrawable(R.drawable.no_image_found);
        waitFor(() -> {
            // Picasso's dispatcher sends its finished images in batches after a delay on the clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            return icon.getDrawable() != null && icon.getDrawable() != other
                    && icon.getDrawable().getConstantState() != placeholder.getConstantState();
        });
        // Returned so a later call can wait for the image to change.
        return icon.getDrawable();
    }

    private static SimpleExoPlayer player(WelcomeActivity activity) {
        // The cast player is null when nothing has played, as the empty-list test expects.
        return (SimpleExoPlayer) ExoPlayerManagerForPlayerActivity.get(activity).getPlayer();
    }

    /** The stream playing, without the reporting query. */
    private static String stream(WelcomeActivity activity) {
        String uri = player(activity).getMediaSource().getUri().toString();
        // Expects the URI to have a query; without one, indexOf returns -1 and substring throws.
        return uri.substring(0, uri.indexOf('?'));
    }

    /** The ads of the play just started: its pre-roll tag and whether an interstitial was asked for. */
    private static String ads(WelcomeActivity activity, int interstitialsBefore) {
        MediaSource source = player(activity).getMediaSource();
        // A pre-roll shows as an AdsMediaSource wrapping the stream, and its tag is read back from
        // the ads loader.
        String ads = source instanceof AdsMediaSource ? "pre-roll " + ((AdsMediaSource) source).getAdsLoader().getAdTagUri() : "none";
        List<?> requests = PublisherInterstitialAd.getRequests();
        // Any request beyond the snapshot counts as an interstitial, and the newest one must
        // target the Live section.
        if (requests.size() > interstitialsBefore) {
            assertEquals("Live", PublisherInterstitialAd.getRequests().get(requests.size() - 1).getCustomTargeting().getString("Section"));
            ads += ", interstitial";
        }
        return ads;
    }

    private static Configuration orientation(WelcomeActivity activity, int orientation) {
        // Copies the current configuration so that only the orientation differs.
        Configuration configuration = new Configuration(activity.getResources().getConfiguration());
        configuration.orientation = orientation;
        return configuration;
    }
}
