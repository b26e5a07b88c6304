/*
 * Drives OnboardingStarts through its five slides using swipes and the next button, checking the
 * title and the "n / 5" indicator, and that next is hidden on the last slide. Finishing must set
 * "ob", store a positive "obt", start MainCardActivity and finish onboarding. A second test
 * follows the account button to LoginActivity and checks that the button is gone once "li" is true
 * and the activity resumes.
 */
package com.calmerel.calmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * Sends ACTION_DOWN at fromX and ACTION_UP at toX 200 ms later at the same height. Moving
     * right to left (600 to 100) advances a slide, and the reverse goes back; both events pass
     * through dispatchTouchEvent so the activity's gesture handling sees the whole swipe.
     */
    private static void swipe(OnboardingStarts onboarding, float fromX, float toX) {
        onboarding.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        onboarding.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, toX, 300, 0));
    }

    @Test
    public void fiveSlidesInOrderAndFinishOpensTheHomeScreen() {
        OnboardingStarts onboarding = Robolectric.setupActivity(OnboardingStarts.class);
        assertEquals("Breath Coach", onboarding.titleView.getText().toString());
        assertEquals("1 / 5", onboarding.indicatorView.getText().toString());
        swipe(onboarding, 600, 100);
        assertEquals("The Benefits", onboarding.titleView.getText().toString());
        onboarding.nextButton.performClick();
        assertEquals("Breathing Skills", onboarding.titleView.getText().toString());
        // Swiping back from slide 3 returns to slide 2, so two next clicks then reach slide 4.
        swipe(onboarding, 100, 600);
        assertEquals("The Benefits", onboarding.titleView.getText().toString());
        onboarding.nextButton.performClick();
        onboarding.nextButton.performClick();
        assertEquals("Account Login", onboarding.titleView.getText().toString());
        onboarding.nextButton.performClick();
        assertEquals("Terms of Use", onboarding.titleView.getText().toString());
        // On slide 5 only the finish button moves on, because next is GONE.
        assertEquals(View.GONE, onboarding.nextButton.getVisibility());

        onboarding.finishButton.performClick();
        assertTrue(prefs.getBoolean("ob", false));
        // "obt" must be a positive time, so finishing writes a timestamp alongside "ob".
        assertTrue(prefs.getLong("obt", 0) > 0);
        assertEquals(MainCardActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());
        assertTrue(onboarding.isFinishing());
    }

    @Test
    public void accountButtonOffersLoginUntilLoggedIn() {
        // The controller is kept so the same activity instance can be paused and resumed after
        // "li" changes.
        ActivityController<OnboardingStarts> controller = Robolectric.buildActivity(OnboardingStarts.class).setup();
        OnboardingStarts onboarding = controller.get();
        assertEquals("Login", onboarding.accountButton.getText().toString());
        onboarding.accountButton.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog leads to LoginActivity; idling runs anything the click posted
        // before the started intent is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(onboarding).getNextStartedActivity().getComponent().getClassName());

        prefs.edit().putBoolean("li", true).apply();
        // The pref is changed first and the activity is then cycled through pause and resume, and
        // the button is GONE afterwards.
        controller.pause().resume();
        assertEquals(View.GONE, onboarding.accountButton.getVisibility());
    }
}
