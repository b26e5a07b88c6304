/*
 * Robolectric tests that write preferences, start an account screen and check what it shows or
 * leaves behind. The AccountDetailsActivity checks cover the tier label and logout; one further
 * check covers DeleteAccountActivity.
 */
package com.calmerel.calmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.advancedbuteyko.advancedbuteykonew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The account details and delete screens. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Sets the account code, then builds a fresh screen, so each call reads the label for that
     * code alone.
     */
    private String tier(String accountCode) {
        prefs.edit().putString("ac", accountCode).apply();
        AccountDetailsActivity details = Robolectric.setupActivity(AccountDetailsActivity.class);
        return ((TextView) details.findViewById(R.id.progressContent)).getText().toString();
    }

    @Test
    public void tierLabelFollowsTheAccountCode() {
        assertEquals("Free Account", tier("f"));
        assertEquals("Bronze Account", tier("b"));
        assertEquals("Silver Account", tier("s"));
        assertEquals("Gold Account", tier("g"));
        // An unknown code shows an empty label.
        assertEquals("", tier("x"));
    }

    @Test
    public void logoutResetsTheAccountAndOpensTheHomeScreen() {
        Host.signIn(prefs);
        // These values differ from the logout results asserted below, so each assertion proves a
        // write.
        prefs.edit().putString("un", "Gina Gold").putInt("e", 9).putInt("h", 8).putInt("a", 5).apply();
        AccountDetailsActivity details = Robolectric.setupActivity(AccountDetailsActivity.class);
        assertEquals("Gina Gold", ((TextView) details.findViewById(R.id.nameContent)).getText().toString());
        details.LogoutAction(null);
        assertTrue(details.isFinishing());
        assertFalse(prefs.getBoolean("li", true));
        assertEquals(1, prefs.getInt("e", 0));
        // The read defaults differ from the expected values, e.g. -1 for h, so a key that logout
        // never writes fails the check.
        assertEquals(0, prefs.getInt("h", -1));
        assertEquals(1, prefs.getInt("a", 0));
        assertEquals("", prefs.getString("u", "x"));
        assertEquals("", prefs.getString("ac", "x"));
        String opened;
        // Walks the started activities in order until it reaches MainCardActivity, so other
        // activities started before it don't fail the test.
        do {
            opened = shadowOf(details).getNextStartedActivity().getComponent().getClassName();
        } while (!opened.equals(MainCardActivity.class.getName()) && !opened.isEmpty());
        assertEquals(MainCardActivity.class.getName(), opened);
    }

    @Test
    public void deleteScreenShowsTheStoredEmail() {
        prefs.edit().putString("u", "free@example.com").apply();
        DeleteAccountActivity delete = Robolectric.setupActivity(DeleteAccountActivity.class);
        // The stored "u" value appears as the e-mail on the delete screen.
        assertEquals("free@example.com", ((TextView) delete.findViewById(R.id.emailContentDelete)).getText().toString());
    }
}
