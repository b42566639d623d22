/*
 * Checks DBHelper's upgrade from each old version 1 to 8: every round empties the content tables,
 * marks each model watched, sets the stored version back and reopens the database so DBHelper
 * upgrades it. Afterward a content table must have rows exactly when its step is at or above the
 * old version, watched must be reset, and gaz_aa must hold four rows.
 */
package com.evtevex.modelsgaz;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBHelperTest {

    /** The content table that each upgrade step, from version 1 to 8, rebuilds first. */
    private static final String[] STEP_TABLES = { "gaz_m1", "gaz_21", "gaz_24", "gaz_67b", "gaz_69", "btr_60p", "gaz_71", "gaz_aa" };

    @Test
    public void upgradeRebuildsContentTablesOfEachStepPassedAndModelLists() {
        Context context = RuntimeEnvironment.getApplication();
        for (int oldVersion = 1; oldVersion <= 8; oldVersion++) {
            SQLiteDatabase db = new DBHelper(context).getWritableDatabase();
            for (String table : STEP_TABLES) {
                db.delete(table, null, null);
            }
            db.execSQL("update car_models set watched = 1");
            // Closing after setVersion makes the next getWritableDatabase see the old version and
            // upgrade from it.
            db.setVersion(oldVersion);
            db.close();

            db = new DBHelper(context).getWritableDatabase();
            for (int step = 1; step <= 8; step++) {
                long rows = DatabaseUtils.queryNumEntries(db, STEP_TABLES[step - 1]);
                // For old version 3, gaz_m1 and gaz_21 must stay empty, and gaz_24 onward must be
                // refilled.
                assertEquals("version " + oldVersion + ", step " + step, step >= oldVersion, rows > 0);
            }
            // A sum of 0 means the upgrade clears every model's watched flag, whatever the old
            // version.
            assertEquals(0, DatabaseUtils.longForQuery(db, "select sum(watched) from car_models", null));
            assertEquals(4, DatabaseUtils.queryNumEntries(db, "gaz_aa"));
            db.close();
        }
    }
}
