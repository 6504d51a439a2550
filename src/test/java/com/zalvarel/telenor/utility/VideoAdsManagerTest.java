/*
 * Checks that the pre-roll VAST tag from VideoAdsManager carries the http.agent system property as
 * one encoded "device" query value. The test sets that property to an agent containing spaces,
 * parentheses and semicolons.
 */
package com.zalvarel.telenor.utility;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsManagerTest {

    @Test
    public void thePreRollTagCarriesTheDevicesUserAgentAsOneValidParameter() throws Exception {
        String agent = "Dalvik/2.1.0 (Linux; U; Android 10; Phone Build/QP1A)";
        String before = System.getProperty("http.agent");
        System.setProperty("http.agent", agent);
        try {
            String tag = VideoAdsManager.getInstance(RuntimeEnvironment.getApplication()).getPreRollVASTTags();

            // A valid URI: no raw spaces, parentheses or semicolons.
            new URI(tag);
            assertEquals(agent, Uri.parse(tag).getQueryParameter("device"));
        } finally {
            // Restores the earlier property, or clears it if none was set, so later tests see the
            // agent they started with.
            if (before == null) System.clearProperty("http.agent");
            else System.setProperty("http.agent", before);
        }
    }
}
