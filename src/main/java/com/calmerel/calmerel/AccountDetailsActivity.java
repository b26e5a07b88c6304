/*
 * Shows the stored account name, email and account tier read from the default shared preferences,
 * and offers three exits: open the delete screen, log out, or just close. Logging out overwrites
 * the account keys with fixed values and opens MainCardActivity. Each time the screen is created
 * it also starts PostDayNumberintActivity and DownloadSessionDetailsActivity through startService.
 */
package com.calmerel.calmerel;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.advancedbuteyko.advancedbuteykonew.R;

import unnamed.BaseActivity;

public class AccountDetailsActivity extends BaseActivity {
    public void GotoDeleteAction(View view) {
        // The delete screen replaces this one, so Back from it skips these details.
        Intent intent = new Intent(this, DeleteAccountActivity.class);
        startActivity(intent);
        finish();
    }
    public void LogoutAction(View view) {
        // Reset the stored login state and account data
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("li", false).apply();
        // Each put opens its own editor and applies asynchronously; "lss" records the logout
        // moment in epoch milliseconds.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("lss", System.currentTimeMillis()).apply();
        // These keys get fixed numbers instead of being removed, so later reads see 1 or 0 rather
        // than whatever default a getter passes.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("dn", 1).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("a", 1).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("m", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("h", 0).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("e", 1).apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("sd", 0).apply();
        // onCreate reads "ac", "un" and "u" with a default of "", so after logout these empty
        // strings leave every detail field blank.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("ac", "").apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("av", "").apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("un", "").apply();
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("u", "").apply();
        Intent intent = new Intent(this, MainCardActivity.class);
        startActivity(intent);
        // Closing this screen means Back does not return to the logged-out account's details.
        finish();
    }
    public void OKAction(View view) {
        // Only closes this screen and changes no stored values.
        finish();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_details);
        TextView nameView = (TextView) findViewById(R.id.nameContent);
        TextView emailView = (TextView) findViewById(R.id.emailContent);
        TextView progView = (TextView) findViewById(R.id.progressContent);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String nameStr = sp.getString("un", "");
        String emailStr = PreferenceManager.getDefaultSharedPreferences(this).getString("u", "");
        String progStr = "";
        String accTypeStr = PreferenceManager.getDefaultSharedPreferences(this).getString("ac", "");
        // Single-letter codes map to a label, for example "s" gives "Silver Account"; any other
        // value, including "", leaves progStr empty.
        if (accTypeStr.equals("f")) {
            progStr = "Free Account";
        } else if (accTypeStr.equals("b")) {
            progStr = "Bronze Account";
        } else if (accTypeStr.equals("s")) {
            progStr = "Silver Account";
        } else if (accTypeStr.equals("g")) {
            progStr = "Gold Account";
        }
        nameView.setText(nameStr);
        emailView.setText(emailStr);
        progView.setText(progStr);
        // onCreate runs again when the activity is recreated, so both services are started again
        // each time.
        postDayNumber();
        downloadSessionDetails();
    }
    public void postDayNumber() {
        Intent intent = new Intent(this, PostDayNumberintActivity.class);
        this.startService(intent);
    }
    public void downloadSessionDetails() {
        Intent intent = new Intent(this, DownloadSessionDetailsActivity.class);
        this.startService(intent);
    }
}
