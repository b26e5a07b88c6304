/*
 * Exercises ScoreDatabase directly on Robolectric's SQLite. One test builds each older schema by
 * hand and checks that opening upgrades it with the row kept. Another imports JSON session rows to
 * check the version and deletion rules, and others check the pending flag and the two chart
 * queries. Each test opens the database, works only through its methods or its database field, and
 * closes it.
 */
package com.calmerel.calmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ScoreDatabase;

/** The score table: its upgrades, the import from the server and the screens' queries. */
@RunWith(RobolectricTestRunner.class)
public class ScoreDatabaseTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ScoreDatabase scores = new ScoreDatabase(app);

    /**
     * Reads from the cursor's current position with moveToNext, so callers pass a fresh cursor;
     * numbers come back as text, such as "20", and the cursor is closed here.
     */
    private static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndex(name)));
        }
        cursor.close();
        return values;
    }

    /**
     * Every row gets scores 30 to 34; only the date id and level vary, and di is UNIQUE, so each
     * call needs a new date id.
     */
    private void insert(String dateId, int level) {
        scores.insertScore(30, 31, 32, 33, 34, 1, level, "", 600, dateId, 0, 0, 0, 0, 0, 0, 0, 1, 12, "1.0", 0);
    }

    /**
     * Fills 32 slots with 0 and then sets chosen positions. The import test reads back index 2 as
     * s1 and index 12, which holds an apostrophe and double quotes, as cs; index 24 is the
     * deletion flag and index 30 the version that the import rules compare.
     */
    private static JSONArray session(String dateId, int firstScore, int deleted, int version) throws Exception {
        JSONArray row = new JSONArray();
        for (int i = 0; i < 32; i++) {
            row.put(0);
        }
        return row.put(2, firstScore).put(7, 3).put(10, "2026-12-01 08:00:00").put(11, dateId).put(12, "it's \"ok\"")
                .put(24, deleted).put(29, "1.0").put(30, version);
    }

    @Test
    public void upgradesFromEachOlderVersionKeepTheRows() {
        // added[i] holds the columns a schema gains after version i. The loop appends added[1] up
        // to added[version-1], so version 3 gets sr, sp, dt and ed, and version 1 gets the base
        // table only.
        String[] added = {"", ", sr INTEGER, sp INTEGER", ", dt INTEGER, ed INTEGER", ", vs TEXT"};
        for (int version = 1; version <= 4; version++) {
            // Deleting first makes each pass start from the hand-built schema instead of the
            // previous pass's upgraded file.
            app.deleteDatabase("scoredatabase2");
            StringBuilder create = new StringBuilder("CREATE TABLE scores(ri INTEGER PRIMARY KEY AUTOINCREMENT, de TEXT, di TEXT UNIQUE,"
                    + " s1 INTEGER, s2 INTEGER, s3 INTEGER, s4 INTEGER, s5 INTEGER, ll INTEGER, d INTEGER, sc INTEGER, cs TEXT, sd INTEGER,"
                    + " tz INTEGER, t1 INTEGER, t2 INTEGER, t3 INTEGER, t4 INTEGER, t5 INTEGER, h1 INTEGER, h2 INTEGER");
            for (int i = 1; i < version; i++) {
                create.append(added[i]);
            }
            SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("scoredatabase2"), null);
            old.execSQL(create + ")");
            // Versions from 3 on wrote dt themselves; below it, the upgrade's default fills it.
            old.execSQL("INSERT INTO scores (de, di, s1, ll, sc" + (version >= 3 ? ", dt" : "") + ") VALUES ('2026-12-01 08:00:00',"
                    + " '20261201080000', 27, 4, 1" + (version >= 3 ? ", 0" : "") + ")");
            // Setting user_version makes openDatabase treat the file as this older version, and
            // the asserted new columns show that the upgrade from it ran.
            old.setVersion(version);
            old.close();

            scores.openDatabase();
            Cursor row = scores.getActiveScores();
            assertTrue("version " + version, row.moveToFirst());
            assertEquals(27, row.getInt(row.getColumnIndex("s1")));
            // wk is absent from every hand-built schema, so reading 0 shows the upgrade added it.
            assertEquals(0, row.getInt(row.getColumnIndex("wk")));
            // sp gets 12 only when the upgrade creates the column, which happens from version 1;
            // from version 2 on the column already exists with NULL, and getInt reads NULL as 0.
            assertEquals(version == 1 ? 12 : 0, row.getInt(row.getColumnIndex("sp")));
            row.close();
            // A fresh insert after the upgrade must work, giving two active rows.
            insert("20261202080000", 5);
            assertEquals(2, scores.getActiveScores().getCount());
            scores.closeDatabase();
        }
    }

    @Test
    public void importInsertsUpdatesOnlyOnAHigherVersionAndOnlyFlagsADeletion() throws Exception {
        scores.openDatabase();
        scores.importScores(new JSONArray().put(session("20261201080000", 20, 0, 1)));
        // The same date id at the same version 1 is ignored, so s1 stays 20 rather than 21.
        scores.importScores(new JSONArray().put(session("20261201080000", 21, 0, 1)));
        assertEquals(Arrays.asList("20"), column(scores.getActiveScores(), "s1"));
        // Apostrophes and double quotes in the comment are replaced by "-" on import.
        assertEquals(Arrays.asList("it-s -ok-"), column(scores.getActiveScores(), "cs"));
        // Imported rows are not pending.
        assertEquals(0, scores.getPendingScores().getCount());

        scores.importScores(new JSONArray().put(session("20261201080000", 22, 0, 2)));
        assertEquals(Arrays.asList("22"), column(scores.getActiveScores(), "s1"));

        // A deletion at version 3 hides the row from active queries but changes nothing else: the
        // raw query still finds s1 22 and dvs 2 from the version-2 update.
        scores.importScores(new JSONArray().put(session("20261201080000", 23, 1, 3)));
        assertEquals(0, scores.getActiveScores().getCount());
        Cursor all = scores.database.rawQuery("SELECT s1, dvs FROM scores", null);
        all.moveToFirst();
        assertEquals(22, all.getInt(0));
        assertEquals(2, all.getInt(1));
        all.close();
        scores.closeDatabase();
    }

    @Test
    public void pendingRowsAreFlaggedExceptIdsOfLengthNine() {
        scores.openDatabase();
        insert("20261201080000", 3);
        // The nine-character id stays pending even after it is flagged, while the full-length id
        // is cleared.
        insert("202612010", 3);
        assertEquals(2, scores.getPendingScores().getCount());
        scores.flagScoresByDateIds(Arrays.asList("20261201080000", "202612010"));
        assertEquals(Arrays.asList("202612010"), column(scores.getPendingScores(), "di"));
        scores.closeDatabase();
    }

    @Test
    public void chartQueriesLeaveOutWhatTheyShould() throws Exception {
        // Date ids use the yyyyMMddHHmmss form and are spaced a second apart from now, so they
        // differ and sort by age; two rows sit 40 and 50 days back.
        SimpleDateFormat dateId = new SimpleDateFormat("yyyyMMddHHmmss");
        long now = System.currentTimeMillis();
        scores.openDatabase();
        insert(dateId.format(new Date(now - 1000)), 5);
        insert(dateId.format(new Date(now - 2000)), 26);
        insert(dateId.format(new Date(now - 3000)), 0);
        insert(dateId.format(new Date(now - 4000)), 7);
        insert(dateId.format(new Date(now - 40 * 86400000L)), 6);
        // Importing a deletion for the level-7 row's date id removes it from both queries.
        scores.importScores(new JSONArray().put(session(dateId.format(new Date(now - 4000)), 0, 1, 1)));

        // A device language with other digits still stores a date that SQLite compares.
        Locale language = Locale.getDefault();
        // dateId was built before the switch, so the id keeps its digits; only formatting done
        // inside insertScore sees the new default, which is restored right after.
        Locale.setDefault(new Locale("fa", "IR"));
        insert(dateId.format(new Date(now - 50 * 86400000L)), 26);
        Locale.setDefault(language);

        // The filtered query leaves out both level-26 rows and the deleted row, and lists the rest
        // oldest first: 6, then 0, then 5.
        assertEquals(Arrays.asList("6", "0", "5"), column(scores.getFilteredScores(), "ll"));
        // The recent query returns only the two newest surviving rows, newest first: levels 5 and
        // 26.
        assertEquals(Arrays.asList("5", "26"), column(scores.getRecentScores(), "ll"));
        scores.closeDatabase();
    }
}
