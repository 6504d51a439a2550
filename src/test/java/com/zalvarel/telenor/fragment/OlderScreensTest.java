/*
 * Opens the app through TestApp against a stub server and swaps an older screen into the main
 * screen's content frame with show(). The tests then compare what the screen lists with values
 * worked out from the same server data, such as titles by category newest first or counts of tabs,
 * anchors, topics and channels. Several tests edit the server's data during the test, to empty,
 * restore or extend a feed, or to make a refresh fail. Paging state lives in the static
 * Constants.OFFSET, so it is reset after each test.
 */
package com.zalvarel.telenor.fragment;

import static com.zalvarel.telenor.TestApp.row;
import static com.zalvarel.telenor.TestApp.showAll;
import static com.zalvarel.telenor.TestApp.start;
import static com.zalvarel.telenor.TestApp.titlesIn;
import static com.zalvarel.telenor.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvarel.telenor.R;
import com.zalvarel.telenor.TestApp;
import com.zalvarel.telenor.activities.PlayerActivity;
import com.zalvarel.telenor.fragment.bottom_menu.MasterFeedFragment;
import com.zalvarel.telenor.fragment.bottom_menu.SearchFragment;
import com.zalvarel.telenor.models.AnchorsModel;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.utility.Constants;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServerRule;

