/*
 * Stores three topic preferences, one through the bulk insert with status 0 and one each with the
 * permanent and temporary status constants through the single insert, and expects
 * getNumberOfTempRecords to count exactly one of them.
 */
package com.zalvarel.telenor.sqlite;

import static org.junit.Assert.assertEquals;

import com.zalvarel.telenor.models.LocalPrefsModel;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalDatabaseTest {

    @Test
    public void onlyPendingSelectionsCountAsTemporary() {
        LocalDatabase db = new LocalDatabase(RuntimeEnvironment.getApplication());
        ArrayList<LocalPrefsModel> plain = new ArrayList<>();
        plain.add(pref("Weather", 0));
        db.insertPrefs(plain);
        db.insertSinglePref(pref("Politics", LocalDatabase.Status.PERMANENT_SELECTION));
        db.insertSinglePref(pref("Sports", LocalDatabase.Status.TEMPORARY_SELECTION));

        assertEquals(1, db.getNumberOfTempRecords());
    }

    private static LocalPrefsModel pref(String title, int status) {
        // Builds a topic-category model whose id is the lowercased title, for example "Politics"
        // gives "politics", so the three rows have distinct ids.
        LocalPrefsModel model = new LocalPrefsModel();
        model.setCategory(LocalDatabase.Category.CATEGORY_TOPICS);
        model.setTitle(title);
        model.setPrefsId(title.toLowerCase());
        model.setStatus(status);
        return model;
    }
}
