/*
 * Runs UpdateTopicsChannelsAnchorsAndPrograms under Robolectric against the stub HTTP server, then
 * checks which requests it made, what it saved in GoonjPrefs and how often it called back. Each
 * test sets the static Constants.API_BASE_URL before starting a sync, and every callback
 * increments the shared counter. The tests wait with TestApp.waitFor for a first callback and then
 * settle the main looper, so that a late second callback would still be counted before the asserts
 * run.
 */
package com.zalvarel.telenor.utility;

import static com.zalvarel.telenor.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonParser;
import com.zalvarel.telenor.storage.GoonjPrefs;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class CatalogueSyncTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final AtomicInteger completions = new AtomicInteger();

    /**
     * Runs the main looper 50 times, 10 ms apart (about half a second in all), so callbacks posted
     * from other threads reach it and are counted.
     */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void fetchesAnchorsChannelsTopicsAndProgramsInOrderIntoPrefsAndCallsBackOnce() throws Exception {
        Constants.API_BASE_URL = "http://127.0.0.1:18080";
        Application app = RuntimeEnvironment.getApplication();

        new UpdateTopicsChannelsAnchorsAndPrograms(app, completions::incrementAndGet).updatePrefsForTopicsAnchorsChannelsAndPrograms();
        waitFor(() -> completions.get() > 0);
        settle();

        assertEquals(1, completions.get());
        // The survey SDK, started with the app, makes its own calls to the same server.
        List<String> requests = new ArrayList<>(server.get().requests());
        requests.removeIf(request -> request.contains(" /workspaces/"));
        // The order is checked as well as the set: one GET each for anchors, live channels, topics
        // and programs, in that order. A repeated request would fail this.
        assertEquals(Arrays.asList("GET /anchor", "GET /live", "GET /topic", "GET /program"), requests);
        GoonjPrefs prefs = new GoonjPrefs(app);
        assertEquals(server.get().data().get("anchors"), JsonParser.parseString(prefs.getAnchorsJson()));
        assertEquals(server.get().data().get("live"), JsonParser.parseString(prefs.getChannelsJson()));
        assertEquals(server.get().data().get("topics"), JsonParser.parseString(prefs.getTopicsJson()));
        assertEquals(server.get().data().get("programs"), JsonParser.parseString(prefs.getProgramsJson()));
        assertEquals("Ayesha Khan", prefs.getAnchors().get(0).getName());
        assertEquals("http://127.0.0.1:18080/thumbnail/live/sports_one.webp", prefs.getChannels().get(0).getThumbnail());
    }

    @Test
    public void withTheServerDownItCompletesOnlyOnDataOfAnEarlierSync() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Nothing is expected to listen on port 1, so each request of this sync fails.
        Constants.API_BASE_URL = "http://127.0.0.1:1";

        new UpdateTopicsChannelsAnchorsAndPrograms(app, completions::incrementAndGet).updatePrefsForTopicsAnchorsChannelsAndPrograms();
        settle();
        // With no data saved by an earlier sync, a failed sync must not call back at all.
        assertEquals(0, completions.get());

        GoonjPrefs prefs = new GoonjPrefs(app);
        // Once all four JSON values are saved, even as empty arrays, the same failing sync must
        // call back exactly once.
        prefs.setAnchorsJson("[]");
        prefs.setChannelsJson("[]");
        prefs.setTopicsJson("[]");
        prefs.setProgramsJson("[]");
        new UpdateTopicsChannelsAnchorsAndPrograms(app, completions::incrementAndGet).updatePrefsForTopicsAnchorsChannelsAndPrograms();
        waitFor(() -> completions.get() > 0);
        settle();
        assertEquals(1, completions.get());
    }
}
