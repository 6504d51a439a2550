package com.zalvarel.telenor.fragment;

import static com.zalvarel.telenor.TestApp.row;
import static com.zalvarel.telenor.TestApp.scrollTo;
import static com.zalvarel.telenor.TestApp.start;
import static com.zalvarel.telenor.TestApp.titlesIn;
import static com.zalvarel.telenor.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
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
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvarel.telenor.R;
import com.zalvarel.telenor.TestApp;
import com.zalvarel.telenor.activities.PlayerActivity;
import com.zalvarel.telenor.fragment.bottom_menu.MasterFeedFragment;
import com.zalvarel.telenor.fragment.bottom_menu.SearchFragment;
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

    @Rule
    public StubServerRule server = new StubServerRule();

    @After
    public void resetPaging() {
        Constants.OFFSET = 0;
    }

    @Test
    public void theOlderNewsScreenHasAPagePerConfiguredCategoryWithItsFeed() throws Exception {
        ViewPager pager = show(start(new Intent()), new MasterFeedFragment()).findViewById(R.id.viewpager);
        JsonArray tabs = server.get().data().getAsJsonArray("tabs");
        assertEquals(tabs.size(), pager.getAdapter().getCount());
        assertEquals("My Feed", pager.getAdapter().getPageTitle(0).toString());
        assertEquals("Topstories", pager.getAdapter().getPageTitle(1).toString());
        assertEquals("Sports", pager.getAdapter().getPageTitle(4).toString());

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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(channels, ((GridView) older.findViewById(R.id.channelsGrid)).getAdapter().getCount());
        assertEquals("Sports One", ((TextView) older.findViewById(R.id.channelName)).getText().toString());

        View oldest = show(activity, new LiveFeedFragment());
        assertEquals(channels, ((GridView) oldest.findViewById(R.id.channelsGrid)).getAdapter().getCount());
    }

    @Test
    public void theOlderSearchScreenSuggestsAnchorsAndTopics() throws Exception {
        View search = show(start(new Intent()), new SearchFragment());
        RecyclerView anchors = search.findViewById(R.id.anchorsRv);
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
        List<String> home = titles("topstories", "pakistan", "programs", "sports", "world", "viral").subList(0, Constants.LIMIT);
        waitFor(() -> home.equals(titlesIn(news)));

        row(news, 1).performClick();
        Intent play = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(home.get(1), ((Video) play.getSerializableExtra("vodItem")).getTitle());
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
        assertEquals(server.get().data().getAsJsonArray("anchors").size(), ((GridView) view.findViewById(R.id.anchorsGrid)).getAdapter().getCount());
    }

    /** Shows the screen in the main screen's content frame. */
    private static View show(WelcomeActivity activity, Fragment screen) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, screen).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return screen.getView();
    }

    private List<String> titles(String... categories) {
        return TestApp.titles(server.get().data(), categories);
    }

    @Test
    public void afterARecreationTheOlderNewsScreenStillReloadsItsShownFirstPageOnResume() throws Exception {
        ActivityController<WelcomeActivity> main = TestApp.launch(new Intent());
        MasterFeedFragment news = new MasterFeedFragment();
        show(main.get(), news);
        main.recreate();
        RecyclerView[] myFeed = new RecyclerView[1];
        waitFor(() -> {
            for (Fragment page : news.getChildFragmentManager().getFragments())
                if (page.getView() != null && "myfeed".equals(page.getArguments().getString("category")))
                    myFeed[0] = page.getView().findViewById(R.id.feed);
            return myFeed[0] != null && !titlesIn(myFeed[0]).isEmpty();
        });
        JsonObject fresh = server.get().data().getAsJsonArray("videos").get(0).getAsJsonObject().deepCopy();
        fresh.addProperty("_id", "v98");
        fresh.addProperty("title", "Just in");
        fresh.addProperty("publish_dtm", "2030-01-01T00:00:00.000Z");
        server.get().data().getAsJsonArray("videos").add(fresh);
        main.pause().resume();
        waitFor(() -> titlesIn(myFeed[0]).contains("Just in"));
    }

    @Test
    public void theOlderSearchAsksAgainForAResultPageThatFailed() throws Exception {
        View search = show(start(new Intent()), new SearchFragment());
        EditText field = search.findViewById(R.id.searchView);
        field.setText("Sports");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView[] results = new RecyclerView[1];
        waitFor(() -> (results[0] = search.findViewById(R.id.fragmentLayout).findViewById(R.id.feed)) != null && results[0].getAdapter() != null);
        RecyclerView list = results[0];
        String api = Constants.API_BASE_URL;
        Constants.API_BASE_URL = "http://127.0.0.1:1";
        scrollTo(list, list.getAdapter().getItemCount() - 1);
        Constants.API_BASE_URL = api;
        waitFor(() -> {
            scrollTo(list, 0);
            scrollTo(list, list.getAdapter().getItemCount() - 1);
            return server.get().requests().contains("GET /search?term=Sports&limit=15&skip=15");
        });
        waitFor(() -> titlesIn(list).size() > 15);
    }

    @Test
    public void withNoStoredCatalogueTheOlderPakistanAndProgramsPagesShowTheirVideos() throws Exception {
        WelcomeActivity activity = start(new Intent());
        GoonjPrefs prefs = new GoonjPrefs(activity);
        prefs.setAnchorsJson("");
        prefs.setProgramsJson("");
        ViewPager pager = show(activity, new MasterFeedFragment()).findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        for (int page = 2; page <= 3; page++) {
            RecyclerView feed = ((FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.feed);
            String category = page == 2 ? "pakistan" : "programs";
            waitFor(() -> titles(category).equals(titlesIn(feed)));
        }
    }
}
