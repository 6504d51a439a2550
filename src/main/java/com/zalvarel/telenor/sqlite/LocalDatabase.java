/*
 * Keeps preference selections in one SQLite table, tblPrefs, each row tagged with a category
 * string and a status number. Pending picks are written with the temporary status, then either
 * promoted to permanent or deleted as a batch, so the two batch methods act as commit and rollback
 * for a selection session. Each method asks the helper for its own database handle, and almost
 * every method catches any exception and only logs it. Callers therefore see failures as empty
 * results or as writes that did not happen.
 */
package com.zalvarel.telenor.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalvarel.telenor.models.LocalPrefsModel;
import com.zalvarel.telenor.utility.Utility;

import java.util.ArrayList;

public class LocalDatabase extends SQLiteOpenHelper {

    /**
     * Column names shared by the CREATE statement, every insert and every query, so a rename here
     * changes them all at once.
     */
    private final String TBL_PREFS = "tblPrefs";
    private final String LOCAL_ID = "_id";
    private final String CATEGORY = "_category";
    private final String TITLE = "_title";
    private final String THUMB = "thumb";
    private final String DESC = "desc";
    private final String PREFS_ID = "prefs_id";
    private final String STATUS = "status";


    /**
     * Permanent records are confirmed selections.
     * Temporary records are pending selections; they are either promoted to permanent
     * by updateTempToPermanentRecords or removed by deleteAllTempRecord.
     */
    public static class Status{
        public static final int PERMANENT_SELECTION = 1;
        public static final int TEMPORARY_SELECTION = 2;
    }

    /**
     * Strings stored in the _category column; the delete and read methods filter on this value.
     */
    public static class Category{
        public static final String CATEGORY_TOPICS = "topics";
        public static final String CATEGORY_ANCHORS = "anchors";
    }

    /**
     * SQL type fragments that are concatenated into the CREATE statement below.
     */
    public static class DataTypes{
        public static final String INTEGER_PK_AUTO_INCREMENT = "INTEGER PRIMARY KEY AUTOINCREMENT";
        public static final String VARCHAR = "VARCHAR(200)";
        public static final String TEXT = "TEXT";
        public static final String INTEGER = "INTEGER";
    }


    /**
     * Seven columns with an auto-increment _id; IF NOT EXISTS avoids an error when the table is
     * already there.
     */
    private final String CREATE_TBL_PREFS = "CREATE TABLE IF NOT EXISTS " + TBL_PREFS + "(" + LOCAL_ID + " " + DataTypes.INTEGER_PK_AUTO_INCREMENT + ", " + CATEGORY + " " + DataTypes.VARCHAR + ", " + TITLE + " " + DataTypes.TEXT + ", " + THUMB + " " + DataTypes.TEXT + ", " + DESC + " " + DataTypes.TEXT + ", " + PREFS_ID + " " + DataTypes.TEXT + ", " + STATUS + " " + DataTypes.INTEGER + ")";

