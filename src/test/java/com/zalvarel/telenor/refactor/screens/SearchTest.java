/*
 * Drives the search screen reached from the News tab, and the result-list screens that it and
 * other screens open, checking what the app shows against values computed from the stub server's
 * JSON. openSearch starts WelcomeActivity, keeps it in the activity field and taps the search
 * icon. The helpers lay lists out by hand so their rows exist, type and submit a term, and compute
 * the expected suggestions and matches from the server data. Started activities are read from
 * Robolectric's shadow and checked for their class; result lists are built with
 * Robolectric.buildActivity and waited on until their adapter is set.
 */
package com.zalvarel.telenor.refactor.screens;

import static com.zalvarel.telenor.TestApp.shownTab;
import static com.zalvarel.telenor.TestApp.start;
import static com.zalvarel.telenor.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.zalvarel.telenor.R;
import com.zalvarel.telenor.TestApp;
import com.zalvarel.telenor.activities.SearchResultActivity;
import com.zalvarel.telenor.models.BottomMenu;
import com.zalvarel.telenor.models.TabsModel;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.refactor.screens.fragments.category.CategoryFragment;
import com.zalvarel.telenor.refactor.screens.fragments.channels.ChannelsFragment;
import com.zalvarel.telenor.refactor.screens.fragments.masterfeed.MasterFeedFragment;
import com.zalvarel.telenor.refactor.screens.fragments.search.SearchFragment;
import com.zalvarel.telenor.refactor.screens.videoscreen.VideoLandingScreenActivity;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.telenor.storage.GoonjPrefs;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServerRule;

