/*
 * Runs first-launch onboarding as swipeable cards and routes the user toward login or signup,
 * choosing texts, colors and dialogs by comparing getPackageName() with two package names.
 * onCreate builds five cards for either known package and hands them to the base activity; any
 * other package gets no pages. The account button opens a dialog whose buttons lead to
 * LoginActivity, SignupActivity or a signup web page. The login flag "li" in default shared
 * preferences is read in onCreate, onResume and the first dialog branch, and only ever hides the
 * account button. Finishing stores completion data and replaces this screen with MainCardActivity.
 */
package com.calmerel.calmerel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.advancedbuteyko.advancedbuteykonew.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.OnboardingBaseActivity;
import unnamed.OnboardingCard;

public class OnboardingStarts extends OnboardingBaseActivity {

    /**
     * Raw list of OnboardingCard objects; created empty in each onCreate and filled only in the
     * two known-package branches.
     */
    public List pages;
    /**
     * Copy of the "li" preference, re-read rather than cached, because logging in happens in
     * another activity while this one stays underneath.
     */
    public boolean loggedIn;

    /**
     * Called when the finish button is pressed: marks onboarding as done and opens the main screen.
     */
    @Override
    public void onFinishPressed() {
        // Two separate editor commits: "ob" set to true and "obt" set to the current epoch time in
        // milliseconds.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("ob", true).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("obt", System.currentTimeMillis()).apply();

        startActivity(new Intent(OnboardingStarts.this, MainCardActivity.class));
        // Finishing removes onboarding from the back stack, so Back from the main screen does not
        // return here.
        finish();
    }