    public LocalDatabase(Context context) {
        // Database file name and schema version 1; a higher version number triggers onUpgrade,
        // which leaves the table as it is.
        super(context, "Goonj.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            // A failure is only logged, so later queries against the table throw and are caught in
            // each method.
            db.execSQL(CREATE_TBL_PREFS);
            Utility.log("Tables Created");
        } catch (Exception e) {
            Utility.log("Cant crate table: " + e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Inserts each item as its own row and does not write status, so those rows hold NULL status.
     * getPrefsForFilter skips them because it matches only 1 or 2, and getNumberOfTempRecords does
     * not count them.
     */
    public void insertPrefs(ArrayList<LocalPrefsModel> list) {
        for (int i = 0; i < list.size(); i++) {
            try {
                // The handle is fetched inside the loop because it is closed after each insert;
                // the next call reopens it.
                SQLiteDatabase _db = this.getWritableDatabase();
                ContentValues _values = new ContentValues();
                _values.put(CATEGORY, list.get(i).getCategory());
                _values.put(TITLE, list.get(i).getTitle());
                _values.put(PREFS_ID, list.get(i).getPrefsId());
                // An exception on one item is logged and the loop goes on to the next.
                _db.insert(TBL_PREFS, null, _values);
                _db.close();
                Utility.log("Prefs Inserted");

            } catch (Exception e) {
                Utility.log("Exception occurred: " + e.getMessage());
            }
        }
    }


    /**
     * Same as one pass of insertPrefs, but it also stores the model's status, so the row can take
     * part in the temporary/permanent cycle.
     */
    public void insertSinglePref(LocalPrefsModel model) {

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(CATEGORY, model.getCategory());
            values.put(TITLE, model.getTitle());
            values.put(PREFS_ID, model.getPrefsId());
            values.put(STATUS, model.getStatus());
            db.insert(TBL_PREFS, null, values);
            db.close();
        } catch (Exception e) {
            Utility.log("Exception occurred: " + e.getMessage());
        }
    }

    /**
     * With deleteByTitle, id is treated as a title and category is ignored. For example,
     * ("topics", "Cricket", true, 2) deletes temporary rows titled Cricket in any category.
     * Otherwise it matches prefs id, category and status together.
     */
    public void deleteSinglePref(String category, String id, boolean deleteByTitle, int status) {
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query;
            Object[] args;
            if (deleteByTitle) {
                query = "DELETE FROM " + TBL_PREFS + " WHERE " + TITLE + " = ? AND " + STATUS + " = ?";
                // Status is passed as a boxed Integer bind argument.
                args = new Object[]{id, status};
            } else {
                // All values are bound as arguments, so quotes in an id or category cannot alter
                // the statement.
                query = "DELETE FROM " + TBL_PREFS + " WHERE " + PREFS_ID + " = ? AND " + CATEGORY + " = ? AND " + STATUS + " = ?";
                args = new Object[]{id, category, status};
            }
            // The handle is left open here, unlike the insert methods.
            db.execSQL(query, args);
        } catch (Exception e) {
            Utility.log("Exception occurred: " + e.getMessage());
        }
    }


    /**
     * Discards pending selections only; permanent rows and rows with NULL status stay.
     */
    public void deleteAllTempRecord(){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // The status is inlined as a number from the constant, not from caller input.
            String query = "DELETE FROM "+TBL_PREFS+" WHERE " + STATUS + " = "+Status.TEMPORARY_SELECTION;
            db.execSQL(query);
        } catch (Exception e) {
            Utility.log("Exception occurred while deleting temp record: " + e.getMessage());
        }

    }

