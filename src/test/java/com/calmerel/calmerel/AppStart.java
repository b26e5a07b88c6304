/*
 * Drives the app end to end under Robolectric and prints each screen instead of asserting
 * anything. start() sets the "api" preference through Host, makes AsyncTask work run inline,
 * reports the process as foreground and launches MainCardActivity. It then passes each step to
 * act() and calls settle() after every one. The screens deque is the shared state: its head is the
 * visible activity, and settle() pushes started activities, runs started services through Host.run
 * and drops finished screens before it prints the head and any dialog that is showing.
 */
package com.calmerel.calmerel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;


/**
 * The app's start, as its users start it: the server's stand-in on this machine, the "api" setting
 * pointing at it, then the launcher activity under Robolectric, the host here. It prints what the
 * screen shows, each visible text and [button label], and ends. The steps property, separated by
 * ";", acts on the screen first: a label taps that button (of the open dialog first), or else the
 * clickable text that begins with it, "id=text" types into a field (of the open dialog first),
 * "wait N" lets N seconds pass, "back" leaves the screen. Started screens open and started
 * services run, as on a phone. Its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Back stack of controllers with the top screen at the head; push and peek both use the head,
     * so peek() is always the screen being acted on and printed.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        Host.useServer(app);
        // Every AsyncTask runs on the calling thread, so its result is already in place when
        // settle() idles the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Set before launch, so code that checks the running processes at startup sees the app in
        // front.
        Host.foreground(app);
        screens.push(Robolectric.buildActivity(MainCardActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup());
        // Settling before the first step handles anything the launcher starts at once and prints
        // the first screen.
        settle();
        // Without the property, the default "" splits into one blank step, which is skipped, so
        // only the launch screen is printed.
        for (String step : System.getProperty("steps", "").split(";")) {
            // Once the last screen has finished the deque is empty, and the remaining steps are
            // skipped rather than failing on peek().
            if (!step.isBlank() && !screens.isEmpty()) {
                System.out.println("> " + step.trim());
                act(step.trim());
                settle();
            }
        }
    }

    private void act(String step) throws InterruptedException {
        Activity screen = screens.peek().get();
        // The latest dialog may belong to an earlier screen or may already be dismissed, so each
        // branch that uses it checks isShowing() first.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (step.equals("back")) {
            screen.onBackPressed();
        } else if (step.startsWith("wait ")) {
            // The clock moves N seconds; up to 2 real seconds pass too, for the app's timer threads.
            long seconds = Long.parseLong(step.substring(5));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
            Thread.sleep(Math.min(seconds, 2) * 1000);
        } else if (step.contains("=")) {
            // "name=hello" looks up the id called name in the app's package and sets "hello";
            // everything after the first "=" is the text, so it may itself contain "=". An unknown
            // name gives id 0, and the cast below then fails on a null view.
            int id = app.getResources().getIdentifier(step.substring(0, step.indexOf('=')), "id", app.getPackageName());
            View field = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
            ((TextView) (field != null ? field : screen.findViewById(id))).setText(step.substring(step.indexOf('=') + 1));
        } else if (dialog == null || !dialog.isShowing() || !tapDialog(dialog, step)) {
            // The first pass wants a Button whose whole label matches, ignoring case; only if none
            // does, the second pass takes the first clickable TextView whose text starts with the
            // step, case-sensitive.
            View button = find(screen.getWindow().getDecorView(), step, true);
            if (button == null) {
                button = find(screen.getWindow().getDecorView(), step, false);
            }
            if (button == null) {
                throw new IllegalArgumentException("No button " + step + " on " + screen.getClass().getSimpleName());
            }
            button.performClick();
        }
    }

    /**
     * Tries positive, negative, then neutral, and clicks the first whose label equals the step
     * ignoring case; it returns false when a button is absent or none match, so the caller falls
     * back to the screen.
     */
    private static boolean tapDialog(AlertDialog dialog, String label) {
        for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
            Button button = dialog.getButton(which);
            if (button != null && button.getText().toString().equalsIgnoreCase(label)) {
                button.performClick();
                return true;
            }
        }
        return false;
    }

    /** The button with that label, or else the clickable text that begins with it. */
    private static View find(View view, String label, boolean button) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (button && view instanceof Button && ((Button) view).getText().toString().equalsIgnoreCase(label)
                || !button && view.isClickable() && view instanceof TextView && ((TextView) view).getText().toString().startsWith(label)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), label, button);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Opens started screens, runs started services and closes finished screens, then prints. */
    @SuppressWarnings("unchecked")
    private void settle() throws Exception {
        // Repeats until a pass changes nothing, because idling, running a service or opening a
        // screen can each start more work.
        for (boolean changed = true; changed; ) {
            shadowOf(Looper.getMainLooper()).idle();
            changed = false;
            // Only one service and one activity are taken per pass; the loop keeps going until
            // both queues are empty.
            Intent service = shadowOf(app).getNextStartedService();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (service != null) {
                Host.run((Class<? extends IntentService>) Class.forName(service.getComponent().getClassName()), service);
                changed = true;
            }
            // An intent without a component, such as one that views a link, has no activity class
            // to build, so only its data is printed.
            if (next != null && next.getComponent() == null) {
                System.out.println("(opens " + next.getData() + ")");
                changed = true;
            } else if (next != null) {
                // The covered screen is paused and stopped before the new one is built, as when it
                // is left on a phone.
                screens.peek().pause().stop();
                screens.push(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup());
                changed = true;
            }
            // Read before removeIf, which may change which controller is at the head.
            boolean topFinished = !screens.isEmpty() && screens.peek().get().isFinishing();
            // destroy() returns its controller, so the condition reduces to isFinishing() and
            // destroys each finishing screen as it is removed, at any depth in the stack.
            if (screens.removeIf(screen -> screen.get().isFinishing() && screen.destroy() != null)) {
                changed = true;
                // The newly exposed screen is restarted and resumed only when the top screen was
                // the one that finished; a finished screen lower down leaves the top untouched.
                if (topFinished && !screens.isEmpty()) {
                    screens.peek().restart().resume();
                }
            }
        }
        if (screens.isEmpty()) {
            System.out.println("== (the app is closed)");
            return;
        }
        System.out.println("== " + screens.peek().get().getClass().getSimpleName());
        print(screens.peek().get().getWindow().getDecorView());
        // After the screen's views, a showing dialog prints its title and message, then its own
        // views with its buttons in brackets.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("-- dialog: " + shadowOf(dialog).getTitle() + "\n" + shadowOf(dialog).getMessage());
            print(dialog.getWindow().getDecorView());
        }
    }

    /**
     * Prints visible views depth-first in layout order, with buttons in brackets; a hidden view's
     * children are skipped along with it.
     */
    private static void print(View view) throws IOException {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // The file is looked up for every view, but its chart lines print only at a WebView and
        // only when charts.html exists; they come from the file, not from what the WebView
        // rendered.
        File page = view.getContext().getFileStreamPath("charts.html");
        if (view instanceof WebView && page.exists()) {
            // The chart page that the WebView shows: its labels and the data of each line.
            for (String line : Files.readAllLines(page.toPath())) {
                if (line.contains("labels: [") || line.contains("label: ") || line.contains("data: [")) {
                    System.out.println("(chart) " + line.trim());
                }
            }
        }
        // Empty texts are skipped, so blank fields and unlabeled buttons print nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            boolean button = view instanceof Button;
            System.out.println((button ? "[" : "") + ((TextView) view).getText() + (button ? "]" : ""));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            print(((ViewGroup) view).getChildAt(i));
        }
    }
}
