/*
 * Checks when trackActivity sets OneSignal tags. Rows dated eight days back are written straight
 * into tblUserActivity, then fresh views are tracked and the tags checked after each call. A
 * program view tags the user at once, headlines after two recent views and sports after three, and
 * only rows from the last seven days count.
 */
package com.zalvarel.telenor.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.onesignal.OneSignal;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserActivityManagerTest {

    @Test
    public void viewsOfTheLastSevenDaysTagTheUserAtOneProgramTwoHeadlinesThreeSports() {
        UserActivityManager manager = new UserActivityManager(RuntimeEnvironment.getApplication());
        // Views older than seven days don't count.
        SQLiteDatabase db = manager.getWritableDatabase();
        for (int i = 0; i < 3; i++) {
            ContentValues old = new ContentValues();
            old.put("type", UserActivityManager.ActivityType.TYPE_SPORTS);
            old.put("status", UserActivityManager.Status.STATUS_UNTRACKED);
            // Eight days in milliseconds: 8 × 24 × 60 × 60 × 1000 = 691,200,000, one day past the
            // seven-day window.
            old.put("insert_datetime", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
            db.insert("tblUserActivity", null, old);
        }
        ContentValues oldHeadline = new ContentValues();
        oldHeadline.put("type", UserActivityManager.ActivityType.TYPE_HEADLINE);
        oldHeadline.put("status", UserActivityManager.Status.STATUS_UNTRACKED);
        oldHeadline.put("insert_datetime", System.currentTimeMillis() - 8L * 24 * 60 * 60 * 1000);
        db.insert("tblUserActivity", null, oldHeadline);

        manager.trackActivity(UserActivityManager.ActivityType.TYPE_HEADLINE);
        manager.trackActivity(UserActivityManager.ActivityType.TYPE_SPORTS);
        manager.trackActivity(UserActivityManager.ActivityType.TYPE_SPORTS);
        assertNull(OneSignal.getTags().get("headline_viewer"));
        assertNull(OneSignal.getTags().get("sports_viewer"));

        // The second recent headline view reaches its threshold; the third recent sports view
        // reaches its own.
        manager.trackActivity(UserActivityManager.ActivityType.TYPE_HEADLINE);
        assertEquals("true", OneSignal.getTags().get("headline_viewer"));
        manager.trackActivity(UserActivityManager.ActivityType.TYPE_SPORTS);
        assertEquals("true", OneSignal.getTags().get("sports_viewer"));
        assertNull(OneSignal.getTags().get("program_viewer"));
        manager.trackActivity(UserActivityManager.ActivityType.TYPE_PROGRAM);
        assertEquals("true", OneSignal.getTags().get("program_viewer"));
    }
}
