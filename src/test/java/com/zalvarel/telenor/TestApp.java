package com.zalvarel.telenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.squareup.picasso.PicassoProvider;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.refactor.screens.splash.SplashActivity;
import com.zalvarel.telenor.refactor.screens.welcome.WelcomeActivity;
import com.zalvarel.telenor.utility.Constants;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Drives the app as a user meets it, for the tests: the splash, then the main screen.
 */
public final class TestApp {

    private TestApp() {
    }

    /** Idles the main looper until the condition holds; fails after 15 s. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15_000;
        // Checks before the first idle, so a condition that already holds returns without waiting.
        boolean met = condition.getAsBoolean();
        while (!met && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
            met = condition.getAsBoolean();
        }
        // Judged on the last check, so a condition met just at the deadline still passes.
        assertTrue("timed out", met);
    }

    /** Launches the splash with the given intent and returns the main screen it starts. */
    public static WelcomeActivity start(Intent launch) throws InterruptedException {
        return launch(launch).get();
    }

    /** As start, but gives the main screen's controller, to pause, resume or recreate it. */
    public static ActivityController<WelcomeActivity> launch(Intent launch) throws InterruptedException {
        // Robolectric installs no content providers; Picasso gets its context from its own.
        Robolectric.setupContentProvider(PicassoProvider.class);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda hand the intent out.
        waitFor(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(WelcomeActivity.class.getName(), next[0].getComponent().getClassName());
        // The splash must finish itself once it has started the main screen.
        assertTrue(splash.isFinishing());
        // setup runs the activity through create, start and resume; the controller stays available
        // for later lifecycle steps.
        return Robolectric.buildActivity(WelcomeActivity.class, next[0]).setup();
    }

    /** The screen in the main screen's content frame, once the looper is idle. */
    public static Fragment shownTab(WelcomeActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
    }

    /** A server of the test's own that answers every request with 504, as the region block does. */
    public static HttpServer gatewayTimeoutServer() throws IOException {
        return answeringServer(504, "Gateway Timeout");
    }

    /** A server of the test's own that answers every request with this status and text. */
    public static HttpServer answeringServer(int status, String text) throws IOException {
        // Port 0 picks a free port, which the caller reads from getAddress. The caller must also
        // stop the server.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = text.getBytes();
            // An empty text gives a length of 0, which HttpServer treats as a chunked body rather
            // than no body.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** The server's videos, newest first, as it pages them. */
    public static List<JsonElement> newestFirst(JsonObject data) {
        List<JsonElement> videos = new ArrayList<>();
        data.getAsJsonArray("videos").forEach(videos::add);
        // Compares publish_dtm as strings, which orders by time only if all stamps share one
        // fixed-width format. b before a gives newest first.
        videos.sort((a, b) -> b.getAsJsonObject().get("publish_dtm").getAsString().compareTo(a.getAsJsonObject().get("publish_dtm").getAsString()));
        return videos;
    }

    /** Titles of the categories' videos, newest first, as the server pages them. */
    public static List<String> titles(JsonObject data, String... categories) {
        List<String> titles = new ArrayList<>();
        for (JsonElement video : newestFirst(data)) {
            if (Arrays.asList(categories).contains(video.getAsJsonObject().get("category").getAsString()))
                titles.add(video.getAsJsonObject().get("title").getAsString());
        }
        return titles;
    }

    /** Lays the list out tall enough to show every tile. */
    public static void showAll(RecyclerView feed) {
        // 100 000 pixels tall, so the RecyclerView lays out and binds every row; only laid-out
        // rows are children.
        feed.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100_000, View.MeasureSpec.EXACTLY));
        feed.layout(0, 0, 480, 100_000);
    }

    /** The video titles shown, in order. */
    public static List<String> titlesIn(RecyclerView feed) {
        showAll(feed);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < feed.getChildCount(); i++) {
            View child = feed.getChildAt(i);
            if (feed.getChildViewHolder(child).getItemViewType() == Video.TileType.TILE_TYPE_THUMBNAIL)
                titles.add(((TextView) child.findViewById(R.id.title)).getText().toString());
        }
        return titles;
    }

    /** The clickable row of the n-th video. */
    public static View row(RecyclerView feed, int n) {
        showAll(feed);
        for (int i = 0; i < feed.getChildCount(); i++) {
            View child = feed.getChildAt(i);
            // n counts down only on thumbnail tiles, so it indexes videos and skips other tile
            // types.
            if (feed.getChildViewHolder(child).getItemViewType() == Video.TileType.TILE_TYPE_THUMBNAIL && n-- == 0)
                return child.findViewById(R.id.thumbMainLayout);
        }
        throw new AssertionError("no such row");
    }

    /** Scrolls the list to show the row at the position, in a frame 800 pixels high. */
    public static void scrollTo(RecyclerView list, int position) {
        // scrollToPosition takes effect only at the next layout, so the list is measured and laid
        // out straight after.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * Scrolls to the end of the list while nothing answers, so that its next page fails, then
     * scrolls to the end again until the list asks the server for that page once more.
     */
    public static void failNextPageThenAskAgain(RecyclerView list, StubServer server, String request) throws InterruptedException {
        String api = Constants.API_BASE_URL;
        // Points the API at loopback port 1, where nothing is expected to answer, for that one
        // scroll only.
        Constants.API_BASE_URL = "http://127.0.0.1:1";
        scrollTo(list, list.getAdapter().getItemCount() - 1);
        // Restored before waiting, so the retries reach the stub server again.
        Constants.API_BASE_URL = api;
        waitFor(() -> {
            // Scrolling to the top and back each pass gives the list a fresh reach of its end,
            // which is when it may ask for the page again.
            scrollTo(list, 0);
            scrollTo(list, list.getAdapter().getItemCount() - 1);
            return server.requests().contains(request);
        });
    }
}
