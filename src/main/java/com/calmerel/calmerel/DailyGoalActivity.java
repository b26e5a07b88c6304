/*
 * Builds the settings screen for the daily goal, the bell, vibration and counter toggles, and a
 * percentage picker. Each value is read from the default shared preferences and written back as
 * soon as the user changes it. onCreate must keep its order: the description TextViews are found
 * first because bindViews writes into them, loadDailyGoal sets prefs, which the toggle setup
 * reads, and clickGoalButton needs the buttons bound by bindViews. The picker stores key "pi" as
 * its index plus 4. Some controls are hidden depending on the package name and the "ac" account
 * value.
 */
package com.calmerel.calmerel;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.advancedbuteyko.advancedbuteykonew.R;
import com.github.javiersantos.piracychecker.utils.LibraryUtilsKt;

import unnamed.BaseActivity;

public class DailyGoalActivity extends BaseActivity {

    public TextView introView;
    public TextView descriptionView;

    public Button goalButton1;
    public Button goalButton2;
    public Button goalButton3;
    public Button goalButton4;
    public Button goalButton5;

    /**
     * Goal chosen with buttons 1 to 5 and stored under key "dg"; any other value selects no
     * button.
     */
    public int dailyGoal;

    public TextView versionView;
    public TextView bellDescriptionView;
    public TextView vibrationDescriptionView;
    public TextView counterDescriptionView;
    public TextView timerTextView;

    public ToggleButton bellToggle;
    public ToggleButton vibrationToggle;
    public ToggleButton counterToggle;

    public TextView secondTextView;

    public NumberPicker picker;

    /**
     * Read from key "ac"; an unset key gives the empty string, which the counter check below
     * treats like "f", "b" and "s".
     */
    public String accountType;

    /**
     * Set by loadDailyGoal; onCreate reads the toggle states through it, so loadDailyGoal must run
     * before those reads.
     */
    public SharedPreferences prefs;
    public boolean bellSetting;
    public boolean vibrationSetting;
    public boolean showCounterSetting;

    /**
     * Stored value of key "pi", from 4 to 20 for the choices on screen. It maps to a percentage as
     * (pi - 2) * 10 and to a picker index as pi - 4; for example, 12 gives 100% at index 8.
     */
    public int percentVar;