/**
 * Search, from the News tab's search icon: suggestions, search by term, and the result lists.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * A fresh stub server for each test; its JSON can be edited before the app reads it, and its
     * recorded request lines are checked.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * The activity whose started intents most tests read through started().
     */
    private WelcomeActivity activity;

    /** Starts the app and taps the News tab's search icon. */
    private View openSearch() throws Exception {
        activity = start(new Intent());
        Fragment news = shownTab(activity);
        assertTrue(news instanceof MasterFeedFragment);
        news.getView().findViewById(R.id.search).performClick();
        Fragment search = shownTab(activity);
        assertTrue(search instanceof SearchFragment);
        return search.getView();
    }

    /** Lays the list out so its rows exist, and returns the texts of the given view in each row. */
    private static List<String> rows(RecyclerView list, int textId) {
        // A layout pass 20000 pixels tall, so every row of these short lists is laid out and
        // attached as a child.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 20000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(textId);
            // null for a row without that view, such as a header row, so each position in the list
            // still matches a row.
            texts.add(text == null ? null : text.getText().toString());
        }
        return texts;
    }

    /** The titles of the server's videos whose field (a name, or a list of names) holds the name; premium ones only show in their own feed. */
    private List<String> titles(String field, String name) {
        List<String> titles = new ArrayList<>();
        for (JsonElement element : server.get().data().getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            // Handles single-valued fields such as anchor and array fields such as topics.
            JsonElement value = video.get(field);
            if (!video.get("category").getAsString().equals("premium")
                    && (value.isJsonArray() ? value.getAsJsonArray().contains(new JsonPrimitive(name)) : value.getAsString().equals(name)))
                titles.add(video.get("title").getAsString());
        }
        return titles;
    }

    /** The server's search: videos whose text contains the term, newest first. */
    private List<JsonObject> matches(String term) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : server.get().data().getAsJsonArray("videos")) {
            JsonObject v = element.getAsJsonObject();
            // Joins the searched fields into one lower-cased text; the topics array is included as
            // its JSON text.
            String text = String.join(" ", v.get("title").getAsString(), v.get("description").getAsString(), v.get("anchor").getAsString(),
                    v.get("program").getAsString(), v.get("source").getAsString(), v.get("topics").toString()).toLowerCase();
            // Case-insensitive substring match.
            if (text.contains(term.toLowerCase()))
                found.add(v);
        }
        // Newest first: ISO-form publish_dtm strings compare in time order, and comparing b with a
        // gives descending order.
        found.sort((a, b) -> b.get("publish_dtm").getAsString().compareTo(a.get("publish_dtm").getAsString()));
        return found;
    }

    private static void search(View search, String term) {
        EditText field = search.findViewById(R.id.searchView);
        field.setText(term);
        // Submits the term as the keyboard's search key would.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static List<String> names(JsonElement list) {
        List<String> names = new ArrayList<>();
        for (JsonElement item : list.getAsJsonArray())
            names.add(item.getAsJsonObject().get("name").getAsString());
        return names;
    }

    /** The activity the given one started last, checked to be of the given class. */
    private static Intent started(android.app.Activity from, Class<?> type) {
        // Each call consumes one started intent, so calls have to follow the order in which
        // activities were started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Builds the result list screen as started and waits for its first page. */
    private SearchResultActivity results(Intent intent) throws Exception {
        // setup() runs the lifecycle through to resumed, after which the test waits for the first
        // page to be bound.
        SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
        RecyclerView list = results.findViewById(R.id.searchRecycler);
        waitFor(() -> list.getAdapter() != null);
        return results;
    }

    @Test
    public void theSearchIconShowsSuggestionsFromTheCatalogue() throws Exception {
        View search = openSearch();
        JsonObject data = server.get().data();
        RecyclerView anchorsRv = search.findViewById(R.id.anchorsRv);
        // At most 9 anchor suggestions, fewer if the server lists fewer.
        assertEquals(Math.min(9, data.getAsJsonArray("anchors").size()), anchorsRv.getAdapter().getItemCount());
        // Containment rather than equality, since only up to 9 of the server's anchors show.
        assertTrue(names(data.get("anchors")).containsAll(rows(anchorsRv, R.id.guestName)));
        RecyclerView liveRv = search.findViewById(R.id.liveRv);
        assertEquals(data.getAsJsonArray("live").size(), liveRv.getAdapter().getItemCount());
        assertTrue(names(data.get("live")).containsAll(rows(liveRv, R.id.guestName)));
        ViewGroup topics = search.findViewById(R.id.topicsFlex);
        List<String> chips = new ArrayList<>();
        for (int i = 0; i < topics.getChildCount(); i++)
            chips.add(((TextView) topics.getChildAt(i).findViewById(R.id.item)).getText().toString());
        // Topic chips match the server's topics as a set; their order is not checked.
        assertEquals(new HashSet<>(names(data.get("topics"))), new HashSet<>(chips));
        // Before any search, the anchor and topic suggestions are shown.
        assertTrue(search.findViewById(R.id.anchorTopicLayout).isShown());
    }

    @Test
    public void aTermListsTheServersMatchesWithMatchingChannelsAndAResultOpensTheVideoPage() throws Exception {
        View search = openSearch();
        search(search, "Sports");
        RecyclerView results = search.findViewById(R.id.searchResultRv);
        waitFor(() -> results.getAdapter() != null);
        // The first search page: 15 results from skip 0.
        assertTrue(server.get().requests().contains("GET /search?term=Sports&limit=15&skip=0"));
        List<JsonObject> expected = matches("Sports");
        // There are more matches than one page holds, so the list has exactly 15 until more is
        // loaded.
        assertTrue(expected.size() > 15);
        assertEquals(15, results.getAdapter().getItemCount());
        assertTrue(results.isShown());
        // The results replace the suggestions.
        assertFalse(search.findViewById(R.id.anchorTopicLayout).isShown());
        // The first row is the newest match, matching the server's ordering.
        assertEquals(expected.get(0).get("title").getAsString(), rows(results, R.id.title).get(0));
        // The one channel whose name holds the term; no anchor's name does.
        assertEquals(List.of("Sports One"), rows(search.findViewById(R.id.liveResultRv), R.id.guestName));
        // No anchor name contains the term, so the anchors section stays hidden.
        assertFalse(search.findViewById(R.id.anchorsLayout).isShown());

        results.getChildAt(0).findViewById(R.id.thumbMainLayout).performClick();
        Intent video = started(activity, VideoLandingScreenActivity.class);
        assertEquals("search", video.getStringExtra("feed"));
        assertEquals(expected.get(0).get("_id").getAsString(), ((Video) video.getSerializableExtra("videoObject")).getId());
        // The video page gets the 15 loaded results as its list.
        assertEquals(15, ((List<?>) video.getSerializableExtra("feed_list")).size());

        // A term in an anchor's name shows that anchor too.
        search(search, "sana");
        waitFor(() -> server.get().requests().contains("GET /search?term=sana&limit=15&skip=0")
                && search.findViewById(R.id.anchorsLayout).isShown());
        assertEquals(List.of("Sana Malik"), rows(search.findViewById(R.id.anchorsSearchRv), R.id.guestName));
        // The results list now holds every match for the new term.
        assertEquals(matches("sana").size(), results.getAdapter().getItemCount());
    }

    @Test
    public void withNoAnchorsOrChannelsStoredATermStillShowsItsResults() throws Exception {
        activity = start(new Intent());
        // The stored anchor and channel JSON is emptied after start and before searching.
        new GoonjPrefs(activity).setAnchorsJson("");
        new GoonjPrefs(activity).setChannelsJson("");
        shownTab(activity).getView().findViewById(R.id.search).performClick();
        View search = shownTab(activity).getView();
        search(search, "Sports");
        RecyclerView results = search.findViewById(R.id.searchResultRv);
        waitFor(() -> results.getAdapter() != null);
        assertEquals(15, results.getAdapter().getItemCount());
        assertFalse(search.findViewById(R.id.anchorsLayout).isShown());
        // The channel results list is bound but holds nothing.
        assertEquals(0, ((RecyclerView) search.findViewById(R.id.liveResultRv)).getAdapter().getItemCount());
    }

    @Test
    public void anEmptyTermSearchesNothingAndNoMatchesShowTheEmptyState() throws Exception {
        View search = openSearch();
        // A term of spaces only sends no search request and leaves the suggestions in place.
        search(search, "   ");
        // idle() runs only the work due now, with no clock advance.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(search.findViewById(R.id.anchorTopicLayout).isShown());
        assertFalse(server.get().requests().stream().anyMatch(r -> r.startsWith("GET /search")));

        search(search, "zzzz");
        // A term with no matches shows the empty state, with the list and the progress bar hidden.
        waitFor(() -> search.findViewById(R.id.noItems).isShown());
        assertTrue(server.get().requests().contains("GET /search?term=zzzz&limit=15&skip=0"));
        assertFalse(search.findViewById(R.id.searchResultRv).isShown());
        assertFalse(search.findViewById(R.id.progressBar).isShown());
    }

    @Test
    public void backLeavesSearchForTheNewsTab() throws Exception {
        View search = openSearch();
        // Both the screen's own back button and system back return to News, and the activity keeps
        // running.
        search.findViewById(R.id.backButton).performClick();
        Fragment news = shownTab(activity);
        assertTrue(news instanceof MasterFeedFragment);
        news.getView().findViewById(R.id.search).performClick();
        assertTrue(shownTab(activity) instanceof SearchFragment);
        activity.onBackPressed();
        assertTrue(shownTab(activity) instanceof MasterFeedFragment);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aChannelOpensTheLiveTabOnThatChannel() throws Exception {
        View search = openSearch();
        RecyclerView liveRv = search.findViewById(R.id.liveRv);
        // The second channel row; its name has to show as channelName on the Live tab, which is
        // bottom item 2.
        String name = rows(liveRv, R.id.guestName).get(1);
        liveRv.getChildAt(1).findViewById(R.id.anchor_layout).performClick();
        Fragment live = shownTab(activity);
        assertTrue(live instanceof ChannelsFragment);
        assertTrue(((BottomMenu) activity.getBottomGrid().getAdapter().getItem(2)).isActive());
        assertEquals(name, ((TextView) live.getView().findViewById(R.id.channelName)).getText().toString());
    }

    @Test
    public void aTopicChipListsThatTopicsVideosPageByPageAgainAfterAFailedPageAndOpensOne() throws Exception {
        // One more Economy video than a page holds, the oldest.
        JsonObject extra = server.get().data().getAsJsonArray("videos").get(0).getAsJsonObject().deepCopy();
        // A new id and title, a date older than any other video, and Economy as its only topic, so
        // it comes last in the topic's list.
        extra.addProperty("_id", "v99");
        extra.addProperty("title", "Economy archive");
        extra.addProperty("publish_dtm", "2020-01-01T00:00:00.000Z");
        JsonArray topics = new JsonArray();
        topics.add("Economy");
        extra.add("topics", topics);
        server.get().data().getAsJsonArray("videos").add(extra);
        List<String> expected = titles("topics", "Economy");
        // 16 Economy videos: a full page of 15, plus this one on the second page.
        assertEquals(16, expected.size());

        View search = openSearch();
        ViewGroup chips = search.findViewById(R.id.topicsFlex);
        TextView chip = null;
        for (int i = 0; i < chips.getChildCount(); i++) {
            TextView item = chips.getChildAt(i).findViewById(R.id.item);
            if (item.getText().toString().equals("Economy"))
                chip = item;
        }
        // If no chip reads Economy, chip stays null and performClick throws.
        chip.performClick();
        Intent intent = started(activity, SearchResultActivity.class);
        assertEquals("Topic", intent.getStringExtra("TYPE"));
        SearchResultActivity results = results(intent);
        assertEquals("Economy", ((TextView) results.findViewById(R.id.anchorProgramOrTopic)).getText().toString());
        // Topic lists use the video endpoint filtered by topics, 15 per page.
        assertTrue(server.get().requests().contains("GET /video?topics=Economy&limit=15&skip=0"));
        RecyclerView list = results.findViewById(R.id.searchRecycler);
        // A next page that fails (no server) is asked for again at the next scroll to the end.
        TestApp.failNextPageThenAskAgain(list, server.get(), "GET /video?topics=Economy&limit=15&skip=15");
        // Showing the last row asks for the next page, until a page comes back empty.
        waitFor(() -> videoTitles(list).contains("Economy archive"));
        // Each check lays the list out again through videoTitles, which shows its last row; after
        // the second page returns a single video, a request from skip 30 follows.
        waitFor(() -> { videoTitles(list); return server.get().requests().contains("GET /video?topics=Economy&limit=15&skip=30"); });
        // Set equality plus a count of 16 show that every Economy video appears exactly once, even
        // though a page was retried.
        assertEquals(new HashSet<>(expected), new HashSet<>(videoTitles(list)));
        assertEquals(16, videoTitles(list).size());

        list.getChildAt(0).findViewById(R.id.thumbMainLayout).performClick();
        Intent video = started(results, VideoLandingScreenActivity.class);
        // Results opened from a topic pass Topic as the video page's feed name.
        assertEquals("Topic", video.getStringExtra("feed"));
        results.findViewById(R.id.backButton).performClick();
        assertTrue(results.isFinishing());
    }

    /** The titles of the video rows, after a layout that shows every row. */
    private static List<String> videoTitles(RecyclerView list) {
        List<String> titles = new ArrayList<>(rows(list, R.id.title));
        titles.removeIf(t -> t == null);
        return titles;
    }

    @Test
    public void anAnchorListsThatAnchorsVideosUnderItsHeader() throws Exception {
        View search = openSearch();
        RecyclerView anchorsRv = search.findViewById(R.id.anchorsRv);
        String name = rows(anchorsRv, R.id.guestName).get(0);
        anchorsRv.getChildAt(0).findViewById(R.id.anchor_layout).performClick();
        Intent intent = started(activity, SearchResultActivity.class);
        assertEquals("Anchor", intent.getStringExtra("TYPE"));
        SearchResultActivity results = results(intent);
        // The anchor's name goes into the query with spaces encoded as plus signs.
        assertTrue(server.get().requests().contains("GET /video?anchor=" + name.replace(' ', '+') + "&limit=15&skip=0"));
        RecyclerView list = results.findViewById(R.id.searchRecycler);
        // Row 0 is the header with the anchor's name, and video rows follow it.
        assertEquals(name, rows(list, R.id.headingText).get(0));
        assertEquals(new HashSet<>(titles("anchor", name)), new HashSet<>(videoTitles(list)));
    }

    @Test
    public void aProgramOfTheProgramsTabListsThatProgramsVideos() throws Exception {
        activity = start(new Intent());
        Fragment news = shownTab(activity);
        ViewPager pager = news.getView().findViewById(R.id.viewpager);
        pager.setCurrentItem(3);
        // A one-element array, so the wait lambda can hand back the list it found.
        RecyclerView[] feed = new RecyclerView[1];
        waitFor(() -> {
            Fragment page = news.getChildFragmentManager().getFragments().stream()
                    .filter(f -> f instanceof CategoryFragment && f.getView() != null
                            && "programs".equals(((TabsModel) f.getArguments().getSerializable(CategoryFragment.ARGS_TAB)).getCategory()))
                    .findFirst().orElse(null);
            feed[0] = page == null ? null : page.getView().findViewById(R.id.feed);
            // Ready once the programs page has a view and its bound list has at least one item.
            return feed[0] != null && feed[0].getAdapter() != null && feed[0].getAdapter().getItemCount() > 0;
        });
        // Called only for its layout pass, so the carousel tile at row 0 exists.
        rows(feed[0], R.id.title);
        RecyclerView programs = feed[0].getChildAt(0).findViewById(R.id.guestCarousel);
        String name = rows(programs, R.id.guestName).get(0);
        // Tapping the first program opens the results list with TYPE Program, headed by that
        // program's name.
        programs.getChildAt(0).findViewById(R.id.anchor_layout).performClick();
        Intent intent = started(activity, SearchResultActivity.class);
        assertEquals("Program", intent.getStringExtra("TYPE"));
        SearchResultActivity results = results(intent);
        RecyclerView list = results.findViewById(R.id.searchRecycler);
        assertEquals(name, rows(list, R.id.headingText).get(0));
        assertEquals(new HashSet<>(titles("program", name)), new HashSet<>(videoTitles(list)));
    }

    @Test
    public void theVideoPagesChannelListsThatChannelsVideos() throws Exception {
        View search = openSearch();
        // A video without an anchor names its channel as host.
        search(search, "Flood relief reaches villages");
        RecyclerView found = search.findViewById(R.id.searchResultRv);
        waitFor(() -> found.getAdapter() != null);
        rows(found, R.id.title);
        found.getChildAt(0).findViewById(R.id.thumbMainLayout).performClick();
        // The video page is built from the intent that the result tap started, so its host name
        // can be tapped.
        VideoLandingScreenActivity page = Robolectric.buildActivity(VideoLandingScreenActivity.class,
                started(activity, VideoLandingScreenActivity.class)).setup().get();
        page.findViewById(R.id.hostName).performClick();
        Intent intent = started(page, SearchResultActivity.class);
        // TYPE Landing marks results opened from the video page's host name.
        assertEquals("Landing", intent.getStringExtra("TYPE"));
        SearchResultActivity results = results(intent);
        // Both the heading and the list come from the video's source field.
        assertEquals("Metro 24", ((TextView) results.findViewById(R.id.anchorProgramOrTopic)).getText().toString());
        assertEquals(new HashSet<>(titles("source", "Metro 24")), new HashSet<>(videoTitles(results.findViewById(R.id.searchRecycler))));
    }
}
