/*
 * Keeps the names the user follows in one SQLite table of name and type pairs. Inserts, deletes
 * and the follow check go straight to the database. Every list read goes through getNames, which
 * returns names in rowid order. The comma-joined strings and the Model and Anchor lists are all
 * built from that list.
 */
package com.zalvarel.telenor.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.zalvarel.telenor.models.Anchor;
import com.zalvarel.telenor.models.Model;
import com.zalvarel.telenor.utility.Constants;

import java.util.ArrayList;
import java.util.List;

/**
 * The topics (type 0), anchors (1) and programs (2) the user follows, by name.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String TBL_FOLLOWING = "tblUserFollowing";
    private static final String COL_NAME = "name";
    private static final String COL_TYPE = "type";

    public DBHelper(Context context) {
        super(context, "UserFollowing.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The UNIQUE pair lets one name be followed under several types, but never twice under the
        // same type.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_FOLLOWING + "(" + COL_NAME + " TEXT, " + COL_TYPE
                + " INTEGER, UNIQUE(" + COL_NAME + ", " + COL_TYPE + "))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insertUserFollowing(String name, int type) {
        ContentValues values = new ContentValues();
        values.put(COL_NAME, name);
        values.put(COL_TYPE, type);
        // CONFLICT_IGNORE makes a repeat follow of the same name and type a no-op, so the existing
        // row keeps its place in the rowid order.
        getWritableDatabase().insertWithOnConflict(TBL_FOLLOWING, null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    public void deleteUserFollowing(String name) {
        // Matches by name only, so a name followed under several types is removed from all of them
        // at once.
        getWritableDatabase().delete(TBL_FOLLOWING, COL_NAME + " = ?", new String[]{name});
    }

    public boolean isAnchorTopicProgramFollowed(String name) {
        try (Cursor cursor = getReadableDatabase().query(TBL_FOLLOWING, new String[]{COL_NAME}, COL_NAME + " = ?",
                new String[]{name}, null, null, null)) {
            // True when at least one row has this name, whatever its type.
            return cursor.moveToFirst();
        }
    }

    // Names of the given type, in the order they were followed
    public List<String> getUserFollowings(int type) {
        return getNames(COL_TYPE + " = ?", new String[]{String.valueOf(type)});
    }

    // e.g. "Name One,Name Two"; "" when none
    public String getUserFollowingString(int type) {
        // Joined with no spaces, so a name that itself contains a comma can't be told apart from
        // two names once joined.
        return TextUtils.join(",", getUserFollowings(type));
    }

    // Every followed name, of any type
    public String getUserFollowingCommaSeparatedString() {
        return TextUtils.join(",", getNames(null, null));
    }

    public ArrayList<Model> getUserFollowingByAnchorTopicProgram(int type) {
        ArrayList<Model> items = new ArrayList<>();
        for (String name : getUserFollowings(type)) {
            Model item = new Model();
            item.setTitle(name);
            // Topics get no image; anchors and programs get a thumbnail URL built from the name
            // and the type.
            if (type != 0)
                item.setImage(Constants.ThumbnailManager.getIconThumbs(name, type));
            item.setTag(type);
            items.add(item);
        }
        return items;
    }

    // The followed anchors
    public List<Anchor> getAnchors() {
        List<Anchor> anchors = new ArrayList<>();
        for (String name : getUserFollowings(1)) {
            anchors.add(new Anchor(name));
        }
        return anchors;
    }

    private List<String> getNames(String selection, String[] args) {
        List<String> names = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TBL_FOLLOWING, new String[]{COL_NAME}, selection, args,
                null, null, "rowid")) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        }
        return names;
    }
}
