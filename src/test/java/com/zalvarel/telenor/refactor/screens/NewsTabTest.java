/*
 * Drives the app's News and Premium tabs end to end under Robolectric against a stub server whose
 * JSON the tests read and edit, and checks each screen against titles computed from that same
 * JSON. Each test starts WelcomeActivity through TestApp.start, reaches a category page inside
 * MasterFeedFragment's ViewPager, and waits until that page's RecyclerView is bound and its loader
 * hidden. Paging and refresh are driven by hand: the list is measured and laid out, then scrolled
 * or pulled with synthetic touches, and the request lines the server recorded are counted.
 * Constants.TAB_INDEX is static shared state that one test sets and that is reset after every
 * test.
 */
package com.zalvarel.telenor.refactor.screens;

import static com.zalvarel.telenor.TestApp.newestFirst;
import static com.zalvarel.telenor.TestApp.row;
import static com.zalvarel.telenor.TestApp.showAll;
import static com.zalvarel.telenor.TestApp.shownTab;
import static com.zalvarel.telenor.TestApp.start;
import static com.zalvarel.telenor.TestApp.titlesIn;
import static com.zalvarel.telenor.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.zalvarel.telenor.R;
import com.zalvarel.telenor.TestApp;
import com.zalvarel.telenor.fragment.bottom_menu.PaymentOptionFragment;
import com.zalvarel.telenor.models.BottomMenu;
import com.zalvarel.telenor.models.TabsModel;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.refactor.screens.fragments.category.CategoryFragment;
import com.zalvarel.telenor.refactor.screens.fragments.masterfeed.MasterFeedFragment;
import com.zalvarel.telenor.refactor.screens.fragments.search.SearchFragment;
import com.zalvarel.telenor.refactor.screens.videoscreen.VideoLandingScreenActivity;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.telenor.storage.DBHelper;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.zalvarel.telenor.utility.Constants;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServerRule;

