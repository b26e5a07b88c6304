/*
 * Sets no layout: it hands the signup page to whatever app handles web links, then finishes so
 * that Back skips this empty screen.
 */
package com.calmerel.calmerel;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import unnamed.BaseActivity;

/**
 * Opens the account signup page in the browser, as the other Signup buttons do, and closes.
 */
public class SignupActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.breathing-coach.example/member/account-signup.php")));
        finish();
    }
}
