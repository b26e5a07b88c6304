/*
 * Runs the sync services end to end against the server that Host.useServer sets up, after signing
 * in and setting "ob" to true. One test uploads two sessions, wipes the local database and
 * downloads them back. Another checks that MainActivity starts CheckActivity when e=6 and m=20.
 * The third presses the home screen's sync button, runs each service it starts through Host.run,
 * and waits for the label to read SYNCED. Queued services and work posted to the main looper run
 * only when a test drains or idles them.
 */
package com.calmerel.calmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.advancedbuteyko.advancedbuteykonew.R;

import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ScoreDatabase;

/** The sync: session upload and download, the key check and the home screen's sync button. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void signIn() throws Exception {
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        Host.useServer(app);
        Host.foreground(app);
        Host.signIn(prefs);
        prefs.edit().putBoolean("ob", true).apply();
    }

    @Test
    public void uploadedSessionsAreFlaggedAndADownloadBringsThemBack() throws Exception {
        ScoreDatabase scores = new ScoreDatabase(app);
        scores.openDatabase();
        // Two sessions whose date strings share the prefix 20261214 that the lookup below uses;
        // only the first has a non-empty text, "steady", which the download must restore.
        scores.insertScore(30, 34, 38, 41, 32, 1, 6, "steady", 600, "20261214093000", 0, 0, 0, 0, 0, 0, 0, 1, 12, "1.0", 0);
        scores.insertScore(28, 30, 33, 36, 29, 2, 6, "", 610, "20261214180000", 0, 0, 0, 0, 0, 0, 0, 1, 12, "1.0", 0);
        scores.closeDatabase();

        // After the post, stc3 must be set and the pending list empty, so both sessions count as
        // uploaded.
        Host.run(PostSessionDetailsActivity.class, new Intent());
        assertEquals(1, prefs.getInt("stc3", 0));
        scores.openDatabase();
        assertEquals(0, scores.getPendingScores().getCount());
        scores.closeDatabase();

        // Deleting the database file removes every local session, so the two rows found later can
        // only come from the download.
        app.deleteDatabase("scoredatabase2");
        Host.run(DownloadSessionDetailsActivity.class, new Intent());
        scores.openDatabase();
        Cursor cursor = scores.findScoresByDatePrefix("20261214");
        // Both sessions come back. The first row carries the first insert's 41 and "steady", and
        // its date string in dashed form, 2026-12-14 09:30:00.
        assertEquals(2, cursor.getCount());
        cursor.moveToFirst();
        assertEquals(41, cursor.getInt(cursor.getColumnIndex("s4")));
        assertEquals("steady", cursor.getString(cursor.getColumnIndex("cs")));
        assertEquals("2026-12-14 09:30:00", cursor.getString(cursor.getColumnIndex("de")));
        scores.closeDatabase();
    }

    @Test
    public void keyCheckLevelStartsCheckActivity() {
        prefs.edit().putInt("e", 6).putInt("m", 20).apply();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent service;
        // Drains the started services in order, skipping any that come before CheckActivity; if
        // none is CheckActivity, the loop ends on null and the assertion throws a
        // NullPointerException.
        do {
            service = shadowOf(main).getNextStartedService();
        } while (service != null && !service.getComponent().getClassName().equals(CheckActivity.class.getName()));
        assertEquals(CheckActivity.class.getName(), service.getComponent().getClassName());
    }

    @Test
    public void syncButtonRunsTheThreeServicesAndEndsSynced() throws Exception {
        prefs.edit().putLong("lu", System.currentTimeMillis()).apply();
        MainCardActivity home = Robolectric.setupActivity(MainCardActivity.class);
        home.findViewById(R.id.btnSync).performClick();
        // The label changes at the click, before any service has run.
        assertEquals("SYNCING...", home.syncLabel.getText().toString());
        int services = 0;
        // Runs each started service in turn until the queue is empty; a service that starts
        // another is picked up by this same loop.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; services++) {
            Host.run(Class.forName(service.getComponent().getClassName()).asSubclass(android.app.IntentService.class), service);
        }
        assertEquals(3, services);
        // A sync started while one still polls, as a resume may start one, ends the earlier poll.
        Timer first = home.syncTaskTimer;
        home.findViewById(R.id.btnSync).performClick();
        // Timer.schedule throws IllegalStateException once the timer has been cancelled, so this
        // shows that the second click cancelled the first poll's timer.
        assertThrows(IllegalStateException.class, () -> first.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
        // Sleeping lets the timer fire, and idling the main looper runs the label updates posted
        // there; the loop gives up after 10 seconds.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end
                && !home.syncLabel.getText().toString().equals("SYNCED"); ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("SYNCED", home.syncLabel.getText().toString());
    }
}