/**
 * The screens of the two earlier generations, which no route reaches: each shown once in the main
 * screen (the PlayerActivity as the oldest feeds start it), with what a user would see there.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {

    /**
     * The rule provides the stub server. Tests read its data() to work out expected values and
     * edit it to change later answers.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @After
    public void resetPaging() {
        // OFFSET is static and shared by the oldest feeds, so a test that paged would otherwise
        // start the next test mid-list.
        Constants.OFFSET = 0;
    }

    @Test
    public void theOlderNewsScreenHasAPagePerConfiguredCategoryWithItsFeed() throws Exception {
        ViewPager pager = show(start(new Intent()), new MasterFeedFragment()).findViewById(R.id.viewpager);
        JsonArray tabs = server.get().data().getAsJsonArray("tabs");
        // One pager page per configured tab, with titles in the configured order.
        assertEquals(tabs.size(), pager.getAdapter().getCount());
        assertEquals("My Feed", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Topstories", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("Sports", pager.getAdapter().getPageTitle(4).toString());

        // Moving the pager to page 4 makes it create that page's view, which the feed lookup below
        // needs.
        pager.setCurrentItem(4);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView sports = ((FragmentPagerAdapter) pager.getAdapter()).getItem(4).getView().findViewById(R.id.feed);
        waitFor(() -> titles("sports").equals(titlesIn(sports)));
    }

    @Test
    public void theOlderLiveScreensShowTheCataloguesChannels() throws Exception {
        WelcomeActivity activity = start(new Intent());
        int channels = server.get().data().getAsJsonArray("live").size();
        View older = show(activity, new com.zalvarel.telenor.fragment.bottom_menu.LiveFeedFragment());
        // Two seconds of looper time let the delayed loads of the older live screen complete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(channels, ((GridView) older.findViewById(R.id.channelsGrid)).getAdapter().getCount());
        assertEquals("Sports One", ((TextView) older.findViewById(R.id.channelName)).getText().toString());

        // The live screen from this package, as opposed to the bottom_menu one above, is checked
        // against the same channel count.
        View oldest = show(activity, new LiveFeedFragment());
        assertEquals(channels, ((GridView) oldest.findViewById(R.id.channelsGrid)).getAdapter().getCount());
    }

    @Test
    public void theOlderSearchScreenSuggestsAnchorsAndTopics() throws Exception {
        View search = show(start(new Intent()), new SearchFragment());
        RecyclerView anchors = search.findViewById(R.id.anchorsRv);
        // The anchor suggestions are capped at nine: 12 anchors on the server would show 9, and 5
        // would show 5.
        assertEquals(Math.min(9, server.get().data().getAsJsonArray("anchors").size()), anchors.getAdapter().getItemCount());
        ViewGroup topics = search.findViewById(R.id.topicsFlex);
        assertEquals(server.get().data().getAsJsonArray("topics").size(), topics.getChildCount());
    }

    // The oldest feeds ask for a further page at each layout that shows their last item, through one shared
    // Constants.OFFSET, and read the activity when it comes: each test shows one feed and stays on it.
    @Test
    public void theOldestComedyFeedShowsItsVideos() throws Exception {
        RecyclerView comedy = show(start(new Intent()), new ComedyFeedFragment()).findViewById(R.id.feed);
        waitFor(() -> titles("viral").equals(titlesIn(comedy)));
    }

    @Test
    public void theOldestSportsFeedShowsItsVideos() throws Exception {
        RecyclerView cricket = show(start(new Intent()), new SportsFeedFragment()).findViewById(R.id.feed);
        waitFor(() -> titles("sports").equals(titlesIn(cricket)));
    }

    @Test
    public void theOldestNewsFeedShowsTheHomeFeedAndAVideoOpensThePlayerWithItsDetails() throws Exception {
        WelcomeActivity activity = start(new Intent());
        RecyclerView news = show(activity, new NewsFeedFragment()).findViewById(R.id.feed);
        // The home feed mixes six categories newest first. Only its first page of Constants.LIMIT
        // titles is expected.
        List<String> home = titles("topstories", "pakistan", "programs", "sports", "world", "viral").subList(0, Constants.LIMIT);
        waitFor(() -> home.equals(titlesIn(news)));

        // Row 1 is the second video tile. The started intent must target PlayerActivity and carry
        // that video as vodItem.
        row(news, 1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(home.get(1), ((Video) play.getSerializableExtra("vodItem")).getTitle());
        // Builds the player screen from that intent, to check it shows the same title and ten
        // related videos.
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View details = player.findViewById(R.id.detailsFrame);
        assertEquals(home.get(1), ((TextView) details.findViewById(R.id.title)).getText().toString());
        assertEquals(10, ((ListView) details.findViewById(R.id.relatedShows)).getAdapter().getCount());
    }

    @Test
    public void theOldestFilterSheetListsTheTopicsAndAnchors() throws Exception {
        WelcomeActivity activity = start(new Intent());
        BottomSheetDialog sheet = new BottomSheetDialog();
        sheet.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        View view = sheet.getView();
        assertEquals(server.get().data().getAsJsonArray("topics").size(), ((ViewGroup) view.findViewById(R.id.flexBox)).getChildCount());
        // Unlike the search screen, the filter sheet lists every anchor.
        assertEquals(server.get().data().getAsJsonArray("anchors").size(), ((GridView) view.findViewById(R.id.anchorsGrid)).getAdapter().getCount());
    }

    /** Shows the screen in the main screen's content frame. */
    private static View show(WelcomeActivity activity, Fragment screen) {
        // commitNow attaches the view at once, and the idle runs the screen's posted work before
        // its view is returned.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, screen).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getView();
    }

    private List<String> titles(String... categories) {
        return TestApp.titles(server.get().data(), categories);
    }

    @Test
    public void afterARecreationTheOlderNewsScreenStillReloadsItsShownFirstPageOnResume() throws Exception {
        // launch returns a controller, so the main screen can be recreated and later paused and
        // resumed.
        ActivityController<WelcomeActivity> main = TestApp.launch(new Intent());
        MasterFeedFragment news = new MasterFeedFragment();
        show(main.get(), news);
        main.recreate();
        RecyclerView[] myFeed = new RecyclerView[1];
        waitFor(() -> {
            // After recreation the pager's child pages are new instances, so the My Feed page is
            // looked up again by its category argument until it shows titles.
            for (Fragment page : news.getChildFragmentManager().getFragments())
                if (page.getView() != null && "myfeed".equals(page.getArguments().getString("category")))
                    myFeed[0] = page.getView().findViewById(R.id.feed);
            return myFeed[0] != null && !titlesIn(myFeed[0]).isEmpty();
        });
        // A deep copy, so setting the new id, title and date leaves the copied video unchanged.
        // The later date makes it sort first.
        JsonObject fresh = server.get().data().getAsJsonArray("videos").get(0).getAsJsonObject().deepCopy();
        fresh.addProperty("_id", "v98");
        fresh.addProperty("title", "Just in");
        fresh.addProperty("publish_dtm", "2030-01-01T00:00:00.000Z");
        server.get().data().getAsJsonArray("videos").add(fresh);
        // Pause and resume must reload the first page, bringing in the new video.
        main.pause().resume();
        waitFor(() -> titlesIn(myFeed[0]).contains("Just in"));
    }

    @Test
    public void theOlderSearchAsksAgainForAResultPageThatFailed() throws Exception {
        View search = show(start(new Intent()), new SearchFragment());
        EditText field = search.findViewById(R.id.searchView);
        field.setText("Sports");
        // Submitting through the IME search action opens the results list inside fragmentLayout.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView[] results = new RecyclerView[1];
        waitFor(() -> (results[0] = search.findViewById(R.id.fragmentLayout).findViewById(R.id.feed)) != null && results[0].getAdapter() != null);
        RecyclerView list = results[0];
        // The second result page (skip=15) first fails while the base URL points nowhere. The list
        // must then request it again, after which more than 15 titles show.
        TestApp.failNextPageThenAskAgain(list, server.get(), "GET /search?term=Sports&limit=15&skip=15");
        waitFor(() -> titlesIn(list).size() > 15);
    }

    @Test
    public void withNoStoredCatalogueTheOlderPakistanAndProgramsPagesShowTheirVideos() throws Exception {
        WelcomeActivity activity = start(new Intent());
        GoonjPrefs prefs = new GoonjPrefs(activity);
        // Empty stored anchor and program JSON leave the screen without its stored catalogue.
        prefs.setAnchorsJson("");
        prefs.setProgramsJson("");
        ViewPager pager = show(activity, new MasterFeedFragment()).findViewById(R.id.viewpager);
        // Page 3 is selected, so the pager also keeps page 2 alive as its neighbour and both views
        // can be read.
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        for (int page = 2; page <= 3; page++) {
            RecyclerView feed = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.feed);
            String category = page == 2 ? "pakistan" : "programs";
            waitFor(() -> titles(category).equals(titlesIn(feed)));
        }
    }

    @Test
    public void theOldestComedyAndSportsFeedsOpenAtTheirFirstPageAndAFailedRefreshStopsTheSpinner() throws Exception {
        WelcomeActivity activity = start(new Intent());
        GoonjPrefs prefs = new GoonjPrefs(activity);
        JsonArray videos = server.get().data().getAsJsonArray("videos");
        // Each left while its first page loads: the server answers once they are gone.
        synchronized (server.get()) {
            for (Fragment left : new Fragment[]{new NewsFeedFragment(), new ComedyFeedFragment(), new SportsFeedFragment()})
                show(activity, left);
        }
        // Alternates comedy and sports twice, so each feed is opened again after the other has
        // moved the shared offset.
        Fragment[] screens = {new ComedyFeedFragment(), new SportsFeedFragment(), new ComedyFeedFragment(), new SportsFeedFragment()};
        for (int i = 0; i < screens.length; i++) {
            boolean comedy = i % 2 == 0;
            // Restores the videos array each round, since the failed-refresh check removes it from
            // the data.
            server.get().data().add("videos", videos);
            View view = show(activity, screens[i]);
            RecyclerView feed = view.findViewById(R.id.feed);
            List<String> expected = titles(comedy ? "viral" : "sports");
            waitFor(() -> expected.equals(titlesIn(feed)));
            // It pages on past its last video to an empty page, through the offset the next feed shares.
            waitFor(() -> "[]".equals(comedy ? prefs.getCachedComedyJson() : prefs.getCachedCricketJson()));
            // The failed refresh is tried on the first comedy screen and the last sports screen
            // only.
            if (i == 0 || i == 3) {
                failedRefreshStopsTheSpinner(view, feed, (SwipeRefreshLayout.OnRefreshListener) screens[i]);
            }
        }
    }

    @Test
    public void theOldestNewsFeedEndsPagingAtAnEmptyFirstPageAndPagesAgainAfterARefresh() throws Exception {
        JsonArray videos = server.get().data().getAsJsonArray("videos");
        // The server starts with no videos, so the first page is empty.
        server.get().data().add("videos", new JsonArray());
        WelcomeActivity activity = start(new Intent());
        NewsFeedFragment screen = new NewsFeedFragment();
        View view = show(activity, screen);
        RecyclerView news = view.findViewById(R.id.feed);
        waitFor(() -> news.getAdapter() != null);
        showAll(news);
        // No footer spinner, and no further page asked for.
        assertEquals(0, news.getAdapter().getItemCount());
        assertEquals(0, Constants.OFFSET);

        server.get().data().add("videos", videos);
        screen.onRefresh();
        List<String> home = titles("topstories", "pakistan", "programs", "sports", "world", "viral");
        waitFor(() -> home.subList(0, Constants.LIMIT).equals(titlesIn(news)));
        // After a refresh the first page loads and the offset moves on by one page.
        assertEquals(Constants.LIMIT, Constants.OFFSET);
        // The cached JSON holding the title at index LIMIT, the first of the second page, shows
        // that the feed went on to page two.
        waitFor(() -> new GoonjPrefs(activity).getCachedNewsJson().contains(home.get(Constants.LIMIT)));

        failedRefreshStopsTheSpinner(view, news, screen);
    }

    /** A refresh that fails stops the spinner and shows the feed again, where a pull can try again. */
    private void failedRefreshStopsTheSpinner(View view, RecyclerView feed, SwipeRefreshLayout.OnRefreshListener screen) throws InterruptedException {
        // With no videos key in the data the refresh cannot load. The check waits for the spinner
        // to stop, for the feed to show again, and for pulling to stay enabled.
        server.get().data().remove("videos");
        screen.onRefresh();
        SwipeRefreshLayout swipe = view.findViewById(R.id.swipeRefresh);
        waitFor(() -> !swipe.isRefreshing() && feed.getVisibility() == View.VISIBLE);
        showAll(feed);
        assertTrue(swipe.isEnabled());
    }

    @Test
    public void aRelatedVideoShowsTheHostSectionOnlyWhenItHasAHost() throws Exception {
        // Every other video has no anchor, so the ten related videos of any page hold some of each.
        List<JsonElement> videos = TestApp.newestFirst(server.get().data());
        for (int i = 1; i < videos.size(); i += 2)
            videos.get(i).getAsJsonObject().addProperty("anchor", "");
        WelcomeActivity activity = start(new Intent());
        RecyclerView news = show(activity, new NewsFeedFragment()).findViewById(R.id.feed);
        waitFor(() -> news.getAdapter() != null);
        // Row 0 is the newest video, at even index 0, so it keeps its anchor and the host section
        // starts visible.
        row(news, 0).performClick();
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView related = player.findViewById(R.id.relatedShows);
        View hostAndGuests = player.findViewById(R.id.hostAndGuestLayout);
        assertEquals(View.VISIBLE, hostAndGuests.getVisibility());
        for (boolean host : new boolean[]{false, true}) {
            int p = 0;
            // For host false the loop skips videos with an anchor and stops at the first without
            // one, which hides the section. For host true it stops at the first with an anchor,
            // which shows the section.
            while (((Video) related.getAdapter().getItem(p)).getAnchor().isEmpty() == host)
                p++;
            related.performItemClick(null, p, p);
            assertEquals(host ? View.VISIBLE : View.GONE, hostAndGuests.getVisibility());
        }
    }

    @Test
    public void theOldestFilterSheetClosedByBackTellsItsCallerAndForgetsADeselectedAnchor() throws Exception {
        WelcomeActivity activity = start(new Intent());
        int[] closed = {0};
        BottomSheetDialog sheet = new BottomSheetDialog();
        sheet.setBottomSheetCallback(() -> closed[0]++);
        sheet.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        GridView anchors = sheet.getView().findViewById(R.id.anchorsGrid);
        // Two clicks on anchor 0 select it and then deselect it, before back closes the sheet and
        // fires the callback once.
        anchors.performItemClick(null, 0, 0);
        anchors.performItemClick(null, 0, 0);
        sheet.getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, closed[0]);

        BottomSheetDialog again = new BottomSheetDialog();
        again.show(activity.getSupportFragmentManager(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // A new sheet must show anchor 0 unselected, so the deselection was kept.
        assertFalse(((AnchorsModel) ((GridView) again.getView().findViewById(R.id.anchorsGrid)).getAdapter().getItem(0)).isSelected());
    }
}