    /**
     * Removes every row regardless of category or status; deleteAllPreferencesRecord runs the same
     * statement.
     */
    public void deleteAllRecord(){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "DELETE FROM "+TBL_PREFS;
            db.execSQL(query);
            Utility.log("Deleted All Record Successfully");
        } catch (Exception e) {
            Utility.log("Exception occurred while deleting al record: " + e.getMessage());
        }
    }

    public void updateTempToPermanentRecords(){
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            // The WHERE clause spells the column as the literal "status", which equals the STATUS
            // constant. Rows with status 2 become 1, and all other rows are untouched.
            String query = "UPDATE "+TBL_PREFS+" SET "+STATUS+"="+Status.PERMANENT_SELECTION+" WHERE status = "+Status.TEMPORARY_SELECTION;
            db.execSQL(query);
            Utility.log("Updated temp to permanent records");
        } catch (Exception e) {
            Utility.log("Exception occurred while updating temp record: " + e.getMessage());
        }
    }

    /**
     * Returns 0 both when no temporary rows exist and when the query throws.
     */
    public int getNumberOfTempRecords(){
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            String query = "SELECT * FROM "+TBL_PREFS+" WHERE " + STATUS + " = ?";
            // The bind argument is the text "2"; the column's INTEGER affinity converts it, so it
            // matches stored 2.
            Cursor cursor = db.rawQuery(query,new String[]{String.valueOf(Status.TEMPORARY_SELECTION)});
            // moveToNext only checks that the result is non-empty. getCount then gives the full
            // row count, so three temporary rows return 3.
            if(cursor.moveToNext()){
                Utility.log("Records Count: "+cursor.getCount());
                int count = cursor.getCount();
                cursor.close();
                return count;
            }else{
                cursor.close();
                return 0;
            }
        } catch (Exception e) {
            Utility.log("Exception occurred while counting number of temp record: " + e.getMessage());
            return 0;

        }
    }

    public void deleteAllPreferencesRecord(){

        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String query = "DELETE FROM "+TBL_PREFS;
            db.execSQL(query);
            Utility.log("Deleted all prefs record Successfully");
        } catch (Exception e) {
            Utility.log("Exception occurred while deleting record: " + e.getMessage());
        }

    }


    /**
     * Returns the rows of one category whose status is permanent or temporary, each copied into a
     * new LocalPrefsModel. The list is empty when nothing matches or the query throws.
     */
    public ArrayList<LocalPrefsModel> getPrefsForFilter(String category) {
        ArrayList<LocalPrefsModel> filtersList = new ArrayList<>();

        try {

            SQLiteDatabase db = this.getReadableDatabase();

            String query = "SELECT * FROM " + TBL_PREFS + " WHERE " + CATEGORY + " = ? AND (" + STATUS + " = " + Status.PERMANENT_SELECTION+" OR "+STATUS+" = "+Status.TEMPORARY_SELECTION+")";
            Cursor cursor = db.rawQuery(query, new String[]{category});

            while (cursor.moveToNext()) {
                LocalPrefsModel filter = new LocalPrefsModel();
                filter.setLocalId(cursor.getInt(cursor.getColumnIndex(LOCAL_ID)));
                filter.setCategory(cursor.getString(cursor.getColumnIndex(CATEGORY)));
                filter.setTitle(cursor.getString(cursor.getColumnIndex(TITLE)));
                filter.setThumb(cursor.getString(cursor.getColumnIndex(THUMB)));
                filter.setDesc(cursor.getString(cursor.getColumnIndex(DESC)));
                filter.setPrefsId(cursor.getString(cursor.getColumnIndex(PREFS_ID)));
                filter.setStatus(cursor.getInt(cursor.getColumnIndex(STATUS)));
                filtersList.add(filter);
            }

            cursor.close();
            // Closing the shared handle is recoverable, because the next get call reopens it.
            db.close();

        } catch (Exception e) {
            Utility.log("Exception occurred: " + e.getMessage());
        }
        return filtersList;
    }

    /**
     * Returns the titles of every row in the category in cursor order, whatever its status,
     * including NULL. The list is empty on no match or error.
     */
    public ArrayList<String> getPrefSeparatedInArray(String category) {
        ArrayList<String> prefsArray = new ArrayList<>();
        StringBuilder prefsBuilder = new StringBuilder();
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = "SELECT * FROM " + TBL_PREFS + " WHERE " + CATEGORY + " = ?";
            Cursor cursor = db.rawQuery(query, new String[]{category});

            while (cursor.moveToNext()) {

                prefsBuilder.append(cursor.getString(cursor.getColumnIndex(TITLE))).append(",");
                prefsArray.add(cursor.getString(cursor.getColumnIndex(TITLE)));

            }
            // Strips the final comma; the list returned below is not affected.
            if (prefsBuilder.toString().endsWith(",")) {
                prefsBuilder = new StringBuilder(prefsBuilder.substring(0, prefsBuilder.length() - 1));

            }
            cursor.close();
            db.close();

        } catch (Exception e) {
            Utility.log("Exception occurred: " + e.getMessage());
        }
        return prefsArray;
    }

    /**
     * Joins the category's titles with commas, so rows "A" and "B" give "A,B". It returns an empty
     * string when there are no rows or the query throws.
     */
    public String getPrefSeparatedByCommas(String category) {
        StringBuilder prefsBuilder = new StringBuilder();
        try {
            SQLiteDatabase db = this.getReadableDatabase();

            String query = "SELECT * FROM " + TBL_PREFS + " WHERE " + CATEGORY + " = ?";
            Cursor cursor = db.rawQuery(query, new String[]{category});

            while (cursor.moveToNext()) {

                prefsBuilder.append(cursor.getString(cursor.getColumnIndex(TITLE))).append(",");

            }
            // Removes only the trailing separator; an empty builder fails the check and stays
            // empty.
            if (prefsBuilder.toString().endsWith(",")) {
                prefsBuilder = new StringBuilder(prefsBuilder.substring(0, prefsBuilder.length() - 1));

            }
            cursor.close();
            db.close();

        } catch (Exception e) {
            Utility.log("Exception occurred: " + e.getMessage());
        }
        return prefsBuilder.toString();
    }


    /**
     * Drops the whole table if present and logs any exception instead of throwing it.
     */
    private void dropTables(SQLiteDatabase db) {
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TBL_PREFS);
        } catch (Exception e) {
            Utility.log("Couldn't delete tables: " + e.getMessage());
        }
    }


}
