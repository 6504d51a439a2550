/*
 * Drives the video page end to end under Robolectric against a stub server. Each case starts the
 * main activity, reaches a News or premium feed, taps a row, builds the video page from the intent
 * that tap started, and then checks the player, the page's views and what the stub server
 * recorded. The helpers at the bottom form that path: newsFeed or openPremium waits for a
 * populated feed, laidOut forces layout so rows exist, feedRow picks a video row, and open starts
 * the page. The player is read through ExoPlayerManagerForPlayerActivity with the application
 * context, and the first case asserts that this is the same player the page's PlayerView holds.
 * setUp fixes the device id, which later appears as the stream's uid and as the liking device.
 */
package com.zalvarel.telenor.refactor.screens;

import static com.zalvarel.telenor.TestApp.shownTab;
import static com.zalvarel.telenor.TestApp.start;
import static com.zalvarel.telenor.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.activities.SearchResultActivity;
import com.zalvarel.telenor.ads.PreRollAdsManager;
import com.zalvarel.telenor.exo.ExoPlayerManagerForPlayerActivity;
import com.zalvarel.telenor.exo.ui.PlayerView;
import com.zalvarel.telenor.models.TabsModel;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.receivers.PaywallSubscriptionReceiver;
import com.zalvarel.telenor.refactor.paywall.GoonjAlarmManager;
import com.zalvarel.telenor.refactor.screens.fragments.category.CategoryFragment;
import com.zalvarel.telenor.refactor.screens.videoscreen.VideoLandingScreenActivity;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.utility.Constants;
import com.zalvarel.telenor.utility.Utility;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ads.AdsMediaSource;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.onesignal.OneSignal;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServerRule;

