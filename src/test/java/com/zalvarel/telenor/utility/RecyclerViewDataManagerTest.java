/*
 * Checks how RecyclerViewDataManager.processDataSet mixes ad tiles into a list of blank videos,
 * with the static Constants.IN_FEED_AD_FREQ set to 5 before each run.
 */
package com.zalvarel.telenor.utility;

import static org.junit.Assert.assertEquals;

import com.zalvarel.telenor.models.Video;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewDataManagerTest {

    private static List<Video> videos(int count) {
        List<Video> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(new Video());
        }
        return list;
    }

    @Test
    public void putsAnAdAfterEveryRunOfFrequencyVideos() {
        Constants.IN_FEED_AD_FREQ = 5;
        List<Video> feed = new RecyclerViewDataManager().processDataSet(videos(12));

        assertEquals(14, feed.size());
        for (int i = 0; i < feed.size(); i++) {
            // With 12 videos and frequency 5, an ad follows videos 0-4 at index 5 and videos 5-9
            // at index 11, giving 14 tiles. The last two videos form a short run, so no ad follows
            // them.
            int expected = (i == 5 || i == 11) ? Video.TileType.TILE_TYPE_AD : Video.TileType.TILE_TYPE_THUMBNAIL;
            assertEquals("tile " + i, expected, feed.get(i).getTileType());
        }
    }

    @Test
    public void aFeedOfExactlyFrequencyVideosGetsNoAd() {
        Constants.IN_FEED_AD_FREQ = 5;
        RecyclerViewDataManager manager = new RecyclerViewDataManager();

        assertEquals(5, manager.processDataSet(videos(5)).size());
        // Null input gives an empty list.
        assertEquals(0, manager.processDataSet(null).size());
    }
}
