/*
 * Checks how the pre-roll manager picks ad tags. With a VOD frequency of 3, six VOD requests, each
 * followed by a counter increment, must yield the default tag exactly twice, at a period of 3.
 * Live requests get a tag every time, picked by network when one is named.
 */
package com.zalvarel.telenor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import com.zalvarel.telenor.models.AdTagModel;
import com.zalvarel.telenor.utility.Constants;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreRollAdsManagerTest {

    @Test
    public void vodGetsThePreRollOnceEveryFrequencyVideosAndLiveAlways() {
        // The frequency and the tag list are set both in Constants and on the manager, so values
        // left by earlier tests cannot change the outcome.
        Constants.PREROLL_VOD_FREQ = 3;
        Constants.adTagModels = new ArrayList<>();
        Constants.adTagModels.add(new AdTagModel("http://127.0.0.1:18080/vast/default", "default"));
        Constants.adTagModels.add(new AdTagModel("http://127.0.0.1:18080/vast/news", "news_one"));
        PreRollAdsManager manager = PreRollAdsManager.getDefault(RuntimeEnvironment.getApplication());
        manager.setVodAdFrequency(3);
        manager.setTagUrl("http://127.0.0.1:18080/vast/default");

        // The counter may already have moved, so only the period is fixed: one VOD tag in every 3.
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            tags.add(manager.getAdTag(false));
            manager.increaseWatchCounterByOne();
        }
        int shown = 0;
        for (int i = 0; i < 6; i++) {
            if (tags.get(i) != null) {
                shown++;
                assertEquals("http://127.0.0.1:18080/vast/default", tags.get(i));
            }
            // Each of the first three results must match the one three steps later. For example,
            // [null, null, tag, null, null, tag] passes and gives shown = 2.
            if (i < 3)
                assertEquals(tags.toString(), tags.get(i) == null, tags.get(i + 3) == null);
        }
        assertEquals(tags.toString(), 2, shown);

        assertEquals("http://127.0.0.1:18080/vast/default", manager.getAdTag(true));
        assertEquals("http://127.0.0.1:18080/vast/news", manager.getAdTag(true, "news_one"));
        // A network that is not in Constants.adTagModels gets no tag, even for live.
        assertNull(manager.getAdTag(true, "unknown"));
    }
}