/**
 * The video page, opened from a feed as a user would: play, details, views, likes,
 * recommendations, next and previous, share, host and topic, rotation, back, premium polling.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoPageTest {

    /**
     * Subscriber number that is stored in prefs and marked paid on the stub server; the status
     * poll must send it as msisdn, as the paid-number case checks.
     */
    private static final String CELL = "03451234567";

    /**
     * Each case gets its own stub server. Its data (videos, likes, config) is read and changed
     * through server.get(), and its request log and its view and like counters confirm what the
     * page sent.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // A device has an id of its own; the singletons start as in a fresh process.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-42");
        // The HLS pre-roll case counts the ad frequency from the first video it opens, so no ad
        // manager may carry over from an earlier case.
        ReflectionHelpers.setStaticField(PreRollAdsManager.class, "preRollAdsManager", null);
        ReflectionHelpers.setStaticField(GoonjAlarmManager.class, "mAlarmManager", null);
    }

    @Test
    public void aVideoFromTheFeedPlaysWithItsDetailsAndCountsAView() throws Exception {
        WelcomeActivity main = start(new Intent());
        // The first video row of the top stories feed; its shown title is the key used to find the
        // same video in the stub data.
        View row = feedRow(newsFeed(main, "topstories"), 0);
        JsonObject video = video(((TextView) row.findViewById(R.id.title)).getText().toString());
        String id = video.get("_id").getAsString();
        // Read before the page opens, so the final wait can require exactly one more view.
        int views = server.get().views(id);
        VideoLandingScreenActivity page = open(main, row).get();

        SimpleExoPlayer player = player();
        assertEquals(player, ((PlayerView) page.findViewById(R.id.playerView)).getPlayer());
        String file = video.get("file_name").getAsString();
        // The stream URI is the VOD link for the file plus ".mp4", then query parameters: uid is
        // the device id from setUp, source and media_id come from the video, and cat is the feed
        // category the row came from.
        assertEquals(Constants.getNewVodStreamingLink(file) + ".mp4?uid=device-42&source=" + video.get("source").getAsString()
                + "&media_id=" + id + "&cat=topstories", player.getMediaSource().getUri().toString());
        // Preparation is asynchronous, so this polls for the ready state; play-when-ready then
        // shows the page autoplays.
        waitFor(() -> player.getPlaybackState() == Player.STATE_READY);
        assertTrue(player.getPlayWhenReady());

        assertEquals(video.get("anchor").getAsString(), text(page, R.id.hostName));
        assertEquals(video.get("title").getAsString(), text(page, R.id.title));
        assertEquals(Utility.getAgoTime(video.get("publish_dtm").getAsString()), text(page, R.id.timeAgo));
        assertFalse(text(page, R.id.timeAgo).isEmpty());
        // The topic chips must match the video's topics array in the same order.
        assertEquals(topics(video), chips(page));
        // The description must show no raw paragraph tag while still containing the title.
        assertFalse(text(page, R.id.description).contains("<p>"));
        assertTrue(text(page, R.id.description).contains(video.get("title").getAsString()));

        // The view is counted asynchronously on the server, so this polls rather than asserting at
        // once.
        waitFor(() -> server.get().views(id) == views + 1);
    }

    @Test
    public void theHlsPreRollComesOnlyWhenTheFrequencySaysSo() throws Exception {
        // Every stub video is switched to an HLS file name before the app starts, so each stream
        // opened is .m3u8 and the pre-roll path for HLS is the one exercised.
        for (JsonElement element : server.get().data().getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            video.addProperty("file_name", video.get("file_name").getAsString().replace(".mp4", ".m3u8"));
        }
        WelcomeActivity main = start(new Intent());
        RecyclerView feed = newsFeed(main, "topstories");
        List<String> sources = new ArrayList<>();
        // Opens the first two rows in turn; each page is backed out and destroyed so the next tap
        // starts a new page.
        for (int i = 0; i < 2; i++) {
            ActivityController<VideoLandingScreenActivity> page = open(main, feedRow(feed, i));
            MediaSource source = player().getMediaSource();
            assertTrue(source.getUri().toString(), source.getUri().getPath().endsWith(".m3u8"));
            // Records the ad tag URI when the source is wrapped in an AdsMediaSource, and "none"
            // when the video plays plain.
            sources.add(source instanceof AdsMediaSource ? ((AdsMediaSource) source).getAdsLoader().getAdTagUri().toString() : "none");
            page.get().onBackPressed();
            page.pause().stop().destroy();
        }
        // The config's frequency is 2: the first video plays plain, the second after the pre-roll
        // of its source, or the default tag.
        assertEquals("none", sources.get(0));
        // The second tag must start with the config's API base URL followed by "/vast?source=".
        assertTrue(sources.get(1), sources.get(1).startsWith(server.get().data().getAsJsonObject("config").get("API_BASE_URL").getAsString() + "/vast?source="));
    }

    @Test
    public void likesAreReadAndTheButtonTogglesTheServersCount() throws Exception {
        WelcomeActivity main = start(new Intent());
        RecyclerView feed = newsFeed(main, "topstories");
        View row = feedRow(feed, 0);
        String id = video(((TextView) row.findViewById(R.id.title)).getText().toString()).get("_id").getAsString();
        // Dropping this video's likes entry makes the count start at zero, whatever the fixture
        // held.
        server.get().data().getAsJsonObject("likes").remove(id);
        ActivityController<VideoLandingScreenActivity> page = open(main, row);
        ImageView like = page.get().findViewById(R.id.likeButton);

        // No likes yet.
        waitFor(() -> text(page.get(), R.id.totalLikes).equals("Likes: 0"));
        // The heart is checked through the resource id its drawable was created from.
        assertEquals(R.drawable.ic_heart_off, shadowOf(like.getDrawable()).getCreatedFromResId());
        like.performClick();
        // The count and icon change at once on tap; the server count catches up later, hence the
        // wait that follows.
        assertEquals("Likes: 1", text(page.get(), R.id.totalLikes));
        assertEquals(R.drawable.ic_heart_on, shadowOf(like.getDrawable()).getCreatedFromResId());
        waitFor(() -> server.get().likes(id) == 1);

        // Seen again, the page reads the total and that this device likes it; a tap takes it back.
        page.get().onBackPressed();
        page.pause().stop().destroy();
        // A like from another device is added on the server, so the reopened page must show 2
        // (this device plus the other) with the heart on.
        server.get().data().getAsJsonObject("likes").getAsJsonArray(id).add(new JsonPrimitive("someone-else"));
        ActivityController<VideoLandingScreenActivity> again = open(main, feedRow(feed, 0));
        ImageView likeAgain = again.get().findViewById(R.id.likeButton);
        waitFor(() -> text(again.get(), R.id.totalLikes).equals("Likes: 2")
                && shadowOf(likeAgain.getDrawable()).getCreatedFromResId() == R.drawable.ic_heart_on);
        likeAgain.performClick();
        // The second tap unlikes: the label goes from 2 to 1 at once, and the server ends with one
        // like that no longer includes device-42.
        assertEquals("Likes: 1", text(again.get(), R.id.totalLikes));
        waitFor(() -> server.get().likes(id) == 1 && !server.get().data().getAsJsonObject("likes").getAsJsonArray(id).contains(new JsonPrimitive("device-42")));
    }

    @Test
    public void recommendationsPlayAndNextPreviousAndAutoplayWalkTheStack() throws Exception {
        WelcomeActivity main = start(new Intent());
        RecyclerView feed = newsFeed(main, "topstories");
        Set<String> category = new HashSet<>();
        // Collects the ids of every laid-out video row in the category; positions outside the
        // layout give null and rows without a title are skipped.
        for (int i = 0; i < feed.getAdapter().getItemCount(); i++) {
            View row = feed.getLayoutManager().findViewByPosition(i);
            if (row != null && row.findViewById(R.id.title) != null)
                category.add(video(((TextView) row.findViewById(R.id.title)).getText().toString()).get("_id").getAsString());
        }
        ActivityController<VideoLandingScreenActivity> controller = open(main, feedRow(feed, 0));
        VideoLandingScreenActivity page = controller.get();
        String first = playingId();

        // The category's list (shuffled) and the recent videos, without the playing one.
        List<Video> recommended = recommended(page);
        Set<String> ids = new HashSet<>();
        for (Video video : recommended) ids.add(video.getId());
        // The playing video is excluded from its own recommendations, while every other laid-out
        // category video must appear.
        assertFalse(ids.contains(first));
        category.remove(first);
        assertTrue(ids.containsAll(category));

        // On the first video, next is enabled and previous is disabled because nothing was played
        // before it.
        View next = page.findViewById(R.id.exo_next), previous = page.findViewById(R.id.exo_prev);
        assertTrue(next.isEnabled());
        assertFalse(previous.isEnabled());

        // Tapping a recommendation plays it, with its own topics only.
        ListView list = page.findViewById(R.id.relatedShows);
        // Taps position 1 of the related list, which must play recommended.get(1) with its own
        // title and topics.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Video second = recommended.get(1);
        assertEquals(second.getId(), playingId());
        assertEquals(second.getTitle(), text(page, R.id.title));
        assertEquals(List.of(second.getTopics()), chips(page));
        assertTrue(previous.isEnabled());

        // Captured before the tap: next plays the first entry of the recommendation list currently
        // shown.
        Video third = recommended(page).get(0);
        next.performClick();
        assertEquals(third.getId(), playingId());

        // Previous walks the stack back from third to second to first, and at the bottom it is
        // disabled again.
        previous.performClick();
        assertEquals(second.getId(), playingId());
        assertTrue(previous.isEnabled());
        previous.performClick();
        assertEquals(first, playingId());
        assertFalse(previous.isEnabled());

        // At the end of a video the controls count down and play the next one.
        Video upNext = recommended(page).get(0);
        SimpleExoPlayer player = player();
        // The ended state is sent straight to every analytics listener of the player, as if
        // playback had finished.
        for (AnalyticsListener listener : player.getAnalyticsCollector().getListeners())
            listener.onPlayerStateChanged(new AnalyticsListener.EventTime(0), true, Player.STATE_ENDED);
        // Advances six seconds of virtual time on the main looper so the countdown runs out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(upNext.getId(), playingId());
    }

    @Test
    public void shareHostAndTopicOpenTheirScreens() throws Exception {
        WelcomeActivity main = start(new Intent());
        RecyclerView feed = newsFeed(main, "topstories");
        View row = null;
        // Scans rows until one whose video has an empty anchor; if none exists, feedRow throws
        // once the rows run out.
        for (int i = 0; row == null; i++) {
            View candidate = feedRow(feed, i);
            if (video(((TextView) candidate.findViewById(R.id.title)).getText().toString()).get("anchor").getAsString().isEmpty())
                row = candidate;
        }
        JsonObject video = video(((TextView) row.findViewById(R.id.title)).getText().toString());
        VideoLandingScreenActivity page = open(main, row).get();

        // Sharing goes through a chooser that wraps an ACTION_SEND intent whose text contains the
        // title.
        page.findViewById(R.id.shareButton).performClick();
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(video.get("title").getAsString()));

        // No anchor: the host is the channel, which opens its videos.
        String source = video.get("source").getAsString();
        // With an empty anchor, the host line shows the video's source.
        assertEquals(source, text(page, R.id.hostName));
        page.findViewById(R.id.hostName).performClick();
        Intent host = shadowOf(page).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), host.getComponent().getClassName());
        assertEquals("Landing", host.getStringExtra("TYPE"));
        assertEquals(source, host.getStringExtra("CHANNEL_NAME"));
        // Building the search screen from that intent must make it request the source's videos;
        // spaces in the source appear as "+" in the query.
        Robolectric.buildActivity(SearchResultActivity.class, host).setup();
        waitFor(() -> server.get().requests().stream().anyMatch(r -> r.startsWith("GET /video?source=" + source.replace(" ", "+"))));

        com.google.android.flexbox.FlexboxLayout chips = page.findViewById(R.id.flexBoxTopics);
        // The first chip opens the search screen with TYPE "Topic" and that chip's topic name.
        chips.getChildAt(0).performClick();
        Intent topic = shadowOf(page).getNextStartedActivity();
        assertEquals(SearchResultActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("Topic", topic.getStringExtra("TYPE"));
        assertEquals(topics(video).get(0), topic.getStringExtra("TOPIC_NAME"));
    }

    @Test
    public void rotationFillsTheScreenAndBackReleasesThePlayer() throws Exception {
        WelcomeActivity main = start(new Intent());
        View row = feedRow(newsFeed(main, "topstories"), 0);
        ActivityController<VideoLandingScreenActivity> controller = open(main, row);
        VideoLandingScreenActivity page = controller.get();
        PlayerView playerView = page.findViewById(R.id.playerView);

        // The fullscreen button only requests sensor landscape; the case then switches the
        // qualifiers itself and applies a configuration change.
        page.findViewById(R.id.exo_fullscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        // In landscape the player takes the full screen height and the back button is hidden; back
        // in portrait it is 210 dp tall and back shows again.
        assertEquals(Utility.getHeight(page), playerView.getLayoutParams().height);
        assertEquals(View.GONE, page.findViewById(R.id.back).getVisibility());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        assertEquals(Utility.dpToPx(page, 210), playerView.getLayoutParams().height);
        assertEquals(View.VISIBLE, page.findViewById(R.id.back).getVisibility());

        // Back releases the player (the manager then returns none), finishes the page, and starts
        // nothing, since the page was opened from the feed.
        page.findViewById(R.id.back).performClick();
        assertNull(ExoPlayerManagerForPlayerActivity.get(page).getPlayer());
        assertTrue(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());

        // Opened from elsewhere with "isGoonjActivity", back leads to the main screen.
        row.performClick();
        // Tapping the same row again yields a fresh intent; with "isGoonjActivity" set, back must
        // start WelcomeActivity and finish.
        Intent outside = shadowOf(main).getNextStartedActivity().putExtra("isGoonjActivity", true);
        VideoLandingScreenActivity fromOutside = Robolectric.buildActivity(VideoLandingScreenActivity.class, outside).setup().get();
        fromOutside.onBackPressed();
        assertEquals(WelcomeActivity.class.getName(), shadowOf(fromOutside).getNextStartedActivity().getComponent().getClassName());
        assertTrue(fromOutside.isFinishing());
    }

    @Test
    public void aPremiumVideoPollsTheSubscriptionAndAnUnpaidNumberEndsIt() throws Exception {
        new GoonjPrefs(app).setUserCellNumber(CELL);
        new GoonjPrefs(app).setSubscribed(true);
        VideoLandingScreenActivity page = openPremium();
        // Before any poll, no "Billing Failed!" toast may be showing; this passes when no toast
        // has been shown at all.
        assertTrue(ShadowToast.shownToastCount() == 0 || !"Billing Failed!".equals(ShadowToast.getTextOfLatestToast()));

        // CELL is not marked paid on the stub server, so the poll's answer ends the session: the
        // page finishes, the toast shows, the prefs lose the subscription and the alarm is
        // cancelled.
        firePollingAlarm();
        waitFor(page::isFinishing);
        assertEquals("Billing Failed!", ShadowToast.getTextOfLatestToast());
        assertFalse(new GoonjPrefs(app).isSubscribed());
        assertNull(pollingAlarm());
    }

    @Test
    public void aPaidNumberKeepsWatchingAndEachStatusCodeDoesItsPart() throws Exception {
        new GoonjPrefs(app).setUserCellNumber(CELL);
        new GoonjPrefs(app).setSubscribed(true);
        // Marking the number paid makes the poll keep the page open and the subscription set.
        server.get().markPaid(CELL);
        VideoLandingScreenActivity page = openPremium();

        // Recommendations of a premium video come from the premium list.
        Set<String> premium = new HashSet<>();
        // Ids of every stub video whose category is "premium".
        for (JsonElement element : server.get().data().getAsJsonArray("videos"))
            if (element.getAsJsonObject().get("category").getAsString().equals("premium"))
                premium.add(element.getAsJsonObject().get("_id").getAsString());
        List<Video> recommended = recommended(page);
        // Must not be empty, or the loop below would prove nothing.
        assertFalse(recommended.isEmpty());
        for (Video video : recommended) assertTrue(video.getId(), premium.contains(video.getId()));

        firePollingAlarm();
        // The poll must send the status request with CELL; after one more virtual second the page
        // is still open.
        waitFor(() -> server.get().requests().contains("GET /user/status?msisdn=" + CELL));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(page.isFinishing());
        assertTrue(new GoonjPrefs(app).isSubscribed());

        // onStatus is called directly. With 202 the subscription stays, payment is marked as
        // processing and the alarm remains; 401 clears processing and 402 sets it again.
        page.onStatus(202);
        assertTrue(new GoonjPrefs(app).isSubscribed());
        assertTrue(new GoonjPrefs(app).isPaymentProcessing());
        assertNotNull(pollingAlarm());
        page.onStatus(401);
        assertTrue(new GoonjPrefs(app).isSubscribed());
        assertFalse(new GoonjPrefs(app).isPaymentProcessing());
        page.onStatus(402);
        assertTrue(new GoonjPrefs(app).isPaymentProcessing());

        // Expired: the video stops and a dialog says so; its button closes the page.
        page.onStatus(400);
        assertFalse(new GoonjPrefs(app).isSubscribed());
        assertFalse(player().getPlayWhenReady() && player().getMediaSource() != null);
        assertNull(pollingAlarm());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your subscription to Sports+ has expired!", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        assertFalse(page.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void viewingAProgramTagsTheUser() throws Exception {
        WelcomeActivity main = start(new Intent());
        View row = feedRow(newsFeed(main, "programs"), 0);
        // A row from the programs feed whose video has a non-empty program.
        assertFalse(video(((TextView) row.findViewById(R.id.title)).getText().toString()).get("program").getAsString().isEmpty());
        open(main, row);

        // Opens the app's activity database directly and expects exactly one row with the queried
        // type and status values.
        SQLiteDatabase db = app.openOrCreateDatabase("UserActivity.db", Context.MODE_PRIVATE, null);
        try (Cursor tracked = db.rawQuery("SELECT COUNT(*) FROM tblUserActivity WHERE type = 1 AND status = 2", null)) {
            tracked.moveToFirst();
            assertEquals(1, tracked.getInt(0));
        }
        db.close();
        // A single program view is enough for the "program_viewer" tag, matching the threshold in
        // UserActivityManagerTest.
        assertEquals("true", OneSignal.getTags().get("program_viewer"));
    }

    // ---- the way there

    /** The News tab's page of this category, with its first rows laid out. */
    private RecyclerView newsFeed(WelcomeActivity main, String category) throws InterruptedException {
        // Grid cell 0 is the News tab.
        GridView grid = main.getBottomGrid();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Fragment news = shownTab(main);
        ViewPager pager = news.getView().findViewById(R.id.viewpager);
        // Page titles are compared with spaces removed and case ignored, so "Top Stories" matches
        // "topstories". If no title matches, the pager stays where it was and the wait below times
        // out.
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            if (pager.getAdapter().getPageTitle(i).toString().replace(" ", "").equalsIgnoreCase(category))
                pager.setCurrentItem(i);
        }
        // A one-element array lets the lambda hand back the feed it found.
        RecyclerView[] feed = new RecyclerView[1];
        waitFor(() -> {
            // Waits until the child fragment for this category exists and has a view, and its feed
            // has more than one item.
            Fragment page = news.getChildFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof CategoryFragment && f.getArguments() != null
                            && category.equals(((TabsModel) f.getArguments().getSerializable(CategoryFragment.ARGS_TAB)).getCategory()))
                    .findFirst().orElse(null);
            feed[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.feed);
            return feed[0] != null && feed[0].getAdapter() != null && feed[0].getAdapter().getItemCount() > 1;
        });
        return laidOut(feed[0]);
    }

    private static RecyclerView laidOut(RecyclerView feed) {
        // Measures and lays out the list at 480 by 8000 pixels so the RecyclerView creates views
        // for its rows; without this, getChildAt finds nothing.
        feed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 480, 8000);
        return feed;
    }

    /** The n-th video row of a feed (carousels and ads are skipped). */
    private static View feedRow(RecyclerView feed, int n) {
        // Only children that have both a title and a thumbnail count, and n is decremented only on
        // those. For example, asking for row 3 in a feed with two video rows fails with "no row
        // 1".
        for (int i = 0; i < feed.getChildCount(); i++) {
            View child = feed.getChildAt(i);
            TextView title = child.findViewById(R.id.title);
            if (title != null && child.findViewById(R.id.thumbnail) != null && n-- == 0)
                return child;
        }
        throw new AssertionError("no row " + n);
    }

    /** Taps the row and builds the video page it starts. */
    private static ActivityController<VideoLandingScreenActivity> open(WelcomeActivity main, View row) {
        // Asserts the tap started VideoLandingScreenActivity, builds it with setup, and idles the
        // main looper so posted work runs before any assertion.
        row.performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoLandingScreenActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<VideoLandingScreenActivity> page = Robolectric.buildActivity(VideoLandingScreenActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    private VideoLandingScreenActivity openPremium() throws InterruptedException {
        WelcomeActivity main = start(new Intent());
        GridView grid = main.getBottomGrid();
        // Grid cell 1 is the premium tab; it has no pager, so the feed sits directly in its view.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Fragment premium = shownTab(main);
        RecyclerView[] feed = new RecyclerView[1];
        waitFor(() -> {
            feed[0] = premium.getView().findViewById(R.id.feed);
            return feed[0].getAdapter() != null && feed[0].getAdapter().getItemCount() > 1;
        });
        return open(main, feedRow(laidOut(feed[0]), 0)).get();
    }

    private void firePollingAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = pollingAlarm();
        assertNotNull(alarm);
        // The alarm must repeat every 60 seconds and target PaywallSubscriptionReceiver. Its saved
        // intent is then delivered to a new receiver by hand.
        assertEquals(60_000, alarm.getIntervalMs());
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(PaywallSubscriptionReceiver.class.getName(), intent.getComponent().getClassName());
        new PaywallSubscriptionReceiver().onReceive(app, intent);
    }

    /** The repeating alarm that asks for the subscription status, if one is set. */
    private ShadowAlarmManager.ScheduledAlarm pollingAlarm() {
        // Matches alarms by the class of their explicit component; alarms with no operation or no
        // component are skipped, and null means none is set.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
            if (alarm.operation != null && shadowOf(alarm.operation).getSavedIntent().getComponent() != null
                    && PaywallSubscriptionReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
                return alarm;
        return null;
    }

    private static SimpleExoPlayer player() {
        // Uses the application context; the first case shows this returns the page's own player.
        return (SimpleExoPlayer) ExoPlayerManagerForPlayerActivity.get(RuntimeEnvironment.getApplication()).getPlayer();
    }

    /** The media_id of what the player plays. */
    private static String playingId() {
        // Idles first so a pending switch of video is applied before the URI is read.
        shadowOf(Looper.getMainLooper()).idle();
        return player().getMediaSource().getUri().getQueryParameter("media_id");
    }

    private static List<Video> recommended(VideoLandingScreenActivity page) {
        ListView list = page.findViewById(R.id.relatedShows);
        List<Video> videos = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Video video = (Video) list.getAdapter().getItem(i);
            // Entries without an id are left out, so only video items are returned.
            if (video.getId() != null) videos.add(video);
        }
        return videos;
    }

    private JsonObject video(String title) {
        // Returns the first stub video whose title matches exactly, and fails when there is none.
        for (JsonElement element : server.get().data().getAsJsonArray("videos"))
            if (element.getAsJsonObject().get("title").getAsString().equals(title))
                return element.getAsJsonObject();
        throw new AssertionError("no video " + title);
    }

    private static List<String> topics(JsonObject video) {
        List<String> topics = new ArrayList<>();
        for (JsonElement topic : video.getAsJsonArray("topics")) topics.add(topic.getAsString());
        return topics;
    }

    private static List<String> chips(VideoLandingScreenActivity page) {
        com.google.android.flexbox.FlexboxLayout layout = page.findViewById(R.id.flexBoxTopics);
        List<String> chips = new ArrayList<>();
        for (int i = 0; i < layout.getChildCount(); i++)
            chips.add(((TextView) layout.getChildAt(i).findViewById(R.id.item)).getText().toString());
        return chips;
    }

    private static String text(VideoLandingScreenActivity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }
}