/**
 * The News and Premium tabs as a user meets them: category pages, feeds, paging, My Feed, the premium gate.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTabTest {

    /**
     * Alias for the plain video tile type, compared against getItemViewType in several tests.
     */
    private static final int THUMBNAIL = Video.TileType.TILE_TYPE_THUMBNAIL;

    /**
     * A fresh stub server for each test: data() is the JSON it serves, which tests edit before the
     * app asks for it, and requests() holds the request lines the app sent, as "GET path?query".
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @After
    public void resetTabIndex() {
        // Constants.TAB_INDEX is static, so a value set by one test would otherwise carry into the
        // next test in the same JVM and change which News page opens.
        Constants.TAB_INDEX = 0;
    }

    @Test
    public void theNewsTabHasAPagePerConfiguredCategoryAndItsSearchIconOpensSearch() throws Exception {
        WelcomeActivity activity = start(new Intent());
        MasterFeedFragment news = (MasterFeedFragment) shownTab(activity);
        ViewPager pager = news.getView().findViewById(R.id.viewpager);
        JsonArray tabs = server.get().data().getAsJsonArray("tabs");
        // One pager page for each entry of the server's tabs array, in the same order, each titled
        // by its tabName.
        assertEquals(tabs.size(), pager.getAdapter().getCount());
        for (int i = 0; i < tabs.size(); i++) {
            assertEquals(tabs.get(i).getAsJsonObject().get("tabName").getAsString(), pager.getAdapter().getPageTitle(i).toString());
        }
        // Page 4 is the sports category in the stub data, and feed() waits until its list is
        // bound.
        pager.setCurrentItem(4);
        feed(news, "sports");

        // The search icon in the News header swaps the shown tab for SearchFragment.
        news.getView().findViewById(R.id.search).performClick();
        assertTrue(shownTab(activity) instanceof SearchFragment);
    }

    @Test
    public void theOpenTabActionOpensTheNamedNewsPage() throws Exception {
        // The open_tab action reads the page index from Constants.TAB_INDEX, here 3; two seconds
        // of idle let any delayed handling of the action run before the pager is read.
        Constants.TAB_INDEX = 3;
        WelcomeActivity activity = start(new Intent().putExtra("action", "open_tab"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ViewPager pager = shownTab(activity).getView().findViewById(R.id.viewpager);
        assertEquals(3, pager.getCurrentItem());

        // Delivered while another tab shows, it switches the bottom menu back to News too.
        GridView grid = activity.getBottomGrid();
        // Tapping bottom item 2 leaves the News tab, so the second open_tab has to bring News
        // back.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        Constants.TAB_INDEX = 2;
        // onNewIntent is protected, so reflection calls it as the system would for an intent
        // delivered to the running activity.
        Method onNewIntent = WelcomeActivity.class.getDeclaredMethod("onNewIntent", Intent.class);
        onNewIntent.setAccessible(true);
        onNewIntent.invoke(activity, new Intent().putExtra("action", "open_tab"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Fragment news = shownTab(activity);
        assertTrue(news instanceof MasterFeedFragment);
        assertEquals(2, ((ViewPager) news.getView().findViewById(R.id.viewpager)).getCurrentItem());
        // Bottom item 0 is News: it becomes active again, and item 2 is no longer active.
        assertTrue(((BottomMenu) grid.getAdapter().getItem(0)).isActive());
        assertFalse(((BottomMenu) grid.getAdapter().getItem(2)).isActive());
    }

    @Test
    public void aCategoryShowsPagesOf15WithAdsAndLoadsTheNextPageAtTheEnd() throws Exception {
        MasterFeedFragment news = news();
        RecyclerView feed = feed(news, "topstories");
        List<String> expected = titles("topstories");
        // The first page is 15 videos from skip 0.
        assertTrue(server.get().requests().contains("GET /video?category=topstories&limit=15&skip=0"));
        assertEquals(expected.subList(0, 15), titlesIn(feed));
        // An ad tile after every IN_FEED_AD_FREQ videos.
        for (int i = 0; i < 15 + 3; i++) {
            // Position i is an ad exactly when i + 1 is a multiple of IN_FEED_AD_FREQ + 1. With a
            // frequency of 5, for example, tiles 5, 11 and 17 are ads and the others are videos.
            assertEquals("tile " + i, (i + 1) % (Constants.IN_FEED_AD_FREQ + 1) == 0, isAd(feed, i));
        }

        // Drains main-looper work due within two seconds, so no delayed post is still pending when
        // the list reaches its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        scrollToEnd(feed);
        int last = feed.getAdapter().getItemCount() - 1;
        // While the next page loads, a footer tile sits at the end of the list.
        assertEquals(Video.TileType.TILE_TYPE_FOOTER, feed.getAdapter().getItemViewType(last));
        // The skip-15 page brings the rest of the category; the footer then goes and the last tile
        // is a video again.
        waitFor(() -> titlesIn(feed).size() == expected.size());
        assertTrue(server.get().requests().contains("GET /video?category=topstories&limit=15&skip=15"));
        assertEquals(expected, titlesIn(feed));
        assertEquals(THUMBNAIL, feed.getAdapter().getItemViewType(feed.getAdapter().getItemCount() - 1));
    }

    @Test
    public void pullToRefreshReloadsTheFirstPageAndPagingGoesOnFromIt() throws Exception {
        MasterFeedFragment news = news();
        RecyclerView feed = feed(news, "topstories");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The swipe layout of the topstories page; its refreshing flag has to clear before the
        // refresh counts as done.
        SwipeRefreshLayout swipe = page(news, "topstories").getView().findViewById(R.id.swipeRefresh);
        pull(feed);
        // Two skip-0 requests are expected: the first load and the refresh.
        waitFor(() -> count("GET /video?category=topstories&limit=15&skip=0") == 2 && !swipe.isRefreshing());
        assertEquals(titles("topstories").subList(0, 15), titlesIn(feed));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        scrollToEnd(feed);
        // The category holds 17 videos: 15 from the refreshed first page plus 2 from skip 15.
        waitFor(() -> titlesIn(feed).size() == 17);
        // Exactly one skip-15 request shows that paging went on from the refreshed first page,
        // neither repeating a page nor skipping one.
        assertEquals(1, count("GET /video?category=topstories&limit=15&skip=15"));
        assertEquals(titles("topstories"), titlesIn(feed));
    }

    @Test
    public void anEmptyCategoryShowsNoItemsAndAFailedLoadStopsItsLoaders() throws Exception {
        JsonArray videos = server.get().data().getAsJsonArray("videos");
        // Iterates backwards, so removing index i never shifts an element not yet visited.
        for (int i = videos.size() - 1; i >= 0; i--) {
            if (videos.get(i).getAsJsonObject().get("category").getAsString().equals("viral"))
                videos.remove(i);
        }
        MasterFeedFragment news = news();
        feed(news, "topstories");
        // Page 6 is the viral category, which is now empty on the server.
        pager(news).setCurrentItem(6);
        waitFor(() -> page(news, "viral") != null && page(news, "viral").getView() != null
                && page(news, "viral").getView().findViewById(R.id.noItems).getVisibility() == View.VISIBLE);
        // With no items the loader is hidden as well.
        assertEquals(View.GONE, page(news, "viral").getView().findViewById(R.id.loader).getVisibility());

        // Swiped back, Top Stories shows its first page again.
        pager(news).setCurrentItem(1);
        // The Top Stories fragment is found again after the swipe, with its first page still
        // loaded.
        RecyclerView topStories = feed(news, "topstories");
        assertEquals(titles("topstories").subList(0, 15), titlesIn(topStories));

        // The server fails the next page: the footer goes, the first page stays.
        server.get().data().remove("videos");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        scrollToEnd(topStories);
        // Waits for the skip-15 request and for the footer to leave the end of the list; the 15
        // videos already loaded have to survive the failure.
        waitFor(() -> count("GET /video?category=topstories&limit=15&skip=15") >= 1
                && topStories.getAdapter().getItemViewType(topStories.getAdapter().getItemCount() - 1) != Video.TileType.TILE_TYPE_FOOTER);
        assertEquals(15, titlesIn(topStories).size());
    }

    @Test
    public void anchorAndProgramCategoriesLeadWithTheirCarousels() throws Exception {
        MasterFeedFragment news = news();
        // Page 2 is pakistan: it opens with the anchors carousel, which holds every anchor the
        // server lists, followed by all the category's videos.
        pager(news).setCurrentItem(2);
        RecyclerView pakistan = feed(news, "pakistan");
        assertEquals(Video.TileType.TILE_TYPE_ANCHORS, pakistan.getAdapter().getItemViewType(0));
        assertEquals(server.get().data().getAsJsonArray("anchors").size(), carousel(pakistan).getAdapter().getItemCount());
        assertEquals(titles("pakistan"), titlesIn(pakistan));

        // Page 3 is programs: a programs carousel at position 0, with videos from position 1.
        pager(news).setCurrentItem(3);
        RecyclerView programs = feed(news, "programs");
        assertEquals(Video.TileType.TILE_TYPE_PROGRAMS, programs.getAdapter().getItemViewType(0));
        assertEquals(server.get().data().getAsJsonArray("programs").size(), carousel(programs).getAdapter().getItemCount());
        assertEquals(THUMBNAIL, programs.getAdapter().getItemViewType(1));
    }

    @Test
    public void myFeedMixesTheFollowedVideosWithTopStoriesAndPagesOnWithoutOverlap() throws Exception {
        // Follows two topics before the app starts, so the My Feed request carries them as
        // topics=Economy%2CPolitics, with the comma URL-encoded.
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertUserFollowing("Economy", 0);
        db.insertUserFollowing("Politics", 0);
        List<String> followed = new ArrayList<>();
        for (JsonElement video : newestFirst(server.get().data())) {
            // Searches the JSON text of the topics array for the quoted name, so only whole topic
            // names match, not substrings; premium videos are left out of the expected list.
            String topics = video.getAsJsonObject().get("topics").toString();
            if (!video.getAsJsonObject().get("category").getAsString().equals("premium")
                    && (topics.contains("\"Economy\"") || topics.contains("\"Politics\"")))
                followed.add(video.getAsJsonObject().get("title").getAsString());
        }
        List<String> top = titles("topstories");
        RecyclerView feed = feed(news(), "myfeed");
        // My Feed asks for 25 followed videos per page, starting at skip 0.
        assertTrue(server.get().requests().contains("GET /video?category=myfeed&anchor=&topics=Economy%2CPolitics&program=&limit=25&skip=0"));
        // The first tile is a carousel whose texts include a Follow prompt.
        assertEquals(Video.TileType.TILE_TYPE_ANCHORS, feed.getAdapter().getItemViewType(0));
        assertTrue(texts(feed.getChildAt(0)).contains("Follow"));
        List<String> shown = titlesIn(feed);
        // The mix opens with five followed videos and then five top stories.
        assertEquals(followed.subList(0, 5), shown.subList(0, 5));
        assertEquals(top.subList(0, 5), shown.subList(5, 10));
        // Nothing of either list is dropped.
        assertEquals(25 + top.size(), shown.size());
        // The whole first page of 25 followed videos and every top story appear, so the list holds
        // 25 + top.size() titles.
        assertTrue(shown.containsAll(followed.subList(0, 25)) && shown.containsAll(top));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        scrollToEnd(feed);
        // The skip-25 page adds followed videos only, here two more (the 26th and 27th newest),
        // appended after the mixed first page.
        waitFor(() -> titlesIn(feed).size() == 25 + top.size() + 2);
        assertTrue(server.get().requests().contains("GET /video?category=myfeed&anchor=&topics=Economy%2CPolitics&program=&limit=25&skip=25"));
        assertEquals(followed.subList(25, 27), titlesIn(feed).subList(shown.size(), shown.size() + 2));
    }

    @Test
    public void myFeedShowsTheRecentVideosWhenNothingIsFollowed() throws Exception {
        RecyclerView feed = feed(news(), "myfeed");
        assertTrue(texts(feed.getChildAt(0)).contains("Follow"));
        List<String> recent = new ArrayList<>();
        for (JsonElement video : newestFirst(server.get().data())) {
            // With nothing followed, the feed is the 20 newest non-premium videos, in that order.
            if (!video.getAsJsonObject().get("category").getAsString().equals("premium") && recent.size() < 20)
                recent.add(video.getAsJsonObject().get("title").getAsString());
        }
        assertEquals(recent, titlesIn(feed));
    }

    @Test
    public void myFeedWithFewFollowedVideosShowsThemUnmixed() throws Exception {
        // Follows one name with few videos; the feed then shows only those videos, newest first,
        // with no top stories mixed in, and its first tile invites the user to Follow More.
        new DBHelper(RuntimeEnvironment.getApplication()).insertUserFollowing("Bilal Ahmed", 1);
        List<String> followed = new ArrayList<>();
        for (JsonElement video : newestFirst(server.get().data())) {
            if (video.getAsJsonObject().get("anchor").getAsString().equals("Bilal Ahmed")
                    && !video.getAsJsonObject().get("category").getAsString().equals("premium"))
                followed.add(video.getAsJsonObject().get("title").getAsString());
        }
        MasterFeedFragment news = news();
        RecyclerView feed = feed(news, "myfeed");
        assertEquals(followed, titlesIn(feed));
        assertTrue(texts(feed.getChildAt(0)).contains("Follow More"));
        // The loader is hidden once this short feed is shown.
        assertEquals(View.GONE, page(news, "myfeed").getView().findViewById(R.id.loader).getVisibility());
    }

    @Test
    public void aPremiumVideoPlaysOnlyForSubscribers() throws Exception {
        WelcomeActivity activity = start(new Intent());
        GridView grid = activity.getBottomGrid();
        // Bottom item 1 is the Premium tab, shown as a single CategoryFragment rather than a
        // pager.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        CategoryFragment premium = (CategoryFragment) shownTab(activity);
        RecyclerView feed = loaded(premium);
        // The premium bar is visible, and the list holds every video of the premium category.
        assertEquals(View.VISIBLE, premium.getView().findViewById(R.id.goonjPlusBar).getVisibility());
        List<String> premiumTitles = titles(Constants.GOONJ_PLUS_CATEGORY);
        assertEquals(premiumTitles, titlesIn(feed));

        new GoonjPrefs(activity).setSubscribed(true);
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // A subscriber's tap opens the video page with the tapped video and the whole premium
        // list.
        row(feed, 1).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoLandingScreenActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(premiumTitles.get(1), ((Video) video.getSerializableExtra("videoObject")).getTitle());
        assertEquals(premiumTitles.size(), ((List<?>) video.getSerializableExtra("feed_list")).size());

        new GoonjPrefs(activity).setSubscribed(false);
        // When not subscribed, the tap starts nothing and shows PaymentOptionFragment instead,
        // carrying the tapped video and the feed name premium.
        row(feed, 0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        Fragment payment = shownTab(activity);
        assertTrue(payment instanceof PaymentOptionFragment);
        assertEquals(premiumTitles.get(0), ((Video) payment.getArguments().getSerializable("videoObject")).getTitle());
        assertEquals("premium", payment.getArguments().getSerializable("feed"));
    }

    @Test
    public void tappingAVideoOpensTheVideoPageWithThatVideoAndItsList() throws Exception {
        WelcomeActivity activity = start(new Intent());
        MasterFeedFragment news = (MasterFeedFragment) shownTab(activity);
        // Page 4 is sports.
        pager(news).setCurrentItem(4);
        RecyclerView sports = feed(news, "sports");
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        row(sports, 2).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoLandingScreenActivity.class.getName(), video.getComponent().getClassName());
        // Row 2 of the list is the third sports title.
        assertEquals(titles("sports").get(2), ((Video) video.getSerializableExtra("videoObject")).getTitle());
        assertEquals("sports", video.getStringExtra("feed"));
        List<String> list = new ArrayList<>();
        // feed_list carries the category's whole video list, in order.
        for (Object item : (List<?>) video.getSerializableExtra("feed_list"))
            list.add(((Video) item).getTitle());
        assertEquals(titles("sports"), list);
    }

    // ---- helpers

    private MasterFeedFragment news() throws InterruptedException {
        // Starts the app and returns the tab it shows first, the News tab.
        return (MasterFeedFragment) shownTab(start(new Intent()));
    }

    private static ViewPager pager(MasterFeedFragment news) {
        return news.getView().findViewById(R.id.viewpager);
    }

    private static CategoryFragment page(MasterFeedFragment news, String category) {
        // Returns the page fragment whose ARGS_TAB names the category, or null while the pager has
        // not created it yet, which waiting callers treat as not ready.
        for (Fragment f : news.getChildFragmentManager().getFragments()) {
            if (f instanceof CategoryFragment && category.equals(((TabsModel) f.getArguments().getSerializable(CategoryFragment.ARGS_TAB)).getCategory()))
                return (CategoryFragment) f;
        }
        return null;
    }

    /** The page's feed once its first result is bound. */
    private static RecyclerView feed(MasterFeedFragment news, String category) throws InterruptedException {
        waitFor(() -> page(news, category) != null && page(news, category).getView() != null);
        return loaded(page(news, category));
    }

    private static RecyclerView loaded(CategoryFragment page) throws InterruptedException {
        RecyclerView feed = page.getView().findViewById(R.id.feed);
        // Ready means an adapter is set and the loader is GONE, that is, the first result has been
        // bound.
        waitFor(() -> feed.getAdapter() != null && page.getView().findViewById(R.id.loader).getVisibility() == View.GONE);
        return feed;
    }

    /** Scrolls the list to its end, as a finger would. */
    private static void scrollToEnd(RecyclerView feed) {
        // Robolectric lays nothing out by itself. A 480 by 800 pass creates the visible rows, then
        // a scroll far longer than any content takes the list to its end, as a user's scroll
        // would.
        feed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 480, 800);
        feed.scrollBy(0, 1_000_000);
    }

    private static boolean isAd(RecyclerView feed, int position) {
        return feed.getAdapter().getItemViewType(position) == Video.TileType.TILE_TYPE_AD;
    }

    private static RecyclerView carousel(RecyclerView feed) {
        // showAll lays the feed out, so its first row, the carousel tile, exists as a child.
        showAll(feed);
        return feed.getChildAt(0).findViewById(R.id.guestCarousel);
    }

    private static List<String> texts(View view) {
        // Collects the text of every TextView under the view, depth first.
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            if (view instanceof RecyclerView) {
                // Nested lists such as horizontal carousels get a 2000 by 400 layout, so their
                // rows exist before their children are read.
                view.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
                view.layout(0, 0, 2000, 400);
            }
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** Pulls the list down from its top, as a finger would. */
    private static void pull(RecyclerView feed) throws ReflectiveOperationException {
        // All events share the down time t, and each event's time steps with y, so the drag spans
        // 600 ms.
        long t = SystemClock.uptimeMillis();
        // Down near the top at y 10, moves in 20-pixel steps to y 600, then up 100 ms later: a
        // long downward drag for the enclosing SwipeRefreshLayout to take as a pull.
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 600; y += 20)
            feed.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        feed.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
        // One second of idle lets the release settle before the animation end is delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Robolectric draws no frames, so the end of the spinner's animation is delivered as a frame would.
        ViewGroup swipe = (ViewGroup) feed.getParent();
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++) {
            // Every child of the swipe layout except the list itself receives onAnimationEnd.
            if (swipe.getChildAt(i) != feed)
                end.invoke(swipe.getChildAt(i));
        }
    }

    private int count(String request) {
        int n = 0;
        // Counts exact matches over a copy of the recorded requests.
        for (String r : new ArrayList<>(server.get().requests()))
            if (r.equals(request))
                n++;
        return n;
    }

    private List<String> titles(String category) {
        // Titles of one category, computed by TestApp from the same server JSON the app reads.
        return TestApp.titles(server.get().data(), category);
    }
}
