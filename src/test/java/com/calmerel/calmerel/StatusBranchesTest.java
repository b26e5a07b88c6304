/*
 * Drives the progress post, the licence check, account deletion and login against a MockWebServer
 * that serves one canned reply per call, then reads back the preferences or the screen each one
 * leaves. Before each test the "api" preference is pointed at the server. Every answer call first
 * resets progress to a=7, h=6, m=5, ac="s" and queues exactly one reply for the service to
 * consume. So any other progress value afterwards must come from the branch the reply chose.
 * status builds the reply body, progress renders the four preferences as one string, and opened
 * checks which activity a branch started.
 */
package com.calmerel.calmerel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.advancedbuteyko.advancedbuteykonew.R;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** How the progress post, the licence check, delete and login apply each STATUS of a reply. */
@RunWith(RobolectricTestRunner.class)
public class StatusBranchesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the preferences the services write, as the assertions on them show, so seeding
     * them here sets what each service starts from.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final MockWebServer server = new MockWebServer();

    @Before
    public void pointApiAtAReplyServer() throws Exception {
        // start must run before getPort; the port is free and differs per run, so the api address
        // is rebuilt for every test.
        server.start();
        // An empty "u" means no e-mail; the first success case depends on this to get m stored as
        // 0.
        prefs.edit().putString("api", "http://127.0.0.1:" + server.getPort()).putString("u", "").apply();
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    private void answer(Class<? extends IntentService> service, String body) throws Exception {
        prefs.edit().putInt("a", 7).putInt("h", 6).putInt("m", 5).putString("ac", "s").apply();
        server.enqueue(new MockResponse().setBody(body));
        Host.run(service, new Intent());
    }

    private static String status(String status) throws Exception {
        // Every reply carries values a branch may copy (a=9, m=20, ac="g"); only STATUS differs
        // between calls, and callers may overwrite MESSAGE.
        return new JSONObject().put("STATUS", status).put("MESSAGE", "m").put("a", 9).put("m", 20).put("ac", "g").put("l", "EN")
                .put("av", "").put("tu", 2).toString();
    }

    private String progress() {
        // The defaults -1 and null tell a missing key apart from a stored 0 or empty string; an
        // empty ac renders as a trailing space, as in "0 0 0 ".
        return prefs.getInt("a", -1) + " " + prefs.getInt("h", -1) + " " + prefs.getInt("m", -1) + " " + prefs.getString("ac", null);
    }

    private String opened(String extra) {
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call sees only
        // what was started since the last one; a branch that started nothing gives null and fails
        // here.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertTrue(intent.getBooleanExtra(extra, false));
        return intent.getComponent().getShortClassName();
    }

    @Test
    public void progressPostAppliesEachStatus() throws Exception {
        // Success replaces the seeded a=7 and ac="s" with the reply's 9 and "g", and h moves from
        // 6 to 8.
        answer(PostDayNumberintActivity.class, status("success"));
        // Without an e-mail the milestone is stored as 0.
        assertEquals("9 8 0 g", progress());
        assertEquals(1, prefs.getInt("stc2", 0));

        answer(PostDayNumberintActivity.class, status("error"));
        // An error reply starts MainCardActivity with xt=true.
        assertEquals("com.calmerel.calmerel.MainCardActivity", opened("xt"));
        // The home screen that it opens closes at once.
        assertTrue(Robolectric.buildActivity(MainCardActivity.class, new Intent().putExtra("xt", true)).create().get().isFinishing());
        // continue and OK both leave the seeded 7 6 5 s as it was; continue starts the home screen
        // with pr=true, and OK sets PK to 1.
        answer(PostDayNumberintActivity.class, status("continue"));
        assertEquals("com.calmerel.calmerel.MainCardActivity", opened("pr"));
        assertEquals("7 6 5 s", progress());

        // With this MESSAGE a fail reply clears progress: the numbers become 0 and ac becomes an
        // empty string.
        answer(PostDayNumberintActivity.class, new JSONObject(status("fail")).put("MESSAGE", "User email not found").toString());
        assertEquals("0 0 0 ", progress());

        answer(PostDayNumberintActivity.class, status("OK"));
        assertEquals(1, prefs.getInt("PK", 0));
        assertEquals("7 6 5 s", progress());

        // Without an e-mail, an unknown STATUS, an empty body and a non-JSON body all give a=1,
        // h=1, m=0 and an empty ac. Because answer reseeds 7 6 5 s first, each result is set anew,
        // not carried over.
        answer(PostDayNumberintActivity.class, status("other"));
        assertEquals("1 1 0 ", progress());
        answer(PostDayNumberintActivity.class, "");
        assertEquals("1 1 0 ", progress());
        // A body with both keys that is not JSON counts as no reply.
        answer(PostDayNumberintActivity.class, "<p>STATUS MESSAGE</p>");
        assertEquals("1 1 0 ", progress());

        // With "u" set, the same unknown STATUS leaves progress as seeded, so the reset above
        // depends on having no e-mail.
        prefs.edit().putString("u", "gold@example.com").apply();
        answer(PostDayNumberintActivity.class, status("other"));
        assertEquals("7 6 5 s", progress());
    }

    @Test
    public void deleteAndLoginShowTheirFailureForABodyThatIsNotJson() {
        // Background work of AsyncTasks now runs at once on the calling thread, so idling the main
        // looper afterwards delivers the result to the screen.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The body contains the words STATUS and MESSAGE but is not JSON; both screens must still
        // show their failure text for it.
        server.enqueue(new MockResponse().setBody("<p>STATUS MESSAGE</p>"));
        Robolectric.setupActivity(DeleteAccountActivity.class).findViewById(R.id.btnOKdelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("There was an error: Server error. Please try again in 1 hour.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // A fresh reply is queued because the delete request used up the first one.
        server.enqueue(new MockResponse().setBody("<p>STATUS MESSAGE</p>"));
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.emailField.setText("gold@example.com");
        login.passwordField.setText("goldpass1");
        login.findViewById(R.id.email_sign_in_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Something went wrong with the login. Please try again at a later time.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void licenceCheckAppliesEachStatus() throws Exception {
        // CheckActivity maps statuses differently from the progress post. success2 sets only m, to
        // 2; fail3 sets a, h and m to 3 and keeps ac; OK sets all three to 2. None of them copies
        // the reply's a=9 or m=20.
        answer(CheckActivity.class, status("success2"));
        assertEquals("7 6 2 s", progress());
        answer(CheckActivity.class, status("fail3"));
        assertEquals("3 3 3 s", progress());
        answer(CheckActivity.class, status("OK"));
        assertEquals("2 2 2 s", progress());
        answer(CheckActivity.class, status("error1"));
        // error1 and continue start MainActivity rather than the card home screen, with the same
        // xt and pr extras as the progress post.
        assertEquals("com.calmerel.calmerel.MainActivity", opened("xt"));
        answer(CheckActivity.class, status("continue"));
        assertEquals("com.calmerel.calmerel.MainActivity", opened("pr"));
        assertEquals("7 6 5 s", progress());
    }
}
