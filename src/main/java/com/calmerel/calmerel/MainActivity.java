/*
 * Runs the home screen of a breathing-exercise app. It loads progress and account state from the
 * default SharedPreferences into public fields, rolls the day counter when the date changes, draws
 * the daily checkmarks and the selected level, and sends taps on to other screens, services and
 * web pages. The plus and minus buttons and the start button check the login flag, the account
 * code and the level bounds before they change the level, which is written back under "e", or open
 * an exercise. Both onCreate and onResume call loadPreferences, loadToday, checkNewDay, bindViews,
 * updateCheckmarks and updateLevelDisplay in that order, because each step reads fields or views
 * that the earlier steps set. Only onCreate offers to resume an unfinished session and start
 * onboarding, and only onResume posts the day number; startAction goes ahead only inside the date
 * window built from the setPeriodDefaults fragments.
 */
package com.calmerel.calmerel;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.advancedbuteyko.advancedbuteykonew.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import unnamed.BaseActivity;

/**
 * The public fields act as an in-memory copy of preference values: lifecycle methods reload them,
 * and a handler that changes one writes it back at once with its own edit().apply(). Other code
 * that changes the same keys is seen here only on the next loadPreferences.
 */
public class MainActivity extends BaseActivity {
    /**
     * Copy of preference "li", default false. When it is false, loadPreferences pins level to 1,
     * bindViews labels the account button "Login", and plusAction and startAction take their
     * not-logged-in branches.
     */
    public boolean loggedIn;
    /**
     * Preference "obt", read with a default of 555 ms since the epoch. A device without that key
     * therefore gets a time since onboarding of decades, which passes every onboarding threshold
     * used in this class.
     */
    public long onboardingTime;
    /**
     * Milliseconds from onboardingTime to now. loadPreferences sets it on each load, and
     * startAction recomputes it for users who are not logged in just before comparing it with
     * 9,600,000 ms (2 h 40 min).
     */
    public long timeSinceOnboarding;
    /**
     * Holds preference "lss", default 1. loadPreferences writes the current time to "lss" right
     * after it shows the free-account dialog, so this value is when that dialog last appeared and
     * it spaces out later showings.
     */
    public long lastSessionStart;
    /**
     * Now minus lastSessionStart, computed only inside the not-logged-in onboarding check in
     * loadPreferences.
     */
    public long timeSinceLastSession;
    /**
     * Read from "u" with an empty default on every loadPreferences.
     */
    public String userName;
    /**
     * Read from "l" with default "EN" on every loadPreferences.
     */
    public String languageCode;
    /**
     * The ten period fields are text fragments that setPeriodDefaults assigns and startAction
     * joins into two dd/MM/yyyy strings. The year of the first string is periodEndDay +
     * periodEndMonth + periodEndYearDigit, and the year of the second is periodEndDayAlt +
     * periodEndMonthAlt + periodStartYearDigit. Each fragment's role therefore comes from where it
     * sits in those concatenations, not from its name.
     */
    public String periodStartDay;
    public String periodStartMonth;
    public String periodEndDay;
    public String periodEndMonth;
    public String periodEndYearDigit;
    public String periodStartDayAlt;
    public String periodStartMonthAlt;
    public String periodStartYearDigit;
    public String periodEndDayAlt;
    public String periodEndMonthAlt;
    /**
     * Account code from "ac", empty by default. The code compares it with "", "f", "b", "s" and
     * "g". The level ceilings in plusAction, minusAction and startExerciseIfUnlocked are 1 for "",
     * 2 for "f", 5 for "b", 8 for "s" and maxLevel for "g".
     */
    public String accountType;
    /**
     * Variant code from "av", empty by default. startAction treats "b" and "s" accounts with
     * variant "v" as capped at 5 and 8. For those accounts with any other variant it shows the
     * expired dialog at level 3 and above and at negative levels.
     */
    public String accountVariant;
    /**
     * Target of the course buttons in the dialogs and of the "url" extra that courseAction passes.
     * It stays null until bindViews assigns it, and the dialogs read it only when a button is
     * tapped, after bindViews has run.
     */
    public String courseUrl;
    /**
     * Raw "ssdfr-did" text; checkUnfinishedSession parses it with the pattern yyyyMMddHHmmss.
     */
    public String savedSessionDateText;
    /**
     * Cleared to empty and saved under "sdtd" each time checkNewDay starts a new day.
     */
    public String savedSessionDetails;
    /**
     * Built from "lu" in milliseconds. A missing key gives the epoch, so postDayNumberIfDue then
     * sees a gap far beyond its 25-second limit.
     */
    public Date lastUsedDate;
    /**
     * Start time of an interrupted session. It falls back to the current time when "ssdfr-did"
     * cannot be parsed, which makes the elapsed time zero.
     */
    public Date sessionStartDate;
    /**
     * This view field and the ones below stay null until bindViews looks them up. updateCheckmarks
     * and updateLevelDisplay dereference them, so bindViews must run before either.
     */
    public Button checkboxesButton;
    public Button startButton;
    public Button levelButton;
    public Button plusButton;
    public Button minusButton;
    public Button bottomButton1;
    public Button bottomButton2;
    public Button bottomButton3;
    public Button bottomButton4;
    public Button bottomButton5;
    public TextView dayNumberView;
    public TextView settingsLabelView;
    public TextView accountLabelView;
    public TextView dayCompletedView;
    public TextView sessionsRemainingView;
    public TextView firstDescriptionView;
    public TextView secondDescriptionView;
    public TextView thirdDescriptionView;
    public TextView fourthDescriptionView;
    public TextView fifthDescriptionView;
    public ImageView checkBoxImage1;
    public ImageView checkBoxImage2;
    public ImageView checkBoxImage3;
    public ImageView checkBoxImage4;
    public ImageView checkBoxImage5;
    public ImageView topImage;
    public RelativeLayout topBackground;
    public LinearLayout middleBackground;
    public LinearLayout bottomBackground;
    /**
     * Default preferences, assigned in loadPreferences. startAction reads "PK" and "obt" through
     * this field, so loadPreferences must have run before a tap on the start button.
     */
    public SharedPreferences sharedPreferences;
    /**
     * "dn", default 1. checkNewDay adds one only when the day that just ended is credited, so a
     * skipped stretch of days does not add extra days.
     */
    public int dayNumber;
    /**
     * "sd", default 0: sessions counted for the current day. checkNewDay sets it back to 0 when
     * the date moves forward.
     */
    public int sessionsDone;
    /**
     * "e", default 1. Three values have set meanings in updateLevelDisplay: -2 is the VLB session,
     * -1 nose-clearing and 0 the easy breath-hold; positive values up to 61 have their own text.
     * minusAction stops at -2, and the plus button is hidden at 61.
     */
    public int level;
    /**
     * "dg", default 1. updateCheckmarks and updateLevelDisplay handle 1 to 5; any other value
     * leaves the checkmarks and the day text as they were.
     */
    public int dailyGoal;
    /**
     * "a", default 1. It is a second unlock bound that plusAction, minusAction and startAction
     * test next to highestLevel.
     */
    public int accessLevel;
    /**
     * "m", default 0: the level ceiling for "g" accounts. startAction may write 1 to "m", but this
     * field keeps its loaded value until the next loadPreferences.
     */
    public int maxLevel;
    /**
     * "h", default 0. plusAction lets the user step at most one past it (level < highestLevel +
     * 1), and the lock dialog in startAction offers level highestLevel + 1.
     */
    public int highestLevel;
    /**
     * Today's date as the int of its yyyyMMdd digits. Because the digits run from year to day, a
     * later day always gives a larger number, and checkNewDay relies on that.
     */
    public int today;
    /**
     * "ls", default 0. On the very first run any real date is larger, so checkNewDay treats that
     * launch as a new day.
     */
    public int lastSessionDay;
    /**
     * Read from "sv" with default 0.
     */
    public int savedVersion;

    /**
     * Builds a broadcast PendingIntent for NotificationPublisher with request code 0 and asks
     * AlarmManager to cancel any alarm registered with a matching one. If nothing matches, cancel
     * does nothing.
     */
    private void cancelTodayAlarm() {
        Intent intentAlarm = new Intent(this, NotificationPublisher.class);
        intentAlarm.putExtra(NotificationPublisher.notificationIdExtra, 1);
        // FLAG_UPDATE_CURRENT with the same request code refers to the existing registration
        // instead of adding another. FLAG_IMMUTABLE keeps the extras from being changed by whoever
        // receives the intent.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * Opens LoginActivity for a user who is not logged in and AccountDetailsActivity otherwise.
     * The public void (View) signature lets a layout onClick attribute bind it.
     */
    public void accountAction(View view) {
        if (loggedIn == false) {
            Intent mainIntent = new Intent(MainActivity.this, LoginActivity.class);
            MainActivity.this.startActivity(mainIntent);
        } else {
            Intent mainIntent = new Intent(MainActivity.this, AccountDetailsActivity.class);
            MainActivity.this.startActivity(mainIntent);
        }
    }

    /**
     * Same cancellation as cancelTodayAlarm. The target class is again NotificationPublisher, with
     * the extra key taken from NotificationPublisherDATomorrow.
     */
    public final void cancelDaTomorrowAlarm() {
        Intent intentAlarm = new Intent(this, NotificationPublisher.class);
        intentAlarm.putExtra(NotificationPublisherDATomorrow.notificationIdExtra, 1);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);
    }

    /**
     * Opens ChartActivity with no extras.
     */
    public void chartAction(View view) {
        Intent chartIntent = new Intent(MainActivity.this, ChartActivity.class);
        startActivity(chartIntent);
    }

    /**
     * Passes courseUrl as the "url" extra. By the time any button can be tapped, bindViews has set
     * it to the URL for this package.
     */
    public void courseAction(View view) {
        Intent mainIntent = new Intent(MainActivity.this, CourseActivity.class);
        mainIntent.putExtra("url", courseUrl);
        MainActivity.this.startActivity(mainIntent);
    }

    /**
     * Same cancellation as cancelTodayAlarm, with the extra key taken from
     * NotificationPublisherTomorrow.
     */
    public final void cancelTomorrowAlarm() {
        Intent intentAlarm = new Intent(this, NotificationPublisher.class);
        intentAlarm.putExtra(NotificationPublisherTomorrow.notificationIdExtra, 1);
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intentAlarm, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sender);

    }

    /**
     * Opens DailyGoalActivity. The new goal takes effect here when onResume reloads "dg".
     */
    public void dailyGoalAction(View view) {
        Intent mainIntent = new Intent(MainActivity.this, DailyGoalActivity.class);
        MainActivity.this.startActivity(mainIntent);
    }

    /**
     * checkNewDay calls this once when it sees a new date, so reminders set for the previous day
     * are cleared before the counters reset.
     */
    public final void cancelAllAlarms() {
        cancelTodayAlarm();
        cancelTomorrowAlarm();
        cancelDaTomorrowAlarm();
    }

