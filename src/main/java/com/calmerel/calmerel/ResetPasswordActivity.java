/*
 * Shows a single e-mail field, prefilled from "oe", and a button. An empty field gets an inline
 * error; otherwise a ResetTask posts the address off the main thread and reports the server's
 * reply in a dialog.
 */
package com.calmerel.calmerel;

import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.advancedbuteyko.advancedbuteykonew.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import unnamed.BaseActivity;

/**
 * Asks the server to send a password reset link to the given e-mail and shows its answer.
 */
public class ResetPasswordActivity extends BaseActivity {
    public EditText emailField;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_password);
        emailField = findViewById(R.id.resetEmail);
        // "oe" holds the e-mail of the last successful login.
        emailField.setText(PreferenceManager.getDefaultSharedPreferences(this).getString("oe", ""));
        findViewById(R.id.resetButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailField.getText().toString();
                // TextUtils.isEmpty treats only zero-length text as empty, so spaces are sent as
                // typed.
                if (TextUtils.isEmpty(email)) {
                    emailField.setError(getString(R.string.error_field_required));
                    emailField.requestFocus();
                } else {
                    // Each tap that passes the check starts its own task, with the field's text
                    // copied into it first.
                    new ResetTask(email).execute((Void) null);
                }
            }
        });
    }

    /** Posts the request like DeleteAccountActivity.DeleteTask and shows the reply's MESSAGE. */
    public class ResetTask extends AsyncTask<Void, Void, String> {
        /**
         * Fixed at construction, so edits to the field during the request don't change what is
         * sent.
         */
        public final String email;

        public ResetTask(String email) {
            this.email = email;
        }

        @Override
        public String doInBackground(Void... params) {
            FormBody formBody = new FormBody.Builder()
                    .add("a", "rp")
                    .add("e", email)
                    .build();
            Request request = new Request.Builder()
                    .url(PreferenceManager.getDefaultSharedPreferences(ResetPasswordActivity.this).getString("api", "https://www.advancedbuteyko.com") + "/api/apia.php")
                    .post(formBody)
                    .build();
            try {
                // The reply must be a JSON object with a MESSAGE string. A missing key, bad JSON
                // or a network failure all come back as null.
                return new JSONObject(new OkHttpClient().newCall(request).execute().body().string()).getString("MESSAGE");
            } catch (IOException | JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onPostExecute(String message) {
            new AlertDialog.Builder(ResetPasswordActivity.this)
                    .setTitle("Reset password")
                    .setMessage(message == null ? "Server error. Please try again in 1 hour." : message)
                    .setPositiveButton("OK", null)
                    .show();
        }
    }
}