    /** Execute always when starting the Daily Goal Settings screen */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_goal);

        /** Create a new package Information item to load the package version name */
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The version name fills the version line at the top of the layout.
        String versionName = packageInfo.versionName;

        /** Load the version display */
        versionView = (TextView)findViewById(R.id.versionNumber);
        versionView.setText(getString(R.string.appversion,String.valueOf(versionName)));

        /** Load all the Textviews for generating text */
        bellDescriptionView = (TextView)findViewById(R.id.tbBellDescription);
        vibrationDescriptionView = (TextView)findViewById(R.id.tbVibrationDescription);
        counterDescriptionView = (TextView)findViewById(R.id.tbCounterDescription);
        secondTextView = (TextView)findViewById(R.id.tv2);
        timerTextView = (TextView)findViewById(R.id.tv);

        /** Execute other functions  */
        loadDailyGoal();
        bindViews();
        // Simulating a tap on the stored goal's button runs that button's click handler, as if the
        // user had chosen it again.
        clickGoalButton();

        /** Set the sound setting to the right values */
        bellToggle = (ToggleButton) findViewById(R.id.tbBell);
        // Each toggle defaults to on when its key has never been written.
        bellSetting = prefs.getBoolean("bellSetting",true);
        if(bellSetting){
            bellToggle.setChecked(true);
        }else{
            bellToggle.setChecked(false);
        }

        /** Set the vibration setting to the right values */
        vibrationToggle = (ToggleButton) findViewById(R.id.tbVibration);
        vibrationSetting = prefs.getBoolean("vibrationSetting",true);
        if(vibrationSetting){
            vibrationToggle.setChecked(true);
        }else{
            vibrationToggle.setChecked(false);
        }

        /** Set the counter setting to the right values */
        counterToggle = (ToggleButton) findViewById(R.id.tbCounterShow);
        showCounterSetting = prefs.getBoolean("showCounterSetting",true);
        if(showCounterSetting){
            counterToggle.setChecked(true);
        }else{
            counterToggle.setChecked(false);
        }

        /** Retrieve last settings and set them as the timer text */
        final TextView timerText = (TextView) findViewById(R.id.tv);
        // Default 12 shows 100% when the user has never picked a value.
        percentVar = PreferenceManager.getDefaultSharedPreferences(this).getInt("pi",12);
        // Values 4 to 20 append a label; any other value leaves only the prefix text from
        // R.string.selected.
        StringBuffer preselectedText = new StringBuffer(getString(R.string.selected));
        if(percentVar==14){
            preselectedText.append("120%");
        }else if(percentVar==15){
            preselectedText.append("130%");
        }else if(percentVar==16){
            preselectedText.append("140%");
        }else if(percentVar==17){
            preselectedText.append("150%");
        }else if(percentVar==18){
            preselectedText.append("160%");
        }else if(percentVar==19){
            preselectedText.append("170%");
        }else if(percentVar==20){
            preselectedText.append("180%");
        }else if(percentVar==13){
            preselectedText.append("110%");
        }else if(percentVar==12){
            preselectedText.append("100%");
        }else if(percentVar==11){
            preselectedText.append("90%");
        }else if(percentVar==10){
            preselectedText.append("80%");
        }else if(percentVar==9){
            preselectedText.append("70%");
        }else if(percentVar==8){
            preselectedText.append("60%");
        }else if(percentVar==7){
            preselectedText.append("50%");
        }else if(percentVar==6){
            preselectedText.append("40%");
        }else if(percentVar==5){
            preselectedText.append("30%");
        }else if(percentVar==4){
            preselectedText.append("20%");
        }
        timerText.setText(preselectedText);

        /** Call the number picker */
        picker = (NumberPicker) findViewById(R.id.numberPicker);
        // Indexes 0 to 16 line up with these 17 labels, so index = pi - 4: pi 4 shows "20%" at
        // index 0 and pi 20 shows "180%" at index 16.
        String [] values = {"20%","30%","40%","50%","60%","70%","80%","90%","100%","110%","120%","130%","140%","150%","160%","170%","180%"};
        picker.setMinValue(0);
        picker.setMaxValue(16);
        picker.setDisplayedValues(values);
        int percentSetting = (percentVar-4);
        picker.setValue(percentSetting);
        // With wrapping off, the wheel stops at 20% and 180% instead of cycling around.
        picker.setWrapSelectorWheel(false);

        /** Check which package and set the visibility of the appropriate TextViews to gone */
        if(this.getPackageName().equals("com.buteykoapp.buteykobreathing")){
            picker.setVisibility(View.GONE);
            bellToggle.setVisibility(View.GONE);
            counterToggle.setVisibility(View.GONE);
            bellDescriptionView.setVisibility(View.GONE);
            counterDescriptionView.setVisibility(View.GONE);
            secondTextView.setVisibility(View.GONE);
            timerText.setVisibility(View.GONE);
        }
        accountType = PreferenceManager.getDefaultSharedPreferences(this).getString("ac","");
        // Only for this package, an account value of "f", "b", "s" or unset hides the counter
        // toggle and its description; any other value leaves them shown.
        if(this.getPackageName().equals("com.advancedbuteyko.advancedbuteykonew") &&
                (accountType.equals("f") ||
                        accountType.equals("b") ||
                        accountType.equals("s") ||
                        accountType.equals(""))) {
            counterToggle.setVisibility(View.GONE);
            counterDescriptionView.setVisibility(View.GONE);
        }

        /** Trigger an event when changing the value of the number picker */
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener(){
            @Override
            public void onValueChange(NumberPicker numberPicker, int i, int i2) {
                /** Set the values of each selected percentage */
                if(i2==0){
                    timerText.setText(getString(R.string.selectedvalue,"20%"));
                    PreferenceManager.getDefaultSharedPreferences(DailyGoalActivity.this).edit().putInt("pi",4).apply();
                }else if(i2==1){
                    timerText.setText(getString(R.string.selectedvalue,"30%"));
                    PreferenceManager.getDefaultSharedPreferences(DailyGoalActivity.this).edit().putInt("pi",5).apply();
                    } else if(i2==2){
                    timerText.setText(getString(R.string.selectedvalue,"40%"));
                    PreferenceManager.getDefaultSharedPreferences(DailyGoalActivity.this).edit().putInt("pi",6).apply();
                    } else if(i2==3){
                    timerText.setText(getString(R.string.selectedvalue,"50%"));
                    PreferenceManager.getDefaultSharedPreferences(DailyGoalActivity.this).edit().putInt("pi",7).apply();
                    } else if(i2==4){
                    timerText.setText(getString(R.string.selectedvalue,"60%"));
                    PreferenceManager.getDefaultSharedPreferences(DailyGoalActivity.this).edit().putInt("pi",8).apply();
                    } else if(i2==5){
                    timerText.setText(getString(R.string.selectedvalue,"70%"));
                    PreferenceManager.getDefaultSharedPreferences(DailyGoalActivity.this).edit().putInt("pi",9).apply();
                    } else if(i2==6){
                    timerText.setText(getString(R.string.selectedvalue,"80%"));
                    PreferenceManager.getDefaultSharedPreferences(DailyGoalActivity.this).edit().putInt("pi",10).apply();
                    } else if(i2==7){
                    timerText.setText(getString(R.string.selectedvalue,"90%"));
                    PreferenceManager.getDefaultSharedPreferences(DailyGoalActivity.this).edit().putInt("pi",11).apply();
                    } else if(i2==8){
                    timerText.setText(getString(R.string.selectedvalue,"100%"));
                    PreferenceManager.getDefaultSharedPreferences(DailyGoalActivity.this).edit().putInt("pi",12).apply();
                    } else if(i2==9){
                    timerText.setText(getString(R.string.selectedvalue,"110%"));
                    PreferenceManager.getDefaultSharedPreferences(DailyGoalActivity.this).edit().putInt("pi",13).apply();
                    } else if(i2==10){
                    timerText.setText(getString(R.string.selectedvalue,"120%"));
                    PreferenceManager.getDefaultSharedPreferences(DailyGoalActivity.this).edit().putInt("pi",14).apply();
                    } else if(i2==11){
                    timerText.setText(getString(R.string.selectedvalue,"130%"));
                    PreferenceManager.getDefaultSharedPreferences(DailyGoalActivity.this).edit().putInt("pi",15).apply();
                    } else if(i2==12){
                    timerText.setText(getString(R.string.selectedvalue,"140%"));
                    PreferenceManager.getDefaultSharedPreferences(DailyGoalActivity.this).edit().putInt("pi",16).apply();
                    } else if(i2==13){
                    timerText.setText(getString(R.string.selectedvalue,"150%"));
                    PreferenceManager.getDefaultSharedPreferences(DailyGoalActivity.this).edit().putInt("pi",17).apply();
                    } else if(i2==14){
                    timerText.setText(getString(R.string.selectedvalue,"160%"));
                    PreferenceManager.getDefaultSharedPreferences(DailyGoalActivity.this).edit().putInt("pi",18).apply();
                    } else if(i2==15){
                    timerText.setText(getString(R.string.selectedvalue,"170%"));
                    PreferenceManager.getDefaultSharedPreferences(DailyGoalActivity.this).edit().putInt("pi",19).apply();
                    } else if(i2==16){
                    timerText.setText(getString(R.string.selectedvalue,"180%"));
                    PreferenceManager.getDefaultSharedPreferences(DailyGoalActivity.this).edit().putInt("pi",20).apply();
                    }

            }
        });
        /** Store pqls = 5 when the app signature differs from the expected one */
        if (!LibraryUtilsKt.b(this).equals("O1duGsl6/BdCy5Q49ETF51SR4Dw=")) {
            // When the value from LibraryUtilsKt.b differs from the fixed string, "pqls" is set to
            // 5 each time this screen is created; a match leaves whatever value is stored.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("pqls", 5).apply();
        }
    }

    /** Method to move to PlayStore in order to perform the update
     * Opens the Google Play App */
    public void appUpdatelink(View view){
        // Tries the market: scheme first. If no installed app handles it, the
        // ActivityNotFoundException is caught and the same store page is opened as a web address
        // instead.
        try{
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.advancedbuteyko.advancedbuteykonew")));
        } catch (ActivityNotFoundException e) {
            startActivity(
                    new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.advancedbuteyko.advancedbuteykonew"))
            );
        }
    }

    /** Click the button that matches the stored dailyGoal */
    public void clickGoalButton() {
        // Values outside 1 to 5 click no button, so no goal handler runs on start.
        if(dailyGoal == 1){
            goalButton1.performClick();
        } else if(dailyGoal == 2){
            goalButton2.performClick();
        } else if(dailyGoal == 3) {
            goalButton3.performClick();
        } else  if (dailyGoal == 4) {
            goalButton4.performClick();
        } else if(dailyGoal == 5) {
            goalButton5.performClick();
        }
    }

    /** Load dailyGoal settings from the shared preferences */
    public void loadDailyGoal() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Default 1 selects the first goal on a fresh install.
        dailyGoal = (PreferenceManager.getDefaultSharedPreferences(this).getInt("dg",1));
    }

    /** Load all the textViews to a variable */
    public void bindViews() {
        introView = (TextView)findViewById(R.id.introText);
        descriptionView = (TextView)findViewById(R.id.descriptionText);
        goalButton1 = (Button)findViewById(R.id.button1);
        goalButton2 = (Button)findViewById(R.id.button2);
        goalButton3 = (Button)findViewById(R.id.button3);
        goalButton4 = (Button)findViewById(R.id.button4);
        goalButton5 = (Button)findViewById(R.id.button5);
        // Fills in fixed description texts, which needs every view used here to be found already.
        introView.setText(getString(R.string.dailygoaldescription));
        bellDescriptionView.setText(getString(R.string.belldescription));
        vibrationDescriptionView.setText(getString(R.string.vibrationdescription));
        counterDescriptionView.setText(getString(R.string.counterdescription));
        secondTextView.setText(getString(R.string.tv2description));
        timerTextView.setText(getString(R.string.tvdescription));
    }

    /** When button 5 is pressed */
    public void fiveAction(View view) {
        dailyGoal = 5;
        // commit() writes to disk synchronously and returns only after the write, unlike the
        // apply() calls used for the toggles.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("dg",dailyGoal).commit();
        descriptionView.setText(getString(R.string.dailygoal5));
    }

    /** When button 4 is pressed */
    public void fourAction(View view) {
        // Same pattern as fiveAction, for goal 4.
        dailyGoal = 4;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("dg",dailyGoal).commit();
        descriptionView.setText(getString(R.string.dailygoal4));
    }

    /** When button 3 is pressed */
    public void threeAction(View view) {
        // Same pattern as fiveAction, for goal 3.
        dailyGoal = 3;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("dg",dailyGoal).commit();
        descriptionView.setText(getString(R.string.dailygoal3));
    }

    /** When button 2 is pressed */
    public void twoAction(View view) {
        dailyGoal = 2;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("dg",dailyGoal).commit();
        descriptionView.setText(getString(R.string.dailygoal2));
    }

    /** When button 1 is pressed */
    public void oneAction(View view) {
        dailyGoal = 1;
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("dg",dailyGoal).commit();
        descriptionView.setText(getString(R.string.dailygoal1));
    }

    /** Set the Sound Setting, Bell alarm */
    public void onToggleClicked(View view) {
        // Is the toggle on?
        boolean on = ((ToggleButton) view).isChecked();

        // The field and key "bellSetting" follow the toggle's new checked state; onCreate reads
        // the same key to restore the toggle.
        if (on) {
            bellSetting = true;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("bellSetting",bellSetting).apply();
        } else {
            bellSetting = false;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("bellSetting",bellSetting).apply();
        }
    }

    /** Set the vibration Setting */
    public void onToggleClicked3(View view) {
        // Is the toggle on?
        boolean on = ((ToggleButton) view).isChecked();

        // Key "vibrationSetting" is written the same way and restored by onCreate with default
        // true.
        if (on) {
            vibrationSetting = true;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("vibrationSetting",vibrationSetting).apply();
        } else {
            vibrationSetting = false;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("vibrationSetting",vibrationSetting).apply();
        }
    }

    /** Set Counter Setting */
    public void onToggleClicked2(View view) {
        // Is the toggle on?
        boolean on =((ToggleButton) view).isChecked();

        // Turning the counter on only stores the flag; turning it off also shows an explanatory
        // dialog.
        if (on) {
            showCounterSetting = true;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("showCounterSetting",showCounterSetting).apply();
        } else {
            showCounterSetting = false;
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("showCounterSetting",showCounterSetting).apply();
            new AlertDialog.Builder(DailyGoalActivity.this)
                    .setTitle(getString(R.string.hidebhtimer))
                    .setMessage(getString(R.string.hidebhtimerdescription))
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        // The OK button only closes the dialog, because the setting was already
                        // saved before the dialog was shown.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // User clicked OK button
                        }
                    })
                    .show();
        }
    }
}