/**
 * Starts CheckActivity through startService on every call. updateLevelDisplay calls it for
 * certain levels.
 */
public void startKeyCheck() {
    Intent intent = new Intent(MainActivity.this, CheckActivity.class );
    startService(intent);
}

    /**
     * Clears every key that describes an interrupted session. "ssdfr-el" gets 99999, outside the
     * 1..999 range that checkUnfinishedSession accepts, so the resume prompt does not come back.
     * Each put uses its own apply, which updates the in-memory preferences at once and writes to
     * disk in the background.
     */
    public void resetPreferences() {
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("ssdfr-el", 99999).apply();
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("ssdfr-csn", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("ssdfr-s1", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("ssdfr-s2", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("ssdfr-s3", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("ssdfr-s4", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("ssdfr-s5", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("ssdfr-st1", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("ssdfr-st2", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("ssdfr-st3", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("ssdfr-st4", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("ssdfr-st5", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("ssdfr-ps", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putString("ssdfr-did", "").apply();
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("ssdfr-h1", 0).apply();
    }

    /**
     * Shows a short toast, then opens the store listing for whichever of two known package names
     * this build has. Under any other package name only the toast appears.
     */
    public void showVersionExpired() {
        Toast.makeText(MainActivity.this, "App version expired. Please download the latest version of this app.", Toast.LENGTH_SHORT).show();
        if (getPackageName().equals("com.advancedbuteyko.advancedbuteykonew")){
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.advancedbuteyko.advancedbuteykonew"));
            startActivity(i);
        } else if (getPackageName().equals("com.buteykoapp.buteykobreathing")){
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.buteykoapp.buteykobreathing"));
            startActivity(i);
        }
    }

    /**
     * Must run after loadPreferences and before checkNewDay, which compares this value with
     * lastSessionDay. SimpleDateFormat uses the device's default time zone, so "today" follows the
     * phone's clock settings.
     */
    public void loadToday() {
        DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
        Date date = new Date();
        String todayString = dateFormat.format(date);
        // Integer.valueOf parses the eight-digit string. Values of that size stay well below the
        // int limit of 2,147,483,647.
        today = Integer.valueOf(todayString);
    }

    /**
     * Re-reads every stored field, forces level 1 for users who are not logged in, may show the
     * free-account dialog, then runs setPeriodDefaults and the onPreferencesLoaded hook. Both
     * onCreate and onResume call it, so values that other screens change are picked up on return.
     */
    public void loadPreferences() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        // Each getInt supplies a default for a missing key, so a fresh install starts at level 1,
        // day 1, goal 1 and access 1, with maxLevel, highestLevel and lastSessionDay at 0.
        level = sharedPreferences.getInt("e", 1);
        sessionsDone = sharedPreferences.getInt("sd", 0);
        dayNumber = sharedPreferences.getInt("dn", 1);
        dailyGoal = sharedPreferences.getInt("dg", 1);
        accessLevel = sharedPreferences.getInt("a", 1);
        maxLevel = sharedPreferences.getInt("m", 0);
        highestLevel = sharedPreferences.getInt("h", 0);
        savedVersion = sharedPreferences.getInt("sv", 0);
        lastSessionDay = sharedPreferences.getInt("ls", 0);
        loggedIn = sharedPreferences.getBoolean("li", false);
        // A logged-out user is pinned to level 1, and "e" is rewritten. A level chosen while
        // logged in therefore does not survive a logout.
        if (loggedIn == false) {
            level = 1;
            sharedPreferences.edit().putInt("e", level).apply();
        }
        userName = sharedPreferences.getString("u", "");
        languageCode = sharedPreferences.getString("l", "EN");
        accountType = sharedPreferences.getString("ac", "");
        accountVariant = sharedPreferences.getString("av", "");
        // A missing "lu" yields new Date(0), the epoch.
        lastUsedDate = new Date(sharedPreferences.getLong("lu", 0));
        // The 555 default makes timeSinceOnboarding huge when "obt" was never written.
        onboardingTime = sharedPreferences.getLong("obt", 555);
        timeSinceOnboarding = System.currentTimeMillis() - onboardingTime;

        // All three conditions must hold: not logged in, onboarding finished ("ob" true), and
        // 7*10000000 = 70,000,000 ms since onboarding.
        if ((loggedIn != true) && (sharedPreferences.getBoolean("ob", false) == true) && (timeSinceOnboarding > 7*10000000L /*about 19 hours*/)) {
            lastSessionStart = sharedPreferences.getLong("lss", 1);
            timeSinceLastSession = System.currentTimeMillis() - lastSessionStart;
            // 85,000,000 ms is about 23.6 hours. Because "lss" defaults to 1, the first qualifying
            // load always shows the dialog.
            if (timeSinceLastSession > 85000000L /*about one day*/) {
                showFreeAccountDialog();
                // Storing the time right after showing the dialog means the second loadPreferences
                // in the same start-up (from onResume) finds a gap near zero and does not show it
                // again.
                sharedPreferences.edit().putLong("lss", System.currentTimeMillis()).apply();
            }
        }

        // Runs on every load, so the fragments startAction builds its dates from are reset to the
        // same fixed values each time.
        setPeriodDefaults();

        // Called last, so an override sees every field this method has set.
        onPreferencesLoaded();
    }

    /**
     * Empty hook; a subclass can override it to react after the preference fields are refreshed.
     */
    public void onPreferencesLoaded() {
    }

    /**
     * Assigns fixed text fragments only. startAction joins them by position into two dd/MM/yyyy
     * strings, so changing one fragment moves a day, month or year part of one of the window
     * dates.
     */
    public void setPeriodDefaults() {
        periodStartDay = "30"; periodStartMonth = "12"; periodStartDayAlt = "30"; periodStartMonthAlt = "12";
        periodEndDay = "20"; periodEndDayAlt = "20"; periodEndMonthAlt = "2"; periodEndMonth = "2"; periodEndYearDigit = "5"; periodStartYearDigit = "2";
    }

    /**
     * Opens LevelsActivity. A level chosen there reaches this screen through "e" on the next
     * onResume.
     */
    public void levelsAction(View view) {
        Intent levelsIntent = new Intent(MainActivity.this, LevelsActivity.class);
        MainActivity.this.startActivity(levelsIntent);
    }

    /**
     * Three-button prompt for users who are not logged in: open the signup page, dismiss, or open
     * courseUrl. It is called from loadPreferences, which can run before bindViews, but courseUrl
     * is read only when the button is tapped.
     */
    public void showFreeAccountDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle);
        builder.setTitle("Free Account Signup");
        builder.setMessage("Signup for a free account to unlock level 2 and download the course manual. Or signup for the full Buteyko course to learn all levels.");
        builder.setNeutralButton("Account signup", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.breathingcourse.example/member/account-signup.php"));
                startActivity(viewIntent);
            }
        });
        builder.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.setNegativeButton("Course signup", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(courseUrl));
                startActivity(viewIntent);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Fetches the positive button (held in a variable named neutralButton), casts its parent
        // to LinearLayout and makes it vertical, so the three buttons stack. The empty catch
        // leaves the default layout if the parent is not a LinearLayout or the button is missing.
        try {
            Button neutralButton = (Button) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            LinearLayout parent = (LinearLayout) neutralButton.getParent();
            parent.setOrientation(LinearLayout.VERTICAL);
        }
        catch (Exception e) {
        }
    }

    /**
     * Lowers the level by one step, or pulls an out-of-range level back within the account's
     * ceiling. The first branch whose condition holds decides the new value; every path then saves
     * "e" and redraws. A level already inside its ceiling reaches the final branch and is simply
     * decremented.
     */
    public void minusAction(View view) {
        // A logged-out user above level 1 goes straight to 1. A logged-out user at level 1 or
        // below falls through to the decrement.
        if ((level > 1) && (loggedIn == false)) {
            level = 1;
        }else if ((level > 2) && (accountType.equals("f"))) {
            // For "f" above level 2, the result is highestLevel + 1 capped at 2. For example,
            // level 5 with highestLevel 0 gives 1, and with highestLevel 3 gives 2.
            level = highestLevel + 1;
            if (level > 2) {
                level = 2;
            }
        } else if ((level > 5) && (accountType.equals("b"))) {
            // For "b" above level 5, the result is highestLevel + 1 capped at 5. For example,
            // level 9 with highestLevel 2 gives 3.
            level = highestLevel + 1;
            if (level > 5) {
                level = 5;
            }
        } else if ((level > 8) && (accountType.equals("s"))) {
            // For "s" above level 8, the result is highestLevel + 1 capped at 8.
            level = highestLevel + 1;
            if (level > 8) {
                level = 8;
            }
        } else if ((level > maxLevel) && (accountType.equals("g"))) {
            // For "g" above maxLevel, the level first drops to maxLevel. If both highestLevel and
            // accessLevel are below maxLevel, it drops further: to accessLevel when that is above
            // 1, otherwise to highestLevel when that is above 1.
            level = maxLevel;
            if ((maxLevel > highestLevel) && (maxLevel > accessLevel) && (accessLevel > 1)) {
                // Example: maxLevel 10, highestLevel 4, accessLevel 6 and level 12 give 6. The
                // save and redraw are repeated here because the return skips the shared ones at
                // the end.
                level = accessLevel;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("e", level).apply();
                updateLevelDisplay();
                return;
            } else if ((maxLevel > highestLevel) && (maxLevel > accessLevel) && (highestLevel > 1)) {
                // Example: maxLevel 10, highestLevel 4, accessLevel 1 and level 12 give 4.
                level = highestLevel;
            }
        } else if (level >= -1) {
            // Plain decrement. Level 0 goes to -1 and -1 to -2; at -2 the condition fails and the
            // level stays. updateLevelDisplay also hides the minus button at -2.
            level = level - 1;
        }
        // Runs after every branch except the early return, so even an unchanged level is re-saved
        // and redrawn.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("e", level).apply();
        updateLevelDisplay();
    }

    /**
     * Starts the onboarding flow. onCreate calls this only while "ob" is false.
     */
    public void startOnboarding() {
        Intent mainIntent = new Intent(MainActivity.this, OnboardingStarts.class);
        MainActivity.this.startActivity(mainIntent);
    }

    /**
     * Compares now with the stored "lu" time. For a logged-in user whose gap is over 25 seconds in
     * either direction, it starts the day-number and session-details services. With "lu" missing,
     * the gap is measured from the epoch, so both services start.
     */
    public void postDayNumberIfDue() {
        Date currentTime = new Date(System.currentTimeMillis());
        long diff = currentTime.getTime() - lastUsedDate.getTime();
        long difInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
        // Checking both signs also triggers the services when "lu" lies more than 25 seconds in
        // the future, for example after the device clock was moved back.
        if ((loggedIn == true) && ((difInSeconds > 25) || (difInSeconds < -25))) {
            Intent intent = new Intent(MainActivity.this, PostDayNumberintActivity.class);
            startService(intent);

            // Always started together with the day-number service and never on its own from this
            // method.
            startPostSessionDetails();
        }
    }

    /**
     * Entry point. Preferences must load before loadToday and checkNewDay compare days, and
     * bindViews must come before the two redraws that touch views.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Fills the fields that every later step reads. It may also show the free-account dialog
        // before any views are bound.
        loadPreferences();
        loadToday();
        // Runs before bindViews; it touches views only through dialogs, whose buttons use
        // courseUrl only when tapped.
        checkNewDay();
        bindViews();
        updateCheckmarks();
        updateLevelDisplay();

        // Only onCreate offers to resume a session; returning to this screen through onResume does
        // not prompt again.
        checkUnfinishedSession();

        // Reads "ob" fresh from preferences. It stays false until other code sets it, so
        // onboarding starts again on every create until then.
        if (PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getBoolean("ob", false) == false) {
            startOnboarding();
        }
    }

    /**
     * Also runs right after onCreate, so on a cold start loadPreferences and checkNewDay run
     * twice. The second checkNewDay finds today equal to the "ls" just written and only rewrites
     * it, and the second loadPreferences finds "lss" fresh, so neither dialog repeats.
     */
    @Override
    public void onResume() {
        super.onResume();

        loadPreferences();
        loadToday();
        checkNewDay();
        bindViews();
        updateCheckmarks();
        updateLevelDisplay();

        // Only onResume posts the day number, which covers both first launch and every return to
        // this screen.
        postDayNumberIfDue();
    }

    /**
     * Starts PostSessionDetailsActivity through startService. postDayNumberIfDue is its only
     * caller in this class.
     */
    public void startPostSessionDetails() {
        Intent intent = new Intent(MainActivity.this, PostSessionDetailsActivity.class);
        startService(intent);
    }

    /**
     * Raises the level by one step when the account allows it; otherwise it shows a dialog
     * explaining why not. Branches are tested in order, and the first match wins. Apart from the
     * "" branch, the account-type branches do not test loggedIn.
     */
    public void plusAction(View view) {

        // Special levels (-2, -1, 0) always step up regardless of account: -2 to -1, -1 to 0, 0 to
        // 1.
        if (level <= 0) {
            level = level + 1;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("e", level).apply();
            updateLevelDisplay();
            return;
        }
        // A logged-out user with no account code cannot go past 1. They get a stacked signup,
        // login or course dialog, and the level stays the same.
        if((loggedIn == false) && (accountType.equals("")) && (level >= 1)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle);
            builder.setTitle("Unlock level 2");
            builder.setMessage("To unlock level 2, signup for a free user account or signup for the Buteyko course.");
            builder.setNeutralButton("Account signup", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.breathingcourse.example/member/account-signup.php"));
                    startActivity(viewIntent);
                }
            });
            builder.setPositiveButton("Account login", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent mainIntent = new Intent(MainActivity.this, LoginActivity.class);
                    MainActivity.this.startActivity(mainIntent);
                }
            });
            builder.setNegativeButton("Buteyko Course info", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(courseUrl));
                    startActivity(viewIntent);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            // Same button-stacking step as in showFreeAccountDialog, ignored if the layout
            // differs.
            try {
                Button neutralButton = (Button) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                LinearLayout parent = (LinearLayout) neutralButton.getParent();
                parent.setOrientation(LinearLayout.VERTICAL);
            }
            catch (Exception e) {
            }
        } else if ((loggedIn == true) && (accountType.equals("f")) && ((level < 2) && ((level < highestLevel + 1)|| (level < accessLevel)))) {
            // "f" users below 2 step up once they have reached the current level (level <=
            // highestLevel) or have a higher access bound. For example, level 1 with highestLevel
            // 1 goes to 2.
            level = level + 1;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("e", level).apply();
            updateLevelDisplay();
        } else if ((loggedIn == true) && (accountType.equals("f")) && (level >= 2)) {
            // An "f" user at level 2 or above is pointed to the course.
            new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle)
                    .setTitle("Unlock the next level")
                    .setMessage("Your free user account doesn't include access to level 3 and higher. Signup for the Buteyko course to unlock all levels.")
                    .setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(courseUrl));
                            startActivity(viewIntent);
                        }
                    })
                    .show();
        } else if ((loggedIn == true) && (accountType.equals("f")) && (level < 2)) {
            // Reached by an "f" user below 2 who has neither unlock. For example, level 1 with
            // highestLevel 0 and accessLevel 1: 1 < 1 fails twice.
            new AlertDialog.Builder(this)
                    .setTitle("Unlock level 2")
                    .setMessage("You haven't done level 1 yet. Do level 1 now to gain access to level 2.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

        } else if ((accountType.equals("b")) && ((level < 5) && ((level < highestLevel + 1)|| (level < accessLevel)))) {
            // Same rule as for "f" with ceiling 5. For example, level 3 with highestLevel 3 goes
            // to 4, while level 3 with highestLevel 2 and accessLevel 1 falls to the "haven't
            // done" dialog.
            level = level + 1;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("e", level).apply();
            updateLevelDisplay();
        } else if ((accountType.equals("b")) && (level >= 5)) {
            // A "b" user at level 5 or above is pointed to the course.
            new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle)
                    .setTitle("Unlock the next level")
                    .setMessage("Your Bronze user account doesn't include access to level 6 and higher. Signup for the Buteyko course to unlock all levels.")
                    .setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(courseUrl));
                            startActivity(viewIntent);
                        }
                    })
                    .show();
        } else if ((accountType.equals("b")) && (level < 5)) {
            // The message is built from the current level. At level 3 it reads "Do level 3 now to
            // gain access to level 4".
            new AlertDialog.Builder(this)
                    .setTitle("Unlock level " + (level + 1))
                    .setMessage("You haven't done level " + level + " yet. Do level " + level + " now to gain access to level " + (level + 1) + ".")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

        } else if ((accountType.equals("s")) && ((level < 8) && ((level < highestLevel + 1)|| (level < accessLevel)))) {
            // Same rule with ceiling 8 for "s".
            level = level + 1;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("e", level).apply();
            updateLevelDisplay();
        } else if ((accountType.equals("s")) && (level >= 8)) {
            // An "s" user at level 8 or above is pointed to the course.
            new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle)
                    .setTitle("Unlock the next level")
                    .setMessage("Your Silver user account doesn't include access to level 9 and higher. Signup for the Buteyko course to unlock all levels.")
                    .setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(courseUrl));
                            startActivity(viewIntent);
                        }
                    })
                    .show();
        } else if ((accountType.equals("s")) && (level < 8)) {
            // Same level-specific message as the "b" case, reached by "s" users below 8 without an
            // unlock.
            new AlertDialog.Builder(this)
                    .setTitle("Unlock level " + (level + 1))
                    .setMessage("You haven't done level " + level + " yet. Do level " + level + " now to gain access to level " + (level + 1) + ".")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();

        } else if ((accountType.equals("g")) && (level >= maxLevel)) {
            // For "g", maxLevel is a hard ceiling. With maxLevel 0, even level 1 cannot be raised.
            new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle)
                    .setTitle("Next level not activated")
                    .setMessage("The next level is not yet activated by your Buteyko instructor. When you're ready, your instructor will activate this level for you.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton("Visit Website", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.breathingcourse.example"));
                            startActivity(viewIntent);
                        }
                    })
                    .show();
        } else if ((accountType.equals("g")) && (((level < maxLevel) && ((level <= highestLevel) || (level < accessLevel))) || ((level < maxLevel) && ((highestLevel >= 13) || (accessLevel > 13))))) {
            // Reached when level < maxLevel and either level <= highestLevel, level < accessLevel,
            // highestLevel >= 13 or accessLevel > 13. Past 13, only maxLevel limits the step. The
            // 61 check keeps the level within the highest value that updateLevelDisplay describes.
            if (level < 61) {
                level = level + 1;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("e", level).apply();
                updateLevelDisplay();
            }
        }  else if ((accountType.equals("g"))) {
            // A "g" user below maxLevel who has not reached the current level gets this dialog.
            // "View levels" performs a click on bottomButton4, so whatever handler that button has
            // runs.
            new AlertDialog.Builder(this)
                    .setTitle("The next level is locked")
                    .setMessage("Finish level " + level + " to unlock level " + (level + 1))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton("View levels", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            bottomButton4.performClick();
                        }
                    })

                    .show();
        }
    }

    /**
     * Prompts to resume a session only when "ssdfr-el" is between 1 and 999. The default 0 and the
     * 99999 written by resetPreferences both skip it.
     */
    public void checkUnfinishedSession() {
        int elapsedSession = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getInt("ssdfr-el", 0);
        if ((elapsedSession < 1000) && (elapsedSession >= 1)) {
            savedSessionDateText = PreferenceManager.getDefaultSharedPreferences(MainActivity.this).getString("ssdfr-did", "");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            // Pre-set to now so that a parse failure leaves an elapsed time of zero instead of a
            // null date.
            sessionStartDate = new Date(System.currentTimeMillis());
            try {
                sessionStartDate = dateFormat.parse(savedSessionDateText);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            Date currentTime = new Date(System.currentTimeMillis());
            long diff = currentTime.getTime() - sessionStartDate.getTime();
            long difInSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
            long difInMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);
            // The minute count is only for the message, and it never shows less than 2. A session
            // started 30 seconds ago reads "2 minutes ago", and one started 10 minutes ago reads
            // "10 minutes ago".
            if (difInMinutes < 2) {
                difInMinutes = 2;
            }
            // The cutoff is 40*60 = 2,400 seconds. A session 39 minutes old prompts, and one 41
            // minutes old is cleared without asking.
            if (difInSeconds < 40*60) {
            new AlertDialog.Builder(this)
                    .setTitle("Continue Session?")
                    .setMessage("You started a session " + difInMinutes + " minutes ago but didn't complete it. Do you wish to continue that session now?")
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Continue opens ExerciseActivity and leaves the saved "ssdfr-" keys
                            // in place.
                            Intent intent = new Intent(MainActivity.this, ExerciseActivity.class);
                            startActivity(intent);

                        }
                    })
                    .setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining wipes the saved session state, so the prompt will not come
                            // back.
                            resetPreferences();
                        }
                    })
                    .show();
            } else {
                // Sessions older than the cutoff are discarded silently.
                resetPreferences();
            }
        }
    }

    /**
     * Persists only "e". Callers must call updateLevelDisplay themselves.
     */
    public void saveLevel() {
        PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit().putInt("e", level).apply();
    }

    /**
     * Draws five checkboxes. Completed sessions are green; remaining slots within the daily goal
     * use checkmarkgray3b at full opacity; slots beyond the goal use checkmarkgray3 at 0.4 alpha.
     * For example, with dailyGoal 3 and sessionsDone 1, box 1 is green, boxes 2 and 3 are gray3b,
     * and boxes 4 and 5 are faded gray3.
     */
    public void updateCheckmarks() {
        if (dailyGoal == 1) {
            // With a goal of 1, only box 1 is a target, so boxes 2 to 5 stay faded until sessions
            // beyond the goal fill them green at full opacity.
            if (sessionsDone == 0) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(0.4f);
                checkBoxImage3.setAlpha(0.4f);
                checkBoxImage4.setAlpha(0.4f);
                checkBoxImage5.setAlpha(0.4f);
            } else if (sessionsDone == 1) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(0.4f);
                checkBoxImage3.setAlpha(0.4f);
                checkBoxImage4.setAlpha(0.4f);
                checkBoxImage5.setAlpha(0.4f);
            } else if (sessionsDone == 2) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(0.4f);
                checkBoxImage4.setAlpha(0.4f);
                checkBoxImage5.setAlpha(0.4f);
            } else if (sessionsDone == 3) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(1.0f);
                checkBoxImage4.setAlpha(0.4f);
                checkBoxImage5.setAlpha(0.4f);
            } else if (sessionsDone == 4) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(1.0f);
                checkBoxImage4.setAlpha(1.0f);
                checkBoxImage5.setAlpha(0.4f);
            } else if (sessionsDone >= 5) {
                // The ">= 5" test catches every count above four, because only five boxes exist. A
                // negative count matches no branch and leaves the images unchanged.
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(1.0f);
                checkBoxImage4.setAlpha(1.0f);
                checkBoxImage5.setAlpha(1.0f);
            }
        } else if (dailyGoal == 2) {
            // With a goal of 2, boxes 1 and 2 are targets and stay at full opacity even before any
            // session is done.
            if (sessionsDone == 0) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(0.4f);
                checkBoxImage4.setAlpha(0.4f);
                checkBoxImage5.setAlpha(0.4f);
            } else if (sessionsDone == 1) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(0.4f);
                checkBoxImage4.setAlpha(0.4f);
                checkBoxImage5.setAlpha(0.4f);
            } else if (sessionsDone == 2) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(0.4f);
                checkBoxImage4.setAlpha(0.4f);
                checkBoxImage5.setAlpha(0.4f);
            } else if (sessionsDone == 3) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(1.0f);
                checkBoxImage4.setAlpha(0.4f);
                checkBoxImage5.setAlpha(0.4f);
            } else if (sessionsDone == 4) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(1.0f);
                checkBoxImage4.setAlpha(1.0f);
                checkBoxImage5.setAlpha(0.4f);
            } else if (sessionsDone >= 5) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(1.0f);
                checkBoxImage4.setAlpha(1.0f);
                checkBoxImage5.setAlpha(1.0f);
            }
        } else if (dailyGoal == 3) {
            // With a goal of 3, boxes 1 to 3 are targets.
            if (sessionsDone == 0) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(1.0f);
                checkBoxImage4.setAlpha(0.4f);
                checkBoxImage5.setAlpha(0.4f);
            } else if (sessionsDone == 1) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(1.0f);
                checkBoxImage4.setAlpha(0.4f);
                checkBoxImage5.setAlpha(0.4f);
            } else if (sessionsDone == 2) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(1.0f);
                checkBoxImage4.setAlpha(0.4f);
                checkBoxImage5.setAlpha(0.4f);
            } else if (sessionsDone == 3) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(1.0f);
                checkBoxImage4.setAlpha(0.4f);
                checkBoxImage5.setAlpha(0.4f);
            } else if (sessionsDone == 4) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(1.0f);
                checkBoxImage4.setAlpha(1.0f);
                checkBoxImage5.setAlpha(0.4f);
            } else if (sessionsDone >= 5) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(1.0f);
                checkBoxImage4.setAlpha(1.0f);
                checkBoxImage5.setAlpha(1.0f);
            }
        } else if (dailyGoal == 4) {
            // With a goal of 4, only box 5 is drawn faded until a fifth session is done.
            if (sessionsDone == 0) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(1.0f);
                checkBoxImage4.setAlpha(1.0f);
                checkBoxImage5.setAlpha(0.4f);
            } else if (sessionsDone == 1) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(1.0f);
                checkBoxImage4.setAlpha(1.0f);
                checkBoxImage5.setAlpha(0.4f);
            } else if (sessionsDone == 2) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(1.0f);
                checkBoxImage4.setAlpha(1.0f);
                checkBoxImage5.setAlpha(0.4f);
            } else if (sessionsDone == 3) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(1.0f);
                checkBoxImage4.setAlpha(1.0f);
                checkBoxImage5.setAlpha(0.4f);
            } else if (sessionsDone == 4) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(1.0f);
                checkBoxImage4.setAlpha(1.0f);
                checkBoxImage5.setAlpha(0.4f);
            } else if (sessionsDone >= 5) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage1.setAlpha(1.0f);
                checkBoxImage2.setAlpha(1.0f);
                checkBoxImage3.setAlpha(1.0f);
                checkBoxImage4.setAlpha(1.0f);
                checkBoxImage5.setAlpha(1.0f);
            }
        } else if (dailyGoal == 5) {
            // With a goal of 5, every box is a target, so alpha is set once to full for all boxes
            // before the image branches.
            checkBoxImage1.setAlpha(1.0f);
            checkBoxImage2.setAlpha(1.0f);
            checkBoxImage3.setAlpha(1.0f);
            checkBoxImage4.setAlpha(1.0f);
            checkBoxImage5.setAlpha(1.0f);
            if (sessionsDone == 0) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3b);
            } else if (sessionsDone == 1) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3b);
            } else if (sessionsDone == 2) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3b);
            } else if (sessionsDone == 3) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgray3b);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3b);
            } else if (sessionsDone == 4) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgray3b);
            } else if (sessionsDone >= 5) {
                checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage3.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage4.setImageResource(R.drawable.checkmarkgreen3);
                checkBoxImage5.setImageResource(R.drawable.checkmarkgreen3);
            }
        }
    }

    /**
     * Handles the start button. Outside the date window it shows the version-expired message.
     * Inside it, it either starts ExerciseActivity or shows a locking dialog, which may first
     * reset and save the level. The branches are tested in order and the first match wins. A
     * ParseException from the date strings is passed on to the caller.
     */
    public void startAction(View view) throws ParseException {
        Integer.parseInt(periodStartDay + periodStartDayAlt + periodStartMonthAlt + periodStartMonth + periodEndYearDigit);

        // The dates parsed below bound the window tested after the preference steps. A tap goes
        // ahead only while now is after endDate and before startDate, so the string named start
        // gives the upper bound and the one named end the lower bound.
        String startDayString = periodStartDay + "/" + periodStartMonth + "/" + periodEndDay + periodEndMonth + periodEndYearDigit;
        String endDayString = periodStartDayAlt + "/" + periodStartMonthAlt + "/" + periodEndDayAlt + periodEndMonthAlt + periodStartYearDigit;

        // SimpleDateFormat uses the device's default time zone, so each bound falls at local
        // midnight of its day.
        SimpleDateFormat dates = new SimpleDateFormat("dd/MM/yyyy");
        Date startDate = dates.parse(startDayString);
        Date endDate = dates.parse(endDayString);


        // When "PK" is 1, writes 1 to "m". The maxLevel field is not updated here, so this call
        // still uses the old value.
        if (sharedPreferences.getInt("PK", 0) == 1) {
            sharedPreferences.edit().putInt("m", 1).apply();
        }


        // Refreshed here so the 9,600,000 ms check below uses the current time and not the value
        // from the last loadPreferences.
        if (loggedIn == false) {
            onboardingTime = sharedPreferences.getLong("obt", 555);
            timeSinceOnboarding = System.currentTimeMillis() - onboardingTime;
        }


        // this build only runs between the two fixed dates
        if (System.currentTimeMillis() < startDate.getTime() && System.currentTimeMillis() > endDate.getTime()) {


            // A logged-out user at level 1 with no session today, more than 9,600,000 ms (2 h 40
            // min) after onboarding, gets a caution dialog whose Continue button starts the
            // exercise. If any of these conditions fails, the chain continues, and a logged-out
            // user at level 1 normally ends in the final else and starts directly.
            if ((loggedIn != true) && (sessionsDone == 0) && (level == 1) && (timeSinceOnboarding > 9600000L)) {
                new AlertDialog.Builder(this)
                    .setTitle("Keep it easy")
                    .setMessage("The level 1 session is an easy and gentle beginners' level. However, if done incorrectly over a number of days it can contribute to existing health issues. If you're looking for good results with Buteyko Breathing, do consider doing the course.")
                    .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(MainActivity.this, ExerciseActivity.class);
                            startActivity(intent);
                        }
                    }).show();
        } else if ((loggedIn != true) && (level >= 2)) {
            // A logged-out user who somehow holds level 2 or above is reset to 1 and saved before
            // the dialog appears, so dismissing it leaves the level legal.
            level = 1;
            saveLevel();
            updateLevelDisplay();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle);
            builder.setTitle("This level is locked");
            builder.setMessage("To unlock level 2, signup for a free user account or signup for the Buteyko course.");
            builder.setNeutralButton("Free account signup", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.breathingcourse.example/member/account-signup.php"));
                    startActivity(viewIntent);
                }
            });
            builder.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            builder.setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse( courseUrl));
                    startActivity(viewIntent);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            try {
                Button neutralButton = (Button) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                LinearLayout parent = (LinearLayout) neutralButton.getParent();
                parent.setOrientation(LinearLayout.VERTICAL);
            }
            catch (Exception e) {
            }
        } else if ((loggedIn != true) && (level == -1)) {
            // A logged-out user at -1 is reset to level 1 before the explanation of how to unlock
            // it appears.
            level = 1;
            saveLevel();
            updateLevelDisplay();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle);
            builder.setTitle("This level is locked");
            builder.setMessage("Do levels 1 to 3 to unlock this special level (nose-clearing session).");
            builder.setNeutralButton("Free account signup", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.breathingcourse.example/member/account-signup.php"));
                    startActivity(viewIntent);
                }
            });
            builder.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            builder.setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse( courseUrl));
                    startActivity(viewIntent);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            try {
                Button neutralButton = (Button) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                LinearLayout parent = (LinearLayout) neutralButton.getParent();
                parent.setOrientation(LinearLayout.VERTICAL);
            }
            catch (Exception e) {
            }

        } else if ((loggedIn != true) && (level == -2)) {
            // A logged-out user at -2 is handled the same way, with the VLB wording.
            level = 1;
            saveLevel();
            updateLevelDisplay();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle);
            builder.setTitle("This level is locked");
            builder.setMessage("Do levels 1 to 3 to unlock this special level (very little breathing session).");
            builder.setNeutralButton("Free account signup", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.breathingcourse.example/member/account-signup.php"));
                    startActivity(viewIntent);
                }
            });
            builder.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            builder.setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(courseUrl));
                    startActivity(viewIntent);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            try {
                Button neutralButton = (Button) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                LinearLayout parent = (LinearLayout) neutralButton.getParent();
                parent.setOrientation(LinearLayout.VERTICAL);
            }
            catch (Exception e) {
            }
        } else if ((loggedIn == true) && (accountType.equals("f")) && (level >= 3)) {
            // An "f" user at 3 or above is pulled back to 2, the highest level that account can
            // use.
            level = 2;
            saveLevel();
            updateLevelDisplay();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle);
            builder.setTitle("Unlock this level");
            builder.setMessage("You can't do this level with a free user account. To unlock this level, signup for the Buteyko course.");
            builder.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            builder.setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(courseUrl));
                    startActivity(viewIntent);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            try {
                Button neutralButton = (Button) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                LinearLayout parent = (LinearLayout) neutralButton.getParent();
                parent.setOrientation(LinearLayout.VERTICAL);
            }
            catch (Exception e) {
            }
        } else if ((loggedIn == true) && (accountType.equals("f")) && (level == -1)) {
            // An "f" user at -1 is moved to 1 and gets the same message as logged-out users.
            level = 1;
            saveLevel();
            updateLevelDisplay();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle);
            builder.setTitle("This level is locked");
            builder.setMessage("Do levels 1 to 3 to unlock this special level (nose-clearing session).");
            builder.setNeutralButton("Free account signup", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.breathingcourse.example/member/account-signup.php"));
                    startActivity(viewIntent);
                }
            });
            builder.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            builder.setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(courseUrl));
                    startActivity(viewIntent);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            try {
                Button neutralButton = (Button) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                LinearLayout parent = (LinearLayout) neutralButton.getParent();
                parent.setOrientation(LinearLayout.VERTICAL);
            }
            catch (Exception e) {
            }
        } else if ((loggedIn == true) && (accountType.equals("f")) && (level == -2)) {
            // An "f" user at -2 is moved to 1, with the VLB wording.
            level = 1;
            saveLevel();
            updateLevelDisplay();
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle);
            builder.setTitle("This level is locked");
            builder.setMessage("Do levels 1 to 3 to unlock this special level (very little breathing session).");
            builder.setNeutralButton("Free account signup", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.breathingcourse.example/member/account-signup.php"));
                    startActivity(viewIntent);
                }
            });
            builder.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            builder.setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(courseUrl));
                    startActivity(viewIntent);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            try {
                Button neutralButton = (Button) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                LinearLayout parent = (LinearLayout) neutralButton.getParent();
                parent.setOrientation(LinearLayout.VERTICAL);
            }
            catch (Exception e) {
            }

        } else if ((level >= 6) && (loggedIn == true) && (accountType.equals("b")) && (accountVariant.equals("v"))) {
            // A "b" account with variant "v" is refused at 6 and above, but its level is left
            // unchanged.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle);
            builder.setTitle("Unlock this level");
            builder.setMessage("You can't do this level with a Bronze user account. To unlock level 6 and higher, signup for the Buteyko course.");
            builder.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            builder.setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(courseUrl));
                    startActivity(viewIntent);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            try {
                Button neutralButton = (Button) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                LinearLayout parent = (LinearLayout) neutralButton.getParent();
                parent.setOrientation(LinearLayout.VERTICAL);
            }
            catch (Exception e) {
            }
        } else if (!(level < 3 && level > -1) && (loggedIn == true) && (accountType.equals("b")) &&  (accountVariant.equals("v") == false)) {
            // A "b" account with any variant other than "v" is accepted only at levels 0, 1 and 2.
            // At 3 and above, and at every negative level, it gets the expired dialog.
            showAccountExpiredDialog();
        } else if ((level >= 9) && (loggedIn == true) && (accountType.equals("s")) && (accountVariant.equals("v"))) {
            // An "s" account with variant "v" is refused at 9 and above, with the level left
            // unchanged.
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle);
            builder.setTitle("Unlock this level");
            builder.setMessage("You can't do this level with a Silver user account. To unlock level 9 and higher, signup for the Buteyko course.");
            builder.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            });
            builder.setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(courseUrl));
                    startActivity(viewIntent);
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            try {
                Button neutralButton = (Button) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                LinearLayout parent = (LinearLayout) neutralButton.getParent();
                parent.setOrientation(LinearLayout.VERTICAL);
            }
            catch (Exception e) {
            }
        } else if (!(level < 3 && level > -1) && (loggedIn == true) && (accountType.equals("s")) &&  (accountVariant.equals("v") == false)) {
            // Same rule as for "b": an "s" account without variant "v" may use only levels 0 to 2.
            showAccountExpiredDialog();
        } else if ((level <= -1) && (maxLevel >= 3) && ((highestLevel >= 3)|| (accessLevel >= 3)) && (accountType.equals("g"))) {
            // Negative special levels start for a "g" account once maxLevel is at least 3 and
            // either highestLevel or accessLevel is at least 3.
            Intent mainIntent = new Intent(MainActivity.this, ExerciseActivity.class);
            MainActivity.this.startActivity(mainIntent);
        } else if ((level <= -1) && (highestLevel < 3) && (accessLevel < 4) && ((accountType.equals("b")) || (accountType.equals("s")) || (accountType.equals("g")))) {
            // For "b" and "s", only variant "v" can reach this branch, because other variants at
            // negative levels were already caught by the expired branches above.
            new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle)
                    .setTitle("This level is locked")
                    .setMessage("To do this level you need to do level 3 first.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton("Contact us", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.breathingcourse.example/contact-us.php"));
                            startActivity(viewIntent);
                        }
                    })
                    .show();
        } else if (accountType.equals("g") && (level > 1 && (level > maxLevel))) {
            // A "g" account above level 1 and above maxLevel is told its instructor has not
            // enabled the level. The level is not changed.
            new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle)
                    .setTitle("Level not activated")
                    .setMessage("This level is not yet activated by your Buteyko instructor. Please select a lower level. Your instructor will raise your level when you're ready.")
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .setNegativeButton("Contact us", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.breathingcourse.example/contact-us.php"));
                            startActivity(viewIntent);
                        }
                    })
                    .show();
        } else if ((level > highestLevel + 1) && (level > maxLevel)) {
            // Generic lock for a level beyond both highestLevel + 1 and maxLevel. For example,
            // with highestLevel 3, maxLevel 0 and level 6, the title is "Level 6 is still locked"
            // and the button offers "Start Level 4".
            new AlertDialog.Builder(this)
                    .setTitle("Level " + level + " is still locked")
                    .setMessage("Do level " + (highestLevel + 1) + " now to gain access to level " + (highestLevel + 2) + ".")
                    .setPositiveButton("Start Level " + (highestLevel + 1), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The button moves the user to the next unlocked level, saves and
                            // redraws it, then goes through startExerciseIfUnlocked, which checks
                            // the account ceiling again.
                            level = highestLevel + 1;
                            saveLevel();
                            updateLevelDisplay();
                            startExerciseIfUnlocked();
                        }
                    })
                    .show();
        } else {
            // Every case not caught above starts the exercise at the current level.
            Intent mainIntent = new Intent(MainActivity.this, ExerciseActivity.class);
            MainActivity.this.startActivity(mainIntent);
        }
    }
    else {
            // Reached when the current time lies outside the date window; no level checks run.
            showVersionExpired();
        }
    }

    /**
     * Shared by the "b" and "s" branches of startAction: dismiss, contact page, or courseUrl, with
     * the same button stacking as the other dialogs.
     */
    private void showAccountExpiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle);
        builder.setTitle("Account Expired.");
        builder.setMessage("Your Breathing Course user account has expired. Levels 3 and higher are disabled but you can still do levels 1 and 2.");
        builder.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        });
        builder.setNeutralButton("Contact us", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.breathingcourse.example/contact-us.php"));
                startActivity(viewIntent);
            }
        });
        builder.setNegativeButton("Course info", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(courseUrl));
                startActivity(viewIntent);
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        try {
            Button neutralButton = (Button) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            LinearLayout parent = (LinearLayout) neutralButton.getParent();
            parent.setOrientation(LinearLayout.VERTICAL);
        }
        catch (Exception e) {
        }
    }

    /**
     * Redraws the level label, day number, plus and minus visibility, the goal and progress texts,
     * and five description lines from the current fields. Any level or dailyGoal value without a
     * branch leaves those views as they were. It must run after bindViews.
     */
    public void updateLevelDisplay() {

        // The three special levels get names; every other value shows as "LEVEL n".
        if (level == -1) {
            levelButton.setText("NOSE-CLEARING");
        } else if (level == -2) {
            levelButton.setText("VLB SESSION");
        } else if (level == 0) {
            levelButton.setText("EASY BREATH-HOLD");
        } else {
            levelButton.setText("LEVEL " + String.valueOf(level));
        }
        dayNumberView.setText("DAY " + String.valueOf(dayNumber));
        // -2 is the lowest level minusAction reaches, so minus is hidden there.
        if (level == -2) {
            minusButton.setVisibility(View.INVISIBLE);
            plusButton.setVisibility(View.VISIBLE);
        } else if ((level >= 14) && (getPackageName().equals("com.buteykoapp.buteykobreathing"))) {
            // Under one of the two package names, the plus button disappears from level 14 up.
            minusButton.setVisibility(View.VISIBLE);
            plusButton.setVisibility(View.INVISIBLE);
        } else if (level == 61) {
            // 61 is the highest level plusAction allows, so plus is hidden there.
            minusButton.setVisibility(View.VISIBLE);
            plusButton.setVisibility(View.INVISIBLE);
        } else {
            minusButton.setVisibility(View.VISIBLE);
            plusButton.setVisibility(View.VISIBLE);
        }
        // A goal of 1 to 5 gets its own "DO n" text. Once sessionsDone reaches the goal,
        // "COMPLETED" replaces it.
        if (sessionsDone >= dailyGoal) {
            dayCompletedView.setText("COMPLETED");
        } else if (dailyGoal == 1) {
            dayCompletedView.setText("DO 1 SESSION TODAY");
        } else if (dailyGoal == 2) {
            dayCompletedView.setText("DO 2 SESSIONS TODAY");
        } else if (dailyGoal == 3) {
            dayCompletedView.setText("DO 3 SESSIONS TODAY");
        } else if (dailyGoal == 4) {
            dayCompletedView.setText("DO 4 SESSIONS TODAY");
        } else if (dailyGoal == 5) {
            dayCompletedView.setText("DO 5 SESSIONS TODAY");
        }

        // Progress text. For example, goal 3 with 1 done reads "1 session done and 2 remaining",
        // and goal 4 with 2 done reads "2 sessions done and 2 remaining".
        if (sessionsDone < dailyGoal) {
            if (sessionsDone == 0) {
                if (dailyGoal == 1) {
                    sessionsRemainingView.setText("1 session remaining");
                } else {
                    sessionsRemainingView.setText(String.valueOf(dailyGoal) + " sessions remaining");
                }
            } else if (sessionsDone == 1) {
                sessionsRemainingView.setText("1 session done and " + String.valueOf(dailyGoal - sessionsDone) + " remaining");
            } else {
                sessionsRemainingView.setText(String.valueOf(sessionsDone) + " sessions done and " + String.valueOf(dailyGoal - sessionsDone) + " remaining");
            }
        } else if (sessionsDone >= dailyGoal) {
            // At or past the goal, only the done count is shown, such as "4 sessions done" for a
            // goal of 3.
            if (sessionsDone == 1) {
                sessionsRemainingView.setText("1 session done");
            } else {
                sessionsRemainingView.setText(String.valueOf(sessionsDone) + " sessions done");
            }
        }

        // Each level fills all five description lines, blanking unused ones, so no text from a
        // previous level is left behind. setTypeface is called in every branch because the
        // typeface stays on the view between calls.
        if (level == 0) {
            // The easy breath-hold and the named session types use bold italic; levels 1 to 13 use
            // plain italic.
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("EASY BREATH-HOLD");
            secondDescriptionView.setText("Measure your easy breath-hold");
            thirdDescriptionView.setText("time (also called Control Pause).");
            fourthDescriptionView.setText("This is just a measurement and it");
            fifthDescriptionView.setText("doesn't count as an exercise session.");
        } else if (level == 1) {
            firstDescriptionView.setTypeface(null, Typeface.ITALIC);
            firstDescriptionView.setText("In level 1 you'll learn how to");
            secondDescriptionView.setText("test your breathing and practice");
            thirdDescriptionView.setText("very little breathing for 2, 3");
            fourthDescriptionView.setText("and 4 minute periods at a time.");
            fifthDescriptionView.setText("");
        } else if (level == 2) {
            firstDescriptionView.setTypeface(null, Typeface.ITALIC);
            firstDescriptionView.setText("You'll start with an easy breath-hold");
            secondDescriptionView.setText("and 2 minutes of very little breathing.");
            thirdDescriptionView.setText("Then repeat this 3 times with lower scores");
            fourthDescriptionView.setText("and end the session with an easy breath-hold.");
            fifthDescriptionView.setText("");
        } else if (level == 3) {
            firstDescriptionView.setTypeface(null, Typeface.ITALIC);
            firstDescriptionView.setText("You'll start with an easy breath-hold");
            secondDescriptionView.setText("and 2 minutes of very little breathing.");
            thirdDescriptionView.setText("Then repeat this 3 times with slightly lower scores");
            fourthDescriptionView.setText("and end the session with an easy breath-hold.");
            fifthDescriptionView.setText("");
        } else if (level == 4) {
            firstDescriptionView.setTypeface(null, Typeface.ITALIC);
            firstDescriptionView.setText("You'll start with an easy breath-hold");
            secondDescriptionView.setText("and 2 minutes of very little breathing.");
            thirdDescriptionView.setText("Then repeat this 3 times with the same scores");
            fourthDescriptionView.setText("and end the session with an easy breath-hold.");
            fifthDescriptionView.setText("");
        } else if (level == 5) {
            firstDescriptionView.setTypeface(null, Typeface.ITALIC);
            firstDescriptionView.setText("Stage 1: Easy breath-hold with 2 mins VLB.");
            secondDescriptionView.setText("Stage 2: Repeat with the same score.");
            thirdDescriptionView.setText("Stage 3: Gently raise the score.");
            fourthDescriptionView.setText("Stage 4: Gently raise the score.");
            fifthDescriptionView.setText("Stage 5: Easy breath-hold.");
        } else if (level == 6) {
            firstDescriptionView.setTypeface(null, Typeface.ITALIC);
            firstDescriptionView.setText("Stage 1: Easy breath-hold with 2 mins VLB.");
            secondDescriptionView.setText("Stage 2: Gently raise the score.");
            thirdDescriptionView.setText("Stage 3: Gently raise the score.");
            fourthDescriptionView.setText("Stage 4: Gently raise the score.");
            fifthDescriptionView.setText("Stage 5: Easy breath-hold.");
            // Levels 6, 9, 14, 15, 16, 41, 42 and 43 also call startKeyCheck. Since this method
            // runs on every resume and every level change, the service is started again each time
            // one of those levels is shown.
            startKeyCheck();
        } else if (level == 7) {
            firstDescriptionView.setTypeface(null, Typeface.ITALIC);
            firstDescriptionView.setText("Stage 1: Easy breath-hold with 2 mins VLB.");
            secondDescriptionView.setText("Stage 2: Gently raise the score.");
            thirdDescriptionView.setText("Stage 3: Gently raise the score.");
            fourthDescriptionView.setText("Stage 4: Moderately raise the score.");
            fifthDescriptionView.setText("Stage 5: Easy breath-hold.");
        } else if (level == 8) {
            firstDescriptionView.setTypeface(null, Typeface.ITALIC);
            firstDescriptionView.setText("Stage 1: Easy breath-hold with 2 mins VLB.");
            secondDescriptionView.setText("Stage 2: Gently raise the score.");
            thirdDescriptionView.setText("Stage 3: Moderately raise the score.");
            fourthDescriptionView.setText("Stage 4: Moderately raise the score.");
            fifthDescriptionView.setText("Stage 5: Easy breath-hold.");
        } else if (level == 9) {
            firstDescriptionView.setTypeface(null, Typeface.ITALIC);
            firstDescriptionView.setText("Stage 1: Easy breath-hold with 2 mins VLB.");
            secondDescriptionView.setText("Stage 2: Moderately raise the score.");
            thirdDescriptionView.setText("Stage 3: Moderately raise the score.");
            fourthDescriptionView.setText("Stage 4: Moderately raise the score.");
            fifthDescriptionView.setText("Stage 5: Easy breath-hold.");
            startKeyCheck();
        } else if (level == 10) {
            firstDescriptionView.setTypeface(null, Typeface.ITALIC);
            firstDescriptionView.setText("Stage 1: Easy breath-hold with 2 mins VLB.");
            secondDescriptionView.setText("Stage 2: Moderately raise the score.");
            thirdDescriptionView.setText("Stage 3: Moderately raise the score.");
            fourthDescriptionView.setText("Stage 4: 2x raise of score (optional).");
            fifthDescriptionView.setText("Stage 5: Easy breath-hold.");
        } else if (level == 11) {
            firstDescriptionView.setTypeface(null, Typeface.ITALIC);
            firstDescriptionView.setText("Stage 1: Easy breath-hold with 2 mins VLB.");
            secondDescriptionView.setText("Stage 2: Moderately raise the score.");
            thirdDescriptionView.setText("Stage 3: Moderately raise the score.");
            fourthDescriptionView.setText("Stage 4: 3x raise of score (optional).");
            fifthDescriptionView.setText("Stage 5: Easy breath-hold.");
        } else if (level == 12) {
            firstDescriptionView.setTypeface(null, Typeface.ITALIC);
            firstDescriptionView.setText("Stage 1: Easy breath-hold with 2 mins VLB.");
            secondDescriptionView.setText("Stage 2: Moderately raise the score.");
            thirdDescriptionView.setText("Stage 3: Moderately raise the score.");
            fourthDescriptionView.setText("Stage 4: 4x raise of score (optional).");
            fifthDescriptionView.setText("Stage 5: Easy breath-hold.");
        } else if (level == 13) {
            firstDescriptionView.setTypeface(null, Typeface.ITALIC);
            firstDescriptionView.setText("Stage 1: Easy breath-hold with 2 mins VLB.");
            secondDescriptionView.setText("Stage 2: Moderately raise the score.");
            thirdDescriptionView.setText("Stage 3: Moderately raise the score.");
            fourthDescriptionView.setText("Stage 4: Open-ended raise of score.");
            fifthDescriptionView.setText("Stage 5: Easy breath-hold.");
        } else if (level == 14) {
            // Levels from 14 upward describe named session variants, not numbered stages, so they
            // use a title line in bold italic.
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("ADVANCED (5)");
            secondDescriptionView.setText("A full powerful session.");
            thirdDescriptionView.setText("Great session for long");
            fourthDescriptionView.setText("term progress and benefits.");
            fifthDescriptionView.setText("Contains 5 breath-holds.");
            startKeyCheck();
        } else if (level == 15) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("ADVANCED (4)");
            secondDescriptionView.setText("A compact powerful session.");
            thirdDescriptionView.setText("Great session for long");
            fourthDescriptionView.setText("term progress and benefits.");
            fifthDescriptionView.setText("Contains 4 breath-holds.");
            startKeyCheck();
        } else if (level == 16) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("ADVANCED (3)");
            secondDescriptionView.setText("A quick & powerful session.");
            thirdDescriptionView.setText("Great session for long");
            fourthDescriptionView.setText("term progress and benefits.");
            fifthDescriptionView.setText("Contains 3 breath-holds.");
            startKeyCheck();
        } else if (level == 17) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("ACTIVE (5)");
            secondDescriptionView.setText("Do this powerful session while working,");
            thirdDescriptionView.setText("studying, reading or watching TV.");
            fourthDescriptionView.setText("For long term progress and benefits.");
            fifthDescriptionView.setText("Contains 5 breath-holds.");
        } else if (level == 18) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("ACTIVE (4)");
            secondDescriptionView.setText("Do this powerful session while working,");
            thirdDescriptionView.setText("studying, reading or watching TV.");
            fourthDescriptionView.setText("For long term progress and benefits.");
            fifthDescriptionView.setText("Contains 4 breath-holds.");
        } else if (level == 19) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("ACTIVE (3)");
            secondDescriptionView.setText("Do this powerful session while working,");
            thirdDescriptionView.setText("studying, reading or watching TV.");
            fourthDescriptionView.setText("For long term progress and benefits.");
            fifthDescriptionView.setText("Contains 3 breath-holds.");
        } else if (level == 20) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("QUICK (5)");
            secondDescriptionView.setText("Very short session lasting just 9 minutes.");
            thirdDescriptionView.setText("Suitable if you have little free time.");
            fourthDescriptionView.setText("Contains 5 breath-holds.");
            fifthDescriptionView.setText("");
        } else if (level == 21) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("QUICK (4)");
            secondDescriptionView.setText("Very short session lasting just 7 minutes.");
            thirdDescriptionView.setText("Suitable if you have little free time.");
            fourthDescriptionView.setText("Contains 4 breath-holds.");
            fifthDescriptionView.setText("");
        } else if (level == 22) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("QUICK (3)");
            secondDescriptionView.setText("Very short session lasting just 5 minutes.");
            thirdDescriptionView.setText("Suitable if you have little free time.");
            fourthDescriptionView.setText("Contains 3 breath-holds.");
            fifthDescriptionView.setText("");
        } else if (level == 23) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("MEDITATION (5)");
            secondDescriptionView.setText("Meditative breathing session with");
            thirdDescriptionView.setText("brainwave audio for better focus.");
            fourthDescriptionView.setText("Contains 5 breath-holds.");
            fifthDescriptionView.setText("");
        } else if (level == 24) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("MEDITATION (4)");
            secondDescriptionView.setText("Meditative breathing session with");
            thirdDescriptionView.setText("brainwave audio for better focus.");
            fourthDescriptionView.setText("Contains 4 breath-holds.");
            fifthDescriptionView.setText("");
        } else if (level == 25) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("MEDITATION (3)");
            secondDescriptionView.setText("Meditative breathing session with");
            thirdDescriptionView.setText("brainwave audio for better focus.");
            fourthDescriptionView.setText("Contains 3 breath-holds.");
            fifthDescriptionView.setText("");
        } else if (level == 26) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("WALKING (5)");
            secondDescriptionView.setText("Do this powerful session while walking");
            thirdDescriptionView.setText("Very powerful session for fitness");
            fourthDescriptionView.setText("and health benefits.");
            fifthDescriptionView.setText("Contains 5 breath-holds.");
        } else if (level == 27) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("WALKING (4)");
            secondDescriptionView.setText("Do this powerful session while walking");
            thirdDescriptionView.setText("in the park or to the metro station.");
            fourthDescriptionView.setText("Very powerful session for fitness");
            fifthDescriptionView.setText("and health benefits.");
        } else if (level == 28) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("WALKING (3)");
            secondDescriptionView.setText("Do this powerful session while walking.");
            thirdDescriptionView.setText("in the park or to the metro station.");
            fourthDescriptionView.setText("Very powerful session for fitness");
            fifthDescriptionView.setText("and health benefits.");
        } else if (level == 29) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("WALKING QUICK (5)");
            secondDescriptionView.setText("A short and powerful walking session.");
            thirdDescriptionView.setText("The session lasts about 9 minutes");
            fourthDescriptionView.setText("and contains 5 breath-holds.");
            fifthDescriptionView.setText("");
        } else if (level == 30) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("WALKING QUICK (4)");
            secondDescriptionView.setText("A short and powerful walking session.");
            thirdDescriptionView.setText("The session lasts about 7 minutes");
            fourthDescriptionView.setText("and contains 4 breath-holds.");
            fifthDescriptionView.setText("");
        } else if (level == 31) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("WALKING QUICK (3)");
            secondDescriptionView.setText("A short and powerful walking session");
            thirdDescriptionView.setText("The session lasts about 5 minutes");
            fourthDescriptionView.setText("and contains 3 breath-holds.");
            fifthDescriptionView.setText("");
        } else if (level == -2) {
            // -2 sits in the middle of the chain, but each branch tests a distinct value, so the
            // order of the branches does not change the result.
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("Very Little Breating Session");
            secondDescriptionView.setText("Continuous 12 minute period");
            thirdDescriptionView.setText("of very little breathing.");
            fourthDescriptionView.setText("With EBH at beginning and end.");
            fifthDescriptionView.setText("");
        } else if (level == 32) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("VLB 12 MINUTES (2)");
            secondDescriptionView.setText("Continuous 12 minute period");
            thirdDescriptionView.setText("doing very little breathing.");
            fourthDescriptionView.setText("With EBH at beginning and end.");
            fifthDescriptionView.setText("");
        } else if (level == 33) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("VLB 12 MINUTES (1)");
            secondDescriptionView.setText("Continuous 12 minute period");
            thirdDescriptionView.setText("doing very little breathing.");
            fourthDescriptionView.setText("With an EBH at the beginning.");
            fifthDescriptionView.setText("");
        } else if (level == 34) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("VLB EXTENDED (2)");
            secondDescriptionView.setText("A long and extended period of VLB");
            thirdDescriptionView.setText("The session can last up to 1 hour and");
            fourthDescriptionView.setText("can be stopped after 12 minutes.");
            fifthDescriptionView.setText("EBH at both beginning and end.");
        } else if (level == 35) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("VLB EXTENDED (1)");
            secondDescriptionView.setText("A long and extended period of VLB");
            thirdDescriptionView.setText("The session can last up to 1 hour and");
            fourthDescriptionView.setText("can be stopped anytime after 12 minutes.");
            fifthDescriptionView.setText("EBH at beginning only.");
        } else if (level == 36) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("RECOVERY (4) L2");
            secondDescriptionView.setText("Very gentle session.");
            thirdDescriptionView.setText("Suitable for recovery");
            fourthDescriptionView.setText("during illness or detox.");
            fifthDescriptionView.setText("");
        } else if (level == 37) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("EASY (5) L4");
            secondDescriptionView.setText("Easy level session.");
            thirdDescriptionView.setText("Recommended when you've got a");
            fourthDescriptionView.setText("fever, flu, migraine attack, etc.");
            fifthDescriptionView.setText("Contains 5 breath-holds.");
        } else if (level == 38) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("EASY (4) L4");
            secondDescriptionView.setText("Easy level session.");
            thirdDescriptionView.setText("Recommended when you've got a");
            fourthDescriptionView.setText("fever, flu, migraine attack, etc.");
            fifthDescriptionView.setText("Contains 4 breath-holds.");
        } else if (level == 39) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("WALKING EASY (5) L4");
            secondDescriptionView.setText("A gentle walking session.");
            thirdDescriptionView.setText("Scores stay at same level.");
            fourthDescriptionView.setText("Contains 5 breath-holds.");
            fifthDescriptionView.setText("");
        } else if (level == 40) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("WALKING EASY (4) L4");
            secondDescriptionView.setText("A gentle walking session.");
            thirdDescriptionView.setText("Scores stay at same level.");
            fourthDescriptionView.setText("Contains 4 breath-holds.");
            fifthDescriptionView.setText("");
        } else if (level == 41) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("ADVANCED (5) L9");
            secondDescriptionView.setText("A moderate session.");
            thirdDescriptionView.setText("Good for long term");
            fourthDescriptionView.setText("progress and benefits.");
            fifthDescriptionView.setText("Contains 5 breath-holds.");
            startKeyCheck();
        } else if (level == 42) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("ADVANCED (4) L9");
            secondDescriptionView.setText("A moderate session.");
            thirdDescriptionView.setText("Good for long term");
            fourthDescriptionView.setText("progress and benefits.");
            fifthDescriptionView.setText("Contains 4 breath-holds.");
            startKeyCheck();
        } else if (level == 43) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("ADVANCED (3) L9");
            secondDescriptionView.setText("A moderate session.");
            thirdDescriptionView.setText("Good for long term");
            fourthDescriptionView.setText("progress and benefits.");
            fifthDescriptionView.setText("Contains 3 breath-holds.");
            startKeyCheck();
        } else if (level == 44) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("ACTIVE (5) L9");
            secondDescriptionView.setText("Do this moderate session while working,");
            thirdDescriptionView.setText("studying, reading or watching TV.");
            fourthDescriptionView.setText("For long term progress and benefits.");
            fifthDescriptionView.setText("Contains 5 breath-holds.");
        } else if (level == 45) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("ACTIVE (4) L9");
            secondDescriptionView.setText("Do this moderate session while working,");
            thirdDescriptionView.setText("studying, reading or watching TV.");
            fourthDescriptionView.setText("For long term progress and benefits.");
            fifthDescriptionView.setText("Contains 4 breath-holds.");
        } else if (level == 46) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("ACTIVE (3) L9");
            secondDescriptionView.setText("Do this moderate session while working,");
            thirdDescriptionView.setText("studying, reading or watching TV.");
            fourthDescriptionView.setText("For long term progress and benefits.");
            fifthDescriptionView.setText("Contains 3 breath-holds.");
        } else if (level == 47) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("QUICK (5) L9");
            secondDescriptionView.setText("Very short session lasting just 9 minutes.");
            thirdDescriptionView.setText("Suitable if you have little free time.");
            fourthDescriptionView.setText("Contains 5 breath-holds.");
            fifthDescriptionView.setText("Moderately powerful.");
        } else if (level == 48) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("QUICK (4) L9");
            secondDescriptionView.setText("Very short session lasting just 7 minutes.");
            thirdDescriptionView.setText("Suitable if you have little free time.");
            fourthDescriptionView.setText("Contains 4 breath-holds.");
            fifthDescriptionView.setText("Moderately powerful.");
        } else if (level == 49) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("QUICK (3) L9");
            secondDescriptionView.setText("Very short session lasting just 5 minutes.");
            thirdDescriptionView.setText("Suitable if you have little free time.");
            fourthDescriptionView.setText("Contains 3 breath-holds.");
            fifthDescriptionView.setText("Moderately powerful.");
        } else if (level == 50) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("MEDITATION (5) L9");
            secondDescriptionView.setText("Meditative breathing session with");
            thirdDescriptionView.setText("brainwave audio for better focus.");
            fourthDescriptionView.setText("Contains 5 breath-holds.");
            fifthDescriptionView.setText("Moderately powerful.");
        } else if (level == 51) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("MEDITATION (4) L9");
            secondDescriptionView.setText("Meditative breathing session with");
            thirdDescriptionView.setText("brainwave audio for better focus.");
            fourthDescriptionView.setText("Contains 4 breath-holds.");
            fifthDescriptionView.setText("Moderately powerful.");
        } else if (level == 52) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("MEDITATION (3) L9");
            secondDescriptionView.setText("Meditative breathing session with");
            thirdDescriptionView.setText("brainwave audio for better focus.");
            fourthDescriptionView.setText("Contains 3 breath-holds.");
            fifthDescriptionView.setText("Moderately powerful.");
        } else if (level == 53) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("WALKING (5)");
            secondDescriptionView.setText("Do this session while walking.");
            thirdDescriptionView.setText("Moderate session for fitness");
            fourthDescriptionView.setText("and health benefits.");
            fifthDescriptionView.setText("Contains 5 breath-holds.");
        } else if (level == 54) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("WALKING (4)");
            secondDescriptionView.setText("Do this session while walking.");
            thirdDescriptionView.setText("Moderate session for fitness");
            fourthDescriptionView.setText("and health benefits.");
            fifthDescriptionView.setText("Contains 4 breath-holds.");
        } else if (level == 55) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("WALKING (3)");
            secondDescriptionView.setText("Do this session while walking.");
            thirdDescriptionView.setText("Moderate session for fitness");
            fourthDescriptionView.setText("and health benefits.");
            fifthDescriptionView.setText("Contains 3 breath-holds.");
        } else if (level == 56) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("WALKING QUICK (5)");
            secondDescriptionView.setText("A short, moderate walking session.");
            thirdDescriptionView.setText("The session lasts about 9 minutes");
            fourthDescriptionView.setText("and contains 5 breath-holds.");
            fifthDescriptionView.setText("");
        } else if (level == 57) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("WALKING QUICK (4)");
            secondDescriptionView.setText("A short, moderate walking session.");
            thirdDescriptionView.setText("The session lasts about 7 minutes");
            fourthDescriptionView.setText("and contains 4 breath-holds.");
            fifthDescriptionView.setText("");
        } else if (level == 58) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("WALKING QUICK (3)");
            secondDescriptionView.setText("A short, moderate walking session.");
            thirdDescriptionView.setText("The session lasts about 5 minutes");
            fourthDescriptionView.setText("and contains 3 breath-holds.");
            fifthDescriptionView.setText("");
        } else if (level == 59) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("NOSE-CLEARING (5)");
            secondDescriptionView.setText("Long version of the nose-clearing exercise.");
            thirdDescriptionView.setText("Contains 5 breath-holds.");
            fourthDescriptionView.setText("");
            fifthDescriptionView.setText("");
        } else if (level == -1) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("EMERGENCY RESCUE");
            secondDescriptionView.setText("The nose-clearing exercise is used");
            thirdDescriptionView.setText("to clear a blocked nose also to");
            fourthDescriptionView.setText("get immediate short-term relief from");
            fifthDescriptionView.setText("other chronic disease symptoms.");
        } else if (level == 60) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("NOSE-CLEARING EXERCISE");
            secondDescriptionView.setText("The nose-clearing exercise is");
            thirdDescriptionView.setText("used to clear a blocked nose.");
            fourthDescriptionView.setText("Watch the video for more info:");
            fifthDescriptionView.setText("www.breathingcourse.example/noseclear");
        } else if (level == 61) {
            firstDescriptionView.setTypeface(null, Typeface.BOLD_ITALIC);
            firstDescriptionView.setText("NOSE-CLEARING (3)");
            secondDescriptionView.setText("Short version of the nose-clearing exercise.");
            thirdDescriptionView.setText("Contains 3 breath-holds.");
            fourthDescriptionView.setText("");
            fifthDescriptionView.setText("");
        }
    }

    /**
     * Looks up every view and sets the package-dependent logo, label and courseUrl. It runs on
     * every onCreate and onResume, so the fields always point at the current layout.
     */
    public void bindViews() {
        dayNumberView = (TextView) findViewById(R.id.dayNumberText);
        dayCompletedView = (TextView) findViewById(R.id.dayCompletedText);
        sessionsRemainingView = (TextView) findViewById(R.id.sessionsDoneRemainingText);
        firstDescriptionView = (TextView) findViewById(R.id.firstDescriptionLine);
        secondDescriptionView = (TextView) findViewById(R.id.secondDescriptionLine);
        thirdDescriptionView = (TextView) findViewById(R.id.thirdDescriptionLine);
        fourthDescriptionView = (TextView) findViewById(R.id.fourthDescriptionLine);
        fifthDescriptionView = (TextView) findViewById(R.id.fifthDescriptionLine);
        settingsLabelView = (TextView) findViewById(R.id.settingsLabel);
        accountLabelView = (TextView) findViewById(R.id.accountLabel);
        checkboxesButton = (Button) findViewById(R.id.btnCheckboxes);
        startButton = (Button) findViewById(R.id.btnStart);
        levelButton = (Button) findViewById(R.id.btnLevel);
        plusButton = (Button) findViewById(R.id.btnPlus);
        minusButton = (Button) findViewById(R.id.btnMinus);
        bottomButton1 = (Button) findViewById(R.id.btnBottom1);
        bottomButton2 = (Button) findViewById(R.id.btnBottom2);
        bottomButton3 = (Button) findViewById(R.id.btnBottom3);
        bottomButton4 = (Button) findViewById(R.id.btnBottom4);
        bottomButton5 = (Button) findViewById(R.id.btnBottom5);
        checkBoxImage1 = (ImageView) findViewById(R.id.checkBox1);
        checkBoxImage2 = (ImageView) findViewById(R.id.checkBox2);
        checkBoxImage3 = (ImageView) findViewById(R.id.checkBox3);
        checkBoxImage4 = (ImageView) findViewById(R.id.checkBox4);
        checkBoxImage5 = (ImageView) findViewById(R.id.checkBox5);
        topImage = (ImageView) findViewById(R.id.topImageView);
        topBackground = (RelativeLayout) findViewById(R.id.topbackgroundImageView);
        middleBackground = (LinearLayout) findViewById(R.id.middlebackgroundImageView);
        bottomBackground = (LinearLayout) findViewById(R.id.bottombackgroundImageView);
        // Clears the keep-screen-on flag each time the home screen binds, so the display may sleep
        // normally here.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Reset to the default course page on each call, then replaced for one package name. A
        // build never keeps a URL from an earlier call.
        courseUrl = "https://www.breathingcourse.example/breathing-course/";

        // For that package name only, the top image, background, settings label and course URL are
        // replaced.
        if (getPackageName().equals("com.buteykoapp.buteykobreathing")) {
            topImage.setImageResource(R.drawable.buteykotoplogotransparent);
            topBackground.setBackgroundResource(R.drawable.abilogobackgroundbb);
            settingsLabelView.setText("Course");
            courseUrl = "https://www.breathingcourse.example/instructor#starttoday";
        }

        // Only the logged-out case sets a label here; otherwise the text stays whatever the view
        // already shows.
        if(loggedIn == false) {
            accountLabelView.setText("Login");
        }
    }

    /**
     * Starts the exercise only if the level is within the account ceiling: 2 for "f", 5 for "b", 8
     * for "s", maxLevel for "g" and 1 for "". Any other account code or level does nothing, for
     * example an "s" account at level 9.
     */
    public void startExerciseIfUnlocked() {
        if ((accountType.equals("f")) && (level <= 2)) {
            Intent mainIntent = new Intent(MainActivity.this, ExerciseActivity.class);
            MainActivity.this.startActivity(mainIntent);
        } else if ((accountType.equals("b")) && (level <= 5)) {
            Intent mainIntent = new Intent(MainActivity.this, ExerciseActivity.class);
            MainActivity.this.startActivity(mainIntent);
        } else if ((accountType.equals("s")) && (level <= 8)) {
            Intent mainIntent = new Intent(MainActivity.this, ExerciseActivity.class);
            MainActivity.this.startActivity(mainIntent);
        } else if ((accountType.equals("g")) && (level <= maxLevel)) {
            Intent mainIntent = new Intent(MainActivity.this, ExerciseActivity.class);
            MainActivity.this.startActivity(mainIntent);
        } else if ((accountType.equals("")) && (level <= 1)) {
            Intent mainIntent = new Intent(MainActivity.this, ExerciseActivity.class);
            MainActivity.this.startActivity(mainIntent);
        }
    }

    /**
     * Moves the day forward when today's date number is larger than the stored "ls". The day just
     * ended is credited when at least one session was done and no more than one session short of
     * the goal; otherwise only the counters reset and a reminder may appear. A same or earlier
     * date only rewrites "ls".
     */
    public void checkNewDay() {
        // Alarms are cancelled before any counter changes, so reminders for the old day are
        // cleared whether or not the day is credited.
        if  (today > lastSessionDay) {
            cancelAllAlarms();
            // One session short is tolerated. For example, goal 3 with 2 done is credited, while
            // goal 3 with 1 done is not; goal 1 needs 1. dayNumber grows by one no matter how many
            // calendar days passed.
            if ((sessionsDone >= dailyGoal - 1) && (sessionsDone >= 1)) {
                dayNumber = dayNumber + 1;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("dn", dayNumber).apply();
                sessionsDone = 0;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("sd", sessionsDone).apply();
                savedSessionDetails = "";
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("sdtd", savedSessionDetails).apply();
                lastSessionDay = today;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("ls" , lastSessionDay).apply();
                // Logged-in users on day 4 who still have a goal of 1 get a prompt. Its button
                // only closes the dialog.
                if ((loggedIn == true) && (dayNumber == 4) && (dailyGoal == 1)) {
                    new AlertDialog.Builder(this)
                            .setTitle("Set your daily goal")
                            .setMessage("Decide how many breathing sessions to do each day. We recommend 3 to 5 sessions. You can always change this later on.")
                            .setPositiveButton("Set daily goal now", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .show();
                } else if ((loggedIn != true) && (sessionsDone == 0)) {
                    // sessionsDone was just set to 0, so this test always passes here, and
                    // logged-out users see the unlock prompt on every credited new day.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle);
                    builder.setTitle("Unlock level 2");
                    builder.setMessage("To unlock level 2, signup for a free user account or for the Buteyko course.");
                    builder.setNeutralButton("Free account signup", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse("https://www.breathingcourse.example/member/account-signup.php"));
                            startActivity(viewIntent);
                        }
                    });
                    builder.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                        }
                    });
                    builder.setNegativeButton("Course signup", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(courseUrl));
                            startActivity(viewIntent);
                        }
                    });
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    try {
                        Button neutralButton = (Button) dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                        LinearLayout parent = (LinearLayout) neutralButton.getParent();
                        parent.setOrientation(LinearLayout.VERTICAL);
                    }
                    catch (Exception e) {
                    }
                }

            } else {
                // Uncredited day: counters reset and "ls" moves to today, but dayNumber stays. On
                // a first launch, dayNumber is 1, so the reminder below is skipped.
                sessionsDone = 0;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("sd", sessionsDone).apply();
                savedSessionDetails = "";
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("sdtd", savedSessionDetails).apply();
                lastSessionDay = today;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("ls" , lastSessionDay).apply();
                // The reminder wording depends on whether the goal was one session or several.
                if (dayNumber > 1) {
                    if (dailyGoal > 1) {
                        new AlertDialog.Builder(this)
                                .setTitle("You didn't do " + dailyGoal + " sessions yesterday")
                                .setMessage("Try to complete your daily goal. Feel free to lower your daily goal setting if it's too high. Let's try again today!")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    } else {
                        new AlertDialog.Builder(this)
                                .setTitle("You didn't do a session yesterday")
                                .setMessage("Try to complete your daily goal. Feel free to lower your daily goal setting if it's too high. Let's try again today!")
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                    }
                }
            }
        } else {
            // Same day, or a device clock moved back. "ls" is set to today either way, so after a
            // backwards clock change the next forward date counts as new.
            lastSessionDay = today;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("ls" , lastSessionDay).apply();
        }
    }
}
