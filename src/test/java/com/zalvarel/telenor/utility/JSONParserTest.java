/*
 * Fetches a page of four topstories videos from the stub server through RestClient, then checks
 * that JSONParser.getFeed turns each served JSON object into a Video with matching fields. The
 * listener stores either the body or a "failed" marker in the AtomicReference. Either way the wait
 * ends, so a failed request makes the later checks fail instead of hanging the test.
 */
package com.zalvarel.telenor.utility;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalvarel.telenor.TestApp;
import com.zalvarel.telenor.models.Video;
import com.zalvarel.telenor.network.NetworkOperationListener;
import com.zalvarel.telenor.network.RestClient;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServerRule;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    @Test
    public void getFeedReadsEveryVideoOfAServedPage() throws Exception {
        Constants.API_BASE_URL = "http://127.0.0.1:18080";
        AtomicReference<String> page = new AtomicReference<>();
        // The URL is base + "/video?category=topstories" + LIMIT_QUERY + 4 + SKIP + 0, and the
        // served array must then hold exactly four items.
        new RestClient(RuntimeEnvironment.getApplication(), Constants.API_BASE_URL + "/video?category=topstories"
                + Constants.LIMIT_QUERY + 4 + Constants.SKIP + 0, "GET", null, new NetworkOperationListener() {
            @Override
            public void onSuccess(String response) {
                page.set(response);
            }

            @Override
            public void onFailed(int statusCode, String error) {
                page.set("failed " + statusCode);
            }
        }).executeReq();
        TestApp.waitFor(() -> page.get() != null);

        List<Video> feed = JSONParser.getFeed(page.get());

        JsonArray served = com.google.gson.JsonParser.parseString(page.get()).getAsJsonArray();
        assertEquals(4, served.size());
        assertEquals(4, feed.size());
        for (int i = 0; i < feed.size(); i++) {
            JsonObject json = served.get(i).getAsJsonObject();
            Video video = feed.get(i);
            assertEquals(json.get("_id").getAsString(), video.getId());
            // Category is checked against the requested one, not against a field of the served
            // item.
            assertEquals("topstories", video.getCategory());
            assertEquals(json.get("title").getAsString(), video.getTitle());
            assertEquals(json.get("anchor").getAsString(), video.getAnchor());
            assertEquals(json.get("publish_dtm").getAsString(), video.getPublishDtm());
            assertEquals(json.get("duration").getAsInt(), video.getDuration());
            assertEquals(json.get("thumbnail").getAsString(), video.getThumbnail());
            assertEquals(json.get("file_name").getAsString(), video.getFileName());
            assertEquals(json.get("source").getAsString(), video.getSource());
            // Only the number of topics is compared, not their values.
            assertEquals(json.getAsJsonArray("topics").size(), video.getTopics().length);
            // Parsing gives every video the thumbnail tile type.
            assertEquals(Video.TileType.TILE_TYPE_THUMBNAIL, video.getTileType());
        }
        // Input that is not JSON yields an empty list rather than an exception.
        assertArrayEquals(new String[0], JSONParser.getFeed("not json").toArray());
    }
}
