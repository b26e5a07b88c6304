/*
 * Smoke tests for the app's screens under Robolectric. With only "ob" set, the home card must show
 * the defaults: level 1, the free account label and 0% momentum. The second test launches each
 * listed activity through its full setup and checks that a view from its own layout is present, or
 * of the expected widget type.
 */
package com.calmerel.calmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.PreferenceManager;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.advancedbuteyko.advancedbuteykonew.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void launcherShowsTheHomeScreen() {
        // No other pref is written, so the values checked come from the home screen's defaults.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("ob", true).apply();
        MainCardActivity home = Robolectric.setupActivity(MainCardActivity.class);
        assertEquals("LEVEL 1", home.levelButton.getText().toString());
        assertEquals("Free Account", ((TextView) home.findViewById(R.id.accounttype)).getText().toString());
        assertEquals("0%", home.momentumText.getText().toString());
    }

    @Test
    public void eachScreenOpensWithItsLayout() {
        assertNotNull(open(MainActivity.class).findViewById(R.id.btnBottom4));
        assertNotNull(open(LoginActivity.class).findViewById(R.id.email_sign_in_button));
        assertNotNull(open(AccountDetailsActivity.class).findViewById(R.id.progressContent));
        assertNotNull(open(DeleteAccountActivity.class).findViewById(R.id.btnOKdelete));
        assertTrue(open(DailyGoalActivity.class).findViewById(R.id.numberPicker) instanceof NumberPicker);
        assertTrue(open(ChartActivity.class).findViewById(R.id.myWebView) instanceof WebView);
        // MomentumActivity is checked only for a decor view, so only a successful setup is
        // required of it.
        assertNotNull(open(MomentumActivity.class).getWindow().getDecorView());
    }

    private static Activity open(Class<? extends Activity> screen) {
        // setup runs create, start and resume, so any crash in those steps fails the test.
        return Robolectric.buildActivity(screen).setup().get();
    }
}
