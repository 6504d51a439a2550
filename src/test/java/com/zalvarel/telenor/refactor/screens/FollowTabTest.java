/*
 * Drives the Follow tab through its three pager pages, which hold anchors, programs and topics,
 * and the News tab's My Feed built from what is followed. Followings are stored through DBHelper
 * under a type number, which the tests use as 1 for anchors, 2 for programs and 0 for topics;
 * coach-mark flags are read through the preferences wrapper. The helpers open a tab by clicking
 * the bottom grid, switch the follow pager and idle the main looper so the page fragment exists,
 * then read its grid or chips. Expected names and titles come from the stub server's data, and
 * myFeed lays the feed out tall enough to collect every row.
 */
package com.zalvarel.telenor.refactor.screens;

import static com.zalvarel.telenor.TestApp.shownTab;
import static com.zalvarel.telenor.TestApp.start;
import static com.zalvarel.telenor.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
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
import androidx.viewpager.widget.ViewPager;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zalvarel.telenor.R;
import com.zalvarel.telenor.fragment.bottom_menu.AnchorsFollowFragment;
import com.zalvarel.telenor.fragment.bottom_menu.FollowFragment;
import com.zalvarel.telenor.fragment.bottom_menu.ProgramsFollowFragment;
import com.zalvarel.telenor.fragment.bottom_menu.TopicsFollowFragment;
import com.zalvarel.telenor.models.Anchor;
import com.zalvarel.telenor.models.BottomMenu;
import com.zalvarel.telenor.models.Program;
import com.zalvarel.telenor.refactor.screens.fragments.category.CategoryFragment;
import com.zalvarel.telenor.refactor.screens.fragments.masterfeed.MasterFeedFragment;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.telenor.storage.DBHelper;
import com.zalvarel.telenor.storage.GoonjPrefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import stubserver.StubServerRule;

