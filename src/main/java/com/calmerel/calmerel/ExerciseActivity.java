/*
 * Runs one breathing session with a single button that alternates between startHold and endHold,
 * and a handler that drives both the once-a-second tick and the end of each breathing period. All
 * timing uses the monotonic clock, so scores and countdowns ignore wall-clock changes. Every
 * finished hold saves the ssdfr-* keys that onCreate reads to resume. The final hold passes to
 * finishSession, which writes the row, updates sd and h, clears those keys and closes the screen.
 */
package com.calmerel.calmerel;

import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.advancedbuteyko.advancedbuteykonew.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.BaseActivity;
import unnamed.ScoreDatabase;

/**
 * The breathing session. Level 0 is one easy breath-hold, a measurement. Every other level is
 * five breath-holds with a period of very little breathing between two holds. One button starts
 * and ends each hold, whose whole seconds are the next score. After each hold the ssdfr-* keys
 * keep the session, so that an interrupted one can be continued; the last hold stores the row.
 */
public class ExerciseActivity extends BaseActivity {

    public SharedPreferences prefs;
    /**
     * level comes from "e". holdCount is 1 for level 0 and 5 otherwise. holdsDone is the index of
     * the next score slot.
     */
    public int level, holdCount, holdsDone, breathingSeconds, percentSetting;
    public int[] scores = new int[5];
    public boolean bellSetting, vibrationSetting, showCounterSetting, holding;
    public String dateId;
    public long startElapsed, holdStart, breathingEnd;
    public TextView statusView, timerView;
    public Button holdButton;
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Fourteen digits to the second; the same string is the session's date id and is parsed back
     * to find when the session began.
     */
    public final SimpleDateFormat dateIdFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /** Redraws the counter once a second. */
    public final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // During a hold the counter counts up in whole seconds, or stays blank when the
            // counter setting is off.
            if (holding) {
                timerView.setText(showCounterSetting ? String.valueOf((SystemClock.elapsedRealtime() - holdStart) / 1000) : "");
            } else {
                // Adding 999 rounds the remaining time up: 119.2 s left gives (119200 + 999) /
                // 1000 = 120, shown as 2:00, and 61 s shows 1:01.
                long left = (breathingEnd - SystemClock.elapsedRealtime() + 999) / 1000;
                timerView.setText(left / 60 + ":" + String.format("%02d", left % 60));
            }
            // Reposts itself, so the tick keeps running until a removeCallbacks stops it.
            handler.postDelayed(this, 1000);
        }
    };

    public final Runnable breathingPeriodEnd = new Runnable() {
        @Override
        public void run() {
            endBreathingPeriod();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exercise);
        statusView = findViewById(R.id.exerciseStatus);
        timerView = findViewById(R.id.exerciseTimer);
        holdButton = findViewById(R.id.exerciseButton);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        level = prefs.getInt("e", 1);
        bellSetting = prefs.getBoolean("bellSetting", true);
        vibrationSetting = prefs.getBoolean("vibrationSetting", true);
        showCounterSetting = prefs.getBoolean("showCounterSetting", true);
        // "pi" 12 is 100% of 2 minutes, and each step is 10%: 4 is 20%, 20 is 180%.
        percentSetting = prefs.getInt("pi", 12);
        // Worked values: 12 gives 12 × 10 = 120 s, 4 gives 24 s and 20 gives 216 s.
        breathingSeconds = 12 * (percentSetting - 2);
        holdCount = level == 0 ? 1 : 5;

        // An ssdfr-el from 1 to 999 marks an interrupted session, which goes on from its keys.
        int elapsed = prefs.getInt("ssdfr-el", 0);
        dateId = prefs.getString("ssdfr-did", "");
        // ssdfr-el is saved in minutes, so a session left for 1000 minutes (16 h 40 min) or more
        // starts fresh, as does one that finishSession reset to 99999.
        if (elapsed >= 1 && elapsed < 1000 && !dateId.isEmpty()) {
            holdsDone = prefs.getInt("ssdfr-csn", 0);
            for (int i = 0; i < 5; i++) {
                scores[i] = prefs.getInt("ssdfr-s" + (i + 1), 0);
            }
        } else {
            dateId = dateIdFormat.format(new Date());
        }
        long sessionStart = System.currentTimeMillis();
        try {
            // The id has one-second resolution, so a resumed session's start is truncated to the
            // second. If parsing fails, the start stays at now and the length counts from here.
            sessionStart = dateIdFormat.parse(dateId).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The session's length runs on the monotonic clock, which a change of the wall clock
        // leaves alone.
        startElapsed = SystemClock.elapsedRealtime() - (System.currentTimeMillis() - sessionStart);

        holdButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (holding) {
                    endHold();
                } else {
                    startHold();
                }
            }
        });
        showReady();
    }

    public void showReady() {
        // holdsDone + 1 is the number of the hold about to start, e.g. "Breath-hold 3 of 5" after
        // two holds.
        String name = level == 0 ? "Easy breath-hold" : "Breath-hold " + (holdsDone + 1) + " of " + holdCount;
        statusView.setText(name + ": breathe out gently, then tap to hold");
        timerView.setText("");
        holdButton.setText("Start breath-hold");
        holdButton.setEnabled(true);
    }

    public void startHold() {
        holding = true;
        holdStart = SystemClock.elapsedRealtime();
        statusView.setText("Hold your breath, tap at the first urge to breathe");
        holdButton.setText("Stop breath-hold");
        tick.run();
    }

    public void endHold() {
        holding = false;
        handler.removeCallbacks(tick);
        // Integer division drops the fraction: 37.8 s scores 37.
        scores[holdsDone] = (int) ((SystemClock.elapsedRealtime() - holdStart) / 1000);
        holdsDone++;
        // Saved before the last-hold check, so even the final score is written before
        // finishSession's reset overwrites these keys.
        saveSessionKeys();
        if (holdsDone == holdCount) {
            finishSession();
            return;
        }
        breathingEnd = SystemClock.elapsedRealtime() + breathingSeconds * 1000L;
        statusView.setText("Score " + scores[holdsDone - 1] + " s. Now breathe very little");
        holdButton.setText("Breathing period");
        holdButton.setEnabled(false);
        // With holding now false, the tick shows the breathing countdown, starting at the full
        // period.
        tick.run();
        // Posted with the same delay that set breathingEnd, so the period ends as the countdown
        // runs out.
        handler.postDelayed(breathingPeriodEnd, breathingSeconds * 1000L);
    }

    public void endBreathingPeriod() {
        handler.removeCallbacks(tick);
        if (bellSetting) {
            // A 500 ms beep on the notification stream at volume 100, only when the bell setting
            // is on.
            new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100).startTone(ToneGenerator.TONE_PROP_BEEP, 500);
        }
        if (vibrationSetting) {
            ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        }
        showReady();
    }

    /** Keeps the session so far, so that Back or a closed app leaves it to be continued. */
    public void saveSessionKeys() {
        // Rounds down to minutes but never below 1: a first hold 30 s in stores 1, which keeps the
        // value inside onCreate's resume range.
        long minutes = Math.max(1, (SystemClock.elapsedRealtime() - startElapsed) / 60000);
        SharedPreferences.Editor editor = prefs.edit().putString("ssdfr-did", dateId).putInt("ssdfr-csn", holdsDone)
                .putInt("ssdfr-el", (int) minutes);
        for (int i = 0; i < 5; i++) {
            editor.putInt("ssdfr-s" + (i + 1), scores[i]);
        }
        // apply updates the in-memory preferences at once and writes to disk in the background.
        editor.apply();
    }

    public void finishSession() {
        String versionName = "";
        try {
            versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Level 0 is a measurement and no session, so it doesn't count towards "sd".
        int sessionsDone = prefs.getInt("sd", 0) + (level == 0 ? 0 : 1);
        // Counts from the session's start, so a resumed session's length includes the time spent
        // away.
        int seconds = (int) ((SystemClock.elapsedRealtime() - startElapsed) / 1000);

        ScoreDatabase database = new ScoreDatabase(this);
        database.openDatabase();
        // Level 0 fills only scores[0]; the other four go in as 0.
        database.insertScore(scores[0], scores[1], scores[2], scores[3], scores[4], sessionsDone, level, "", seconds, dateId,
                0, 0, 0, 0, 0, 0, 0, 1, percentSetting, versionName, 0);
        database.closeDatabase();

        SharedPreferences.Editor editor = prefs.edit().putInt("sd", sessionsDone);
        // h keeps the highest level finished so far; a lower level leaves it unchanged.
        if (level > prefs.getInt("h", 0)) {
            editor.putInt("h", level);
        }
        // The same reset as MainCardActivity.resetSessionPrefs.
        editor.putInt("ssdfr-el", 99999).putString("ssdfr-did", "");
        for (String key : new String[]{"csn", "s1", "s2", "s3", "s4", "s5", "st1", "st2", "st3", "st4", "st5", "ps", "h1"}) {
            editor.putInt("ssdfr-" + key, 0);
        }
        editor.apply();
        finish();
    }

    @Override
    public void onDestroy() {
        // Removes both pending runnables so neither fires on a destroyed screen. The session keys
        // stay, so the session can be resumed.
        handler.removeCallbacks(tick);
        handler.removeCallbacks(breathingPeriodEnd);
        super.onDestroy();
    }
}
