/*
 * Robolectric tests of MainActivity that drive it only through the default SharedPreferences.
 * Before each test, "ob" is stored as true, "ls" as today and "lu" as now; main() then writes the
 * account keys and launches the activity, so every value is in place before onCreate reads it.
 * tap() clicks a button and reports the resulting level, plus the title of any dialog the click
 * raised. The tests cover plus and minus limits per account type, the start button's toast and
 * store intent, the day rollover on launch, and the checkmark row.
 */
package com.calmerel.calmerel;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.advancedbuteyko.advancedbuteykonew.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** MainActivity, the older home screen. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Formatting with yyyyMMdd and parsing gives an eight-digit int, so calendar days compare as
     * plain numbers against the value stored under "ls".
     */
    private final int today = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date()));
    /**
     * 86400000 ms is 24 hours, so this is the day before today in the same eight-digit form, used
     * to make a launch look like a new day.
     */
    private final int yesterday = Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - 86400000L)));

    @Before
    public void onboardedToday() {
        // Storing today under "ls" makes the other tests' launches start on the day already
        // recorded; the new-day test overwrites it with yesterday.
        prefs.edit().putBoolean("ob", true).putInt("ls", today).putLong("lu", System.currentTimeMillis()).apply();
    }

    private MainActivity main(String type, int level, int highest, int maxLevel) {
        // "li" is derived from the type, so an empty type writes false. The argument order is
        // type, level under "e", highest under "h", then "m".
        prefs.edit().putBoolean("li", !type.isEmpty()).putString("ac", type).putInt("e", level).putInt("h", highest)
                .putInt("m", maxLevel).apply();
        return Robolectric.setupActivity(MainActivity.class);
    }

    /**
     * Resetting first makes getLatestAlertDialog return null unless this click opened a dialog.
     * The result is, for example, "2" with no dialog or "2 Unlock the next level" with one.
     */
    private static String tap(MainActivity main, int button) {
        ShadowAlertDialog.reset();
        main.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return main.level + (dialog == null ? "" : " " + shadowOf(dialog).getTitle());
    }

    private static int image(ImageView view) {
        // Compares the resource id the drawable was inflated from, since a drawable cannot be
        // compared to an id directly.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void plusAndMinusStayWithinEachAccountTypesCaps() {
        // Each case is type, level, highest, max. With an empty type, level 1 cannot rise and a
        // dialog appears; "f" with highest 1 may go from 1 to 2 but is then held at 2.
        assertEquals("1 Unlock level 2", tap(main("", 1, 0, 0), R.id.btnPlus));
        assertEquals("2", tap(main("f", 1, 1, 0), R.id.btnPlus));
        assertEquals("2 Unlock the next level", tap(main("f", 2, 1, 0), R.id.btnPlus));
        // Minus from above the cap lands on the cap instead of one lower: 9 becomes 3 for "b" with
        // highest 2, and 12 becomes 8 for "s".
        assertEquals("3", tap(main("b", 9, 2, 0), R.id.btnMinus));
        assertEquals("8", tap(main("s", 12, 20, 0), R.id.btnMinus));
        assertEquals("20 Next level not activated", tap(main("g", 20, 20, 20), R.id.btnPlus));
        // For "g" the cap comes from "m": level 25 with max 20 drops straight to 20 on minus, and
        // the last case shows -2 left as it is.
        assertEquals("20", tap(main("g", 25, 30, 20), R.id.btnMinus));
        assertEquals("-2", tap(main("g", -2, 3, 20), R.id.btnMinus));
    }

    @Test
    public void startShowsTheExpiredVersionAndTheStorePage() {
        MainActivity main = main("f", 1, 0, 0);
        // A free account pressing start gets the expired-version toast and an ACTION_VIEW intent
        // for the store listing instead of a session.
        main.findViewById(R.id.btnStart).performClick();
        assertEquals("App version expired. Please download the latest version of this app.", ShadowToast.getTextOfLatestToast());
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.advancedbuteyko.advancedbuteykonew", store.getDataString());
    }

    @Test
    public void newDayAdvancesAfterAMetGoalAndResetsAfterAMissedOne() {
        // Yesterday's sessions (1) met the goal (1), so this launch must advance "dn" from 3 to 4,
        // clear "sd", stamp "ls" with today and ask for a new goal.
        prefs.edit().putInt("ls", yesterday).putInt("sd", 1).putInt("dg", 1).putInt("dn", 3).apply();
        main("f", 1, 0, 0);
        assertEquals(4, prefs.getInt("dn", 0));
        assertEquals(0, prefs.getInt("sd", -1));
        assertEquals(today, prefs.getInt("ls", 0));
        assertEquals("Set your daily goal", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // The reset keeps the first launch's dialog from satisfying the second assertion.
        ShadowAlertDialog.reset();
        // This time 0 sessions were done against a goal of 3, so "dn" stays at the 4 left by the
        // first part and the dialog names the missed count.
        prefs.edit().putInt("ls", yesterday).putInt("sd", 0).putInt("dg", 3).apply();
        main("f", 1, 0, 0);
        assertEquals(4, prefs.getInt("dn", 0));
        assertEquals("You didn't do 3 sessions yesterday", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void checkmarksShowTheGoalAndTheSessionsDone() {
        // With goal 3 and 1 done: slot 1 is green, slot 3 is the full-opacity gray "b" image as a
        // remaining goal slot, and slot 4 lies beyond the goal so it is dimmed to 0.4.
        prefs.edit().putInt("dg", 3).putInt("sd", 1).apply();
        MainActivity main = main("f", 1, 0, 0);
        assertEquals(R.drawable.checkmarkgreen3, image(main.checkBoxImage1));
        assertEquals(R.drawable.checkmarkgray3b, image(main.checkBoxImage3));
        assertEquals(1.0f, main.checkBoxImage3.getAlpha(), 0);
        assertEquals(R.drawable.checkmarkgray3, image(main.checkBoxImage4));
        assertEquals(0.4f, main.checkBoxImage4.getAlpha(), 0);
        assertEquals("1 session done and 2 remaining", main.sessionsRemainingView.getText().toString());
    }
}