/**
 * The Follow tab as a user meets it: anchors, programs and topics to follow, the coach marks, and
 * the News tab's My Feed built from what is followed.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowTabTest {

    /**
     * Its data supplies the anchor, program, topic and video lists that the expected values are
     * built from.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void theFollowTabListsTheCatalogueWithTheFollowedItemsMarked() throws Exception {
        // Followings stored before the start, one of each type, must appear marked when the tab is
        // first built.
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertUserFollowing("Sana Malik", 1);
        db.insertUserFollowing("Tech Talk", 2);
        db.insertUserFollowing("Weather", 0);
        WelcomeActivity activity = start(new Intent());
        FollowFragment follow = openFollowTab(activity);

        GridView anchors = anchorsGrid(follow);
        // The grid shows the server's anchors in the same order as the data.
        assertEquals(names("anchors"), namesIn(anchors));
        for (int i = 0; i < anchors.getCount(); i++) {
            Anchor anchor = (Anchor) anchors.getItemAtPosition(i);
            // The name is the assertion message, so a failure shows which anchor had the wrong
            // mark.
            assertEquals(anchor.getName(), anchor.getName().equals("Sana Malik"), anchor.isSelected());
        }
        GridView programs = programsGrid(follow);
        assertEquals(names("programs"), namesIn(programs));
        for (int i = 0; i < programs.getCount(); i++) {
            Program program = (Program) programs.getItemAtPosition(i);
            assertEquals(program.getName(), program.getName().equals("Tech Talk"), program.isSelected());
        }
        FlexboxLayout topics = topicChips(follow);
        List<String> topicNames = new ArrayList<>();
        for (int i = 0; i < topics.getChildCount(); i++) {
            String name = ((TextView) topics.getChildAt(i).findViewById(R.id.item)).getText().toString();
            topicNames.add(name);
            // A followed topic chip shows its filter_check view; the other chips must not show it.
            assertEquals(name, name.equals("Weather"), topics.getChildAt(i).findViewById(R.id.filter_check).getVisibility() == View.VISIBLE);
        }
        assertEquals(names("topics"), topicNames);
    }

    @Test
    public void tappingFollowsAndUnfollowsAndMyFeedShowsTheFollowedVideos() throws Exception {
        WelcomeActivity activity = start(new Intent());
        FollowFragment follow = openFollowTab(activity);
        GridView anchors = anchorsGrid(follow);
        // Tapping item 1 twice leaves it unfollowed, so a second tap undoes the first and only
        // item 0 stays followed.
        tap(anchors, 0);
        tap(anchors, 1);
        tap(anchors, 1);
        tap(programsGrid(follow), 1);
        tapChip(topicChips(follow), "Weather");

        DBHelper db = new DBHelper(activity);
        // The anchor at position 0 of the stub data is the one expected as followed.
        assertEquals(List.of("Ayesha Khan"), db.getUserFollowings(1));
        assertEquals(List.of("Sports Roundup"), db.getUserFollowings(2));
        assertEquals(List.of("Weather"), db.getUserFollowings(0));

        // Leaving the tab and coming back shows the same marks.
        GridView bottom = activity.getBottomGrid();
        // Going to Settings and back rebuilds the pages, so the marks below come from stored
        // state, not from the old views.
        bottom.performItemClick(bottom.getChildAt(4), 4, 4);
        follow = openFollowTab(activity);
        assertTrue(((Anchor) anchorsGrid(follow).getItemAtPosition(0)).isSelected());
        assertFalse(((Anchor) anchorsGrid(follow).getItemAtPosition(1)).isSelected());
        assertTrue(((Program) programsGrid(follow).getItemAtPosition(1)).isSelected());
        FlexboxLayout topics = topicChips(follow);
        assertEquals(View.VISIBLE, chip(topics, "Weather").findViewById(R.id.filter_check).getVisibility());
        assertEquals(View.GONE, chip(topics, "Politics").findViewById(R.id.filter_check).getVisibility());

        // My Feed on the News tab: every followed video, with the followed anchor in the header.
        List<String> feed = myFeed(activity);
        // The exact query as logged, including how the spaces in each name are encoded.
        assertTrue(server.get().requests().contains(
                "GET /video?category=myfeed&anchor=Ayesha%20Khan&topics=Weather&program=Sports+Roundup&limit=25&skip=0"));
        Set<String> followed = followedTitles("Ayesha Khan", "Sports Roundup", "Weather");
        // More than 12 followed videos, unlike the later test, which covers 12 or fewer.
        assertTrue(followed.size() > 12);
        assertTrue(feed.containsAll(followed));
        // The header comes first in the collected texts: the followed anchor's name, then "Follow
        // More".
        assertEquals(List.of("Ayesha Khan", "Follow More"), feed.subList(0, 2));
    }

    @Test
    public void theCoachMarksLeadFromTheMenuToTheFirstAnchorAndBackToTheNewsTabOnce() throws Exception {
        WelcomeActivity activity = start(new Intent());
        GoonjPrefs prefs = new GoonjPrefs(activity);
        GridView bottom = activity.getBottomGrid();
        assertEquals(0, coachMarks(activity).size());

        // Agreeing to the terms on the first start points at the Follow item.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted after the terms are accepted, which adds the coach mark over the
        // Follow item.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, coachMarks(activity).size());
        assertTrue(prefs.isFollowTabTipDisplayed());
        tapTarget(activity, bottom.getChildAt(3));
        Fragment follow = shownTab(activity);
        assertTrue(follow instanceof FollowFragment);

        // A second later the first anchor is pointed at; tapping it follows that anchor.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one more second on the clock, the mark over the first anchor is shown.
        assertEquals(1, coachMarks(activity).size());
        assertTrue(prefs.isAnchorTabTipDisplayed());
        GridView anchors = anchorsGrid((FollowFragment) follow);
        tapTarget(activity, anchors.getChildAt(0));
        // Tapping the coach mark follows the anchor beneath it, just as a grid tap would.
        assertEquals(List.of("Ayesha Khan"), new DBHelper(activity).getUserFollowings(1));
        assertTrue(((Anchor) anchors.getItemAtPosition(0)).isSelected());

        // Then the News item is pointed at; tapping it opens the News tab on My Feed.
        assertEquals(1, coachMarks(activity).size());
        tapTarget(activity, bottom.getChildAt(0));
        Fragment news = shownTab(activity);
        assertTrue(news instanceof MasterFeedFragment);
        // Page 0 is My Feed, so the last mark lands on the feed built from followings.
        assertEquals(0, ((ViewPager) news.getView().findViewById(R.id.viewpager)).getCurrentItem());
        assertTrue(((BottomMenu) bottom.getAdapter().getItem(0)).isActive());
        assertEquals(0, coachMarks(activity).size());

        // Shown once: the Follow tab opens again, without a coach mark.
        assertTrue(openFollowTab(activity) != null);
        // Two seconds is longer than the one-second delay above, so a mark would have appeared by
        // now if the flags did not stop it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, coachMarks(activity).size());
    }

    @Test
    public void anEmptyCatalogueShowsEmptyPagesAndNoCoachMark() throws Exception {
        // Empty arrays replace the three lists before the start, so the tab is built from an empty
        // catalogue.
        for (String list : new String[]{"anchors", "programs", "topics"}) {
            server.get().data().add(list, new JsonArray());
        }
        WelcomeActivity activity = start(new Intent());
        FollowFragment follow = openFollowTab(activity);
        assertEquals(0, anchorsGrid(follow).getCount());
        assertEquals(0, programsGrid(follow).getCount());
        assertEquals(0, topicChips(follow).getChildCount());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0, coachMarks(activity).size());
        // With no anchor to point at, the anchor tip is not shown and its flag stays unset.
        assertFalse(new GoonjPrefs(activity).isAnchorTabTipDisplayed());
    }

    @Test
    public void withNoStoredCatalogueTheFollowTabOpensEmptyAndKeepsTheFollowings() throws Exception {
        // The start comes before the inserts and the empty JSON, so the tab is built from this
        // changed state when it is opened.
        WelcomeActivity activity = start(new Intent());
        DBHelper db = new DBHelper(activity);
        db.insertUserFollowing("Sana Malik", 1);
        db.insertUserFollowing("Tech Talk", 2);
        GoonjPrefs prefs = new GoonjPrefs(activity);
        prefs.setAnchorsJson("");
        prefs.setProgramsJson("");
        FollowFragment follow = openFollowTab(activity);
        assertEquals(0, anchorsGrid(follow).getCount());
        assertEquals(0, programsGrid(follow).getCount());
        assertEquals(List.of("Sana Malik"), db.getUserFollowings(1));
        // Emptying the stored catalogue hides the items but keeps the stored followings.
        assertEquals(List.of("Tech Talk"), db.getUserFollowings(2));
    }

    @Test
    public void aFewFollowedVideosShowAsTheyComeAndUnfollowingTheLastBringsBackTheWholeFeed() throws Exception {
        WelcomeActivity activity = start(new Intent());
        // Position 7 is an anchor with 12 or fewer videos in My Feed, as the next assertion
        // checks.
        tap(anchorsGrid(openFollowTab(activity)), 7);
        Set<String> followed = followedTitles("Kamran Shah");
        assertTrue(followed.size() <= 12);
        List<String> feed = myFeed(activity);
        assertEquals(List.of("Kamran Shah", "Follow More"), feed.subList(0, 2));
        // After the two header entries the feed holds exactly the followed titles; the TreeSet
        // ignores their order.
        assertEquals(followed, new TreeSet<>(feed.subList(2, feed.size())));

        GridView anchors = anchorsGrid(openFollowTab(activity));
        assertTrue(((Anchor) anchors.getItemAtPosition(7)).isSelected());
        tap(anchors, 7);
        assertFalse(((Anchor) anchors.getItemAtPosition(7)).isSelected());
        // With nothing followed, the comma-separated string is empty.
        assertEquals("", new DBHelper(activity).getUserFollowingCommaSeparatedString());
        // Clearing the log makes sure the request checked next comes from this visit to My Feed.
        server.get().requests().clear();
        feed = myFeed(activity);
        assertTrue(server.get().requests().contains("GET /video?category=myfeed&anchor=&topics=&program=&limit=25&skip=0"));
        // With no followings the header reads "Follow" instead of an anchor name and "Follow
        // More".
        assertEquals("Follow", feed.get(0));
        // The feed is larger than the few followed videos plus the header, so the whole feed came
        // back.
        assertTrue(feed.size() > followed.size() + 1);
    }

    // ---- helpers

    private static FollowFragment openFollowTab(WelcomeActivity activity) {
        // Casts the tab shown after clicking item 3, so this throws ClassCastException if the
        // Follow tab does not open.
        GridView bottom = activity.getBottomGrid();
        bottom.performItemClick(bottom.getChildAt(3), 3, 3);
        return (FollowFragment) shownTab(activity);
    }

    /**
     * Selects the pager page and idles so that the pager attaches its fragment, then returns the
     * first child fragment of the type, or fails the test.
     */
    private static <T extends Fragment> T page(FollowFragment follow, int index, Class<T> type) {
        ((ViewPager) follow.getView().findViewById(R.id.followPager)).setCurrentItem(index);
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment fragment : follow.getChildFragmentManager().getFragments()) {
            if (type.isInstance(fragment))
                return type.cast(fragment);
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    private static GridView anchorsGrid(FollowFragment follow) {
        return page(follow, 0, AnchorsFollowFragment.class).getView().findViewById(R.id.anchorsGrid);
    }

    private static GridView programsGrid(FollowFragment follow) {
        // The programs page reuses the anchorsGrid id for its grid.
        return page(follow, 1, ProgramsFollowFragment.class).getView().findViewById(R.id.anchorsGrid);
    }

    private static FlexboxLayout topicChips(FollowFragment follow) {
        return page(follow, 2, TopicsFollowFragment.class).getView().findViewById(R.id.flexBox);
    }

    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getChildAt(position), position, position);
        // Idles so that the work posted by the click finishes before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Finds the chip whose item text matches the name, or fails the test.
     */
    private static View chip(FlexboxLayout chips, String name) {
        for (int i = 0; i < chips.getChildCount(); i++) {
            if (((TextView) chips.getChildAt(i).findViewById(R.id.item)).getText().toString().equals(name))
                return chips.getChildAt(i);
        }
        throw new AssertionError("no chip " + name);
    }

    private static void tapChip(FlexboxLayout chips, String name) {
        // The click goes to the item text view inside the chip, not to the chip's root view.
        chip(chips, name).findViewById(R.id.item).performClick();
    }

    private static List<String> namesIn(GridView grid) {
        List<String> names = new ArrayList<>();
        // Reads a child view for every adapter item, so every item must already have a laid-out
        // child.
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.title)).getText().toString());
        }
        return names;
    }

    private List<String> names(String list) {
        List<String> names = new ArrayList<>();
        // Takes the "name" field of each entry in the named list of the server data, in data
        // order.
        for (JsonElement item : server.get().data().getAsJsonArray(list)) {
            names.add(item.getAsJsonObject().get("name").getAsString());
        }
        return names;
    }

    /** Titles of the My Feed videos (feed "myfeed") by any of the given anchors, programs or topics. */
    private Set<String> followedTitles(String... follows) {
        List<String> names = List.of(follows);
        // The My Feed categories from data.feeds.myfeed; Gson elements compare by value, so
        // contains() works with the "category" element of each video.
        Set<JsonElement> feed = new java.util.HashSet<>();
        server.get().data().getAsJsonObject("feeds").getAsJsonArray("myfeed").forEach(feed::add);
        Set<String> titles = new TreeSet<>();
        for (JsonElement element : server.get().data().getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            boolean topic = false;
            for (JsonElement t : video.getAsJsonArray("topics"))
                topic |= names.contains(t.getAsString());
            // A video counts when its category is one of these and any of its topics, its anchor
            // or its program is named; for example, following one anchor picks its myfeed videos
            // whatever their topics.
            if (feed.contains(video.get("category")) && (topic || names.contains(video.get("anchor").getAsString())
                    || names.contains(video.get("program").getAsString())))
                titles.add(video.get("title").getAsString());
        }
        return titles;
    }

    /** Opens the News tab and gives the texts of its My Feed page: header names, then video titles. */
    private static List<String> myFeed(WelcomeActivity activity) throws InterruptedException {
        GridView bottom = activity.getBottomGrid();
        bottom.performItemClick(bottom.getChildAt(0), 0, 0);
        Fragment news = shownTab(activity);
        RecyclerView[] feed = new RecyclerView[1];
        // Takes the first CategoryFragment child, which is My Feed because the News tab opens on
        // page 0.
        waitFor(() -> {
            Fragment page = news.getChildFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof CategoryFragment).findFirst().orElse(null);
            feed[0] = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.feed);
            return feed[0] != null && feed[0].getAdapter() != null && feed[0].getAdapter().getItemCount() > 0;
        });
        // A height of 100,000 makes the RecyclerView lay out every row, not only the first
        // screenful, so that collectTexts sees them all.
        feed[0].measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY));
        feed[0].layout(0, 0, 480, 100_000);
        List<String> texts = new ArrayList<>();
        collectTexts(feed[0], texts);
        return texts;
    }

    /**
     * Walks depth first in child index order, keeping title and guestName texts, so the header
     * comes before the video rows.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView && (view.getId() == R.id.title || view.getId() == R.id.guestName))
            texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /**
     * Coach marks are TapTargetView instances added straight to the decor view, so only its direct
     * children are searched.
     */
    private static List<TapTargetView> coachMarks(WelcomeActivity activity) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        List<TapTargetView> marks = new ArrayList<>();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TapTargetView)
                marks.add((TapTargetView) decor.getChildAt(i));
        }
        return marks;
    }

    /** Lets the shown coach mark finish opening, then touches it at the centre of its target. */
    private static void tapTarget(WelcomeActivity activity, View target) {
        // The first idle lets the mark's opening animation finish, so that it accepts touches.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TapTargetView mark = coachMarks(activity).get(0);
        int[] at = new int[2];
        int[] origin = new int[2];
        target.getLocationOnScreen(at);
        mark.getLocationOnScreen(origin);
        // Converts the target's centre to coordinates inside the mark; a target at (100, 900), 80
        // by 60, over a mark at (0, 50) gives (140, 880).
        float x = at[0] - origin[0] + target.getWidth() / 2f;
        float y = at[1] - origin[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, make a tap.
        mark.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        mark.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Idles again so that the dismiss and whatever the tap starts have run before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
