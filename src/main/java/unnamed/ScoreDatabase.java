/*
 * Keeps session rows in one SQLite table named scores, each identified by the unique text key di,
 * and offers writes and cursor queries over it. openDatabase must run before any other data
 * method, because they all use the database field, which is null until then. Rows written on the
 * device start with sc 0 and are listed by getPendingScores; flagScoresByDateIds and importScores
 * set sc to 1. importScores merges rows from a JSON array, using dt for deletion and dvs as a
 * version counter, while onUpgrade adds columns to tables from older schema versions.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class ScoreDatabase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "scoredatabase2";
    /**
     * Raising this makes the helper call onUpgrade on existing files; only branches whose
     * newVersion equals it can run, so a new version needs its own branch for every older version.
     */
    private static final int DATABASE_VERSION = 5;
    /**
     * Null until openDatabase assigns it; every query and write below dereferences it without a
     * check.
     */
    public SQLiteDatabase database;

    public ScoreDatabase(Context context) {
        // A null CursorFactory gives the default cursors; the file is not opened until
        // getWritableDatabase runs in openDatabase.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        super.onConfigure(db);
        // onConfigure runs on each open, before onCreate or onUpgrade, so the setting applies to
        // every connection.
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Builds the full version-5 layout in one step, so a new file never passes through
        // onUpgrade. di is UNIQUE, so a second row with the same di makes insert fail and return
        // -1, and each lookup by di matches at most one row. These columns have no DEFAULT, unlike
        // the ALTER statements below, so a value left out of an insert is NULL.
        String CREATE_SCORE_TABLE = "CREATE TABLE scores("
                + "ri INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "de TEXT,"
                + "di TEXT UNIQUE,"
                + "s1 INTEGER,"
                + "s2 INTEGER,"
                + "s3 INTEGER,"
                + "s4 INTEGER,"
                + "s5 INTEGER,"
                + "ll INTEGER,"
                + "d INTEGER,"
                + "sc INTEGER,"
                + "cs TEXT,"
                + "sd INTEGER,"
                + "tz INTEGER,"
                + "t1 INTEGER,"
                + "t2 INTEGER,"
                + "t3 INTEGER,"
                + "t4 INTEGER,"
                + "t5 INTEGER,"
                + "h1 INTEGER,"
                + "h2 INTEGER,"
                + "sr INTEGER,"
                + "sp INTEGER,"
                + "dt INTEGER,"
                + "ed INTEGER,"
                + "vs TEXT,"
                + "dvs INTEGER,"
                + "wk INTEGER"
                + ")";

        db.execSQL(CREATE_SCORE_TABLE);

        Log.d("SQLITE database created", "sr");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (oldVersion != newVersion) {

            // Each branch matches one exact (oldVersion, newVersion) pair and adds every column
            // the old schema lacks in a single step, rather than chaining steps. With
            // DATABASE_VERSION at 5, only the branches with newVersion 5 can match.
            if (newVersion == 3 && oldVersion == 1) {
                // DEFAULT fills the new column in rows that already exist: sr becomes 1, sp 12, dt
                // and ed 0.
                String ALTER_TABLE_SR = "ALTER TABLE scores ADD COLUMN sr INTEGER DEFAULT 1;";
                String ALTER_TABLE_SP = "ALTER TABLE scores ADD COLUMN sp INTEGER DEFAULT 12;";
                String ALTER_TABLE_DT = "ALTER TABLE scores ADD COLUMN dt INTEGER DEFAULT 0;";
                String ALTER_TABLE_ED = "ALTER TABLE scores ADD COLUMN ed INTEGER DEFAULT 0;";
                db.execSQL(ALTER_TABLE_SR);
                db.execSQL(ALTER_TABLE_SP);
                db.execSQL(ALTER_TABLE_DT);
                db.execSQL(ALTER_TABLE_ED);
            }
            if (newVersion == 3 && oldVersion == 2) {
                String ALTER_TABLE_DT = "ALTER TABLE scores ADD COLUMN dt INTEGER DEFAULT 0;";
                String ALTER_TABLE_ED = "ALTER TABLE scores ADD COLUMN ed INTEGER DEFAULT 0;";
                db.execSQL(ALTER_TABLE_DT);
                db.execSQL(ALTER_TABLE_ED);
            }
            if (newVersion == 4 && oldVersion == 1) {
                String ALTER_TABLE_SR = "ALTER TABLE scores ADD COLUMN sr INTEGER DEFAULT 1;";
                String ALTER_TABLE_SP = "ALTER TABLE scores ADD COLUMN sp INTEGER DEFAULT 12;";
                String ALTER_TABLE_DT = "ALTER TABLE scores ADD COLUMN dt INTEGER DEFAULT 0;";
                String ALTER_TABLE_ED = "ALTER TABLE scores ADD COLUMN ed INTEGER DEFAULT 0;";
                // vs has no DEFAULT, so rows already present read NULL for it.
                String ALTER_TABLE_VS = "ALTER TABLE scores ADD COLUMN vs TEXT;";
                db.execSQL(ALTER_TABLE_SR);
                db.execSQL(ALTER_TABLE_SP);
                db.execSQL(ALTER_TABLE_DT);
                db.execSQL(ALTER_TABLE_ED);
                db.execSQL(ALTER_TABLE_VS);
            }
            if (newVersion == 4 && oldVersion == 2) {
                String ALTER_TABLE_DT = "ALTER TABLE scores ADD COLUMN dt INTEGER DEFAULT 0;";
                String ALTER_TABLE_ED = "ALTER TABLE scores ADD COLUMN ed INTEGER DEFAULT 0;";
                String ALTER_TABLE_VS = "ALTER TABLE scores ADD COLUMN vs TEXT;";
                db.execSQL(ALTER_TABLE_DT);
                db.execSQL(ALTER_TABLE_ED);
                db.execSQL(ALTER_TABLE_VS);
            }
            if (newVersion == 4 && oldVersion == 3) {
                String ALTER_TABLE_VS = "ALTER TABLE scores ADD COLUMN vs TEXT;";
                db.execSQL(ALTER_TABLE_VS);
            }
            // Version 1 lacks all seven columns sr through wk; the later branches show that
            // version 2 already had sr and sp, version 3 also dt and ed, and version 4 also vs.
            if (newVersion == 5 && oldVersion == 1) {
                String ALTER_TABLE_SR = "ALTER TABLE scores ADD COLUMN sr INTEGER DEFAULT 1;";
                String ALTER_TABLE_SP = "ALTER TABLE scores ADD COLUMN sp INTEGER DEFAULT 12;";
                String ALTER_TABLE_DT = "ALTER TABLE scores ADD COLUMN dt INTEGER DEFAULT 0;";
                String ALTER_TABLE_ED = "ALTER TABLE scores ADD COLUMN ed INTEGER DEFAULT 0;";
                String ALTER_TABLE_VS = "ALTER TABLE scores ADD COLUMN vs TEXT;";
                // Existing rows get dvs 0, so importScores replaces them with any incoming
                // non-deleted row whose version is above 0.
                String ALTER_TABLE_DVS = "ALTER TABLE scores ADD COLUMN dvs INTEGER DEFAULT 0;";
                String ALTER_TABLE_WK = "ALTER TABLE scores ADD COLUMN wk INTEGER DEFAULT 0;";
                db.execSQL(ALTER_TABLE_SR);
                db.execSQL(ALTER_TABLE_SP);
                db.execSQL(ALTER_TABLE_DT);
                db.execSQL(ALTER_TABLE_ED);
                db.execSQL(ALTER_TABLE_VS);
                db.execSQL(ALTER_TABLE_DVS);
                db.execSQL(ALTER_TABLE_WK);
            }
            if (newVersion == 5 && oldVersion == 2) {
                String ALTER_TABLE_DT = "ALTER TABLE scores ADD COLUMN dt INTEGER DEFAULT 0;";
                String ALTER_TABLE_ED = "ALTER TABLE scores ADD COLUMN ed INTEGER DEFAULT 0;";
                String ALTER_TABLE_VS = "ALTER TABLE scores ADD COLUMN vs TEXT;";
                String ALTER_TABLE_DVS = "ALTER TABLE scores ADD COLUMN dvs INTEGER DEFAULT 0;";
                String ALTER_TABLE_WK = "ALTER TABLE scores ADD COLUMN wk INTEGER DEFAULT 0;";
                db.execSQL(ALTER_TABLE_DT);
                db.execSQL(ALTER_TABLE_ED);
                db.execSQL(ALTER_TABLE_VS);
                db.execSQL(ALTER_TABLE_DVS);
                db.execSQL(ALTER_TABLE_WK);
            }
            if (newVersion == 5 && oldVersion == 3) {
                String ALTER_TABLE_VS = "ALTER TABLE scores ADD COLUMN vs TEXT;";
                String ALTER_TABLE_DVS = "ALTER TABLE scores ADD COLUMN dvs INTEGER DEFAULT 0;";
                String ALTER_TABLE_WK = "ALTER TABLE scores ADD COLUMN wk INTEGER DEFAULT 0;";
                db.execSQL(ALTER_TABLE_VS);
                db.execSQL(ALTER_TABLE_DVS);
                db.execSQL(ALTER_TABLE_WK);
            }
            if (newVersion == 5 && oldVersion == 4) {
                String ALTER_TABLE_DVS = "ALTER TABLE scores ADD COLUMN dvs INTEGER DEFAULT 0;";
                String ALTER_TABLE_WK = "ALTER TABLE scores ADD COLUMN wk INTEGER DEFAULT 0;";
                db.execSQL(ALTER_TABLE_DVS);
                db.execSQL(ALTER_TABLE_WK);
            }
        }
    }

    /**
     * Rewrites the five scores, cs and h2 of the row whose di equals dateid and returns how many
     * rows changed: 0 when no row has that di, otherwise 1 since di is unique. The int count from
     * update is widened to long.
     */
    public long updateComment(int score1, int score2, int score3, int score4, int score5,
                              String delimitedcomments,
                              String dateid,
                              int h2
    ) {
        delimitedcomments = delimitedcomments.replaceAll("'", "'");
        Log.d("Comment to be added: ", delimitedcomments +  "DayNumberInt");
        ContentValues values = new ContentValues();
        values.put("cs", delimitedcomments);
        values.put("h2", h2);
        // dvs is set to 1 rather than incremented: a later importScores row for this di with
        // version 1 is skipped, since 1 > 1 is false, while version 2 overwrites it.
        values.put("dvs", 1);
        values.put("s1", score1);
        values.put("s2", score2);
        values.put("s3", score3);
        values.put("s4", score4);
        values.put("s5", score5);
        // sc 0 returns the row to the set listed by getPendingScores.
        values.put("sc", 0);

        return database.update("scores", values, "di = ?", new String[]{String.valueOf(dateid)});
    }

    // Inserts unknown rows, marks rows as deleted, or updates rows whose stored dvs is lower than the incoming one.
    public void importScores(JSONArray scoreArray) {
        // Each element must itself be a JSON array read by position: index 11 gives di, 24 dt, 28
        // ed and 30 dvs, and the data fields come from 2 to 10, 12, 14 to 21, 29 and 31. A read
        // that fails is printed and leaves the local default, 0 or an empty string.
        int countScores = scoreArray.length();
        for (int i = 0; i < countScores; i++) {
            JSONArray currentScoreArray = null;
            try {
                currentScoreArray = scoreArray.getJSONArray(i);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String dateid = "";
            try {
                dateid = currentScoreArray.getString(11);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int deleted = 0;
            try {
                deleted = currentScoreArray.getInt(24);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int edited = 0;
            try {
                edited = currentScoreArray.getInt(28);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            int version = 0;
            try {
                version = currentScoreArray.getInt(30);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // di is unique, so the cursor holds at most one row.
            String selectQuery = "SELECT dvs FROM scores WHERE di = ?";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{dateid});
            int scorecount = cursor.getCount();

            if (scorecount > 0) {

                int item_version = 0;

                if (cursor.moveToFirst()) {
                    // The query selects only dvs, so its column index is 0.
                    item_version = cursor.getInt(cursor.getColumnIndex("dvs"));
                }

                // Deletion wins over the version check: an incoming 1 sets only dt to 1, whatever
                // the versions, and leaves every other column as stored.
                if (deleted == 1) {
                    Log.d("Session to be deleted: ", "" + dateid + "(dateid)");
                    ContentValues delValues = new ContentValues();
                    delValues.put("dt", deleted);
                    database
                            .update(
                                    "scores", delValues, "di = ?", new String[]{dateid});

                }else if (version > item_version) {

                    // Reached only when the incoming version is strictly higher, e.g. stored dvs 2
                    // and incoming 3; an equal or lower version leaves the row untouched. Unlike
                    // an insert, this path leaves d, sd, de, di, sr and sp as stored.
                    int sc1 = 0;
                    try {
                        sc1 = currentScoreArray.getInt(2);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int sc2 = 0;
                    try {
                        sc2 = currentScoreArray.getInt(3);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int sc3 = 0;
                    try {
                        sc3 = currentScoreArray.getInt(4);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int sc4 = 0;
                    try {
                        sc4 = currentScoreArray.getInt(5);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int sc5 = 0;
                    try {
                        sc5 = currentScoreArray.getInt(6);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int intlocation = 0;
                    try {
                        intlocation = currentScoreArray.getInt(7);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String comments = "";
                    try {
                        comments = currentScoreArray.getString(12);
                        // Single and double quotes in the text are each replaced by a dash before
                        // storing; vs gets the same treatment.
                        comments = comments.replace("'", "-");
                        comments = comments.replace("\"", "-");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int rtz = 0;
                    try {
                        rtz = currentScoreArray.getInt(14);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int rt1 = 0;
                    try {
                        rt1 = currentScoreArray.getInt(15);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int rt2 = 0;
                    try {
                        rt2 = currentScoreArray.getInt(16);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int rt3 = 0;
                    try {
                        rt3 = currentScoreArray.getInt(17);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int rt4 = 0;
                    try {
                        rt4 = currentScoreArray.getInt(18);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int rt5 = 0;
                    try {
                        rt5 = currentScoreArray.getInt(19);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int rth1 = 0;
                    try {
                        rth1 = currentScoreArray.getInt(20);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int rth2 = 0;
                    try {
                        rth2 = currentScoreArray.getInt(21);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    String vs = "";
                    try {
                        vs = currentScoreArray.getString(29);
                        vs = vs.replace("'", "-");
                        vs = vs.replace("\"", "-");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int wk = 0;
                    try {
                        wk = currentScoreArray.getInt(31);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    Log.d("Session to be edited: ", "" + dateid + "(dateid)");
                    ContentValues uppValues = new ContentValues();
                    uppValues.put("s1", sc1);
                    uppValues.put("s2", sc2);
                    uppValues.put("s3", sc3);
                    uppValues.put("s4", sc4);
                    uppValues.put("s5", sc5);
                    // sc 1 keeps rows received by import out of getPendingScores.
                    uppValues.put("sc", 1);
                    uppValues.put("t1", rt1);
                    uppValues.put("t2", rt2);
                    uppValues.put("t3", rt3);
                    uppValues.put("t4", rt4);
                    uppValues.put("t5", rt5);
                    uppValues.put("h1", rth1);
                    uppValues.put("h2", rth2);
                    uppValues.put("tz", rtz);
                    uppValues.put("ll", intlocation);
                    uppValues.put("cs", comments);
                    // deleted is not 1 on this path, so dt takes whatever other value arrived,
                    // such as 0.
                    uppValues.put("dt", deleted);
                    uppValues.put("ed", edited);
                    uppValues.put("vs", vs);
                    // Storing the incoming version means a later import must carry a higher one to
                    // change this row again.
                    uppValues.put("dvs", version);
                    uppValues.put("wk", wk);


                    database
                            .update(
                                    "scores", uppValues, "di = ?", new String[]{dateid});
                }

                // Closes the cursor after whichever branch ran, including when the row was left
                // unchanged.
                cursor.close();
            } else {
                // Only the count was needed, so the cursor is closed before the insert.
                cursor.close();
                int sc1 = 0;
                try {
                    sc1 = currentScoreArray.getInt(2);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int sc2 = 0;
                try {
                    sc2 = currentScoreArray.getInt(3);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int sc3 = 0;
                try {
                    sc3 = currentScoreArray.getInt(4);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int sc4 = 0;
                try {
                    sc4 = currentScoreArray.getInt(5);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int sc5 = 0;
                try {
                    sc5 = currentScoreArray.getInt(6);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int intlocation = 0;
                try {
                    intlocation = currentScoreArray.getInt(7);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // d, sd and de are read only for new rows; the update path above never changes
                // them.
                int rd = 0;
                try {
                    rd = currentScoreArray.getInt(8);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int rs = 0;
                try {
                    rs = currentScoreArray.getInt(9);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String de = "";
                try {
                    de = currentScoreArray.getString(10);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String comments = "";
                try {
                    comments = currentScoreArray.getString(12);
                    comments = comments.replace("'", "-");
                    comments = comments.replace("\"", "-");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int rtz = 0;
                try {
                    rtz = currentScoreArray.getInt(14);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int rt1 = 0;
                try {
                    rt1 = currentScoreArray.getInt(15);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int rt2 = 0;
                try {
                    rt2 = currentScoreArray.getInt(16);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int rt3 = 0;
                try {
                    rt3 = currentScoreArray.getInt(17);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int rt4 = 0;
                try {
                    rt4 = currentScoreArray.getInt(18);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int rt5 = 0;
                try {
                    rt5 = currentScoreArray.getInt(19);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int rth1 = 0;
                try {
                    rth1 = currentScoreArray.getInt(20);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int rth2 = 0;
                try {
                    rth2 = currentScoreArray.getInt(21);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                String vs = "";
                try {
                    vs = currentScoreArray.getString(29);
                    vs = vs.replace("'", "-");
                    vs = vs.replace("\"", "-");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int wk = 0;
                try {
                    wk = currentScoreArray.getInt(31);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ContentValues values = new ContentValues();
                values.put("s1", sc1);
                values.put("s2", sc2);
                values.put("s3", sc3);
                values.put("s4", sc4);
                values.put("s5", sc5);
                // Imported rows start with sc 1, unlike rows from insertScore, so they are not
                // listed as pending.
                values.put("sc", 1);
                values.put("t1", rt1);
                values.put("t2", rt2);
                values.put("t3", rt3);
                values.put("t4", rt4);
                values.put("t5", rt5);
                values.put("d", rd);
                values.put("h1", rth1);
                values.put("h2", rth2);
                values.put("tz", rtz);
                values.put("sd", rs);
                values.put("ll", intlocation);
                values.put("de", de);
                values.put("di", dateid);
                values.put("cs", comments);
                values.put("dt", deleted);
                values.put("ed", edited);
                values.put("vs", vs);
                values.put("dvs", version);
                values.put("wk", wk);


                // sr and sp are not set, so they take the column default, which is NULL on a table
                // built by onCreate.
                database.insert("scores", null, values);
            }
        }
    }

    /**
     * Adds a row created on the device and returns its row id, or -1 when the insert fails, for
     * example when di already exists. The row starts with sc 0, dt 0, ed 0 and dvs 0, so it is
     * pending and carries version 0.
     */
    public long insertScore(
            int s1,
            int s2,
            int s3,
            int s4,
            int s5,
            int rs,
            int intlocation,
            String de,
            int rd,
            String di,
            int rt1,
            int rt2,
            int rt3,
            int rt4,
            int rt5,
            int rth1,
            int rth2,
            int rsr,
            int rsp,
            String vs,
            int wk
    ) {
        // di is expected as fourteen digits in year, month, day, hour, minute, second order; this
        // format uses the default locale and time zone.
        DateFormat originalFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        // If di does not parse, dey keeps the current time, so de records the moment of the call
        // instead.
        Date dey = new Date();
        try {
            dey = originalFormat.parse(di);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        String newDePattern = "yyyy-MM-dd HH:mm:ss";
        // Locale.US keeps the digits ASCII, as SQLite writes them, whatever the device language.
        SimpleDateFormat newDateFormat = new SimpleDateFormat(newDePattern, Locale.US);
        // Both formats use the default time zone, so the digits of di are only regrouped from
        // yyyyMMddHHmmss into yyyy-MM-dd HH:mm:ss, a text form that sorts in time order and that
        // getRecentScores compares against SQLite's datetime.
        String newDe = newDateFormat.format(dey);

        ContentValues values = new ContentValues();
        values.put("s1", s1);
        values.put("s2", s2);
        values.put("s3", s3);
        values.put("s4", s4);
        values.put("s5", s5);
        values.put("sc", 0);
        values.put("t1", rt1);
        values.put("t2", rt2);
        values.put("t3", rt3);
        values.put("t4", rt4);
        values.put("t5", rt5);
        values.put("d", rd);
        values.put("h1", rth1);
        values.put("h2", rth2);
        // tz comes from the device's current zone, not from a parameter, as seconds from
        // getTimeZoneOffsetSeconds.
        values.put("tz", getTimeZoneOffsetSeconds());
        values.put("sd", rs);
        values.put("ll", intlocation);
        values.put("de", newDe);
        values.put("di", di);
        // The parameter named de is stored in cs; column de gets newDe built above.
        values.put("cs", de.replaceAll("'", "'"));
        values.put("sr", rsr);
        values.put("sp", rsp);
        values.put("dt", 0);
        values.put("ed", 0);
        values.put("vs", vs);
        values.put("dvs", 0);
        values.put("wk", wk);

        Log.d("Steps1: ", rt1 + " steps2: " + rt2 +rt3 +rt4 +rt5 + " version: " + vs);

        return database.insert("scores", null, values);

    }

    /**
     * Takes the listed rows out of the pending set, so getPendingScores stops returning them.
     */
    public void flagScoresByDateIds(List dateids) {
        // Sets sc to 1 for every given dateid whose length is not 9
        ContentValues values = new ContentValues();
        // The string "1" goes into an INTEGER column, where SQLite's type affinity stores it as
        // the integer 1, so sc = 0 tests elsewhere treat it as a number.
        values.put("sc", "1");


        // dateids is a raw List; each element is cast to String, so an element of any other type
        // throws ClassCastException.
        for (int i = 0; i < dateids.size(); i++){
            String dateid = (String) dateids.get(i);
            Log.d("dateid stringlength", String.valueOf(dateid.length()));
            // Ids of exactly nine characters are skipped, while a fourteen-character di like those
            // insertScore parses is updated; an id matching no row changes nothing.
            if (!(dateid.length() == 9)) {
                database
                        .update(
                                "scores", values, "di = ?", new String[]{dateid});
            }
        }
    }

    /**
     * Returns at most 400 rows with sc 0, highest di first; since di is TEXT the order is by
     * characters, which equals time order for digit strings of the same length. Further pending
     * rows come back on later calls once these are flagged.
     */
    public Cursor getPendingScores() {
        int loadcount = 400;
        return database.rawQuery("SELECT * FROM scores WHERE sc"
                + " = 0"  + " ORDER BY di DESC LIMIT " + loadcount, null);
    }

    /**
     * dt = 0 drops rows marked deleted and also rows whose dt is NULL, since NULL = 0 is not true.
     * Results run from the lowest di upward.
     */
    public Cursor getActiveScores() {
        return database.rawQuery("SELECT * FROM scores WHERE "
                + "di != 0 AND dt = 0" +
                " ORDER BY di ASC", null);
    }

    /**
     * Same filter as getActiveScores plus a list of excluded ll values; a row whose ll is NULL is
     * dropped too, since each != test on NULL is not true.
     */
    public Cursor getFilteredScores() {
        return database.rawQuery("SELECT * FROM scores WHERE"
                + " ll != 26"
                + " AND ll != 27"
                + " AND ll != 28"
                + " AND ll != 29"
                + " AND ll != 30"
                + " AND ll != 31"
                + " AND ll != 39"
                + " AND ll != 40"
                + " AND ll != 53"
                + " AND ll != 54"
                + " AND ll != 55"
                + " AND ll != 56"
                + " AND ll != 57"
                + " AND ll != 58" +
                " AND di != 0 AND dt = 0" +
                " ORDER BY di ASC", null);
    }

    /**
     * Keeps rows whose de text sorts after the moment 35 days ago. datetime('now') is UTC while
     * insertScore writes de in local time, so the cut-off shifts by the device offset. ll > 0 also
     * drops rows whose ll is NULL, zero or negative.
     */
    public Cursor getRecentScores() {
        return database.rawQuery("SELECT * FROM scores"
                + " WHERE di != 0 AND "
                + "dt = 0 AND ll > 0 AND "
                + "de > datetime('now', '-35 days')" +
                " ORDER BY di DESC", null);
    }

    /**
     * The prefix is bound as a parameter with % appended, so it matches di values that start with
     * it; a % or _ inside the prefix also acts as a wildcard. With the yyyyMMddHHmmss layout, six
     * digits select one month and eight one day.
     */
    public Cursor findScoresByDatePrefix(String dateprefix) {
        String filterQuery =
                "SELECT * FROM scores WHERE "
                        + "di != 0 AND dt = 0 AND ll > 0 AND di LIKE ?" +
                        " ORDER BY di ASC";

        return database.rawQuery(filterQuery, new String[]{dateprefix + "%"});
    }


    /**
     * The first call creates or upgrades the file through onCreate or onUpgrade; it must run
     * before any other data method, since they all use this field.
     */
    public void openDatabase() {
        database = this.getWritableDatabase();
    }

    public void closeDatabase() {
        // Does nothing when the database was never opened or is already closed; the field keeps
        // pointing at the closed object until openDatabase runs again.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Returns the default zone's standard offset from UTC in seconds; getRawOffset ignores
     * daylight saving, so the value does not change with the season. For a zone at UTC+5:30 the
     * raw offset is 19800000 ms, which converts to 19800.
     */
    public final long getTimeZoneOffsetSeconds() {
        TimeZone tz = new GregorianCalendar().getTimeZone();
        int mSeconds = tz.getRawOffset();
        return TimeUnit.SECONDS.convert(mSeconds, TimeUnit.MILLISECONDS);
    }
}
