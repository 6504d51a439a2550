/*
 * Records followings of types 0, 1 and 2 through DBHelper and checks each read path: the comma
 * join per type, the join over all types in insertion order, the list for one type, the anchor
 * count and title lookup by position. It then deletes one name and checks the followed state and
 * the type's join again.
 */
package com.zalvarel.telenor.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    @Test
    public void followingsAreKeptPerTypeAndJoinedWithCommas() {
        DBHelper db = new DBHelper(RuntimeEnvironment.getApplication());
        db.insertUserFollowing("Politics", 0);
        db.insertUserFollowing("Ali Khan", 1);
        db.insertUserFollowing("Sara Ahmed", 1);
        // A second insert of "Ali Khan" with type 1; the expected "Ali Khan,Sara Ahmed" and the
        // anchor count of 2 show the name appears only once.
        db.insertUserFollowing("Ali Khan", 1);
        db.insertUserFollowing("Evening Show", 2);

        assertEquals("Politics", db.getUserFollowingString(0));
        assertEquals("Ali Khan,Sara Ahmed", db.getUserFollowingString(1));
        assertEquals("Evening Show", db.getUserFollowingString(2));
        assertEquals("Politics,Ali Khan,Sara Ahmed,Evening Show", db.getUserFollowingCommaSeparatedString());
        assertEquals(Arrays.asList("Ali Khan", "Sara Ahmed"), db.getUserFollowings(1));
        assertEquals(2, db.getAnchors().size());
        assertEquals("Sara Ahmed", db.getUserFollowingByAnchorTopicProgram(1).get(1).getTitle());

        db.deleteUserFollowing("Ali Khan");
        assertFalse(db.isAnchorTopicProgramFollowed("Ali Khan"));
        assertTrue(db.isAnchorTopicProgramFollowed("Sara Ahmed"));
        assertEquals("Sara Ahmed", db.getUserFollowingString(1));
        // A type with no followings joins to an empty string, here read through a second helper on
        // the same application.
        assertEquals("", new DBHelper(RuntimeEnvironment.getApplication()).getUserFollowingString(3));
    }
}
