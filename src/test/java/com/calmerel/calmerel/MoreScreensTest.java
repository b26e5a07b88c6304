/*
 * Launches the screens reached from the home screens and drives them with Robolectric. The table
 * test seeds ScoreDatabase, edits a row through its dialog and reads the pending rows back. The
 * reset test runs AsyncTask work inline so the request to the server prepared by Host completes
 * during the click. Other tests follow started intents into CourseActivity and LevelsActivity. The
 * tests share state only through the default prefs and the score database file.
 */
package com.calmerel.calmerel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.advancedbuteyko.advancedbuteykonew.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.ScoreDatabase;

/** The screens that the home screens' buttons and links open. */
@RunWith(RobolectricTestRunner.class)
public class MoreScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Each list child is expected to be a TextView; any other view type makes the cast throw.
     */
    private static String text(ViewGroup list, int row) {
        return ((TextView) list.getChildAt(row)).getText().toString();
    }

    @Test
    public void tableListsTheSessionsAndSavesAnEditAsPending() {
        ScoreDatabase scores = new ScoreDatabase(app);
        scores.openDatabase();
        // Only this row carries 7 in that position, and the pending-row check later reads 7 back
        // from h2, which shows the edit keeps that column.
        scores.insertScore(30, 34, 38, 41, 32, 1, 6, "steady", 600, "20261214093000", 0, 0, 0, 0, 0, 0, 7, 1, 12, "1.0", 0);
        scores.insertScore(28, 30, 33, 36, 29, 2, 7, "", 610, "20261214180000", 0, 0, 0, 0, 0, 0, 0, 1, 12, "1.0", 0);
        // Flagging both date ids means neither row counts as pending before the edit, so only the
        // edit can make one pending again.
        scores.flagScoresByDateIds(Arrays.asList("20261214093000", "20261214180000"));
        // Closing lets the activity open its own connection; the test reopens the database
        // afterwards to check the result.
        scores.closeDatabase();

        TableActivity table = Robolectric.setupActivity(TableActivity.class);
        assertEquals(2, table.rowsView.getChildCount());
        // A row shows the date id as a formatted timestamp, "Level" with ll, a newline and the
        // five scores joined by two spaces, then the comment. The second row has an empty comment
        // and ends after its last score.
        assertEquals("2026-12-14 09:30:00  Level 6\n30  34  38  41  32  steady", text(table.rowsView, 0));
        assertEquals("2026-12-14 18:00:00  Level 7\n28  30  33  36  29", text(table.rowsView, 1));

        table.rowsView.getChildAt(0).performClick();
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.editScore4)).setText("50");
        ((EditText) edit.findViewById(R.id.editComment)).setText("better");
        // Confirming with the fourth score set to 50 and a new comment must update the visible row
        // in place.
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the save posted to the main looper, which redraws the row before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-12-14 09:30:00  Level 6\n30  34  38  50  32  better", text(table.rowsView, 0));

        scores.openDatabase();
        Cursor pending = scores.getPendingScores();
        // Only the edited row is pending, so saving an edit clears the flag for that date id
        // alone.
        assertEquals(1, pending.getCount());
        pending.moveToFirst();
        assertEquals("20261214093000", pending.getString(pending.getColumnIndex("di")));
        assertEquals(7, pending.getInt(pending.getColumnIndex("h2")));
        scores.closeDatabase();
    }

    @Test
    public void tableWithoutSessionsSaysSo() {
        TableActivity table = Robolectric.setupActivity(TableActivity.class);
        // With an empty database the list still holds one row, the placeholder text.
        assertEquals("No sessions yet", text(table.rowsView, 0));
    }

    @Test
    public void levelsListHoldsEachLevelsName() {
        LevelsActivity levels = Robolectric.setupActivity(LevelsActivity.class);
        ViewGroup list = levels.findViewById(R.id.levelsList);
        // Each of the 64 levels adds two children, a name row and a description row. The order is
        // not numeric: row 0 is the VLB session named by lvl32name, and list position 16 holds
        // level 14.
        assertEquals(64 * 2, list.getChildCount());
        assertEquals("VLB SESSION: " + app.getString(R.string.lvl32name), text(list, 0));
        assertEquals("LEVEL 14: " + app.getString(R.string.lvl14name), text(list, 16 * 2));
        assertEquals(app.getString(R.string.lvl14description), text(list, 16 * 2 + 1));
    }

    @Test
    public void courseButtonShowsTheCoursePage() {
        // "ob" true is the state OnboardingTest shows finishing onboarding leaves, so the home
        // screen starts as it would after onboarding.
        prefs.edit().putBoolean("ob", true).apply();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.btnBottom3).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        // Building CourseActivity from the captured intent passes on any extras the home screen
        // set, and the WebView's last loaded URL must be the course page.
        CourseActivity course = Robolectric.buildActivity(CourseActivity.class, started).setup().get();
        assertEquals("https://www.breathingcourse.example/breathing-course/",
                shadowOf((WebView) course.findViewById(R.id.courseWebView)).getLastLoadedUrl());
    }

    @Test
    public void resetRequestShowsTheServersAnswer() throws Exception {
        Host.useServer(RuntimeEnvironment.getApplication());
        // overrideExecutor with Runnable::run makes AsyncTask background work run on the calling
        // thread, so the request has finished when the click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ResetPasswordActivity reset = Robolectric.setupActivity(ResetPasswordActivity.class);
        // An empty email is rejected with a field error before any request is made.
        reset.findViewById(R.id.resetButton).performClick();
        assertEquals("This field is required", reset.emailField.getError().toString());

        reset.emailField.setText("free@example.com");
        reset.findViewById(R.id.resetButton).performClick();
        // Idling delivers the results the task posted back to the main thread, including the
        // dialog holding the server's message.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("A link to reset the password was sent to free@example.com",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void viewLevelsChoiceOpensTheLevels() {
        // A gold account at level 5 with highest 2 and max 20 makes plus hit a locked level, which
        // raises the dialog checked below.
        prefs.edit().putBoolean("ob", true).putBoolean("li", true).putString("ac", "g").putInt("e", 5).putInt("m", 20)
                .putInt("h", 2).putLong("lu", System.currentTimeMillis()).apply();
        MainCardActivity home = Robolectric.setupActivity(MainCardActivity.class);
        home.plusButton.performClick();
        AlertDialog locked = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The next level is locked", shadowOf(locked).getTitle().toString());
        // The negative button of the locked-level dialog is the one that leads to the levels list.
        locked.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started;
        // Started intents without a component are skipped, and the first explicit one must target
        // LevelsActivity.
        do {
            started = shadowOf(home).getNextStartedActivity();
        } while (started.getComponent() == null);
        assertEquals(LevelsActivity.class.getName(), started.getComponent().getClassName());
    }
}
