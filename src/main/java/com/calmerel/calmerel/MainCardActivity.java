/*
 * Drives the main dashboard of a breathing-exercise app: it loads saved account and level state
 * from the default shared preferences, counts today's sessions in the score database, and redraws
 * the checkmarks, level texts and two charts from those fields. onCreate loads preferences, stops
 * if the screen is finishing, then sets today's yyyyMMdd date, binds views and draws them;
 * onResume repeats the load and date step before recounting sessions, crediting the daily goal,
 * redrawing, starting a sync if one is due and requeuing reminders. The plus, minus and start
 * handlers gate level changes and exercise launches by login state, the one-letter account type
 * and stored level limits, writing the chosen level back under "e". A sync starts three services
 * and then polls three preference flags on a Timer thread every 500 ms, switching to the UI thread
 * for view changes. Reminders are finished notifications handed to a broadcast receiver through
 * AlarmManager, keyed by their request codes.
 */
package com.calmerel.calmerel;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.advancedbuteyko.advancedbuteykonew.R;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;

import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import unnamed.BaseActivity;
import unnamed.ScoreDatabase;

public class MainCardActivity extends BaseActivity {

	/**
	 * Bound in bindViews; the handlers below change their visibility, text and enabled state.
	 * syncButton is disabled while a sync runs, and triggerSync also clicks it from code.
	 */
	public Button startButton, checkboxesButton, levelButton, levelsButton, plusButton, minusButton, accountButton, loginButton, syncButton;
	/**
	 * Loaded by loadPreferences from the keys "l", "un" and "u". Name and email default to empty
	 * strings, and updateLevelViews and formAction call methods on them without a null check, so
	 * they must hold a string by then.
	 */
	public String languageCode, userName, userEmail;
	/**
	 * The yyyyMMdd id of the day whose sessions updateMomentumChart is currently summing. The
	 * empty string means no day group has been opened yet in the current pass.
	 */
	public String currentGroupDate = "";
	/**
	 * updateLevelViews switches only firstDescriptionText, descriptionText4 and descriptionText5.
	 * Levels 1 to 13 use descriptionText5 alone; the other known levels use a bold title in
	 * firstDescriptionText above descriptionText4.
	 */
	public TextView firstDescriptionText, secondDescriptionText, thirdDescriptionText, fourthDescriptionText,
			fifthDescriptionText, accountNameText, accountEmailText, accountTypeText, sessionsDoneText, momentumText, courseText,
			syncLabel, descriptionText4, descriptionText5;
	/**
	 * The seven checkmark images painted by updateCheckmarks. Images 1 to 5 are recolored on each
	 * call, while 6 and 7 only become visible at six and seven sessions.
	 */
	public ImageView topImage, checkBoxImage1, checkBoxImage2, checkBoxImage3, checkBoxImage4, checkBoxImage5, checkBoxImage6, checkBoxImage7;
	/**
	 * Shared int state. todayDate is today as a yyyyMMdd number. currentLevel runs from -2 to 61
	 * and is stored under "e". syncFlag1 to syncFlag3 copy the three "stc" keys (0, 1 or 2 as
	 * pollSyncStatus reads them), and syncInProgress is 0 or 1. dayOffset, lastDayOffset and
	 * dayScoreTotal carry one chart pass's grouping state from row to row.
	 */
	public int todayDate, sessionsDoneToday, currentLevel, lastLoggedDate, syncFlag1, syncFlag2, syncFlag3, syncVersion, syncInProgress,
			momentumPercent, recentSessionCount, dailyGoal, dailySessionsDone, accountMaxLevel, activatedMaxLevel, highestLevel,
			tuCode, syncPollCount, dayOffset, lastDayOffset, dayScoreTotal;

	/**
	 * Digit strings set by setStartEndDates. startAction joins the day, month and three year parts
	 * of each set into two dd/MM/yyyy strings before parsing them.
	 */
	public String startDay, startMonth, startYearPart1, startYearPart2, startYearPart3, endDay, endMonth, endYearPart1,
			endYearPart2, endYearPart3;

	/**
	 * Replaced by a new ScoreDatabase on each loadSessionCount and updateMomentumChart call. Each
	 * of those opens it, reads one cursor, and closes both cursor and database before returning.
	 */
	public ScoreDatabase dbHelper;
	public CardView loginCard, syncCard;
	/**
	 * loggedIn comes from the boolean "li" key and decides most branches of the level and start
	 * handlers. isResumed is set true in onResume and false in onPause.
	 */
	public boolean loggedIn, isResumed = true;

	/**
	 * sessionStartTime is parsed back from the "ssdfr-did" id in checkUnfinishedSession.
	 * lastUpdateDate is built from the "lu" millis; the 0 default puts it at the epoch, so
	 * checkSyncNeeded sees a sync as due.
	 */
	public Date sessionStartTime, lastUpdateDate;
	public SharedPreferences prefs;
	/**
	 * Created by updateTodayDate. updateMomentumChart formats each row's date with it, so
	 * updateTodayDate has to run before any chart rebuild.
	 */
	public SimpleDateFormat dateIdFormat;
	public String todayDateString;
	/**
	 * One Timer per sync started in syncTimer. pollSyncStatus cancels it when the sync finishes or
	 * gives up, and syncTimer cancels it before a new timer replaces it.
	 */
	public Timer syncTaskTimer;

	public LineChart lineChart;
	public PieChart pieChart;
	/**
	 * accountType holds a one-letter type; the code checks "f", "b", "s", "g" and the empty
	 * string. The empty type shares the "f" label but has its own access rules. accountVariant is
	 * only compared with "v". courseUrl is chosen in bindViews and opened by the course buttons of
	 * the dialogs.
	 */
	public String accountType, accountVariant, courseUrl;
	/**
	 * entryDateString is the yyyyMMdd id of the row being handled in updateMomentumChart. When a
	 * row's date fails to parse, the field keeps the previous row's id, so that row is counted
	 * with the previous day.
	 */
	public String sessionStartDate, entryDateString;
	public LinearLayout accountLayout;
	/**
	 * Age in milliseconds of the current chart row, measured against the parsed current time. It
	 * keeps the previous row's value when a parse fails, and the momentum thresholds read it.
	 */
	public long millisSinceSession;
	/**
	 * Timestamps and the gaps derived from them: onboarding ("obt"), the reminder stamp ("notfd")
	 * and the last signup popup ("lss"). Each gap is compared with a fixed millisecond threshold.
	 */
	public long onboardingTime, onboardingElapsed, lastNotificationTime, notificationElapsed, lastSaveTime, sinceLastSave;

    /**
     * Returns how many calendar days the day of second lies after the day of first. Each is cut to
     * midnight in its own time zone. If second's day comes before first's, it returns 99999
     * instead of a negative count. Example: first at 23:50 on one day and second at 00:10 two days
     * later give 2, although under 25 hours passed.
     */
    public static long daysBetween(GregorianCalendar first, GregorianCalendar second) {
        // Works on copies, so zeroing the time fields leaves both callers' calendars unchanged.
        GregorianCalendar date1 = new GregorianCalendar();
        date1.setTimeZone(first.getTimeZone());
        date1.setTimeInMillis(first.getTimeInMillis());
        GregorianCalendar date2 = new GregorianCalendar();
        date2.setTimeZone(second.getTimeZone());
        date2.setTimeInMillis(second.getTimeInMillis());
        date1.set(Calendar.HOUR_OF_DAY, 0);
        date1.set(Calendar.MINUTE, 0);
        date1.set(Calendar.SECOND, 0);
        date1.set(Calendar.MILLISECOND, 0);
        date2.set(Calendar.HOUR_OF_DAY, 0);
        date2.set(Calendar.MINUTE, 0);
        date2.set(Calendar.SECOND, 0);
        date2.set(Calendar.MILLISECOND, 0);
        long diff = date2.getTimeInMillis() - date1.getTimeInMillis();
        // updateMomentumChart turns 99999 into a day offset of 30 - 99999 = -99969. Its chart
        // index then falls outside 0..30, so the range check drops rows older than the window.
        if (diff < 0) {
            return 99999;
        } else {
            // Rounded, so a day of 23 or 25 hours across a daylight-saving change counts as one.
            return Math.round((double) Math.abs(date2.getTimeInMillis() - date1.getTimeInMillis())
                    / TimeUnit.DAYS.toMillis(1));
        }
    }

