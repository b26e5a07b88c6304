/*
 * Signs the user in with email and password. On success it stores the account details the server
 * returns in default shared preferences and moves to AccountDetailsActivity. attemptLogin checks
 * the form, shows the progress view and starts LoginTask, which posts method code "l" with the
 * email, the password and the stored "dn" value to the apia endpoint off the main thread.
 * LoginTask.onPostExecute clears the task field and restores the form. It then stores the reply,
 * resets some account preferences on "fail", or shows a generic error dialog when no status came
 * back. The activity also has contact-loader callbacks that read email addresses from the device
 * owner's profile once READ_CONTACTS is granted.
 */
package com.calmerel.calmerel;

import static android.Manifest.permission.READ_CONTACTS;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.advancedbuteyko.advancedbuteykonew.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.FormBody;
import unnamed.BaseActivity;

public class LoginActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Non-null while a login request is running; onPostExecute and onCancelled clear it so
     * attemptLogin can start another request.
     */
    public LoginActivity.LoginTask loginTask = null;

    public EditText emailField;
    public EditText passwordField;
    public View loginFormView;
    public View progressView;

    /**
     * Hands the sign-up page to whichever app handles ACTION_VIEW for web links.
     */
    public void openSignUp() {
        Intent signUpBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.advancedbuteyko.com/member/account-signup.php"));
        startActivity(signUpBrowser);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_login);


        emailField = findViewById(R.id.email);
        // The "oe" preference holds the email of the last successful login, which
        // LoginTask.onPostExecute writes.
        String newestEmail = PreferenceManager.getDefaultSharedPreferences(this).getString("oe", "");
        emailField.setText(newestEmail);

        passwordField = findViewById(R.id.password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Fires on the keyboard's custom login action, or on IME_NULL, which an Enter key
                // press reports.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        Button freeSignUp = findViewById(R.id.free_signup);
        freeSignUp.setOnClickListener(new Button.OnClickListener() {

            @Override
            public void onClick(View view) {
                openSignUp();
            }
        });

        loginFormView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the screen comes back to the front, so the last successful email is
        // restored and any typed password is wiped.
        emailField.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("oe", ""));
        passwordField.setText("");
    }

    /**
     * Starts loader 0 only once contact access is allowed. Otherwise mayRequestContacts asks for
     * access, and onRequestPermissionsResult calls back here when it is granted.
     */
    public final void populateAutoComplete() {
        if (!mayRequestContacts()) {
            return;
        }

        getLoaderManager().initLoader(0, null, this);
    }

    public final boolean mayRequestContacts() {
        // Before Android 6.0 (M), permissions are granted at install time, so no runtime request
        // is needed.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        if (checkSelfPermission(READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // When the system says a rationale should be shown, the permission request is tied to the
        // snackbar's OK action instead of being made at once.
        if (shouldShowRequestPermissionRationale(READ_CONTACTS)) {
            Snackbar.make(emailField, R.string.permission_rationale, Snackbar.LENGTH_INDEFINITE)
                    .setAction(android.R.string.ok, new View.OnClickListener() {

                        @Override
                        @TargetApi(Build.VERSION_CODES.M)
                        public void onClick(View view) {
                            requestPermissions(new String[]{READ_CONTACTS}, 0);
                        }
                    });
        } else {
            requestPermissions(new String[]{READ_CONTACTS}, 0);
        }
        // False means access is not yet granted and a request may be pending; the result arrives
        // in onRequestPermissionsResult with request code 0.
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 0) {
            // Only a single granted result counts. A denial, or an empty result array such as an
            // interrupted dialog produces, leaves autocomplete off.
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                populateAutoComplete();
            }
        }
    }

    public final void attemptLogin() {
        // A non-null task means a request is already running, so repeated taps or Enter presses
        // are ignored.
        if (loginTask != null) {
            return;
        }

        // Old errors are cleared first so that only the problems found in this attempt are shown.
        emailField.setError(null);
        passwordField.setError(null);

        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // An empty password is not flagged here; only a non-empty one of four or fewer characters
        // is. For example "abcd" (4) is rejected, "abcde" (5) passes, and "" goes through
        // unchecked.
        if (!TextUtils.isEmpty(password) && !isPasswordValid(password)) {
            passwordField.setError(getString(R.string.error_invalid_password));
            focusView = passwordField;
            cancel = true;
        }

        // Email is checked after the password, so when both fail, focusView ends on the email
        // field.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        } else if (!isEmailValid(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }

        if (cancel) {

            // focusView is non-null here because every branch that sets cancel also sets
            // focusView.
            focusView.requestFocus();
        } else {

            // The form is hidden before the task starts; onPostExecute or onCancelled shows it
            // again.
            showProgress(true);
            loginTask = new LoginActivity.LoginTask(email, password);
            loginTask.execute((Void) null);
        }
    }

    public final boolean isEmailValid(String email) {

        // Only checks for an @ anywhere in the text: "a@" passes and "user.example" fails.
        return email.contains("@");
    }

    public final boolean isPasswordValid(String password) {

        return password.length() > 4;
    }

    /**
     * Cross-fades between the form and the progress view. Visibility is set at the start and set
     * again in onAnimationEnd, so each view ends in the state that matches show once its alpha
     * fade is over.
     */
    public final void showProgress(final boolean show) {
        // HONEYCOMB_MR2 is API level 13; older versions just switch visibility with no fade.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            loginFormView.animate()
                    .setDuration(shortAnimTime)
                    .alpha(show ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                        }
                    });

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            progressView.animate()
                    .setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
                        }
                    });
        } else {

            progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            loginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Queries the data rows of the device owner's profile contact, keeps only the email rows
        // and lists the primary address first.
        return new CursorLoader(this,

                Uri.withAppendedPath(ContactsContract.Profile.CONTENT_URI, ContactsContract.Contacts.Data.CONTENT_DIRECTORY),
                ContactsQuery.projection,

                ContactsContract.Contacts.Data.MIMETYPE + " = ?", new String[]{ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE},

                ContactsContract.Contacts.Data.IS_PRIMARY + " DESC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> objectLoader, Cursor cursor) {
        List<String> emails = new ArrayList<String>();
        // On an empty cursor isAfterLast is already true, so the loop does not run. Column 0 is
        // the address, which is the first entry of ContactsQuery.projection.
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            emails.add(cursor.getString(0));

            cursor.moveToNext();
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> objectLoader) {

    }

    /**
     * Column list for onCreateLoader. Its order matters because onLoadFinished reads the address
     * by index 0.
     */
    public interface ContactsQuery {

        String[] projection = {
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.Contacts.Data.IS_PRIMARY,
        };

    }

    /**
     * Takes a View so a layout onClick attribute can call it; it opens the password reset screen.
     */
    public void resetPassword(View view) {
        startActivity(new Intent(this, ResetPasswordActivity.class));
    }

    /**
     * doInBackground makes the blocking request on a worker thread and only fills fields.
     * onPostExecute runs on the main thread and does every preference write and all the UI work
     * from those fields.
     */
    public class LoginTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Set once at construction, so the values sent are the ones checked in attemptLogin, and
         * the failure dialogs can store that same email.
         */
        public final String email;
        public final String password;
        public int serverDn;
        public int localDn;
        public int userId;
        public int accountType;
        public int membership;
        public int tier;
        public String status;
        public String message;
        public String displayName;
        public String license;
        public String accountCode;
        public String apiKey;
        public String avatar;

        public JSONObject response;

        public LoginTask(String email, String password) {
            this.email = email;
            this.password = password;
        }

        public Boolean doInBackground(Void... params) {

            OkHttpClient client = new OkHttpClient();

            // The stored "dn" value is sent with the credentials, or 1 if none is stored.
            localDn = PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getInt("dn", 1);

            String responseBody = "";
            String method = "l";

            FormBody formBody = new FormBody.Builder()
                    .add("a", method)
                    .add("e", email)
                    .add("p", password)
                    .add("dn", String.valueOf(localDn))
                    .build();

            Request request = new Request.Builder()
                    .url(PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).getString("api", "https://www.advancedbuteyko.com") + "/api/apia.php")
                    .post(formBody)
                    .build();


            try {
                // Blocks until the reply arrives; an IOException skips parsing and leaves status
                // null.
                responseBody = client.newCall(request).execute().body().string();
                // Parsing is tried only when the raw text is non-empty and mentions both STATUS
                // and MESSAGE.
                if (responseBody != null && !responseBody.isEmpty() && responseBody.contains("STATUS") && responseBody.contains("MESSAGE")) {

                    try {
                        this.response = new JSONObject(responseBody);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparsable body leaves no keys to read, so status stays null.
                        this.response = new JSONObject();
                    }

                    // Each key is read in its own try. A missing or mistyped value leaves only
                    // that field at its default, null for strings and 0 for ints, and the
                    // remaining keys are still read.
                    try {
                        status = this.response.getString("STATUS");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        message = this.response.getString("MESSAGE");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        displayName = this.response.getString("n");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        license = this.response.getString("l");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        userId = this.response.getInt("ui");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        accountType = this.response.getInt("a");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        accountCode = this.response.getString("ac");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        avatar = this.response.getString("av");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        membership = this.response.getInt("m");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        serverDn = this.response.getInt("dn");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        apiKey = this.response.getString("ak");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        tier = this.response.getInt("t");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }


            } catch (IOException e) {
                e.printStackTrace();
            }
            // Always returns true, even after an IOException; a failed call shows up as a null
            // status in onPostExecute.
            return true;
        }

        public void onPostExecute(final Boolean success) {
            // Cleared first so a new login can start whatever the outcome, and the form is visible
            // again before any dialog appears.
            loginTask = null;
            showProgress(false);

            if (success) {

                // A null or empty status comes from a network failure or from a reply without the
                // expected keys. It goes to the generic error dialog below.
                if (status != null && !status.isEmpty()) {

                    if (status.equals("success")) {

                        // Each value is written as parsed, so a key missing from the reply stores
                        // that field's null or 0. "u" and "oe" both receive the typed email, and
                        // "li" is set to true.
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putInt("ui", userId).apply();
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putInt("a", accountType).apply();
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putInt("m", membership).apply();
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putInt("tu", tier).apply();
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putString("u", email).apply();
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putString("oe", email).apply();
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putString("l", license).apply();
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putString("ac", accountCode).apply();
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putString("av", avatar).apply();
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putString("un", displayName).apply();
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putString("ak", apiKey).apply();
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putBoolean("li", true).apply();


                        // The login time is stored under "lid" as milliseconds since the epoch.
                        Date date = new Date(System.currentTimeMillis());
                        long ll = date.getTime();
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putLong("lid", ll).apply();


                        // finish removes the login screen, so pressing Back on the account screen
                        // does not return here.
                        Intent intent = new Intent(LoginActivity.this, AccountDetailsActivity.class);
                        startActivity(intent);
                        finish();
                    }

                    // On "fail" the account type, membership, account code and avatar preferences
                    // are reset. The user id, the key, the tier and the other stored values keep
                    // what they held.
                    if (status.equals("fail")) {

                        new AlertDialog.Builder(LoginActivity.this)
                                .setTitle("Failed")
                                .setMessage("Your login failed: " + message + " Check your login details and try again. If you forgot your password, press the green button to reset it.")

                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                    public void onClick(DialogInterface dialog, int id) {
                                        // OK stores the attempted email under "u"; "oe" still
                                        // holds the last successful email.
                                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putString("u", LoginTask.this.email).apply();
                                    }
                                })
                                .show();

                        accountType = 0;
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putInt("a", accountType).apply();

                        membership = 0;
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putInt("m", membership).apply();

                        accountCode = "";
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putString("ac", accountCode).apply();

                        avatar = "";
                        PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putString("av", avatar).apply();
                    }


                } else {

                    // Only the account code and the avatar are reset here; account type and
                    // membership keep their stored values.
                    new AlertDialog.Builder(LoginActivity.this)
                            .setTitle("Failed")
                            .setMessage("Something went wrong with the login. Please try again at a later time.")

                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putString("u", LoginTask.this.email).apply();
                                }
                            })
                            .show();

                    accountCode = "";
                    PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putString("ac", accountCode).apply();

                    avatar = "";
                    PreferenceManager.getDefaultSharedPreferences(LoginActivity.this).edit().putString("av", avatar).apply();

                }
            } else {

                passwordField.setError(getString(R.string.error_incorrect_password));
                passwordField.requestFocus();

            }
        }

        @Override
        public void onCancelled() {
            loginTask = null;
            showProgress(false);
        }
    }

}