    /**
     * Called when the account button is pressed: offers login or signup depending on the app variant.
     */
    @Override
    public void onAccountButtonPressed() {

        // Three variants: the first package name shows a login-oriented dialog only when not
        // logged in, the second always shows a signup-oriented dialog, and any other package gets
        // a plain two-button dialog.
        if(getPackageName().equals("com.advancedbuteyko.advancedbuteykonew")){

            // Read fresh here so a login made since the last onResume is taken into account.
            loggedIn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("li", false); //login setting
            if(!loggedIn) {
                // Login goes through launchAccountScreen (LoginActivity for this package), Signup
                // opens the signup page in a browser, and Cancel only dismisses.
                new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle)
                        .setTitle("Login")
                        .setMessage("If you have a user account, please login now using your email and password.")
                        .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                launchAccountScreen();
                            }
                        })
                        .setNegativeButton("Signup", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.breathing-coach.example/member/account-signup.php"));
                                startActivity(browserIntent);
                            }
                        })
                        .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .show();
            } else {
                // Already logged in: no dialog, the button is just removed.
                hideAccountButton();
            }

        } else if(getPackageName().equals("com.buteykoapp.buteykobreathing")) {
            // No "li" check in this branch, so the dialog appears even for a logged-in user
            // whenever the button is still visible.
            new AlertDialog.Builder(this, R.style.StackedAlertDialogStyle)
                    .setTitle("Signup")
                    .setMessage("Signup for a free account or login now if you already have an account.")
                    .setPositiveButton("Login", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            launchAccountScreen();
                        }
                    })
                    .setNegativeButton("Signup", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.breathing-coach.example/member/account-signup.php"));
                            startActivity(browserIntent);
                        }
                    })
                    .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        } else {

            // Uses the default dialog theme; "Signup Now" reaches SignupActivity through
            // launchAccountScreen's fallback branch, and "Later" only dismisses.
            new AlertDialog.Builder(this)
                    .setTitle("User Account")
                    .setMessage("Signup for a user account now to receive essential daily instructions and additional tips on the Breathing Challenge.")
                    .setPositiveButton("Signup Now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            launchAccountScreen();
                        }
                    })
                    .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    })
                    .show();
        }

        }

    /**
     * Both named packages open LoginActivity; every other package name opens SignupActivity.
     */
    public void launchAccountScreen(){
        if(getPackageName().equals("com.advancedbuteyko.advancedbuteykonew")) {
            startActivity(new Intent(OnboardingStarts.this, LoginActivity.class));
        } else if(getPackageName().equals("com.buteykoapp.buteykobreathing")) {
            startActivity(new Intent(OnboardingStarts.this, LoginActivity.class));
        } else {
            startActivity(new Intent(OnboardingStarts.this, SignupActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The base class must be initialised before any of its setters below are called.
        super.onCreate(savedInstanceState);

        pages = new ArrayList();
        OnboardingCard onboard1, onboard2, onboard3, onboard4, onboard5;
        // Loaded before the cards are set up so the account button can be hidden on the very first
        // display.
        loggedIn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("li", false); //login setting

        // Overwrites "ssdfr-el" with 99999 every time this activity is created, whatever value it
        // held before.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("ssdfr-el", 99999).apply();

        // Only a device language of "hu" stores "l" as "HU"; any other language leaves an existing
        // "l" value untouched.
        String lang = Locale.getDefault().getLanguage();
        if(lang.equals("hu")) {
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("l", "HU").apply();
        }

        if(getPackageName().equals("com.advancedbuteyko.advancedbuteykonew")) {
            // Each card takes a title and a body text; the bodies use newline runs for spacing and
            // end with a swipe hint, except the last.
            onboard1 = new OnboardingCard("Breath Coach", "Enjoy better health and fitness with Buteyko Breathing.\n\nThe Breath Coach app helps you learn and practice the Buteyko Breathing techniques and get best results.\n\n\n<< Swipe left");
            onboard2 = new OnboardingCard("The Benefits", "* More stamina & endurance\n* Better muscle flexibility\n* Relaxation & focus\n* Better oxgygen distribution\n* Increases reserve breathing capacity\n* Higher energy level\n* Stronger immune system\n* Balanced blood pH\n* Higher glucose uptake\n* Opimizes hormonal production\n* Improved metabolic pathways\n\n\n<< Swipe left");
            onboard3 = new OnboardingCard("Breathing Skills", "Start with the basic breathing techniques and gradually raise your level.\n\nYour personal instructor will coach you to ensure best results and smooth and steady progress.\n\n\n<< Swipe left");
            onboard4 = new OnboardingCard("Account Login", "Start doing level 1 immediately (without login).\n\nSignup for a free account to unlock level 2 or signup for the full Buteyko course to use all features of the app.\n\n\n<< Swipe left");
            onboard5 = new OnboardingCard("Terms of Use", "Buteyko Breathing may be too strenuous for some people, including but not limited to those suffering from ocular hypertension, diabetes and cardiovascular, heart or kidney problems. Always consult your doctor before starting.\n\nPress the FINISH button to accept the terms of use available at www.breathing-coach.example/terms");

            //set colors and text sizes of slide
            onboard1.setTitleColor(R.color.white);
            onboard1.setDescriptionColor(R.color.white);
            onboard1.setBackgroundColor(R.color.darkblue1);
            onboard1.setTitleTextSize(25.0f);
            onboard1.setDescriptionTextSize(18.0f);

            //set colors and text sizes of slide
            onboard2.setTitleColor(R.color.white);
            onboard2.setDescriptionColor(R.color.white);
            onboard2.setBackgroundColor(R.color.darkblue1);
            onboard2.setTitleTextSize(25.0f);
            onboard2.setDescriptionTextSize(18.0f);

            //set colors and text sizes of slide
            onboard3.setTitleColor(R.color.white);
            onboard3.setDescriptionColor(R.color.white);
            onboard3.setBackgroundColor(R.color.darkblue1);
            onboard3.setTitleTextSize(25.0f);
            onboard3.setDescriptionTextSize(18.0f);

            //set colors and text sizes of slide
            onboard4.setTitleColor(R.color.white);
            onboard4.setDescriptionColor(R.color.white);
            onboard4.setBackgroundColor(R.color.darkblue1);
            onboard4.setTitleTextSize(25.0f);
            onboard4.setDescriptionTextSize(18.0f);

            //set colors and text sizes of slide
            onboard5.setTitleColor(R.color.white);
            onboard5.setDescriptionColor(R.color.white);
            onboard5.setBackgroundColor(R.color.darkblue1);
            onboard5.setTitleTextSize(25.0f);
            onboard5.setDescriptionTextSize(18.0f);


            //set up the onboarding controls
            setPageIndicatorColor(R.color.gray);
            // Page indicator color is given as a resource id, while the controls get a ready color
            // value.
            setControlsColor(Color.WHITE);
            setControlsPadding(40);

            showNavigationControls(true);
            // The button reads "Login" here and is hidden at once if the stored flag says logged
            // in.
            setAccountButtonTitle("Login");
            if(loggedIn) {
                hideAccountButton();
            }

            // Insertion order is swipe order, so the terms card stays last, next to the FINISH
            // button that accepts it.
            pages.add(onboard1);
            pages.add(onboard2);
            pages.add(onboard3);
            pages.add(onboard4);
            pages.add(onboard5);

            // Nothing appears until the list is handed to the base class; this call comes last,
            // after every card is styled.
            setOnboardPages(pages);
        }else if(getPackageName().equals("com.buteykoapp.buteykobreathing")) {

            // Second package: same five-card structure with different wording, the bluebb
            // background and a "Signup" button title.
            onboard1 = new OnboardingCard("Buteyko Breathing", "Buteyko Breathing for optimal physical and mental health and the reversal of chronic disease.\n\nGet started learning the Buteyko Breathing techniques.\n\n\n<< Swipe left");
            onboard2 = new OnboardingCard("Benefits of Buteyko", "* Stamina & endurance\n* Muscle strength & flexibility\n* Relaxation & focus\n* Oxgygen distribution\n* More reserve breathing capacity\n* Get more energy\n* Strong immune system\n* Better blood pH\n* Boosts glucose uptake\n* Balanced hormonal production\n* Improves metabolic pathways\n\n\n<< Swipe left");
            onboard3 = new OnboardingCard("Learn the Skills", "Start learning at the beginner level and gradually raise your level as you gain experience and learn new skills.\n\nStart at level 1 and raise your level to level 2 after you've done level 1 a few times and are getting better at it.\n\nPersonal coaching is available for support, smooth progress and learning the higher levels.\n\n\n<< Swipe left");
            onboard4 = new OnboardingCard("Signup", "You can start doing level 1 immediately (without a user account). Signup for a free account to unlock level 2.\n\nSignup for the full Buteyko Breathing course to upgrade your account and use all features of the app.\n\n\n<< Swipe left");
            onboard5 = new OnboardingCard("Terms of Use", "Buteyko Breathing may be too strenuous for some people, including but not limited to those suffering from ocular hypertension, diabetes and cardiovascular, heart or kidney problems. Always consult your doctor before starting.\n\nPress the FINISH button to accept the full terms of use available at www.breathing-coach.example/terms");

            //set colors and text sizes of slide
            onboard1.setTitleColor(R.color.white);
            onboard1.setDescriptionColor(R.color.white);
            onboard1.setBackgroundColor(R.color.bluebb);
            onboard1.setTitleTextSize(25.0f);
            onboard1.setDescriptionTextSize(18.0f);

            //set colors and text sizes of slide
            onboard2.setTitleColor(R.color.white);
            onboard2.setDescriptionColor(R.color.white);
            onboard2.setBackgroundColor(R.color.bluebb);
            onboard2.setTitleTextSize(25.0f);
            onboard2.setDescriptionTextSize(18.0f);

            //set colors and text sizes of slide
            onboard3.setTitleColor(R.color.white);
            onboard3.setDescriptionColor(R.color.white);
            onboard3.setBackgroundColor(R.color.bluebb);
            onboard3.setTitleTextSize(25.0f);
            onboard3.setDescriptionTextSize(18.0f);

            //set colors and text sizes of slide
            onboard4.setTitleColor(R.color.white);
            onboard4.setDescriptionColor(R.color.white);
            onboard4.setBackgroundColor(R.color.bluebb);
            onboard4.setTitleTextSize(25.0f);
            onboard4.setDescriptionTextSize(18.0f);

            //set colors and text sizes of slide
            onboard5.setTitleColor(R.color.white);
            onboard5.setDescriptionColor(R.color.white);
            onboard5.setBackgroundColor(R.color.bluebb);
            onboard5.setTitleTextSize(25.0f);
            onboard5.setDescriptionTextSize(18.0f);


            //set up the onboarding controls
            setPageIndicatorColor(R.color.gray);
            setControlsColor(Color.WHITE);
            setControlsPadding(40);

            showNavigationControls(true);
            setAccountButtonTitle("Signup");
            if(loggedIn) {
                hideAccountButton();
            }

            pages.add(onboard1);
            pages.add(onboard2);
            pages.add(onboard3);
            pages.add(onboard4);
            pages.add(onboard5);

            setOnboardPages(pages);

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the foreground, for example after LoginActivity, so a fresh
        // login hides the button; a logged-out state never brings it back.
        loggedIn = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("li", false); //login setting
        if(loggedIn) {
            hideAccountButton();
        }
    }

}
