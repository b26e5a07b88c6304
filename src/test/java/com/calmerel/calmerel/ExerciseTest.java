/*
 * Runs ExerciseActivity on Robolectric's paused main looper. pass() moves its clock, hold() taps
 * the hold button on either side of a span, and rowsOf() reads the stored session back from
 * ScoreDatabase by its date prefix. The @Before preferences start every test at level 2 with
 * highest 1 under account "f", and each test overrides single keys before setupActivity. Time
 * moves only through pass(), so each held span becomes its score exactly.
 */
package com.calmerel.calmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.advancedbuteyko.advancedbuteykonew.R;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToneGenerator;

import unnamed.ScoreDatabase;

/** The breathing session, on Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
public class ExerciseTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;

    @Before
    public void atLevelTwo() {
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putBoolean("li", true).putString("ac", "f").putBoolean("ob", true).putInt("e", 2).putInt("h", 1).apply();
    }

    private static void pass(long seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * The two clicks start and stop one hold, and the looper time between them is the score, so
     * hold(exercise, 30) stores 30.
     */
    private static void hold(ExerciseActivity exercise, int seconds) {
        exercise.holdButton.performClick();
        pass(seconds);
        exercise.holdButton.performClick();
    }

    private Cursor rowsOf(String datePrefix) {
        ScoreDatabase scores = new ScoreDatabase(app);
        scores.openDatabase();
        // A full date id as the prefix selects the one session that began at that second.
        return scores.findScoresByDatePrefix(datePrefix);
    }

    @Test
    public void levelTwoSessionStoresItsRowAndTurnsACheckmarkGreen() {
        ExerciseActivity exercise = Robolectric.setupActivity(ExerciseActivity.class);
        for (int i = 0; i < 5; i++) {
            hold(exercise, 30 + i);
            // After each of the first four holds the button stays disabled through the pause, and
            // 120 seconds is enough to reach the next hold.
            if (i < 4) {
                assertFalse(exercise.holdButton.isEnabled());
                pass(120);
            }
        }
        // The fifth hold ends the session, and the activity finishes itself.
        assertTrue(exercise.isFinishing());

        Cursor row = rowsOf(exercise.dateId);
        assertTrue(row.moveToFirst());
        for (int i = 1; i <= 5; i++) {
            // Holds of 30 to 34 seconds become s1 to s5 in order.
            assertEquals(29 + i, row.getInt(row.getColumnIndex("s" + i)));
        }
        assertEquals(2, row.getInt(row.getColumnIndex("ll")));
        assertEquals(1, row.getInt(row.getColumnIndex("sd")));
        assertEquals(12, row.getInt(row.getColumnIndex("sp")));
        assertEquals("1.0", row.getString(row.getColumnIndex("vs")));
        // The holds total 30+31+32+33+34 = 160 seconds, plus four 120-second pauses, gives 640,
        // give or take 1.
        assertEquals(160 + 4 * 120, row.getInt(row.getColumnIndex("d")), 1);
        assertEquals(1, prefs.getInt("sd", 0));
        assertEquals(2, prefs.getInt("h", 0));
        // The unfinished-session keys are cleared: "ssdfr-el" goes to 99999, the same value the
        // home screen writes when it drops a stale session, and "ssdfr-did" goes to empty.
        assertEquals(99999, prefs.getInt("ssdfr-el", 0));
        assertEquals("", prefs.getString("ssdfr-did", "x"));
        // Both checks rely on the bell and vibration settings being on by default; the last test
        // shows both are silent when they are off.
        assertEquals(4, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(500, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        MainCardActivity home = Robolectric.setupActivity(MainCardActivity.class);
        // One finished session today turns only the first checkmark green.
        assertEquals(R.drawable.checkmarkgreen3, shadowOf(home.checkBoxImage1.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.checkmarkgray3, shadowOf(home.checkBoxImage2.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void continuedSessionKeepsTheScoresStoredBeforeIt() {
        // The session began 3 minutes ago, and that date id, not the current time, becomes the key
        // of the stored row.
        String began = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() - 180000));
        // "ssdfr-csn" 2, with s1 and s2 already stored, resumes at the third hold: 31 becomes s3
        // and the count moves to 3.
        prefs.edit().putString("ssdfr-did", began).putInt("ssdfr-el", 3).putInt("ssdfr-csn", 2)
                .putInt("ssdfr-s1", 25).putInt("ssdfr-s2", 27).apply();
        ExerciseActivity exercise = Robolectric.setupActivity(ExerciseActivity.class);
        hold(exercise, 31);
        assertEquals(3, prefs.getInt("ssdfr-csn", 0));
        assertEquals(31, prefs.getInt("ssdfr-s3", 0));
        pass(120);
        hold(exercise, 33);
        pass(120);
        // Holds of 31, 33 and 26 fill s3, s4 and s5, while s1 and s2 come from the seeded
        // preferences.
        hold(exercise, 26);

        Cursor row = rowsOf(began);
        assertTrue(row.moveToFirst());
        assertEquals(25, row.getInt(row.getColumnIndex("s1")));
        assertEquals(27, row.getInt(row.getColumnIndex("s2")));
        assertEquals(31, row.getInt(row.getColumnIndex("s3")));
        assertEquals(26, row.getInt(row.getColumnIndex("s5")));
    }

    @Test
    public void counterHiddenWhenItsSettingIsOff() {
        prefs.edit().putBoolean("showCounterSetting", false).apply();
        ExerciseActivity exercise = Robolectric.setupActivity(ExerciseActivity.class);
        exercise.holdButton.performClick();
        pass(12);
        // The counter stays blank during the hold, but the hold is still timed and stored as 12.
        assertEquals("", exercise.timerView.getText().toString());
        exercise.holdButton.performClick();
        assertEquals(12, prefs.getInt("ssdfr-s1", 0));
    }

    @Test
    public void breathingPeriodFollowsItsPercentageWithoutBellOrVibrationWhenOff() {
        // "pi" 4 is the value DailyGoalTest shows as 20%.
        prefs.edit().putInt("pi", 4).putBoolean("bellSetting", false).putBoolean("vibrationSetting", false).apply();
        ExerciseActivity exercise = Robolectric.setupActivity(ExerciseActivity.class);
        hold(exercise, 20);
        // The button is still disabled 23 seconds after the hold and enabled at 24, far sooner
        // than the 120 seconds the level-two test waits.
        pass(23);
        assertFalse(exercise.holdButton.isEnabled());
        pass(1);
        assertTrue(exercise.holdButton.isEnabled());
        assertEquals(0, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
