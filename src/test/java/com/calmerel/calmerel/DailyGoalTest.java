/*
 * Drives DailyGoalActivity through its public views and checks both the preferences it writes and
 * the texts it shows. Each test seeds preferences before setupActivity, because the activity reads
 * them while it is being created.
 */
package com.calmerel.calmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The settings screen: daily goal, breathing period, toggles and the signature check. */
@RunWith(RobolectricTestRunner.class)
public class DailyGoalTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    @Test
    public void goalButtonsStoreTheGoalAndShowItsText() {
        prefs.edit().putInt("dg", 4).apply();
        DailyGoalActivity settings = Robolectric.setupActivity(DailyGoalActivity.class);
        assertEquals("Daily goal: 4 sessions a day", settings.descriptionView.getText().toString());
        settings.goalButton2.performClick();
        assertEquals(2, prefs.getInt("dg", 0));
        assertEquals("Daily goal: 2 sessions a day", settings.descriptionView.getText().toString());
        assertEquals("Version 1.0", settings.versionView.getText().toString());
    }

    @Test
    public void pickerStoresTheBreathingPeriodPercentage() {
        prefs.edit().putInt("pi", 14).apply();
        DailyGoalActivity settings = Robolectric.setupActivity(DailyGoalActivity.class);
        // The two checked points: "pi" 14 shows 120% with picker value 10, and picker value 0
        // stores "pi" 4 and shows 20%.
        assertEquals("Selected: 120%", settings.timerTextView.getText().toString());
        assertEquals(10, settings.picker.getValue());
        // The listener is called directly with old value 10 and new value 0, as a scroll of the
        // picker would call it.
        shadowOf(settings.picker).getOnValueChangeListener().onValueChange(settings.picker, 10, 0);
        assertEquals(4, prefs.getInt("pi", 0));
        assertEquals("Selected: 20%", settings.timerTextView.getText().toString());
    }

    @Test
    public void togglesStoreBellVibrationAndCounter() {
        DailyGoalActivity settings = Robolectric.setupActivity(DailyGoalActivity.class);
        settings.bellToggle.performClick();
        settings.vibrationToggle.performClick();
        settings.counterToggle.performClick();
        // The default of true in each read means a missing key would fail, so the click must have
        // written false.
        assertFalse(prefs.getBoolean("bellSetting", true));
        assertFalse(prefs.getBoolean("vibrationSetting", true));
        assertFalse(prefs.getBoolean("showCounterSetting", true));
        // Only the counter toggle's dialog is checked, being the latest one shown.
        assertEquals("Breath-hold counter hidden", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    @Test
    public void signatureOtherThanTheReleaseOneStoresPqls() {
        Robolectric.setupActivity(DailyGoalActivity.class);
        // Nothing is seeded, so the 5 comes from the activity's start alone.
        assertEquals(5, prefs.getInt("pqls", 0));
    }
}
