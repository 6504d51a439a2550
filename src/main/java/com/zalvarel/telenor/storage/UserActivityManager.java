/*
 * Records each content view in a local SQLite table. Once recent untracked views of one kind reach
 * a threshold, it marks them tracked and sets a matching OneSignal tag. trackActivity inserts a
 * row, counts untracked rows from the last seven days by type, and calls changeStatus for any type
 * at or past its threshold. changeStatus flips those rows to tracked, so they stop counting toward
 * later thresholds.
 */
package com.zalvarel.telenor.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvarel.telenor.utility.Utility;
import com.onesignal.OneSignal;

public class UserActivityManager extends SQLiteOpenHelper {

    private static String DATABASE_NAME = "UserActivity.db";
    private String TBL_ACTIVITY = "tblUserActivity";
    private String COL_ID = "_id";
    private String COL_TYPE = "type";
    private String COL_STATUS = "status";
    private String COL_DATE_TIME = "insert_datetime";

    public UserActivityManager(Context context) {
        // Schema version 1. Raising it triggers onUpgrade, which drops the table and every stored
        // row before recreating it.
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        // Errors here are only logged, so the helper still opens even if the table was not
        // created.
        try {
            String sqlCreateTableAction = "CREATE TABLE IF NOT EXISTS " + TBL_ACTIVITY + "("
                    + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_TYPE + " INTEGER, "
                    + COL_STATUS + " INTEGER, "
                    + COL_DATE_TIME + " TEXT)";

            sqLiteDatabase.execSQL(sqlCreateTableAction);

            Utility.log("Database table created");
        } catch (Exception ex) {
            Utility.log("DB Exception: " + ex.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int i, int i1) {
        sqLiteDatabase.execSQL("DROP TABLE IF EXISTS " + TBL_ACTIVITY);
        onCreate(sqLiteDatabase);
    }

    /**
     * Values for the status column. Rows start untracked, and only changeStatus moves them to
     * tracked.
     */
    public static final class Status {
        public static final int STATUS_UNTRACKED = 1;
        public static final int STATUS_TRACKED = 2;
    }

    public static final class ActivityType {
        public static final int TYPE_PROGRAM = 1;
        public static final int TYPE_HEADLINE = 2;
        public static final int TYPE_SPORTS = 3;
    }

    /**
     * Tracking user activity based on asset type, counting untracked records of the last 7 days
     * Program type: at least 1 time
     * Headline type: at least 2 times
     * Sports type: at least 3 times
     * If the conditions met, tag user on One signal backend
     *
     * @param type activity type, one of {@link ActivityType}
     */
    public void trackActivity(int type) {

        // Closed in the finally block, so each call reopens the database.
        SQLiteDatabase database = getWritableDatabase();

        try {
            ContentValues contentValues = new ContentValues();

            contentValues.put(COL_TYPE, type);

            //storing date in a millisecond format
            contentValues.put(COL_DATE_TIME, System.currentTimeMillis());

            //status: 1 for non tracked, 2 for tracked
            contentValues.put(COL_STATUS, Status.STATUS_UNTRACKED);
            // Inserted before counting, so the new view counts toward its own threshold. A first
            // program view alone already meets the program threshold of one.
            database.insert(TBL_ACTIVITY, null, contentValues);

            // Calculate 7 days age
            final long SEVEN_DAYS_IN_MS = 1000 * 60 * 60 * 24 * 7;
            // The cutoff is now minus 1000*60*60*24*7 = 604,800,000 ms. That int product stays
            // below Integer.MAX_VALUE, so it is exact before being widened to long.
            long sevenDaysAge = System.currentTimeMillis() - (SEVEN_DAYS_IN_MS);

            //Query for getting non tracked items falling last 7 days age
            Cursor cursor = getReadableDatabase().query(TBL_ACTIVITY, new String[]{COL_TYPE, COL_STATUS}, COL_DATE_TIME + ">=" + sevenDaysAge + " AND " + COL_STATUS + "=" + Status.STATUS_UNTRACKED, null, null, null, null);

            // The cursor holds only untracked rows whose stored time is at or after the cutoff,
            // with type and status columns.
            if (cursor != null) {
                int countProgram = 0;
                int countHeadlines = 0;
                int countSports = 0;

                while (cursor.moveToNext()) {

                    if (cursor.getInt(cursor.getColumnIndex(COL_TYPE)) == ActivityType.TYPE_PROGRAM) {
                        countProgram += 1;
                    }
                    else if (cursor.getInt(cursor.getColumnIndex(COL_TYPE)) == ActivityType.TYPE_HEADLINE) {
                        countHeadlines += 1;
                    } else if (cursor.getInt(cursor.getColumnIndex(COL_TYPE)) == ActivityType.TYPE_SPORTS) {
                        countSports += 1;
                    }

                    // Thresholds are checked after every row, so once a count reaches its
                    // threshold, changeStatus runs for that type on that row and on each later
                    // row. Example: two untracked headline rows bring countHeadlines to 2 on the
                    // second row, which tags headline_viewer and marks both rows tracked.
                    if (countProgram >= 1)
                        changeStatus(ActivityType.TYPE_PROGRAM);

                    if (countHeadlines >= 2)
                        changeStatus(ActivityType.TYPE_HEADLINE);

                    if (countSports >= 3)
                        changeStatus(ActivityType.TYPE_SPORTS);
                }

                // Closed only on the normal path; an exception inside the loop skips straight to
                // the catch.
                cursor.close();

            } else {
                Utility.log("No criteria met");
            }

        } catch (Exception ex) {
            Utility.log("trackActivity exception: " + ex.getMessage());
            ex.printStackTrace();
        } finally {
            // Closing here also closes the handle used for the query and for changeStatus, since
            // the helper shares one database instance.
            database.close();
        }

    }

    /**
     * Marks every untracked row of the given type as tracked regardless of its age, then sends the
     * OneSignal tag named for that type. Failures are printed and logged, not passed back to
     * trackActivity.
     */
    private void changeStatus(int type) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(COL_STATUS, Status.STATUS_TRACKED);

            SQLiteDatabase database = getWritableDatabase();

            //Change status from un tracked to tracked for items having type 'TYPE'
            database.execSQL("UPDATE " + TBL_ACTIVITY + " SET " + COL_STATUS + "=" + Status.STATUS_TRACKED + " WHERE " + COL_STATUS + "=" + Status
                    .STATUS_UNTRACKED + " AND " + COL_TYPE + "=" + type);

            // A type outside ActivityType still runs the update above but matches no case, so no
            // tag is sent.
            switch (type) {
                case ActivityType.TYPE_PROGRAM:
                    OneSignal.sendTag("program_viewer", String.valueOf(true));
                    Utility.log("Record updated for type programs, sending tags to " +
                            "OneSignal");
                    break;
                case ActivityType.TYPE_HEADLINE:
                    OneSignal.sendTag("headline_viewer", String.valueOf(true));
                    Utility.log("Record updated for type headlines, sending tags to" +
                            " OneSignal");
                    break;
                case ActivityType.TYPE_SPORTS:
                    OneSignal.sendTag("sports_viewer", String.valueOf(true));
                    Utility.log("Record updated for type sports, sending tags to " +
                            "OneSignal");
                    break;
            }

            // Logged after the switch, even when no case matched.
            Utility.log("Tag sent");
        } catch (Exception ex) {
            ex.printStackTrace();

            Utility.log("Failed to update record!");
        }
    }
}
