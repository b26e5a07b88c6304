/*
 * Tests MainCardActivity, which home() builds afresh for each case after writing the account type
 * and level keys, since the activity reads them while it is being set up. tap() clears recorded
 * dialogs before clicking, so its string shows only a dialog that this click opened, as "level
 * title". insertSession writes rows in which only the date, level and 1st score vary, and the
 * daily-goal and momentum tests read those back. The @Before keys are written before every test.
 */
package com.calmerel.calmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import unnamed.ScoreDatabase;

/** MainCardActivity, the launcher, and the rules its jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class HomeCardTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void onboarded() {
        prefs.edit().putBoolean("ob", true).putLong("lu", System.currentTimeMillis()).apply();
    }

    /** The home screen of an account type ("" for no account) at a level. */
    private MainCardActivity home(String type, int level, int highest, int activated) {
        // "li" is true only for a non-empty type, so home("", ...) is the signed-out case.
        prefs.edit().putBoolean("li", !type.isEmpty()).putString("ac", type).putInt("e", level).putInt("h", highest)
                .putInt("m", activated).apply();
        return Robolectric.setupActivity(MainCardActivity.class);
    }

    /** Taps a button and gives the level after it with the title of a dialog it opened. */
    private static String tap(MainCardActivity home, View button) {
        ShadowAlertDialog.reset();
        button.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // currentLevel is read after the click, giving for example "1 Unlock level 2", or just "2"
        // when no dialog opened.
        return home.currentLevel + (dialog == null ? "" : " " + shadowOf(dialog).getTitle());
    }

    private static String plus(MainCardActivity home) {
        return tap(home, home.plusButton);
    }

    private static String minus(MainCardActivity home) {
        return tap(home, home.minusButton);
    }

    static void insertSession(Context context, Date when, int level, int firstScore) {
        ScoreDatabase scores = new ScoreDatabase(context);
        scores.openDatabase();
        // The date is formatted as yyyyMMddHHmmss in the default time zone, the form the other
        // tests use for date ids.
        scores.insertScore(firstScore, 30, 30, 30, 30, 1, level, "", 600, new SimpleDateFormat("yyyyMMddHHmmss").format(when),
                0, 0, 0, 0, 0, 0, 0, 1, 12, "1.0", 0);
        scores.closeDatabase();
    }

    @Test
    public void plusAndMinusStayWithinEachAccountTypesCaps() {
        // Signed out at level 1, plus stays at 1 and asks to unlock, while minus goes to 0.
        MainCardActivity home = home("", 1, 0, 0);
        assertEquals("1 Unlock level 2", plus(home));
        assertEquals("0", minus(home));

        home = home("f", 1, 1, 0);
        // With highest 1, level 2 is reachable, and a further plus stays at 2 and stores 2 in "e".
        assertEquals("2", plus(home));
        assertEquals("2 Unlock the next level", plus(home));
        assertEquals(2, prefs.getInt("e", 0));
        assertEquals("1 Unlock level 2", plus(home("f", 1, 0, 0)));
        // From level 5 with highest 0, minus lands on 1 rather than 4.
        assertEquals("1", minus(home("f", 5, 0, 0)));

        // "b" stops plus at 5 even with highest 9, and minus from 9 with highest 2 lands on 3; "s"
        // does the same at 8.
        assertEquals("5 Unlock the next level", plus(home("b", 5, 9, 0)));
        assertEquals("3", minus(home("b", 9, 2, 0)));
        assertEquals("8 Unlock the next level", plus(home("s", 8, 20, 0)));
        assertEquals("8", minus(home("s", 12, 20, 0)));

        // "g" with 20 activated climbs to 20, refuses to go past it, and minus from 25 lands on
        // 20.
        assertEquals("20", plus(home("g", 19, 19, 20)));
        assertEquals("20 Next level not activated", plus(home("g", 20, 20, 20)));
        assertEquals("20", minus(home("g", 25, 30, 20)));

        // At -2 the minus button is hidden, and a click on it leaves the level unchanged.
        home = home("g", -2, 3, 20);
        assertEquals(View.INVISIBLE, home.minusButton.getVisibility());
        assertEquals("-2", minus(home));
    }

    @Test
    public void startOpensTheSessionInsideItsWindowAndLockedLevelsGoBack() {
        MainCardActivity home = home("f", 1, 0, 0);
        home.startButton.performClick();
        assertEquals(ExerciseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Level 3 is above highest 2, so start asks to unlock and stores "e" back as 2.
        home = home("f", 3, 2, 0);
        assertEquals("2 Unlock this level", tap(home, home.startButton));
        assertEquals(2, prefs.getInt("e", 0));

        home = home("", 1, 0, 0);
        // Two minus taps from 1 leave the level below 1; start then puts it back to 1 along with
        // the locked dialog.
        home.minusButton.performClick();
        home.minusButton.performClick();
        assertEquals("1 This level is locked", tap(home, home.startButton));
        assertEquals("LEVEL 1", home.levelButton.getText().toString());
    }

    @Test
    public void unfinishedSessionIsOfferedUnderFiftyMinutesAndResetAfter() {
        SimpleDateFormat dateId = new SimpleDateFormat("yyyyMMddHHmmss");
        // Ten minutes ago is within the offer, so the prompt appears; sixty minutes ago, further
        // down, is not.
        prefs.edit().putInt("ssdfr-el", 10).putString("ssdfr-did", dateId.format(new Date(System.currentTimeMillis() - 600000))).apply();
        MainCardActivity home = home("f", 1, 0, 0);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Continue Session?", shadowOf(prompt).getTitle().toString());
        assertTrue(shadowOf(prompt).getMessage().toString().startsWith("You started a session 10 minutes ago"));
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets anything the click posted run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ExerciseActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // Reset so that the null check below sees only a dialog the second home screen opened.
        ShadowAlertDialog.reset();
        prefs.edit().putString("ssdfr-did", dateId.format(new Date(System.currentTimeMillis() - 3600000))).apply();
        home("f", 1, 0, 0);
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(99999, prefs.getInt("ssdfr-el", 0));
    }

    @Test
    public void metDailyGoalCountsOnceADay() {
        prefs.edit().putInt("dg", 1).putInt("dn", 1).apply();
        // The controller is kept so the same activity can be paused and resumed; with no session
        // yet, setup leaves "dn" at 1.
        ActivityController<MainCardActivity> controller = Robolectric.buildActivity(MainCardActivity.class);
        prefs.edit().putBoolean("li", true).putString("ac", "f").apply();
        controller.setup();
        assertEquals(1, prefs.getInt("dn", 0));

        // A single session today meets the goal "dg" of 1.
        insertSession(app, new Date(), 1, 30);
        // The first visit after the goal's session counts the day; a later visit that day doesn't.
        controller.pause().resume();
        assertEquals(2, prefs.getInt("dn", 0));
        controller.pause().resume();
        assertEquals(2, prefs.getInt("dn", 0));
    }

    @Test
    public void momentumLineAndGaugeComeFromStoredSessions() {
        long now = System.currentTimeMillis();
        // Sixty hours back falls two or three calendar days ago depending on the time of day,
        // which is why olderSlot is computed from dates.
        Date older = new Date(now - 60 * 3600 * 1000L);
        insertSession(app, older, 2, 25);
        insertSession(app, new Date(now - 2000), 2, 30);
        insertSession(app, new Date(now - 1000), 2, 40);
        MainCardActivity home = home("f", 1, 0, 0);

        List<?> lines = home.lineChart.data.dataSets;
        List<Entry> momentum = ((LineDataSet) lines.get(0)).entries;
        // One point per day for 31 days, x from 0 to 30, with today at x 30.
        assertEquals(31, momentum.size());
        int olderSlot = 30 - (int) ChronoUnit.DAYS.between(older.toInstant().atZone(ZoneId.systemDefault()).toLocalDate(), LocalDate.now());
        for (Entry point : momentum) {
            assertEquals(point.x == 30 ? 40 : point.x == olderSlot ? 20 : 0, point.y, 0);
        }
        List<Entry> averages = ((LineDataSet) lines.get(1)).entries;
        // The two averages fit the older session's 25 and the mean of today's 30 and 40, (30 + 40)
        // / 2 = 35.
        assertEquals(2, averages.size());
        assertEquals(25, averages.get(0).y, 0);
        assertEquals(35, averages.get(1).y, 0);
        // Two sessions within a day count 3 each and one within three days 1: 7 of 30.
        assertEquals("23%", home.momentumText.getText().toString());
    }

    @Test
    public void remindersAreScheduledForNotificationPublisher() {
        // Setting up the home screen is enough to schedule the reminder alarms.
        home("f", 1, 0, 0);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        Set<Integer> ids = new HashSet<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            // Each alarm's PendingIntent is opened to read the Intent it would deliver.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals(NotificationPublisher.class.getName(), intent.getComponent().getClassName());
            Notification notification = intent.getParcelableExtra(NotificationPublisher.notificationExtra);
            assertFalse(notification.extras.getString(Notification.EXTRA_TITLE).isEmpty());
            ids.add(intent.getIntExtra(NotificationPublisher.notificationIdExtra, 0));
        }
        // containsAll allows other ids as well; only 41, 42 and 43 are required.
        assertTrue(ids.containsAll(List.of(41, 42, 43)));
    }
}
