/*
 * Runs login, session download, progress post, account deletion and the licence check against the
 * server that Host.useServer prepares. AsyncTask work is forced inline, and each test then asserts
 * the prefs or the score table. The IntentServices are run through Host.run with an empty intent
 * after Host.signIn has written the account into prefs, while activity flows click their buttons
 * and idle the main looper to deliver results.
 */
package com.calmerel.calmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.advancedbuteyko.advancedbuteykonew.R;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import unnamed.ScoreDatabase;

/** The jobs that talk to the server, with its stand-in running. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {
    private SharedPreferences prefs;
    private String api;

    @Before
    public void startServer() throws Exception {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The returned base URL is kept so a test can post to the server directly with OkHttp.
        api = Host.useServer(RuntimeEnvironment.getApplication());
        // AsyncTask bodies run on the calling thread, so a click's request is complete before the
        // test idles the looper for the callbacks.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    static void run(Class<? extends IntentService> service) throws Exception {
        // The service gets an empty intent, so tests set up everything it needs, such as the
        // signed-in account, in prefs beforehand.
        Host.run(service, new Intent());
    }

    /**
     * Fills both fields, clicks sign-in and idles, so any dialog or started activity is ready when
     * this returns.
     */
    private LoginActivity login(String email, String password) {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.emailField.setText(email);
        login.passwordField.setText(password);
        login.findViewById(R.id.email_sign_in_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return login;
    }

    @Test
    public void loginWithGoodDetailsStoresTheAccountAndOpensItsDetails() {
        // Good details store "li", "ui" 202, the key under "ak", the name under "un" and "m" 20,
        // then open AccountDetailsActivity.
        LoginActivity login = login("gold@example.com", "goldpass1");
        assertTrue(prefs.getBoolean("li", false));
        assertEquals(202, prefs.getInt("ui", 0));
        assertEquals("gkey202", prefs.getString("ak", ""));
        assertEquals("Gina Gold", prefs.getString("un", ""));
        assertEquals(20, prefs.getInt("m", 0));
        assertEquals(AccountDetailsActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginWithAWrongPasswordShowsTheFailureAndClearsTheAccount() {
        // These seeded account values must be cleared on failure: "ac" empty, "m" and "a" 0, "li"
        // false, and no screen started.
        prefs.edit().putString("ac", "g").putInt("m", 20).putInt("a", 5).apply();
        LoginActivity login = login("gold@example.com", "wrongpass");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Failed", shadowOf(dialog).getTitle().toString());
        // contains is used because the failure message may hold more than the server's reason.
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Wrong password."));
        assertEquals("", prefs.getString("ac", "x"));
        assertEquals(0, prefs.getInt("m", -1));
        assertEquals(0, prefs.getInt("a", -1));
        assertFalse(prefs.getBoolean("li", false));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void loginFormChecksItsFieldsBeforeAnyRequest() {
        // Field checks run before any request: an empty email is required and "abc" is too short.
        // In the second call an empty password gets no error while a missing "@" marks the email
        // invalid; no dialog appears in either case.
        LoginActivity login = login("", "abc");
        assertEquals("This field is required", login.emailField.getError().toString());
        assertEquals("This password is too short", login.passwordField.getError().toString());
        login = login("no-at-sign", "");
        assertEquals("This email address is invalid", login.emailField.getError().toString());
        assertNull(login.passwordField.getError());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void downloadImportsTheStoredSessionsIntoTheScoreTable() throws Exception {
        JSONArray row = new JSONArray();
        for (int i = 0; i < 32; i++) {
            row.put(0);
        }
        // Index 5 holds 44 and index 12 "calm"; the download must bring these back as s4 and cs.
        row.put(2, 31).put(3, 35).put(4, 40).put(5, 44).put(6, 33).put(7, 6).put(10, "2026-12-01 08:00:00")
                .put(11, "20261201080000").put(12, "calm").put(29, "1.0");
        // The "ui" and "ak" values match those stored for the account in the login test, and the
        // row goes to the server under that account.
        FormBody form = new FormBody.Builder().add("s", "ps").add("ui", "202").add("ak", "gkey202")
                .add("sessions", new JSONArray().put(row).toString()).build();
        // The response is closed straight away because only the server-side effect matters.
        new OkHttpClient().newCall(new Request.Builder().url(api + "/api/apia.php").post(form).build()).execute().close();
        // Signing in afterwards makes the download service ask for that same account's sessions.
        Host.signIn(prefs);

        run(DownloadSessionDetailsActivity.class);

        ScoreDatabase scores = new ScoreDatabase(RuntimeEnvironment.getApplication());
        scores.openDatabase();
        Cursor cursor = scores.findScoresByDatePrefix("20261201");
        assertTrue(cursor.moveToFirst());
        assertEquals(44, cursor.getInt(cursor.getColumnIndex("s4")));
        assertEquals("calm", cursor.getString(cursor.getColumnIndex("cs")));
        // Downloaded rows arrive with sc 1, matching the import rule that imported rows are not
        // pending.
        assertEquals(1, cursor.getInt(cursor.getColumnIndex("sc")));
        scores.closeDatabase();
        // "stc" ends at 1, so the download writes this pref.
        assertEquals(1, prefs.getInt("stc", 0));
    }

    @Test
    public void progressPostAppliesTheServersReply() throws Exception {
        Host.signIn(prefs);
        // "h" starts at 2 and "ac" empty, so the asserted 4 and "g" below can only come from the
        // server's reply.
        prefs.edit().putInt("h", 2).putString("ac", "").apply();
        run(PostDayNumberintActivity.class);
        assertEquals(1, prefs.getInt("stc2", 0));
        assertEquals(5, prefs.getInt("a", 0));
        assertEquals(4, prefs.getInt("h", 0));
        assertEquals(20, prefs.getInt("m", 0));
        assertEquals("g", prefs.getString("ac", ""));
        assertEquals(3, prefs.getInt("tu", 0));
        // "lu" must be a positive time, so applying the reply stamps it.
        assertTrue(prefs.getLong("lu", 0) > 0);
    }

    @Test
    public void deleteRequestShowsTheServersAnswer() {
        Host.signIn(prefs);
        DeleteAccountActivity delete = Robolectric.setupActivity(DeleteAccountActivity.class);
        delete.findViewById(R.id.btnOKdelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Check your email", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Replacing "ak" with a key the server doesn't recognise makes the second request fail on
        // the same activity instance.
        prefs.edit().putString("ak", "stolen").apply();
        delete.findViewById(R.id.btnOKdelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Error", shadowOf(error).getTitle().toString());
        // The error dialog puts "There was an error: " before the server's text.
        assertEquals("There was an error: No account matches these details", shadowOf(error).getMessage().toString());
    }

    @Test
    public void licenceCheckRefusalIsApplied() throws Exception {
        // Seeded "a" 5, "h" 7 and "m" 20 all drop to 1 when the server refuses; "PK" becomes 1,
        // and "pqls" ends at 5, equal to the seeded "a".
        prefs.edit().putInt("a", 5).putInt("h", 7).putInt("m", 20).apply();
        run(CheckActivity.class);
        assertEquals(1, prefs.getInt("a", 0));
        assertEquals(1, prefs.getInt("h", 0));
        assertEquals(1, prefs.getInt("m", 0));
        assertEquals(1, prefs.getInt("PK", 0));
        assertEquals(5, prefs.getInt("pqls", 0));
    }
}