	/**
	 * Builds a high-priority notification with the morning texts, wraps it in a broadcast to
	 * NotificationPublisher, and sets an alarm delay milliseconds ahead. notificationId is the
	 * request code of both PendingIntents, so a repeat call with the same id replaces the earlier
	 * alarm. scheduleDailyReminders uses ids 40 to 43.
	 */
	public void scheduleMorningReminder(Context context, long delay, int notificationId) {
        // The channel id must match the one registered in createNotificationChannel. On API 26 and
        // later the channel's importance, not setPriority, decides how the notification appears.
        NotificationCompat.Builder b = new NotificationCompat.Builder(this, "advancedbuteyko")
                .setContentTitle(context.getString(R.string.remindertitlegoodmorning))
                .setContentText(context.getString(R.string.remindercontentgoodmorning))
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher_small)
                .setPriority(NotificationCompat.PRIORITY_HIGH);
        // Tapping the notification reopens this activity. FLAG_CANCEL_CURRENT drops any earlier
        // PendingIntent with the same request code, so the newest one is used.
        Intent intent2 = new Intent(context, MainCardActivity.class);
        int flags = PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pt = PendingIntent.getActivity(context, notificationId, intent2, flags | PendingIntent.FLAG_CANCEL_CURRENT);
        b.setContentIntent(pt);
        Notification n = b.build();
        // The built notification and its id travel as extras of the broadcast, so
        // NotificationPublisher receives a finished notification instead of building one.
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.notificationIdExtra, notificationId);
        notificationIntent.putExtra(NotificationPublisher.notificationExtra, n);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, flags | PendingIntent.FLAG_CANCEL_CURRENT);
        // The target is on the elapsed-realtime clock, so later changes to the wall clock do not
        // move it. A negative delay from the caller gives a past time, which AlarmManager fires
        // straight away.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set() is inexact on current API levels, so the broadcast may arrive somewhat late.
        // ELAPSED_REALTIME_WAKEUP wakes the device for it.
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }

    /**
     * Cancels the alarm whose broadcast PendingIntent targets NotificationPublisher with request
     * code 0. PendingIntent matching compares the intent's component, action, data and categories
     * plus the request code, but not its extras, so the id extra set here does not affect which
     * alarm is found.
     */
    private void cancelReminder() {
        Intent alarmIntent = new Intent(this, NotificationPublisher.class);
        alarmIntent.putExtra(NotificationPublisher.notificationIdExtra, 1);
        int flags = PendingIntent.FLAG_IMMUTABLE;
        PendingIntent intent = PendingIntent.getBroadcast(this, 0, alarmIntent, flags | PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        if (alarmManager != null) {
            alarmManager.cancel(intent);
        }
    }

	/**
	 * Recounts today's sessions and paints one green checkmark per session up to five, gray for
	 * the rest. Image 6 appears at six sessions, and image 7 as well from seven. Example: three
	 * sessions give images 1 to 3 green, 4 and 5 gray, and 6 and 7 gone. Every branch sets alpha
	 * 0.7 on the first five.
	 */
	public void updateCheckmarks() {
		// launched with the "pr" extra: just close
		if (getIntent().hasExtra("pr")) {
			finish();
			return;
		}

		// The count is a database query on todayDateString, so updateTodayDate must have run
		// before this method.
		loadSessionCount();

		if (sessionsDoneToday == 0) {

			checkBoxImage1.setImageResource(R.drawable.checkmarkgray3);
			checkBoxImage2.setImageResource(R.drawable.checkmarkgray3);
			checkBoxImage3.setImageResource(R.drawable.checkmarkgray3);
			checkBoxImage4.setImageResource(R.drawable.checkmarkgray3);
			checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
			checkBoxImage1.setAlpha(0.7f);
			checkBoxImage2.setAlpha(0.7f);
			checkBoxImage3.setAlpha(0.7f);
			checkBoxImage4.setAlpha(0.7f);
			checkBoxImage5.setAlpha(0.7f);

			// Below six sessions the two extra images are GONE, so they take no space in the row.
			checkBoxImage6.setVisibility(View.GONE);
			checkBoxImage7.setVisibility(View.GONE);

		} else if (sessionsDoneToday == 1) {

			checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage2.setImageResource(R.drawable.checkmarkgray3);
			checkBoxImage3.setImageResource(R.drawable.checkmarkgray3);
			checkBoxImage4.setImageResource(R.drawable.checkmarkgray3);
			checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
			checkBoxImage1.setAlpha(0.7f);
			checkBoxImage2.setAlpha(0.7f);
			checkBoxImage3.setAlpha(0.7f);
			checkBoxImage4.setAlpha(0.7f);
			checkBoxImage5.setAlpha(0.7f);
			checkBoxImage6.setVisibility(View.GONE);
			checkBoxImage7.setVisibility(View.GONE);
		} else if (sessionsDoneToday == 2) {
			checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage3.setImageResource(R.drawable.checkmarkgray3);
			checkBoxImage4.setImageResource(R.drawable.checkmarkgray3);
			checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
			checkBoxImage1.setAlpha(0.7f);
			checkBoxImage2.setAlpha(0.7f);
			checkBoxImage3.setAlpha(0.7f);
			checkBoxImage4.setAlpha(0.7f);
			checkBoxImage5.setAlpha(0.7f);
			checkBoxImage6.setVisibility(View.GONE);
			checkBoxImage7.setVisibility(View.GONE);
		} else if (sessionsDoneToday == 3) {
			checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage3.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage4.setImageResource(R.drawable.checkmarkgray3);
			checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
			checkBoxImage1.setAlpha(0.7f);
			checkBoxImage2.setAlpha(0.7f);
			checkBoxImage3.setAlpha(0.7f);
			checkBoxImage4.setAlpha(0.7f);
			checkBoxImage5.setAlpha(0.7f);
			checkBoxImage6.setVisibility(View.GONE);
			checkBoxImage7.setVisibility(View.GONE);
		} else if (sessionsDoneToday == 4) {
			checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage3.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage4.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage5.setImageResource(R.drawable.checkmarkgray3);
			checkBoxImage1.setAlpha(0.7f);
			checkBoxImage2.setAlpha(0.7f);
			checkBoxImage3.setAlpha(0.7f);
			checkBoxImage4.setAlpha(0.7f);
			checkBoxImage5.setAlpha(0.7f);
			checkBoxImage6.setVisibility(View.GONE);
			checkBoxImage7.setVisibility(View.GONE);
		} else if (sessionsDoneToday == 5) {

			checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage3.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage4.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage5.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage1.setAlpha(0.7f);
			checkBoxImage2.setAlpha(0.7f);
			checkBoxImage3.setAlpha(0.7f);
			checkBoxImage4.setAlpha(0.7f);
			checkBoxImage5.setAlpha(0.7f);
			checkBoxImage6.setVisibility(View.GONE);
			checkBoxImage7.setVisibility(View.GONE);
		} else if (sessionsDoneToday == 6) {

			checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage3.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage4.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage5.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage1.setAlpha(0.7f);
			checkBoxImage2.setAlpha(0.7f);
			checkBoxImage3.setAlpha(0.7f);
			checkBoxImage4.setAlpha(0.7f);
			checkBoxImage5.setAlpha(0.7f);
			// From six sessions on, the extra images appear at the same 0.7 alpha; only these two
			// branches set their alpha.
			checkBoxImage6.setVisibility(View.VISIBLE);
			checkBoxImage7.setVisibility(View.GONE);
			checkBoxImage6.setAlpha(0.7f);
			checkBoxImage7.setAlpha(0.7f);

		} else if (sessionsDoneToday >= 7) {

			checkBoxImage1.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage2.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage3.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage4.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage5.setImageResource(R.drawable.checkmarkgreen3);
			checkBoxImage1.setAlpha(0.7f);
			checkBoxImage2.setAlpha(0.7f);
			checkBoxImage3.setAlpha(0.7f);
			checkBoxImage4.setAlpha(0.7f);
			checkBoxImage5.setAlpha(0.7f);
			checkBoxImage6.setVisibility(View.VISIBLE);
			checkBoxImage7.setVisibility(View.VISIBLE);
			checkBoxImage6.setAlpha(0.7f);
			checkBoxImage7.setAlpha(0.7f);
		}
	}

	/**
	 * Queues up to five alarms based on the current hour. Between 04:00 and 19:59 a general
	 * reminder is set two hours ahead (id 91). When the hour is 4 or earlier, a morning reminder
	 * is set for 09:01:33 today (id 40). Morning reminders are always set for 09:01:33 on each of
	 * the next three days (ids 41 to 43). At 04:xx both of the first two are queued.
	 */
	public void scheduleDailyReminders() {
        // Only the hour decides the first two reminders and minutes are ignored: 19:59 still gets
        // the two-hour reminder, 20:00 does not.
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        if(hour <20 && hour>=4) { // 2 hours from now
            scheduleReminder(this, DateUtils.HOUR_IN_MILLIS * 2, 91);
        }
        long millis;
		Calendar calendar = Calendar.getInstance();

		// Example: at 02:30 the morning alarm lands about 6 h 31 min ahead. The test includes hour
		// 4, so at 04:45 the 09:01:33 target is still ahead and gets id 40.
		if(hour <=4) { // today at 9:01
			calendar = Calendar.getInstance();
			// Adding zero days keeps today's date; only the time fields move.
			calendar.add(Calendar.DAY_OF_YEAR, 0);
			calendar.set(Calendar.HOUR_OF_DAY, 9);
			calendar.set(Calendar.MINUTE, 1);
			calendar.set(Calendar.SECOND, 33);
			calendar.set(Calendar.MILLISECOND, 0);
			// The delay is the wall-clock gap to the target, which scheduleMorningReminder then
			// adds to the elapsed-realtime clock.
			millis = (calendar.getTimeInMillis() - System.currentTimeMillis());
			Log.d("Tomorrow millis diff:", " " + millis);
			scheduleMorningReminder(this, millis, 40);
		}

		calendar = Calendar.getInstance();

		// Tomorrow at 09:01:33; Calendar rolls the day into the next month or year when needed.
		// Ids 41 to 43 are reused on each call, so rescheduling replaces these three alarms
		// instead of adding more.
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		calendar.set(Calendar.HOUR_OF_DAY, 9);
		calendar.set(Calendar.MINUTE, 1);
		calendar.set(Calendar.SECOND, 33);
		calendar.set(Calendar.MILLISECOND, 0);
		millis = (calendar.getTimeInMillis() - System.currentTimeMillis());
		Log.d("Tomorrow millis diff:", " " + millis);

		scheduleMorningReminder(this, millis,  41);


		// Same target two days ahead with id 42; the next block does three days ahead with id 43.
		Calendar dcalendar = Calendar.getInstance();

		dcalendar.add(Calendar.DAY_OF_YEAR, 2);
		dcalendar.set(Calendar.HOUR_OF_DAY, 9);
		dcalendar.set(Calendar.MINUTE, 1);
		dcalendar.set(Calendar.SECOND, 33);
		dcalendar.set(Calendar.MILLISECOND, 0);
		long millis2 = (dcalendar.getTimeInMillis() - System.currentTimeMillis());
		Log.d("DAtomorrow millis diff:", " " + millis2);

		scheduleMorningReminder(this, millis2,  42);


		Calendar ecalendar = Calendar.getInstance();

		ecalendar.add(Calendar.DAY_OF_YEAR, 3);
		ecalendar.set(Calendar.HOUR_OF_DAY, 9);
		ecalendar.set(Calendar.MINUTE, 1);
		ecalendar.set(Calendar.SECOND, 33);
		ecalendar.set(Calendar.MILLISECOND, 0);
		long millis3 = (ecalendar.getTimeInMillis() - System.currentTimeMillis());
		Log.d("DAtomorro2 millis diff:", " " + millis3);

		scheduleMorningReminder(this, millis3,  43);


	}

	/**
	 * Redraws the account and level cards from the loaded fields. These are the shortened name and
	 * email, the account label, today's count, the level button caption, plus and minus
	 * visibility, and the level description. A level value that matches no branch leaves the
	 * description views as they were. Views are read, so bindViews must have run.
	 */
	public void updateLevelViews() {
		// Both strings are cut to their first 22 characters; a 30-character email shows characters
		// 0 to 21 only.
		if (userEmail.length() > 22) {
			accountEmailText.setText(userEmail.substring(0, 22));
		} else {
			accountEmailText.setText(userEmail);
		}

		if (userName.length() > 22) {
			accountNameText.setText(userName.substring(0, 22));
		} else {
			accountNameText.setText(userName);
		}

		// The empty type gets the same label as "f". Any other unknown type keeps whatever label
		// was set before.
		if (accountType.equals("f") || accountType.equals("")) {
			accountTypeText.setText(getString(R.string.faccount));
		} else if (accountType.equals("b")) {
			accountTypeText.setText(getString(R.string.baccount));
		} else if (accountType.equals("s")) {
			accountTypeText.setText(getString(R.string.saccount));
		} else if (accountType.equals("g")) {
			accountTypeText.setText(getString(R.string.gaccount));

		}

		// One session has its own string. Two or more pass the count as the format argument of the
		// plural text.
		if (sessionsDoneToday == 0) {

			sessionsDoneText.setText(getString(R.string.didnotdobuteykoyet));

		} else if (sessionsDoneToday == 1) {

			sessionsDoneText.setText(getString(R.string.sessiondone));

		} else {
			sessionsDoneText.setText(getString(R.string.sessionsdone, String.valueOf(sessionsDoneToday)));
		}
		// Levels -1 and -2 and level 0 have named captions. Every other value, including one above
		// 61, shows the level string, a space string and the number.
		if (currentLevel== -1) {
			levelButton.setText(getString(R.string.noseclearing));
		} else if (currentLevel== -2) {
			levelButton.setText(getString(R.string.vlbsession));
		} else {

			if (currentLevel!=0) {
				// Example: level 7 becomes getString(R.string.level) + getString(R.string.space) +
				// "7".
				String levelString = getString(R.string.level) + getString(R.string.space) + String.valueOf(currentLevel);

				levelButton.setText(levelString);

			} else {
				levelButton.setText(getString(R.string.easybreathhold));

			}
		}

		// Plus and minus are hidden at the ends of the reachable range. -2 is the floor of
		// minusAction and 61 the cap in plusAction. Under one specific package name, plus is
		// hidden from level 14 on.
		if (currentLevel== -2) {
			minusButton.setVisibility(View.INVISIBLE);
			plusButton.setVisibility(View.VISIBLE);
		} else if (currentLevel >= 14 && getPackageName().equals("com.buteykoapp.buteykobreathing")) {
			minusButton.setVisibility(View.VISIBLE);
			plusButton.setVisibility(View.INVISIBLE);
		} else if (currentLevel == 61) {
			minusButton.setVisibility(View.VISIBLE);
			plusButton.setVisibility(View.INVISIBLE);
		} else {
			minusButton.setVisibility(View.VISIBLE);
			plusButton.setVisibility(View.VISIBLE);
		}

		// Level 0 and levels 14 and up use the title layout: firstDescriptionText shows the level
		// name in bold italic, and descriptionText4 holds the body while descriptionText5 is
		// hidden.
		if(currentLevel==0) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.ebh));
			descriptionText4.setText(getString(R.string.ebhdescription));

		} else if (currentLevel == 1){
			// Levels 1 to 13 show only descriptionText5 with the level's text and hide both the
			// title line and descriptionText4.
			descriptionText5.setVisibility(View.VISIBLE);
			descriptionText4.setVisibility(View.GONE);

			firstDescriptionText.setVisibility(View.GONE);

			descriptionText5.setText(getString(R.string.lvl1description));

		} else if(currentLevel ==2) {
			descriptionText5.setVisibility(View.VISIBLE);
			descriptionText4.setVisibility(View.GONE);
			firstDescriptionText.setVisibility(View.GONE);

			firstDescriptionText.setTypeface(null, Typeface.ITALIC);

			descriptionText5.setText(getString(R.string.lvl2description));
		} else if(currentLevel ==3) {
			descriptionText5.setVisibility(View.VISIBLE);
			descriptionText4.setVisibility(View.GONE);
			firstDescriptionText.setVisibility(View.GONE);

			firstDescriptionText.setTypeface(null, Typeface.ITALIC);

			descriptionText5.setText(getString(R.string.lvl3description));
		}else if(currentLevel ==4) {
			descriptionText5.setVisibility(View.VISIBLE);
			descriptionText4.setVisibility(View.GONE);
			firstDescriptionText.setVisibility(View.GONE);

			firstDescriptionText.setTypeface(null, Typeface.ITALIC);

			descriptionText5.setText(getString(R.string.lvl4description));
		}else if(currentLevel ==5) {
			descriptionText5.setVisibility(View.VISIBLE);
			descriptionText4.setVisibility(View.GONE);
			firstDescriptionText.setVisibility(View.GONE);

			firstDescriptionText.setTypeface(null, Typeface.ITALIC);

			descriptionText5.setText(getString(R.string.lvl5description));
		}else if(currentLevel ==6) {
			descriptionText5.setVisibility(View.VISIBLE);
			descriptionText4.setVisibility(View.GONE);
			firstDescriptionText.setVisibility(View.GONE);

			firstDescriptionText.setTypeface(null, Typeface.ITALIC);

			descriptionText5.setText(getString(R.string.lvl6description));
		} else if(currentLevel ==7) {
			descriptionText5.setVisibility(View.VISIBLE);
			descriptionText4.setVisibility(View.GONE);
			firstDescriptionText.setVisibility(View.GONE);

			firstDescriptionText.setTypeface(null, Typeface.ITALIC);

			descriptionText5.setText(getString(R.string.lvl7description));
		} else if(currentLevel ==8) {
			descriptionText5.setVisibility(View.VISIBLE);
			descriptionText4.setVisibility(View.GONE);
			firstDescriptionText.setVisibility(View.GONE);

			firstDescriptionText.setTypeface(null, Typeface.ITALIC);

			descriptionText5.setText(getString(R.string.lvl8description));
		} else if(currentLevel ==9) {
			descriptionText5.setVisibility(View.VISIBLE);
			descriptionText4.setVisibility(View.GONE);
			firstDescriptionText.setVisibility(View.GONE);

			firstDescriptionText.setTypeface(null, Typeface.ITALIC);

			descriptionText5.setText(getString(R.string.lvl9description));
		} else if(currentLevel ==10) {
			descriptionText5.setVisibility(View.VISIBLE);
			descriptionText4.setVisibility(View.GONE);
			firstDescriptionText.setVisibility(View.GONE);

			firstDescriptionText.setTypeface(null, Typeface.ITALIC);

			descriptionText5.setText(getString(R.string.lvl10description));
		} else if(currentLevel ==11) {
			descriptionText5.setVisibility(View.VISIBLE);
			descriptionText4.setVisibility(View.GONE);
			firstDescriptionText.setVisibility(View.GONE);
			firstDescriptionText.setTypeface(null, Typeface.ITALIC);
			descriptionText5.setText(getString(R.string.lvl11description));
		}else if(currentLevel ==12) {
			descriptionText5.setVisibility(View.VISIBLE);
			descriptionText4.setVisibility(View.GONE);
			firstDescriptionText.setVisibility(View.GONE);
			firstDescriptionText.setTypeface(null, Typeface.ITALIC);
			descriptionText5.setText(getString(R.string.lvl12description));
		}else if(currentLevel ==13) {
			descriptionText5.setVisibility(View.VISIBLE);
			descriptionText4.setVisibility(View.GONE);
			firstDescriptionText.setVisibility(View.GONE);
			firstDescriptionText.setTypeface(null, Typeface.ITALIC);
			descriptionText5.setText(getString(R.string.lvl13description));
		}else if(currentLevel ==14) {
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl14name));
			descriptionText4.setText(getString(R.string.lvl14description));

		}else if(currentLevel ==15) {
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl15name));
			descriptionText4.setText(getString(R.string.lvl15description));
		}else if(currentLevel ==16) {
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl16name));
			descriptionText4.setText(getString(R.string.lvl16description));
		}else if(currentLevel ==17) {
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl17name));
			descriptionText4.setText(getString(R.string.lvl17description));
		}else if(currentLevel ==18) {
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl18name));
			descriptionText4.setText(getString(R.string.lvl18description));
		}
		else if(currentLevel ==19) {
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl19name));
			descriptionText4.setText(getString(R.string.lvl19description));
		}
		else if(currentLevel ==20) {
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl20name));
			descriptionText4.setText(getString(R.string.lvl20description));
		}
		else if(currentLevel ==21) {
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl21name));
			descriptionText4.setText(getString(R.string.lvl21description));
		}
		else if(currentLevel ==22) {
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl22name));
			descriptionText4.setText(getString(R.string.lvl22description));
		}
		else if(currentLevel ==23) {
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl23name));
			descriptionText4.setText(getString(R.string.lvl23description));
		}else if(currentLevel ==24) {
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl24name));
			descriptionText4.setText(getString(R.string.lvl24description));
		}
		else if(currentLevel ==25) {
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl25name));
			descriptionText4.setText(getString(R.string.lvl25description));
		}
		else if(currentLevel ==26) {
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl26name));
			descriptionText4.setText(getString(R.string.lvl26description));
		}
		else if(currentLevel ==27) {
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl27name));
			descriptionText4.setText(getString(R.string.lvl27description));
		}
		else if(currentLevel ==28) {
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl28name));
			descriptionText4.setText(getString(R.string.lvl28description));
		}
		else if(currentLevel ==29) {
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl29name));
			descriptionText4.setText(getString(R.string.lvl29description));
		}
		else if(currentLevel ==30) {
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl30name));
			descriptionText4.setText(getString(R.string.lvl30description));
		}
		else if(currentLevel ==31) {
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl31name));
			descriptionText4.setText(getString(R.string.lvl31description));
		}
		else if(currentLevel ==-2) {
			// The special level -2 reuses the lvl32 name and text, the same strings as level 32.
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl32name));
			descriptionText4.setText(getString(R.string.lvl32description));
		}else if(currentLevel ==32) {
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl32name));
			descriptionText4.setText(getString(R.string.lvl32description));
		} else if(currentLevel ==33) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl33name));
			descriptionText4.setText(getString(R.string.lvl33description));
        } else if(currentLevel ==34) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl34name));
			descriptionText4.setText(getString(R.string.lvl34description));
		} else if(currentLevel ==35) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl35name));
			descriptionText4.setText(getString(R.string.lvl35description));
		} else if(currentLevel ==36) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl36name));
			descriptionText4.setText(getString(R.string.lvl36description));
		} else if(currentLevel ==37) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl37name));
			descriptionText4.setText(getString(R.string.lvl37description));
		} else if(currentLevel ==38) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl38name));
			descriptionText4.setText(getString(R.string.lvl38description));
		} else if(currentLevel ==39) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl39name));
			descriptionText4.setText(getString(R.string.lvl39description));
		} else if(currentLevel ==40) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl40name));
			descriptionText4.setText(getString(R.string.lvl40description));
		} else if(currentLevel ==41) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl41name));
			descriptionText4.setText(getString(R.string.lvl41description));
		} else if(currentLevel ==42) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl42name));
			descriptionText4.setText(getString(R.string.lvl42description));
		} else if(currentLevel ==43) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl43name));
			descriptionText4.setText(getString(R.string.lvl43description));
		} else if(currentLevel ==44) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl44name));
			descriptionText4.setText(getString(R.string.lvl44description));
		} else if(currentLevel ==45) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl45name));
			descriptionText4.setText(getString(R.string.lvl45description));
		} else if(currentLevel ==46) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl46name));
			descriptionText4.setText(getString(R.string.lvl46description));
		} else if(currentLevel ==47) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl47name));
			descriptionText4.setText(getString(R.string.lvl47description));
		} else if(currentLevel ==48) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl48name));
			descriptionText4.setText(getString(R.string.lvl48description));
		} else if(currentLevel ==49) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl49name));
			descriptionText4.setText(getString(R.string.lvl49description));
		} else if(currentLevel ==50) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl50name));
			descriptionText4.setText(getString(R.string.lvl50description));
		}
		else if(currentLevel ==51) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl51name));
			descriptionText4.setText(getString(R.string.lvl51description));
		}
		else if(currentLevel ==52) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl52name));
			descriptionText4.setText(getString(R.string.lvl52description));
		}
		else if(currentLevel ==53) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl53name));
			descriptionText4.setText(getString(R.string.lvl53description));
		}
		else if(currentLevel ==54) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl54name));
			descriptionText4.setText(getString(R.string.lvl54description));
		}
		else if(currentLevel ==55) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl55name));
			descriptionText4.setText(getString(R.string.lvl55description));
		}
		else if(currentLevel ==56) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl56name));
			descriptionText4.setText(getString(R.string.lvl56description));
		}
		else if(currentLevel ==57) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl57name));
			descriptionText4.setText(getString(R.string.lvl57description));
		}
		else if(currentLevel ==58) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl58name));
			descriptionText4.setText(getString(R.string.lvl58description));
		}
		else if(currentLevel ==59) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl59name));
			descriptionText4.setText(getString(R.string.lvl59description));
		} else if(currentLevel ==-1) {

			// The special level -1 reuses the lvl60 name and text, the same strings as level 60.
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl60name));
			descriptionText4.setText(getString(R.string.lvl60description));

		}
		else if(currentLevel ==60) {

			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl60name));
			descriptionText4.setText(getString(R.string.lvl60description));

		}
		else if(currentLevel ==61) {

			// 61 is the highest level with its own texts; plusAction does not step above it.
			descriptionText5.setVisibility(View.GONE);
			descriptionText4.setVisibility(View.VISIBLE);

			firstDescriptionText.setVisibility(View.VISIBLE);
			firstDescriptionText.setTypeface(null, Typeface.BOLD_ITALIC);
			firstDescriptionText.setText(getString(R.string.lvl61name));
			descriptionText4.setText(getString(R.string.lvl61description));
		}
	}

	/**
	 * Looks up each view field by id. It must run after setContentView and before any method that
	 * draws. onCreate calls it only after loadPreferences, so a finishing screen never binds
	 * views.
	 */
	public void bindViews() {

        firstDescriptionText = (TextView) findViewById(R.id.firstDescriptionLine);
        descriptionText4 = (TextView) findViewById(R.id.descriptionLines4);
        descriptionText5 = (TextView) findViewById(R.id.descriptionLines5);

		secondDescriptionText = (TextView) findViewById(R.id.secondDescriptionLine);
		thirdDescriptionText = (TextView) findViewById(R.id.thirdDescriptionLine);
		fourthDescriptionText = (TextView) findViewById(R.id.fourthDescriptionLine);
		fifthDescriptionText = (TextView) findViewById(R.id.fifthDescriptionLine);
		accountNameText = (TextView) findViewById(R.id.accountname);
		accountEmailText = (TextView) findViewById(R.id.accountemail);
		sessionsDoneText = (TextView) findViewById(R.id.sessionsDoneTodayText);
		momentumText = (TextView) findViewById(R.id.momentumPercentage);
		accountTypeText = (TextView) findViewById(R.id.accounttype);
		syncLabel = (TextView) findViewById(R.id.labelsync);
		checkboxesButton = (Button) findViewById(R.id.btnCheckboxes);
		startButton = (Button) findViewById(R.id.btnStart);
		levelButton = (Button) findViewById(R.id.btnLevel);
		plusButton = (Button) findViewById(R.id.btnPlus);
		minusButton = (Button) findViewById(R.id.btnMinus);
		levelsButton = (Button) findViewById(R.id.btnLevels);
		courseText = (TextView) findViewById(R.id.courseText);
		accountButton = (Button) findViewById(R.id.btnAccount);
		loginButton = (Button) findViewById(R.id.btnLogin);
		syncButton = (Button) findViewById(R.id.btnSync);
		accountLayout = (LinearLayout) findViewById(R.id.accountView);
		loginCard = (CardView) findViewById(R.id.loginView);
		syncCard = (CardView) findViewById(R.id.synccard);
		checkBoxImage1 = (ImageView) findViewById(R.id.checkBox1);
		checkBoxImage2 = (ImageView) findViewById(R.id.checkBox2);
		checkBoxImage3 = (ImageView) findViewById(R.id.checkBox3);
		checkBoxImage4 = (ImageView) findViewById(R.id.checkBox4);
		checkBoxImage5 = (ImageView) findViewById(R.id.checkBox5);
		checkBoxImage6 = (ImageView) findViewById(R.id.checkBox6);
		checkBoxImage7 = (ImageView) findViewById(R.id.checkBox7);
		topImage = (ImageView) findViewById(R.id.topImageView);
		lineChart = (LineChart) findViewById(R.id.chart);
		pieChart = (PieChart) findViewById(R.id.momentumchart);

		// Clears the keep-screen-on flag on this window, so the screen times out normally while
		// the dashboard shows.
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// courseUrl starts with a default course link. Under the package name also tested in
		// updateLevelViews, the logo, the course caption and this link are swapped.
		courseUrl = "https://www.breathwell.example/buteyko-breathing-course/";
		if (getPackageName().equals("com.buteykoapp.buteykobreathing")) {
			topImage.setImageResource(R.drawable.buteykotoplogotransparent);
			courseText.setText(getString(R.string.course));
			courseUrl = "https://www.breathwell.example/coach#starttoday";


		}
	}

	/**
	 * Opens the exercise screen only when the level is within the account type's cap: "f" up to 2,
	 * "b" up to 5, "s" up to 8, "g" up to activatedMaxLevel, and the empty type up to 1. Any other
	 * type, or a level above the cap, does nothing. Example: a "b" account at level 6 stays on
	 * this screen.
	 */
	public void openExerciseIfUnlocked() {
		if (accountType.equals("f") && currentLevel <= 2) {
			Intent intent = new Intent(this, ExerciseActivity.class);
			startActivity(intent);
		} else if (accountType.equals("b") && currentLevel <= 5) {
			Intent intent = new Intent(this, ExerciseActivity.class);
			startActivity(intent);
		} else if (accountType.equals("s") && currentLevel <= 8) {
			Intent intent = new Intent(this, ExerciseActivity.class);
			startActivity(intent);
		} else if (accountType.equals("g") && currentLevel <= activatedMaxLevel) {
			Intent intent = new Intent(this, ExerciseActivity.class);
			startActivity(intent);
		} else if (accountType.equals("") && currentLevel <= 1) {
			Intent intent = new Intent(this, ExerciseActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Starts a sync as if the sync button were tapped. The button is disabled first so the user
	 * cannot tap it meanwhile. performClick still runs the button's click handling on a disabled
	 * view, because it does not check the enabled state.
	 */
	public void triggerSync() {
		syncButton.setEnabled(false);
		syncInProgress = 1;
		syncButton.performClick();
	}

	/**
	 * Runs on the Timer thread, first after 1 s and then every 500 ms. Each call counts itself,
	 * gives up after ten calls, then reads the three "stc" flags. A flag at 1 is answered by
	 * writing 2 and refreshing views; once all three read 2, the timer stops and the keys go back
	 * to 0. View work goes through runOnUiThread, because the timer thread may not touch views.
	 */
	public void pollSyncStatus() {
		syncPollCount++;

		// The eleventh call, about 1 s + 10 × 0.5 s = 6 s after the start, restores the card to
		// its retry state. The rest of this call still runs, so flags set by then are still
		// handled once.
		if (syncPollCount > 10) {
			// Cancelling from inside the task lets this run finish and stops all later runs.
			syncTaskTimer.cancel();
			syncPollCount = 0;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					syncCard.setCardBackgroundColor(ContextCompat.getColor(MainCardActivity.this, R.color.colorPrimaryLight));
					syncLabel.setText(getString(R.string.sync3));
					syncButton.setEnabled(true);
					syncInProgress = 0;
				}
			});
		}
		// Re-read on each call, so a 1 written elsewhere is picked up by the next poll. apply()
		// updates the in-memory preferences at once, so a 2 written in one call is seen by the
		// next.
		syncFlag1 = PreferenceManager.getDefaultSharedPreferences(this).getInt("stc", 0);
		syncFlag2 = PreferenceManager.getDefaultSharedPreferences(this).getInt("stc2", 0);
		syncFlag3 = PreferenceManager.getDefaultSharedPreferences(this).getInt("stc3", 0);

		// the user details have been synced
		if (syncFlag1 == 1) {

			// Marks the first flag handled. Unlike the other two, the field syncFlag1 stays at 1,
			// so the all-done test at the end of this call fails and completion is seen one poll
			// later. Example: all three flags at 1 on poll N leave fields 1, 2, 2; poll N+1 reads
			// 2, 2, 2 and closes the sync.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("stc", 2).apply();

			runOnUiThread(new Runnable() {
				@Override
				public void run()

				{

					// updateCheckmarks recounts today's sessions from the database before the
					// chart and level views are redrawn from the synced data.
					updateCheckmarks();
					updateMomentumChart();
					updateLevelViews();
				}
			});

		}
		if (syncFlag2 == 1) {

			// The second flag only redraws the level views. Its field is set to 2 here so the
			// completion test can pass in this same call.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("stc2", 2).apply();
			syncFlag2 = 2;
			runOnUiThread(new Runnable() {
				@Override
				public void run()

				{

					updateLevelViews();
				}
			});

		}
		if (syncFlag3 == 1) {

			// The third flag is marked handled and its field set to 2 without any view change.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("stc3", 2).apply();
			syncFlag3 = 2;
			runOnUiThread(new Runnable() {
				@Override
				public void run()

				{
				}
			});

		}

		// all values are synced so close sync card and revert to normal
		if (syncFlag1 == 2 && syncFlag2 == 2 && syncFlag3 == 2) {
			// All three parts are handled, so the counter is cleared for the next sync and the
			// timer stops.
			syncPollCount = 0;
			syncTaskTimer.cancel();

			// reset for next use
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("stc", 0).apply();
			// With the keys back at 0, a later sync starts from the idle state; loadPreferences
			// also zeroes them on each load.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("stc2", 0).apply();
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("stc3", 0).apply();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// After success the button stays disabled under the done label.
					// checkSyncNeeded re-enables it on a later resume when no sync is due.
					syncButton.setEnabled(false);
					syncInProgress = 0;
					syncLabel.setText(getString(R.string.sync2));
					syncCard.setCardBackgroundColor(ContextCompat.getColor(MainCardActivity.this, R.color.colorPrimaryLight));

				}
			});
		}
	}

	public void accountAction(View view) {
		if (!loggedIn) { // user not logged in yet so show login activity
			Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
		} else { // show the account details
			Intent intent = new Intent(this, AccountDetailsActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Counts the days on which the daily goal was met into dn, at most once per calendar day, with
	 * ls remembering the last day counted. todayDate is a yyyyMMdd int, so a later day compares
	 * greater.
	 */
	public void handleDailyGoalProgress() {
		// daily goal reached on a new day
		if (todayDate > lastLoggedDate && sessionsDoneToday >= dailyGoal && sessionsDoneToday >= 1) {

			// The goal day is credited only when today's count reaches the goal, at least one
			// session exists, and today is later than the stored day. With the "dn" default of 1,
			// the first credited day makes it 2. So while the goal is still 1, the set-goal prompt
			// below shows on the second and third credited days.
			dailySessionsDone++;
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("dn", dailySessionsDone).apply();

			// Storing today under "ls" blocks a second credit the same day. If the clock goes
			// back, todayDate stays at or below the stored day and nothing is credited until a
			// later date comes.
			lastLoggedDate = todayDate;
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("ls", lastLoggedDate).apply();

			// The goal prompt takes precedence over the signup prompt, and its only button just
			// closes it.
			if (((dailySessionsDone == 4) || (dailySessionsDone == 3)) && dailyGoal == 1) {

				new AlertDialog.Builder(this).setTitle("Set your daily goal").setMessage("Decide how many breathing sessions to do each day. We recommend doing 3 to 5 sessions (5 is best). You can always change this later on.").setPositiveButton("Set daily goal now", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();

			} else if (!loggedIn) {
				// A logged-out user who met the goal is offered signup. The stacked style and the
				// vertical layout set after show() put the three buttons one above another.
				AlertDialog.Builder builder = new AlertDialog.Builder(MainCardActivity.this, R.style.StackedAlertDialogStyle);

				builder.setTitle("Unlock level 2");
				builder.setMessage("To unlock level 2, signup for a free user account or for the Buteyko course.");

				builder.setNeutralButton("Free account signup", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// Launch free user signup activity
						String url = "https://www.breathwell.example/member/account-signup.php";
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						MainCardActivity.this.startActivity(i);

					}
				});
				builder.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

				builder.setNegativeButton("Course signup", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {

						String url = courseUrl;
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);

					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				// getButton finds the buttons only after show(), so this comes last. If the
				// button's parent is null or not a LinearLayout, the exception is swallowed and
				// the dialog keeps its default button row.
				try {
					Button buttonbackground = alert.getButton(DialogInterface.BUTTON_POSITIVE);
					LinearLayout parent = (LinearLayout) buttonbackground.getParent();
					parent.setOrientation(LinearLayout.VERTICAL);
				} catch (Exception ex1) {

				}

			}

		}

	}

	/**
	 * Shows either the login card or the account details, never both, based on loggedIn.
	 */
	public void updateLoginView() {

		if (loggedIn) {
			loginCard.setVisibility(View.GONE);
			accountLayout.setVisibility(View.VISIBLE);
		} else {
			loginCard.setVisibility(View.VISIBLE);
			accountLayout.setVisibility(View.GONE);
		}
	}

	public void chartAction(View view) {
		Intent intent = new Intent(this, ChartActivity.class);
		startActivity(intent);
	}

	/**
	 * Opens a fixed course page in whatever app handles web links; unlike the dialogs, it does not
	 * use courseUrl.
	 */
	public void courseAction(View view) {
		String url = "https://www.breathwell.example/buteyko-breathing-course.php#complete";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Opens the daily goal screen; settingsAction opens the same screen.
	 */
	public void dailyGoalAction(View view) {
		Intent intent = new Intent(this, DailyGoalActivity.class);
		startActivity(intent);
	}

	/**
	 * Clears the state of an interrupted session. "ssdfr-el" becomes 99999, outside the 1 to 999
	 * range that checkUnfinishedSession looks for, so the continue prompt does not come back. The
	 * other ints go to 0 and the id string to empty, each in its own applied edit.
	 */
	public void resetSessionPrefs() {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("ssdfr-el", 99999).apply();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("ssdfr-csn", 0).apply();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("ssdfr-s1", 0).apply();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("ssdfr-s2", 0).apply();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("ssdfr-s3", 0).apply();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("ssdfr-s4", 0).apply();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("ssdfr-s5", 0).apply();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("ssdfr-st1", 0).apply();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("ssdfr-st2", 0).apply();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("ssdfr-st3", 0).apply();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("ssdfr-st4", 0).apply();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("ssdfr-st5", 0).apply();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("ssdfr-ps", 0).apply();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putString("ssdfr-did", "").apply();

		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("ssdfr-h1", 0).apply();

	}

    /**
     * The channel id matches the string passed to NotificationCompat.Builder in both schedule methods. Calling this again
     * with an existing id does not change that channel's importance.
     */
    public final void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            // All reminders share this channel. On API 26 and later both kinds get high importance
            // whatever priority their builder set.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("advancedbuteyko", name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

	public void facebookAction(View view) {
		String url = "https://www.facebook.com/breathwell";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Logged-in users get the form with their email and name percent-encoded by Uri.encode, plus
	 * the tu code and a fixed h8 flag in the query. For example, a name "a b" is sent as a%20b.
	 * Everyone else gets the bare form.
	 */
	public void formAction(View view) {
		String url;
		if (loggedIn) {
			url = "https://www.breathwell.example/buteyko-breathing-form.php?se=" + Uri.encode(userEmail) + "&sn=" + Uri.encode(userName) + "&tu=" + tuCode+"&h8=yes";
		} else {
			url = "https://www.breathwell.example/buteyko-breathing-form.php";
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Sets sessionsDoneToday to the number of score rows whose date starts with todayDateString.
	 * It walks the cursor from its last row back past the first, adding one per row. An empty
	 * cursor reports before-first at once, so the count stays 0. Example: three rows are visited
	 * at positions 2, 1 and 0.
	 */
	public void loadSessionCount() {

		dbHelper = new ScoreDatabase(this);
		dbHelper.openDatabase();
		Cursor c = dbHelper.findScoresByDatePrefix(todayDateString);
		sessionsDoneToday = 0;

		c.moveToLast();
		while (c.isBeforeFirst() == false) {

			sessionsDoneToday++;
			c.moveToPrevious();

		}

		c.close();
		dbHelper.closeDatabase();
	}

	/**
	 * Starts the download service only while this app is in the foreground; the platform refuses
	 * plain service starts from the background on API 26 and later.
	 */
	public void startDownloadSessionService() {
		if (!isAppInBackground()) {
			Intent intent = new Intent(this, DownloadSessionDetailsActivity.class);
			startService(intent);
		}
	}

	/**
	 * Shows a short notice, then opens the store listing that matches the running package name.
	 * Any other package name gets only the notice.
	 */
	public void showAppExpired() {
		Toast.makeText(this, "App version expired. Please download the latest version of this app.", Toast.LENGTH_SHORT).show();

		if (getPackageName().equals("com.advancedbuteyko.advancedbuteykonew")) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.advancedbuteyko.advancedbuteykonew"));
			startActivity(browserIntent);
		} else if (getPackageName().equals("com.buteykoapp.buteykobreathing")) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.buteykoapp.buteykobreathing"));
			startActivity(browserIntent);
		}
	}

	public void instructortrainingAction(View view) {
		String url = "https://www.instructoracademy.example";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Sets todayDateString to today's yyyyMMdd in the default time zone and todayDate to the same
	 * digits as an int, so later days compare greater; the largest value, 99991231, fits in an
	 * int. It also creates dateIdFormat for the chart.
	 */
	public void updateTodayDate() throws IOException {
		dateIdFormat = new SimpleDateFormat("yyyyMMdd");
		todayDateString = dateIdFormat.format(new Date());

		todayDate = Integer.valueOf(todayDateString);

	}

	/**
	 * Returns false as soon as a running process whose first package is this app has foreground
	 * importance. Otherwise it returns true, including when no process matches. A failed package
	 * lookup is printed and that process is skipped.
	 */
	public boolean isAppInBackground() {
		ActivityManager m = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningAppProcessInfo runningProcess : m.getRunningAppProcesses()) {
			PackageInfo packageInfo = null;
			try {
				// Only pkgList[0] is looked up, so a process hosting several packages is judged by
				// its first one.
				packageInfo = getPackageManager().getPackageInfo(runningProcess.pkgList[0], PackageManager.GET_PERMISSIONS);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			if (packageInfo != null && packageInfo.packageName.equals(this.getPackageName())
					&& runningProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!Is in background: false");
				return false;
			}
		}
		System.out.println("!!!!!!!!!!!!!!!!!!!!!Is in background: true");

		return true;
	}

	public void levelsAction(View view) {
		startActivity(new Intent(this, LevelsActivity.class));
	}

	/**
	 * True only when an active network exists and reports itself connected; with no active network
	 * the result is false.
	 */
	public final boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo nInfo = cm.getActiveNetworkInfo();
		return nInfo != null && nInfo.isConnected();
	}

	public void manualAction(View view) {
		String url = "https://www.breathwell.example/buteyko-breathing-course-manual.php";
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		startActivity(i);
	}

	/**
	 * Steps the level down one, unless the level is above what the login state or account type
	 * allows; then it is pulled down to that limit instead. The result is saved under "e" and the
	 * views redrawn. The plain step needs a level of -1 or more, so -2 is the floor.
	 */
	public void minusAction(View view) {

		// Logged-out users above level 1 drop straight to 1. At 1 or below they step down like
		// everyone else, through 0, -1 and -2.
		if (currentLevel >1 && !loggedIn) {

			currentLevel = 1;

		} else if (currentLevel >2 && accountType.equals("f")) {

			// A free account above 2 goes to highestLevel + 1, capped at 2. Example: at level 7,
			// highestLevel 0 gives 1, while highestLevel 4 gives 5, which is capped to 2.
			currentLevel = highestLevel + 1;

			if (currentLevel > 2) {
				currentLevel = 2;
			}

		} else if (currentLevel >5 && accountType.equals("b")) {

			// The "b" and "s" accounts follow the same rule with caps 5 and 8.
			currentLevel = highestLevel + 1;

			if (currentLevel > 5) {
				currentLevel = 5;
			}

		} else if (currentLevel >8 && accountType.equals("s")) {
			currentLevel = highestLevel + 1;

			if (currentLevel > 8) {
				currentLevel = 8;
			}

		} else if (currentLevel > activatedMaxLevel && accountType.equals("g")) {
			// A "g" account above its activated level is first set to activatedMaxLevel. If that
			// exceeds both highestLevel and accountMaxLevel, it drops to accountMaxLevel when that
			// is above 1, else to highestLevel when that is above 1. Example: level 20 with
			// activatedMaxLevel 10, highestLevel 5 and accountMaxLevel 8 ends at 8.
			currentLevel = activatedMaxLevel;

			if (currentLevel > highestLevel && currentLevel > accountMaxLevel && accountMaxLevel > 1) {
				currentLevel = accountMaxLevel;
			} else if (currentLevel > highestLevel && currentLevel > accountMaxLevel && highestLevel > 1) {
				currentLevel = highestLevel;
			}
		} else if (currentLevel >= -1 ) { // level -1 and higher ok to select, all accounts type
			// Ordinary step down: 3 becomes 2, and -1 becomes -2.
			currentLevel = currentLevel - 1;

		}

		// Saved under "e", the key loadPreferences reads back into currentLevel.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("e", currentLevel).apply();

		updateLevelViews();
	}

	public void momentumAction(View view) {
		startActivity(new Intent(this, MomentumActivity.class));
	}

	/**
	 * Reloads all saved state into the fields. Both onCreate and onResume call it, so a first
	 * launch runs it twice. It registers the notification channel, zeroes the three sync flags,
	 * reads the numeric keys and forces level 1 for logged-out users. Then it either finishes the
	 * screen for the "xt" extra or loads the strings and times and runs the signup popup check.
	 */
	public void loadPreferences() {

        createNotificationChannel();
        // Zeroing the flags on each load keeps a 1 or 2 left from an earlier sync from counting
        // toward a new one.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("stc", 0).apply();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("stc2", 0).apply();
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("stc3", 0).apply();
		prefs = PreferenceManager.getDefaultSharedPreferences(MainCardActivity.this);
		// First-run defaults: level 1, daily counter 1, goal 1, account maximum 1, activated
		// maximum 0, highest level 0, tu code 0, sync version 0 and no stored day.
		currentLevel = PreferenceManager.getDefaultSharedPreferences(this).getInt("e", 1);
		dailySessionsDone = PreferenceManager.getDefaultSharedPreferences(this).getInt("dn", 1);
		dailyGoal = PreferenceManager.getDefaultSharedPreferences(this).getInt("dg", 1);
		accountMaxLevel = PreferenceManager.getDefaultSharedPreferences(this).getInt("a", 1);
		activatedMaxLevel = PreferenceManager.getDefaultSharedPreferences(this).getInt("m", 0);
		highestLevel = PreferenceManager.getDefaultSharedPreferences(this).getInt("h", 0);
		tuCode = PreferenceManager.getDefaultSharedPreferences(this).getInt("tu", 0);
		syncVersion = PreferenceManager.getDefaultSharedPreferences(this).getInt("sv", 0);
		lastLoggedDate = PreferenceManager.getDefaultSharedPreferences(this).getInt("ls", 0);
		loggedIn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("li", false);
		// users who are not logged in stay on level 1
		if (!loggedIn) {
			currentLevel = 1;
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("e", currentLevel).apply();
		}
		// finish() only requests closing, so onCreate returns when it sees the screen finishing.
		if (getIntent().hasExtra("xt")) {
			finish();
		} else {
			// The strings default to empty, which updateLevelViews and the handlers compare
			// against; the language code defaults to "EN".
			userEmail = PreferenceManager.getDefaultSharedPreferences(this).getString("u", "");
			userName = PreferenceManager.getDefaultSharedPreferences(this).getString("un", "");
			languageCode = PreferenceManager.getDefaultSharedPreferences(this).getString("l", "EN");
			accountType = PreferenceManager.getDefaultSharedPreferences(this).getString("ac", "");
			accountVariant = PreferenceManager.getDefaultSharedPreferences(this).getString("av", "");
			// The "lu" millis become a Date; with no stored value this is the epoch.
			lastUpdateDate = new Date(PreferenceManager.getDefaultSharedPreferences(this).getLong("lu", 0));
			// With no stored value, the 555 default makes the elapsed time nearly the whole
			// current clock value, far above the threshold. The popup also needs the boolean "ob"
			// to be true.
			onboardingTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("obt", 555);
			onboardingElapsed = System.currentTimeMillis() - onboardingTime;
			// 70,000,000 ms is about 19.4 hours since onboarding, and the popup repeats only after
			// 85,000,000 ms, about 23.6 hours, since the "lss" stamp.
			if (!loggedIn && PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ob", false) && onboardingElapsed > 70000000) {

				// The "lss" default of 1 lets the first check pass. Writing the stamp right after
				// the popup keeps the second loadPreferences of a launch from showing it again,
				// since apply() updates the in-memory value at once.
				lastSaveTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("lss", 1);
				sinceLastSave = System.currentTimeMillis() - lastSaveTime;
				if (sinceLastSave > 85000000) {
					// launch popup from onboarding time
					showFreeAccountSignupDialog();
					// set new save time
					PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("lss", System.currentTimeMillis()).apply();


				}


			}
			// The date pieces are set on each load for startAction, onPreferencesLoaded is an
			// empty hook, and syncInProgress is cleared so the offline notice in syncTimer can
			// show again.
			setStartEndDates();
			onPreferencesLoaded();
			syncInProgress = 0;
		}
	}

    /**
     * Returns the current time as a yyyyMMddHHmmss string in the default locale and time zone.
     * updateMomentumChart parses it back, which gives the current time cut to whole seconds.
     */
    private String currentDateId() {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
        Date date = new Date();
        Log.i("dateid now:",simpleDateFormat.format(date));
        return simpleDateFormat.format(date);
    }

	/**
	 * Rebuilds both charts from the recent score rows. The line chart gets one point per day for
	 * the last 31 days (index 30 is today, 0 is thirty days back), worth 20 per session, plus a
	 * second line with each day's average week-0 hold where above 0. For the momentum gauge, each
	 * row up to 24 h old adds 3, up to 48 h 2, up to 72 h 1, and the sum × 100 / 30 is capped at
	 * 100.
	 */
	public void updateMomentumChart() {
        // Resets the per-pass totals. dayOffset is not reset, so an empty cursor flushes a zero
        // total at the previous pass's offset.
        currentGroupDate = "";
		recentSessionCount = 0;
		dayScoreTotal = 0;

		SimpleDateFormat dateIdSecondsFormat = new SimpleDateFormat("yyyyMMddHHmmss");
		Date datenow = null;

		// If this parse fails, datenow stays null and millisSinceSession is never updated, so
		// every row reuses its last value for the momentum count.
		try {
			datenow = dateIdSecondsFormat.parse(currentDateId());
            Log.i("datenow", String.valueOf(datenow));
        } catch (ParseException e) {
			e.printStackTrace();
		}

		ArrayList<Entry> entries = new ArrayList<>();
		ArrayList<Entry> entries2 = new ArrayList<>();
		ArrayList<Integer> holdtimes = new ArrayList<Integer>();

		// The window starts thirty days before now. A row's chart index, 30 - dayOffset, equals
		// its day distance from this start. Example: a row from today is 30 days after the start,
		// giving offset 0 and index 30.
		GregorianCalendar startDate = new GregorianCalendar();
		startDate.add(GregorianCalendar.DATE, -30);

		// Pre-fills all 31 days with 0, so days without sessions still show as zero points and
		// entries is never empty.
		for (int x = 0; x <= 30; x++) {

			entries.add(new Entry(x, 0));
		}
        Log.i("setup", String.valueOf(entries));

        dbHelper = new ScoreDatabase(this);
		dbHelper.openDatabase();
		// Rows are visited from the cursor's last to its first. Days merge only while rows of one
		// day come next to each other in that order; if a day's rows are split, the later run's
		// total overwrites that day's index.
		Cursor c = dbHelper.getRecentScores();
		c.moveToLast();
		while (!c.isBeforeFirst()) {

			// Each row gives its "de" timestamp in yyyy-MM-dd HH:mm:ss and its "wk" value; only
			// rows with wk 0 feed the hold average.
			String rowDateString = c.getString(c.getColumnIndex("de"));
			int week = c.getInt(c.getColumnIndex("wk"));

			DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			GregorianCalendar rowCalendar = new GregorianCalendar();
			try {
				Date rowDate = df.parse(rowDateString);
				rowCalendar.setTime(rowDate);

				// dayOffset is 0 for today and 30 for the window's first day. Rows before the
				// window get -99969 from the 99999 result, rows dated after today get a negative
				// offset, and both fall outside the index range.
				int days = 30 - (int) daysBetween(startDate, rowCalendar);
				dayOffset = days;
				if (datenow != null) {
					// The row's age against the current time, read by the momentum thresholds
					// below.
					millisSinceSession = datenow.getTime() - rowCalendar.getTimeInMillis();
				}
				// The row's day id in the same yyyyMMdd form as todayDateString, so the two
				// compare as strings.
				entryDateString = String.valueOf(dateIdFormat.format(rowDate));

			} catch (ParseException e) {
				e.printStackTrace();
			}

            // The three thresholds stack: a row 5 hours old passes all three and adds 3, one 30
            // hours old adds 2, one 60 hours old adds 1. Example: two sessions today and one at 30
            // hours give 3 + 3 + 2 = 8, which becomes 8 × 100 / 30 = 26 percent after integer
            // division.
            if (millisSinceSession <= 86400000L) {
                recentSessionCount += 1;
            }
            if (millisSinceSession <= 172800000L) {
                recentSessionCount += 1;
            }
            if (millisSinceSession <= 259200000L) {
                recentSessionCount += 1;
            }

            if(currentGroupDate.equals("")) {
                // The first row of a pass opens its day's group.
                currentGroupDate = entryDateString;
                lastDayOffset = dayOffset;
            }

            // Another row of the day being summed adds 20 and, when its week is 0, its "s1" value.
            if(entryDateString.equals(currentGroupDate)) {

                dayScoreTotal = dayScoreTotal +  20;

                if (week == 0) {
                    int result = c.getInt(c.getColumnIndex("s1"));
                    holdtimes.add(result);
                }
			} else if (!todayDateString.equals(entryDateString)) {

                // A row from a new day other than today closes the previous group. Its total goes
                // to that day's index and its average hold to the second line, then a new group
                // starts at this row with 20.
                int lastHoldTotal;
                if(!holdtimes.isEmpty()) {

                    lastHoldTotal = 0;
                    for (Integer holdtime : holdtimes) {
                        lastHoldTotal += holdtime;
                    }
                    // The average is truncated: holds of 10 and 15 give 12.
                    avgHold = (int) ((double) lastHoldTotal / ((double) holdtimes.size()));
                } else { // no holds done, so log 0, otherwise it'll be same as last time
                    avgHold = 0;
                }

                // Index 30 - lastDayOffset is written only when it lies in 0..30, which drops
                // groups from outside the window.
                if((30-lastDayOffset)>=0 && (30-lastDayOffset)<=30) {

                    entries.set((30 - lastDayOffset), new Entry((30 - lastDayOffset), dayScoreTotal));

                    // add new entries for averagehold

                    if(avgHold>0) {
                        entries2.add(new Entry((30 - lastDayOffset), avgHold));
                    }
                    Log.i("entries added", currentGroupDate);
                }

                // The new group takes this row's day and offset, and its hold list restarts with
                // this row alone.
                currentGroupDate = entryDateString;
                lastDayOffset = dayOffset;

                holdtimes.clear();
                if (week == 0) {
                    int result = c.getInt(c.getColumnIndex("s1"));

                    holdtimes.add(result);
                }
                // The new group starts at 20 because this row is its first session.
                dayScoreTotal = 20;

			} else if (todayDateString.equals(entryDateString)) {

				// A row from today that starts a new group is flushed the same way as any other
				// day change, and today's group ends up at index 30.
				if (!entryDateString.equals(currentGroupDate)) {
                    int lastHoldTotal;

                    if (!holdtimes.isEmpty()) {

                        lastHoldTotal = 0;
                        for (Integer holdtime : holdtimes) {
                            lastHoldTotal += holdtime;
                        }

                        avgHold = (int) (((double) lastHoldTotal) / ((double) holdtimes.size()));

                    } else { // no holds done, so log 0, otherwise it'll be same as last time
                        avgHold = 0;
                    }

                    if((30-lastDayOffset)>=0 && (30-lastDayOffset)<=30) {

                        entries.set((30 - lastDayOffset), new Entry((30 - lastDayOffset), dayScoreTotal));

                        // add new entries for averagehold

                        if(avgHold>0) {
                            entries2.add(new Entry((30 - lastDayOffset), avgHold));
                        }
                        Log.i("entries added", currentGroupDate);
                    }

                    currentGroupDate = entryDateString;
                    lastDayOffset = dayOffset;

                    holdtimes.clear();
                    if (week == 0) {
                        int result = c.getInt(c.getColumnIndex("s1"));
                        holdtimes.add(result);
                    }
                    dayScoreTotal = 20;



				} else { // same day, so add
					if (week == 0) {
                        int result = c.getInt(c.getColumnIndex("s1"));
                        holdtimes.add(result);
                    }
                    dayScoreTotal = dayScoreTotal +  20;
				}

			}


			// Steps back one row; stepping past the first row ends the loop.
			c.moveToPrevious();
		}
        // After the loop, the open group is flushed with dayOffset, the offset of the last row
        // read, because no following day ever closed it.
        int lastHoldTotal;

        if(!holdtimes.isEmpty()) {

            lastHoldTotal = 0;
            for (Integer holdtime : holdtimes) {
                lastHoldTotal += holdtime;
            }

            avgHold = (int) ((((double) lastHoldTotal) / ((double) holdtimes.size())));
        } else { // no holds done, so log 0, otherwise it'll be same as last time
            avgHold = 0;
        }

        if((30-dayOffset)>=0 && (30-dayOffset)<=30) {

            entries.set((30 - dayOffset), new Entry((30 - dayOffset), dayScoreTotal));

            // add new entries for averagehold

            if(avgHold>0) {
                entries2.add(new Entry((30 - dayOffset), avgHold));
            }
        }

        Log.i("entries", String.valueOf(entries));
        Log.i("entries2", String.valueOf(entries2));
		// Cursor and database are closed before the chart objects are built, since those need only
		// the two lists.
		c.close();
		dbHelper.closeDatabase();


		// The day-total line is drawn with a white fill and no values printed on the points.
		LineDataSet dataSet = new LineDataSet(entries, "Momentum (percentage)");

		dataSet.setColor(ContextCompat.getColor(this, R.color.whitetrans));


		dataSet.setDrawFilled(true);

		dataSet.setFillColor(ContextCompat.getColor(this, R.color.white));
		dataSet.setFillAlpha(90);
		dataSet.setCircleColor(ContextCompat.getColor(this, R.color.white));
		dataSet.setCircleRadius(0.5f);
		dataSet.setLineWidth(1.5f);
		dataSet.setDrawValues(false);
		dataSet.setHighlightLineWidth(2.5f);

		// Cubic mode with intensity 0 draws the total line as straight segments, while the hold
		// line below uses a slight curve of 0.12.
		dataSet.setMode(LineDataSet.Mode.CUBIC_BEZIER);
		dataSet.setCubicIntensity(0.0f);

		LineDataSet dataSet2 = new LineDataSet(entries2, "Average Easy Breath-hold (seconds)");
		dataSet2.setColor(ContextCompat.getColor(this, R.color.orange_300));

		dataSet2.setDrawFilled(false);
		dataSet2.setCircleColor(ContextCompat.getColor(this, R.color.orange_300));
		dataSet2.setCircleRadius(0.5f);
		dataSet2.setLineWidth(2.5f);
		dataSet2.setDrawValues(false);
		dataSet2.setHighlightLineWidth(2.5f);

		dataSet2.setMode(LineDataSet.Mode.CUBIC_BEZIER);
		dataSet2.setCubicIntensity(0.12f);


		// The x axis is hidden, the right y axis labels the values and the left axis is off.
		XAxis x = lineChart.getXAxis();
		x.setPosition(XAxis.XAxisPosition.BOTTOM);
		x.setEnabled(false);
		x.setDrawGridLines(false);

		YAxis y = lineChart.getAxisRight();

		y.setEnabled(true);
		y.setTextColor(ContextCompat.getColor(this, R.color.white));
		y.setGridColor(ContextCompat.getColor(this, R.color.whitebg));

		YAxis y2 = lineChart.getAxisLeft();
		y2.setEnabled(false);
		lineChart.getLegend().setEnabled(true);

		lineChart.getLegend().setTextColor(ContextCompat.getColor(this, R.color.white));
		lineChart.getDescription().setText("");
		ArrayList lineDataSets = new ArrayList();
		lineDataSets.add(dataSet);
		lineDataSets.add(dataSet2);
		LineData lineData = new LineData(lineDataSets);
		// entries always holds 31 points, so the data is set only when at least one day had a
		// positive average hold; otherwise invalidate redraws the chart without new data.
		if (!entries.isEmpty() && !entries2.isEmpty()) {
			lineChart.setData(lineData);

			lineChart.animateX(1500);


		}
		lineChart.invalidate();

		// Set up for piechart
		pieChart.setUsePercentValues(true);
		// The description is disabled, so its text is never drawn; the center text is switched off
		// further down too.
		pieChart.getDescription().setEnabled(false);
		pieChart.getDescription().setText("3-day Momentum");
		pieChart.setCenterText("40%");
		pieChart.setDrawHoleEnabled(true);
		pieChart.setHoleColor(Color.TRANSPARENT);
		pieChart.setTransparentCircleColor(Color.TRANSPARENT);
		pieChart.setTransparentCircleAlpha(0);
		pieChart.setHoleRadius(55f);
		pieChart.setTransparentCircleRadius(61f);
		pieChart.getLegend().setEnabled(false);
		pieChart.setDrawCenterText(false);
		pieChart.setRotationEnabled(false);
		pieChart.setHighlightPerTapEnabled(false);
		// A 240-degree arc that starts at 150 degrees turns the pie into a gauge with its gap at
		// the bottom.
		pieChart.setMaxAngle(240f);
		pieChart.setRotationAngle(150f);
		pieChart.setCenterTextOffset(0f, -20f);
		// Integer arithmetic: 30 points make 100 percent, so ten sessions within 24 hours fill the
		// gauge.
		momentumPercent = recentSessionCount * 100 / 30;
		if (momentumPercent > 100) {
			momentumPercent = 100;
		}
		// Two slices, the momentum share and the remainder, which sum to 100 because
		// momentumPercent is capped at 100.
		ArrayList<PieEntry> pieEntries = new ArrayList<PieEntry>();
		pieEntries.add(new PieEntry(momentumPercent, 0));
		pieEntries.add(new PieEntry(100-momentumPercent, 1));

		String percentage;
		if (momentumPercent > 105) {
			percentage = String.valueOf(105);
		} else {
			percentage = String.valueOf(momentumPercent);
		}
		percentage = percentage + "%";

		// The percentage text goes to momentumText rather than the chart's center.
		momentumText.setText(percentage);

        PieDataSet pieDataSet = new PieDataSet(pieEntries, "");

		pieDataSet.setSliceSpace(3f);
		pieDataSet.setSelectionShift(5f);

		// The filled share is green and the remainder light grey. Value and entry label colors are
		// transparent, so no numbers appear on the slices.
		pieDataSet.setColors(ContextCompat.getColor(this, R.color.normalgreen), ContextCompat.getColor(this, R.color.grey_20));

		ChartData data = new PieData(pieDataSet);

		data.setValueFormatter(new PercentFormatter());

		data.setValueTextSize(11f);
		data.setValueTextColor(Color.TRANSPARENT);

		// pieEntries holds two items on each call, so the gauge data is set and animated every
		// time.
		if (!pieEntries.isEmpty()) {

			pieChart.setData(data);
			pieChart.animateY(1500);
		}

		pieChart.invalidate();

		// Set up legend
		Legend l = pieChart.getLegend();
		l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
		l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
		l.setOrientation(Legend.LegendOrientation.HORIZONTAL);
		l.setDrawInside(true);
		l.setXEntrySpace(7f);
		l.setYEntrySpace(0f);
		l.setYOffset(0f);

		pieChart.setEntryLabelColor(Color.TRANSPARENT);
		pieChart.setEntryLabelTextSize(12f);
	}

	/**
	 * Average of the week-0 "s1" values of the day group last flushed in updateMomentumChart,
	 * truncated, and 0 when that group had none.
	 */
	public int avgHold;

	/**
	 * Loads preferences first because that call may finish the screen for the "xt" extra, and
	 * nothing else runs then. The date is set before drawing, views are bound before
	 * updateLoginView and updateLevelViews use them, and onboarding opens on top when "ob" is
	 * unset. onResume follows and draws the rest.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_maincard);
		loadPreferences();
		if (isFinishing()) {
			return;
		}
		try {
			updateTodayDate();
		} catch (IOException e) {
			e.printStackTrace();
		}
		bindViews();
		updateLoginView();
		updateLevelViews();
		checkUnfinishedSession();

		if (!PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ob", false)) {
			openOnboarding();
		}

	}

	/**
	 * Only records that the screen is no longer resumed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		isResumed = false;
	}

	/**
	 * Refreshes everything each time the screen returns. Preferences and the date come first,
	 * because the session count needs todayDateString and the goal check needs both the count and
	 * todayDate. Then come views, chart and checkmarks, and last the automatic sync check and the
	 * reminder reschedule.
	 */
	@Override
	public void onResume() {
		super.onResume();
        loadPreferences();
		try {
			updateTodayDate();
		} catch (IOException e) {
			e.printStackTrace();
		}
		isResumed  = true;
		loadSessionCount();
		// Runs right after loadSessionCount, so the goal test uses today's fresh count.
		handleDailyGoalProgress();
		updateLoginView();
		updateMomentumChart();
		updateCheckmarks();
		updateLevelViews();
		// Needs syncLabel and syncButton, which onCreate has bound by now.
		checkSyncNeeded();
		checkNotificationReminder();
	}

	/**
	 * Empty hook at the end of a successful loadPreferences; a subclass can override it.
	 */
	public void onPreferencesLoaded() {
	}

	/**
	 * Steps the level up one, subject to login state and account type. Levels up to 0 rise freely.
	 * Above that, logged-out users with an empty type get an unlock dialog. "f", "b" and "s"
	 * accounts rise below their caps of 2, 5 and 8 when below highestLevel + 1 or accountMaxLevel,
	 * and otherwise see an upgrade or finish-the-level dialog. A "g" account rises toward
	 * activatedMaxLevel, with 61 as the top.
	 */
	public void plusAction(View view) {

		// Example: -2 becomes -1 and 0 becomes 1; the new value is saved and drawn and the method
		// returns.
		if (currentLevel <= 0) {
			currentLevel = currentLevel + 1;
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("e", currentLevel).apply();
			updateLevelViews();
			return;

		} else if (loggedIn != true && accountType.equals("") && currentLevel >= 1) {
			// Logged-out users with no account type, at level 1 or more, get the three-button
			// unlock dialog. A logged-out "f" type matches no branch and nothing happens.
			// Logged-out "b", "s" and "g" types reach their own branches, which test only the
			// type.
			AlertDialog.Builder builder = new AlertDialog.Builder(MainCardActivity.this, R.style.StackedAlertDialogStyle);

			builder.setTitle("Unlock level 2");
			builder.setMessage("To unlock level 2, signup for a free user account or signup for the Buteyko course.");

			builder.setNeutralButton("Account signup", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					// Launch free user signup activity
					String url = "https://www.breathwell.example/member/account-signup.php";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					MainCardActivity.this.startActivity(i);

				}
			});
			builder.setPositiveButton("Account login", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					Intent intent = new Intent(MainCardActivity.this, LoginActivity.class);
					startActivity(intent);

				}
			});


			builder.setNegativeButton("Buteyko Course info", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					String url = courseUrl;
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url));
					startActivity(i);
				}
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
			try {
				Button buttonbackground = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
				LinearLayout parent = (LinearLayout) buttonbackground.getParent();
				parent.setOrientation(LinearLayout.VERTICAL);
			} catch (Exception ex1) {

			}


		} else if (loggedIn && accountType.equals("f")) {
			// Example: at level 1 with highestLevel 1, the account rises to 2 since 1 < 2. With
			// highestLevel 0 and accountMaxLevel 1 neither test passes, and the finish-level-1
			// dialog shows.
			if (currentLevel < 2 && (currentLevel < highestLevel + 1 || currentLevel < accountMaxLevel)) {
				currentLevel = currentLevel + 1;
				PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("e", currentLevel).apply();
				updateLevelViews();

			} else if (currentLevel >= 2) {
				new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle).setTitle("Unlock the next level").setMessage("Your free user account doesn't include access to level 3 and higher. Signup for the Buteyko course to unlock all levels.").setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton("Course info", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String url = courseUrl;
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
				}).show();

			} else {
				new AlertDialog.Builder(this).setTitle("Unlock level 2").setMessage("You haven't done level 1 yet. Do level 1 now to gain access to level 2.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}

		} else if (accountType.equals("b")) {
			// Same rule for "b" with cap 5; the locked dialog names the current and the next
			// level.
			if (currentLevel < 5 && (currentLevel < highestLevel + 1 || currentLevel < accountMaxLevel)) {

				currentLevel = currentLevel + 1;
				PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("e", currentLevel).apply();

				updateLevelViews();
			} else if (currentLevel >= 5) {
				new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle).setTitle("Unlock the next level").setMessage("Your Bronze user account doesn't include access to level 6 and higher. Signup for the Buteyko course to unlock all levels.").setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton("Course info", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						String url = courseUrl;
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
				}).show();

			} else {
				// Example: at level 3 the title reads "Unlock level 4" and the text asks for level
				// 3.
				new AlertDialog.Builder(this).setTitle("Unlock level " + String.valueOf(currentLevel + 1)).setMessage("You haven't done level " + String.valueOf(currentLevel) + " yet. Do level " + String.valueOf(currentLevel) + " now to gain access to level " + String.valueOf(currentLevel + 1) + ".").setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}

		} else if (accountType.equals("s")) {
			if (currentLevel < 8 && (currentLevel < highestLevel + 1 || currentLevel < accountMaxLevel)) {
				currentLevel = currentLevel + 1;
				PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("e", currentLevel).apply();
				updateLevelViews();
			} else if (currentLevel >= 8) {
				new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle).setTitle("Unlock the next level").setMessage("Your Silver user account doesn't include access to level 9 and higher. Signup for the Buteyko course to unlock all levels.").setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton("Course info", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						String url = courseUrl;
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(url));
						startActivity(i);
					}
				}).show();

			} else {
				new AlertDialog.Builder(this).setTitle("Unlock level " + String.valueOf(currentLevel + 1)).setMessage("You haven't done level " + String.valueOf(currentLevel) + " yet. Do level " + String.valueOf(currentLevel) + " now to gain access to level " + String.valueOf(currentLevel + 1) + ".").setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).show();
			}

		} else if (accountType.equals("g")) {
			// At or above the activated level, the next level is reported as not activated.
			if (currentLevel >= activatedMaxLevel) {
				new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle).setTitle("Next level not activated").setMessage("The next level is not yet activated by your Buteyko instructor. When you're ready, your instructor will activate this level for you.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton("Visit Website", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String url2 = "http://www.breathwell.example";
						Intent i2 = new Intent(Intent.ACTION_VIEW);
						i2.setData(Uri.parse(url2));
						startActivity(i2);
					}
				}).show();

			} else if ((currentLevel < activatedMaxLevel && (currentLevel <= highestLevel || currentLevel < accountMaxLevel)) || (currentLevel < activatedMaxLevel && (highestLevel >= 13 || accountMaxLevel > 13))) {
				// Below the activated level, a "g" account rises when the current level is at most
				// highestLevel or below accountMaxLevel, or whenever highestLevel is at least 13
				// or accountMaxLevel is above 13; 61 stops it. Example: activatedMaxLevel 10,
				// highestLevel 4, accountMaxLevel 1: level 4 rises to 5, while level 5 gets the
				// locked dialog.
				if (currentLevel < 61) {
					currentLevel = currentLevel + 1;
					PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("e", currentLevel).apply();
					updateLevelViews();
				}

			} else {
				new AlertDialog.Builder(this).setTitle("The next level is locked").setMessage("Finish level " + String.valueOf(currentLevel) + " to unlock level " + String.valueOf(currentLevel + 1)).setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNegativeButton("View levels", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						// Runs the levels button's own click handling, so this dialog button leads
						// wherever that button does.
						levelsButton.performClick();
					}
				}).show();
			}

		}
	}

	/**
	 * Assigns fixed digit strings; startAction is the only method here that reads them.
	 */
	public void setStartEndDates() {
		startDay = "28";
		startMonth = "12";
		endDay = "28";
		endMonth = "12";
		startYearPart1 = "20";
		endYearPart1 = "20";
		endYearPart2 = "2";
		startYearPart2 = "2";
		startYearPart3 = "8";
		endYearPart3 = "3";

	}

	/**
	 * Signup prompt used by loadPreferences. The neutral button opens the account signup page, the
	 * positive one only closes, and the negative one opens courseUrl; the buttons are stacked as
	 * in the other prompts.
	 */
	public void showFreeAccountSignupDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MainCardActivity.this, R.style.StackedAlertDialogStyle);
		builder.setTitle("Free Account Signup");
		builder.setMessage("Signup for a free account to unlock level 2 and download the course manual. Or signup for the full Buteyko course to learn all levels.");

		builder.setNeutralButton("Account signup", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				// Launch free user signup activity
				String url = "https://www.breathwell.example/member/account-signup.php";
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				MainCardActivity.this.startActivity(i);

			}
		});
		builder.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
			}
		});

		builder.setNegativeButton("Course signup", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {

				String url = courseUrl;
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(url));
				startActivity(i);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
		try {
			Button buttonbackground = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			LinearLayout parent = (LinearLayout) buttonbackground.getParent();
			parent.setOrientation(LinearLayout.VERTICAL);
		} catch (Exception ex1) {

		}
	}

	/**
	 * Clears all of this app's posted notifications on each call. When the "notfd" stamp is more
	 * than 28,800,000 ms (8 hours) old, it cancels the request-code-0 alarm and queues the
	 * reminders again. With no stamp stored, the 555 default makes the gap huge, so the reminders
	 * are queued.
	 */
	public void checkNotificationReminder() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();

        lastNotificationTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("notfd", 555);
        notificationElapsed = System.currentTimeMillis() - lastNotificationTime;
        if (notificationElapsed > 28800000) {
            cancelReminder();
            scheduleDailyReminders();
        }
    }

	public void settingsAction(View view) {
		Intent intent = new Intent(this, DailyGoalActivity.class);
		startActivity(intent);
	}

	/**
	 * Decides what the start button does. Outside the date check it only shows the expiry notice.
	 * Inside it, a chain of tests on login, account type, variant and level either opens the
	 * exercise screen, pulls the level back with an explanation, or shows an upgrade,
	 * not-activated or expired dialog. A date string that fails to parse throws ParseException to
	 * the caller.
	 */
	public void startAction(View view) throws ParseException {
		int freeAccessStartDay = Integer.parseInt(startDay + endDay + endMonth + startMonth + startYearPart3);
		// Both strings are dd/MM/yyyy, built from the pieces set in setStartEndDates.
		String startDate = startDay + "/" + startMonth + "/" + startYearPart1 + startYearPart2 + startYearPart3;
		String endDate = endDay + "/" + endMonth + "/" + endYearPart1 + endYearPart2 + endYearPart3;


		// The session checks below run only while the current time is before the first parsed date
		// and after the second; at any other time showAppExpired runs.
		DateFormat formatter = new SimpleDateFormat("dd/MM/yyyy");
		Date freeAccessStartDate = formatter.parse(startDate);
		Date appExpireDate = formatter.parse(endDate);

		// A stored "PK" of 1 writes 1 into "m", the key loadPreferences reads into
		// activatedMaxLevel. The field itself keeps its value until the next load.
		int expired = PreferenceManager.getDefaultSharedPreferences(this).getInt("PK", 0);
		if (expired == 1) {
			PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("m", 1).apply();
		}
		// Refreshed for logged-out users because the caution dialog below compares it with
		// 9,600,000 ms, which is 2 h 40 min.
		if (!loggedIn) {
			onboardingTime = PreferenceManager.getDefaultSharedPreferences(this).getLong("obt", 555);
			onboardingElapsed = System.currentTimeMillis() - onboardingTime;
		}


		// if within the valid date range
		if (System.currentTimeMillis() < freeAccessStartDate.getTime() && System.currentTimeMillis() > appExpireDate.getTime()) {

			// not logged in, no session today yet and on level 1: show a caution first
			if (!loggedIn && sessionsDoneToday == 0 && currentLevel == 1 && onboardingElapsed > 9600000) {
				// A logged-out level 1 user with no session today sees the caution first and
				// reaches the exercise through Continue. The same user within 2 h 40 min of
				// onboarding, or after a session today, skips it and falls through the later tests
				// to the direct start at the end.
				new AlertDialog.Builder(this).setTitle("Keep it easy").setMessage("The level 1 session is an easy and gentle beginners' level. However, if done incorrectly over a number of days it can contribute to existing health issues. If you're looking for good results with Buteyko Breathing, do consider doing the course.").setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// open exercise level activity

						Intent intent = new Intent(MainCardActivity.this, ExerciseActivity.class);
						startActivity(intent);

					}
				}).show();

			}
			// If not logged in, and current level >= 2
			else if (!loggedIn && currentLevel >= 2) {
                // Logged-out users cannot start level 2 or above. The level is reset to 1, saved
                // and redrawn before the dialog shows, so closing the dialog leaves level 1
                // selected.
                currentLevel = 1;
                savePlannedLevel();
                updateLevelViews();

                AlertDialog.Builder builder1 = new AlertDialog.Builder(MainCardActivity.this, R.style.StackedAlertDialogStyle);

                builder1.setTitle("This level is locked");
                builder1.setMessage("To unlock level 2, signup for a free user account or signup for the Buteyko course.");

                builder1.setNeutralButton("Free account signup", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Launch free user signup activity
                        String url = "https://www.breathwell.example/member/account-signup.php";
                        Intent i1 = new Intent(Intent.ACTION_VIEW);
                        i1.setData(Uri.parse(url));
                        MainCardActivity.this.startActivity(i1);

                    }
                });
                builder1.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder1.setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String url1 = courseUrl;
                        Intent i2 = new Intent(Intent.ACTION_VIEW);
                        i2.setData(Uri.parse(url1));
                        startActivity(i2);
                    }
                });
                AlertDialog alertDialog1 = builder1.create();
                alertDialog1.show();
                try {
                    Button buttonbackground = alertDialog1.getButton(DialogInterface.BUTTON_POSITIVE);
                    LinearLayout parent = (LinearLayout) buttonbackground.getParent();
                    parent.setOrientation(LinearLayout.VERTICAL);
                } catch (Exception ex) {
                }
            } else if (!loggedIn && currentLevel == -1) {

                // The special level -1 gets the same reset to 1 for logged-out users, with its own
                // message; -2 follows below.
                currentLevel = 1;
                savePlannedLevel();
                updateLevelViews();
                AlertDialog.Builder builder1 = new AlertDialog.Builder(MainCardActivity.this, R.style.StackedAlertDialogStyle);


                builder1.setTitle("This level is locked");
                builder1.setMessage("Do levels 1 to 3 to unlock this special level (nose-clearing session).");

                builder1.setNeutralButton("Free account signup", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Launch free user signup activity
                        String url1 = "https://www.breathwell.example/member/account-signup.php";
                        Intent i1 = new Intent(Intent.ACTION_VIEW);
                        i1.setData(Uri.parse(url1));
                        MainCardActivity.this.startActivity(i1);

                    }
                });
                builder1.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder1.setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String url = courseUrl;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
                AlertDialog alertDialog = builder1.create();
                alertDialog.show();
                try {
                    Button buttonbackground = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    LinearLayout parent = (LinearLayout) buttonbackground.getParent();
                    parent.setOrientation(LinearLayout.VERTICAL);
                } catch (Exception ex1) {

                }

            } else if (!loggedIn && currentLevel == -2) {

                currentLevel = 1;
                savePlannedLevel();
                updateLevelViews();
                AlertDialog.Builder builder1 = new AlertDialog.Builder(MainCardActivity.this, R.style.StackedAlertDialogStyle);


                builder1.setTitle("This level is locked");
                builder1.setMessage("Do levels 1 to 3 to unlock this special level (very little breathing session).");

                builder1.setNeutralButton("Free account signup", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Launch free user signup activity
                        String url1 = "https://www.breathwell.example/member/account-signup.php";
                        Intent i1 = new Intent(Intent.ACTION_VIEW);
                        i1.setData(Uri.parse(url1));
                        MainCardActivity.this.startActivity(i1);

                    }
                });
                builder1.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder1.setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String url = courseUrl;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
                AlertDialog alertDialog = builder1.create();
                alertDialog.show();
                try {
                    Button buttonbackground = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    LinearLayout parent = (LinearLayout) buttonbackground.getParent();
                    parent.setOrientation(LinearLayout.VERTICAL);
                } catch (Exception ex1) {

                }

            } else if (loggedIn && accountType.equals("f") && currentLevel >= 3) {

                // A free account at 3 or above is pulled back to 2, the highest level it may
                // start.
                currentLevel = 2;
                savePlannedLevel();
                updateLevelViews();
                AlertDialog.Builder builder1 = new AlertDialog.Builder(MainCardActivity.this, R.style.StackedAlertDialogStyle);


                builder1.setTitle("Unlock this level");
                builder1.setMessage("You can't do this level with a free user account. To unlock this level, signup for the Buteyko course.");


                builder1.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder1.setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String url = courseUrl;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
                AlertDialog alertDialog = builder1.create();
                alertDialog.show();
                try {
                    Button buttonbackground = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    LinearLayout parent = (LinearLayout) buttonbackground.getParent();
                    parent.setOrientation(LinearLayout.VERTICAL);
                } catch (Exception ex1) {

                }

            } else if (loggedIn && accountType.equals("f") && currentLevel == -1) {
                // Free accounts on a special level are reset to 1 as well; only the message
                // differs between -1 and -2.
                currentLevel = 1;
                savePlannedLevel();
                updateLevelViews();
                AlertDialog.Builder builder1 = new AlertDialog.Builder(MainCardActivity.this, R.style.StackedAlertDialogStyle);


                builder1.setTitle("This level is locked");
                builder1.setMessage("Do levels 1 to 3 to unlock this special level (nose-clearing session).");

                builder1.setNeutralButton("Free account signup", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Launch free user signup activity
                        String url1 = "https://www.breathwell.example/member/account-signup.php";
                        Intent i1 = new Intent(Intent.ACTION_VIEW);
                        i1.setData(Uri.parse(url1));
                        MainCardActivity.this.startActivity(i1);

                    }
                });
                builder1.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder1.setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String url = courseUrl;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
                AlertDialog alertDialog = builder1.create();
                alertDialog.show();
                try {
                    Button buttonbackground = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    LinearLayout parent = (LinearLayout) buttonbackground.getParent();
                    parent.setOrientation(LinearLayout.VERTICAL);
                } catch (Exception ex1) {

                }

            } else if (loggedIn && accountType.equals("f") && currentLevel == -2) {
                currentLevel = 1;
                savePlannedLevel();
                updateLevelViews();
                AlertDialog.Builder builder1 = new AlertDialog.Builder(MainCardActivity.this, R.style.StackedAlertDialogStyle);


                builder1.setTitle("This level is locked");
                builder1.setMessage("Do levels 1 to 3 to unlock this special level (very little breathing session).");

                builder1.setNeutralButton("Free account signup", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Launch free user signup activity
                        String url1 = "https://www.breathwell.example/member/account-signup.php";
                        Intent i1 = new Intent(Intent.ACTION_VIEW);
                        i1.setData(Uri.parse(url1));
                        MainCardActivity.this.startActivity(i1);

                    }
                });
                builder1.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder1.setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String url = courseUrl;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
                AlertDialog alertDialog = builder1.create();
                alertDialog.show();
                try {
                    Button buttonbackground = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    LinearLayout parent = (LinearLayout) buttonbackground.getParent();
                    parent.setOrientation(LinearLayout.VERTICAL);
                } catch (Exception ex1) {

                }

            } else if (currentLevel >= 6 && loggedIn && accountType.equals("b") && accountVariant.equals("v")) {

                // A "b" account with variant "v" at level 6 or above sees the upgrade dialog, and
                // its level is left as is.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(MainCardActivity.this, R.style.StackedAlertDialogStyle);

                builder1.setTitle("Unlock this level");
                builder1.setMessage("You can't do this level with a Bronze user account. To unlock level 6 and higher, signup for the Buteyko course.");


                builder1.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder1.setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String url = courseUrl;
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        startActivity(i);
                    }
                });
                AlertDialog alertDialog = builder1.create();
                alertDialog.show();
                try {
                    Button buttonbackground = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    LinearLayout parent = (LinearLayout) buttonbackground.getParent();
                    parent.setOrientation(LinearLayout.VERTICAL);
                } catch (Exception ex1) {

                }
            } else if ((currentLevel < 3 && currentLevel > -1) || !loggedIn || !accountType.equals("b") || accountVariant.equals("v")) {

                // The enclosing test passes for levels 0 to 2, logged-out users, any type other
                // than "b", or variant "v". It fails only for a logged-in "b" account without
                // variant "v" at level 3 or above or on a special level, which gets the expired
                // dialog. Inside, an "s" account with variant "v" at 9 or above gets the upgrade
                // dialog.
                if (currentLevel >= 9 && loggedIn && accountType.equals("s") && accountVariant.equals("v")) {
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(MainCardActivity.this, R.style.StackedAlertDialogStyle);


                    builder1.setTitle("Unlock this level");
                    builder1.setMessage("You can't do this level with a Silver user account. To unlock level 9 and higher, signup for the Buteyko course.");


                    builder1.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    builder1.setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            String url = courseUrl;
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            startActivity(i);
                        }
                    });
                    AlertDialog alertDialog = builder1.create();
                    alertDialog.show();
                    try {
                        Button buttonbackground = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        LinearLayout parent = (LinearLayout) buttonbackground.getParent();
                        parent.setOrientation(LinearLayout.VERTICAL);
                    } catch (Exception ex1) {

                    }
                } else if ((currentLevel < 3 && currentLevel > -1) || !loggedIn || !accountType.equals("s") || accountVariant.equals("v")) {

                    // The same gate for "s": a logged-in "s" account without variant "v" at 3 or
                    // above, or on a special level, gets the expired dialog instead. A "g" account
                    // may start a special level when its activated level is at least 3 and
                    // highestLevel or accountMaxLevel is at least 3.
                    if (currentLevel <= -1 && activatedMaxLevel >= 3 && (highestLevel >= 3 || accountMaxLevel >= 3) && accountType.equals("g")) {

                        Intent intent = new Intent(this, ExerciseActivity.class);
                        startActivity(intent);

                    } else if (currentLevel <= -1 && (highestLevel < 3 && accountMaxLevel < 4) && (accountType.equals("b") || accountType.equals("s") || accountType.equals("g"))) {
                        // Types "b", "s" and "g" on a special level with highestLevel below 3 and
                        // accountMaxLevel below 4 are told to do level 3 first; the level is left
                        // unchanged.
                        new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle).setTitle("This level is locked").setMessage("To do this level you need to do level 3 first.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setNegativeButton("Contact us", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String url = "http://www.breathwell.example/contact-us.php";
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            }
                        }).show();

                        // if account type is limited and you have selected a level above that allowed
                    } else if (accountType.equals("g") && (currentLevel > 1) && (currentLevel > activatedMaxLevel)) {

                        // A "g" account above level 1 and above its activated level is told the
                        // level is not activated yet.
                        new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle).setTitle("Level not activated").setMessage("This level is not yet activated by your Buteyko instructor. Please select a lower level. Your instructor will raise your level when you're ready.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).setNegativeButton("Contact us", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String url = "http://www.breathwell.example/contact-us.php";
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                startActivity(i);
                            }
                        }).show();

                    } else if ((currentLevel > (highestLevel + 1)) && (currentLevel > activatedMaxLevel)) {

                        // Any account whose chosen level is above both highestLevel + 1 and
                        // activatedMaxLevel is offered the next level up from highestLevel
                        // instead. Example: highestLevel 2 and activatedMaxLevel 0 at level 5 show
                        // "Level 5 is still locked" with a button to start level 3.
                        new AlertDialog.Builder(this).setTitle("Level " + String.valueOf(currentLevel) + " is still locked").setMessage("Do level " + String.valueOf((highestLevel + 1)) + " now to gain access to level " + String.valueOf(highestLevel + 2) + ".").setPositiveButton("Start Level " + String.valueOf((highestLevel + 1)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The button saves and draws the new level. openExerciseIfUnlocked
                                // then checks the account cap again, so a level over the cap opens
                                // nothing.
                                currentLevel = (highestLevel + 1);
                                savePlannedLevel();
                                updateLevelViews();
                                openExerciseIfUnlocked();

                            }
                        }).show();


                    } else {

                        // open exercise level activity

                        Intent intent = new Intent(this, ExerciseActivity.class);
                        // Everything not stopped above opens the exercise directly, including
                        // level 0 and the permitted special levels.
                        startActivity(intent);
                    }

                } else {
                    // Reached by a logged-in "s" account without variant "v" at level 3 or above
                    // or on a special level.
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(MainCardActivity.this, R.style.StackedAlertDialogStyle);
                    builder1.setTitle("Account Expired.");
                    builder1.setMessage("Your BreathWell user account has expired. Levels 3 and higher are disabled but you can still do levels 1 and 2.");
                    builder1.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });

                    builder1.setNeutralButton("Contact us", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            String contactUrl = "https://www.breathwell.example/contact-us.php";
                            Intent contactIntent = new Intent(Intent.ACTION_VIEW);
                            contactIntent.setData(Uri.parse(contactUrl));
                            startActivity(contactIntent);

                        }
                    });

                    builder1.setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            String exitUrl = courseUrl;
                            Intent exitIntent = new Intent(Intent.ACTION_VIEW);
                            exitIntent.setData(Uri.parse(exitUrl));
                            startActivity(exitIntent);
                        }
                    });
                    AlertDialog alertDialog = builder1.create();
                    alertDialog.show();
                    try {
                        Button buttonbackground = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                        LinearLayout parent = (LinearLayout) buttonbackground.getParent();
                        parent.setOrientation(LinearLayout.VERTICAL);
                    } catch (Exception ex1) {

                    }
                }

            } else {
                // Reached by a logged-in "b" account without variant "v" at level 3 or above or on
                // a special level.
                AlertDialog.Builder builder1 = new AlertDialog.Builder(MainCardActivity.this, R.style.StackedAlertDialogStyle);
                builder1.setTitle("Account Expired.");
                builder1.setMessage("Your BreathWell user account has expired. Levels 3 and higher are disabled but you can still do levels 1 and 2.");
                builder1.setPositiveButton("No thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

                builder1.setNeutralButton("Contact us", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String contactUrl = "https://www.breathwell.example/contact-us.php";
                        Intent contactIntent = new Intent(Intent.ACTION_VIEW);
                        contactIntent.setData(Uri.parse(contactUrl));
                        startActivity(contactIntent);

                    }
                });

                builder1.setNegativeButton("Course info", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        String exitUrl = courseUrl;
                        Intent exitIntent = new Intent(Intent.ACTION_VIEW);
                        exitIntent.setData(Uri.parse(exitUrl));
                        startActivity(exitIntent);
                    }
                });
                AlertDialog alertDialog = builder1.create();
                alertDialog.show();
                try {
                    Button buttonbackground = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    LinearLayout parent = (LinearLayout) buttonbackground.getParent();
                    parent.setOrientation(LinearLayout.VERTICAL);
                } catch (Exception ex1) {

                }
            }
        } else {
            // Outside the date check, the start button only shows the expiry notice and store
            // link.
            showAppExpired();
        }
    }

	public void supportAction(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.breathwell.example/contact-us.php"));
		startActivity(intent);
	}

	/**
	 * Starts a sync when the user is logged in, online and in the foreground: three services
	 * start, the card turns orange with the in-progress label, and a new timer polls
	 * pollSyncStatus. A logged-in user who is offline gets an error dialog unless syncInProgress
	 * is set. A logged-out user gets nothing.
	 */
	public void syncTimer(View view) {
		if (loggedIn && isNetworkConnected() && !isAppInBackground()) {
			startPostDayNumber();
			startPostSessionDetails();
			startDownloadSessionService();
			// The card color and label are set directly here; pollSyncStatus later resets them
			// through runOnUiThread.
			syncCard.setCardBackgroundColor(ContextCompat.getColor(MainCardActivity.this, R.color.orange_500));
			syncLabel.setText(getString(R.string.sync1));

			// poll the sync state until all parts are done; a poll still running from an earlier
			// sync ends first
			if (syncTaskTimer != null) {
				syncTaskTimer.cancel();
			}
			// A new Timer is made each time because a cancelled Timer cannot schedule again.
			syncTaskTimer = new Timer();

			// First poll after 1000 ms, then every 500 ms at a fixed rate, so polls held up by a
			// busy thread run in quick succession to catch up.
			syncTaskTimer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {
					pollSyncStatus();
				}
			}, 1000, 500);
		} else if (loggedIn && !isNetworkConnected() && syncInProgress == 0 && !isAppInBackground()) {
			// While syncInProgress is 1, as triggerSync leaves it, this offline notice is not
			// shown.
			new AlertDialog.Builder(this).setTitle("Internet Connection").setMessage("Error: No active internet connection.").setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			}).show();
		}
	}

	public void openOnboarding() {
		startActivity(new Intent(this, OnboardingStarts.class));
	}

	public void tableAction(View view) {
		startActivity(new Intent(this, TableActivity.class));
	}

	public void twitterAction(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.twitter.com/breathwell"));
		startActivity(intent);
	}

	/**
	 * Starts a sync on resume when the stored "lu" time is more than 60 seconds from now in either
	 * direction, so a clock set back also counts; the user must be logged in, online and in the
	 * foreground. Otherwise a logged-in user sees the idle label and an enabled button. Example: a
	 * last update 45 seconds ago leaves the button enabled with no sync.
	 */
	public void checkSyncNeeded() {

		long currentTime = new Date(System.currentTimeMillis()).getTime();
		long lastUpdateTime = lastUpdateDate.getTime();
		long difference = currentTime - lastUpdateTime;

		// Whole seconds only: a gap of 60.9 s counts as 60 and does not start a sync.
		long seconds = TimeUnit.MILLISECONDS.toSeconds(difference);

		if (loggedIn && (seconds > 60 || seconds < -60) && isNetworkConnected() && !isAppInBackground()) {

			triggerSync();

		} else if (loggedIn) {
			syncLabel.setText(getString(R.string.sync));
			syncButton.setEnabled(true);

		}
	}

	/**
	 * Same foreground guard as the download service, for the service started from syncTimer.
	 */
	public void startPostDayNumber() {
		if (!isAppInBackground()) {
			Intent intent = new Intent(this, PostDayNumberintActivity.class);
			startService(intent);
		}
	}

	public void vimeoAction(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.vimeo.com/breathwell"));
		startActivity(intent);
	}

	/**
	 * Same foreground guard again; syncTimer starts this service right after the day-number one.
	 */
	public void startPostSessionDetails() {
		if (!isAppInBackground()) {
			Intent intent = new Intent(this, PostSessionDetailsActivity.class);
			startService(intent);
		}
	}

	/**
	 * Offers to resume an interrupted session. The "ssdfr-el" value must be 1 to 999: the 0
	 * default and the 99999 written by resetSessionPrefs both skip the check. The start time is
	 * parsed from the yyyyMMddHHmmss id in "ssdfr-did". A start under 3000 s (50 min) ago brings a
	 * continue prompt; an older one clears the saved session.
	 */
	public void checkUnfinishedSession() {
		int savedElapsed = PreferenceManager.getDefaultSharedPreferences(this).getInt("ssdfr-el", 0);

		if (savedElapsed < 1000 && savedElapsed >= 1) {

			sessionStartDate = PreferenceManager.getDefaultSharedPreferences(this).getString("ssdfr-did", "");
			DateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
			// The start defaults to now, and a failed parse, such as for an empty id, leaves it
			// there; the gap is then 0 and the prompt says 2 minutes.
			sessionStartTime = new Date(System.currentTimeMillis());
			try {
				sessionStartTime = df.parse(sessionStartDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long currentTime2 = new Date(System.currentTimeMillis()).getTime();

			long difference = currentTime2 - sessionStartTime.getTime();
			long elapsedSecond = TimeUnit.MILLISECONDS.toSeconds(difference);
			long elapsedMinutes = TimeUnit.MILLISECONDS.toMinutes(difference);
			// The minutes shown never drop below 2: a start 70 s ago reports 2 minutes, one 10 min
			// ago reports 10.
			if (elapsedMinutes < 2) {
				elapsedMinutes = 2;
			}
			if (elapsedSecond < 3000) {
				new AlertDialog.Builder(this).setTitle("Continue Session?").setMessage("You started a session " + elapsedMinutes + " minutes ago but didn't complete it. Do you wish to continue that session now?").setPositiveButton("Continue", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// open exercise level activity

						Intent intent = new Intent(MainCardActivity.this, ExerciseActivity.class);
						startActivity(intent);

					}
				}).setNegativeButton("No thanks", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Declining clears the saved session so the prompt does not return on the
						// next launch.
						resetSessionPrefs();
					}
				}).show();
			} else {
				// Sessions started 50 minutes or more ago are dropped without asking.
				resetSessionPrefs();
			}
		}
	}

	/**
	 * Writes the level to "e", the same key minusAction, plusAction and loadPreferences use, so
	 * the choice survives a restart.
	 */
	public void savePlannedLevel() {
		PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("e", currentLevel).apply();
	}

	public void youtubeAction(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/c/BreathWell"));
		startActivity(intent);
	}

	/**
	 * Uses the same scheduling as scheduleMorningReminder, but with the general reminder texts and
	 * the default priority instead of the high one. It is used with id 91.
	 */
	public void scheduleReminder(Context context, long delay, int notificationId) {
        NotificationCompat.Builder b = new NotificationCompat.Builder(this, "advancedbuteyko")
                .setContentTitle(context.getString(R.string.remindertitle))
                .setContentText(context.getString(R.string.remindercontent))
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher_small)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
        Intent intent2 = new Intent(context, MainCardActivity.class);
        int flags = PendingIntent.FLAG_IMMUTABLE;
        PendingIntent pt = PendingIntent.getActivity(context, notificationId, intent2, flags | PendingIntent.FLAG_CANCEL_CURRENT);
        b.setContentIntent(pt);
        Notification n = b.build();
        Intent notificationIntent = new Intent(context, NotificationPublisher.class);
        notificationIntent.putExtra(NotificationPublisher.notificationIdExtra, notificationId);
        notificationIntent.putExtra(NotificationPublisher.notificationExtra, n);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, notificationId, notificationIntent, flags | PendingIntent.FLAG_CANCEL_CURRENT);
        // scheduleDailyReminders passes a two-hour delay with id 91, so each of its calls between
        // 04:00 and 19:59 moves this reminder to two hours after that call.
        long futureInMillis = SystemClock.elapsedRealtime() + delay;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, futureInMillis, pendingIntent);
    }
}
