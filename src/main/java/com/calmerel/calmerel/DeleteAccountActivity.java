/*
 * Shows the signed-in user's email from the "u" preference and, when the user confirms, sends a
 * delete-account request off the main thread through DeleteTask. DeleteTask sends the same stored
 * email, the "ak" key and the "ui" user id as a form to the "api" base URL, which has a built-in
 * default. It then parses a JSON reply holding STATUS and MESSAGE. Back on the main thread,
 * onPostExecute turns that status into a dialog. On "success" it tells the user to confirm by
 * email and closes the screen on OK. A "fail" status, a missing status or a network error shows an
 * error dialog and keeps the screen open.
 */
package com.calmerel.calmerel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.advancedbuteyko.advancedbuteykonew.R;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.FormBody;
import unnamed.BaseActivity;

public class DeleteAccountActivity extends BaseActivity {
    public DeleteAccountActivity.DeleteTask deleteTask = null;

    /**
     * Takes a View, which is the signature a layout's onClick attribute needs; it closes the
     * screen without sending any request.
     */
    public void CancelAction(View view) {
        finish();
    }

    /**
     * Each call builds a new DeleteTask because an AsyncTask instance can run only once, and the
     * field keeps the latest one. The log line runs as soon as execute returns, before the request
     * has finished.
     */
    public void confirmDelete() {
        deleteTask = new DeleteAccountActivity.DeleteTask();
        deleteTask.execute((Void) null);
        Log.d("Delete Button Pressed", "YES");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.activity_delete_account);


        TextView emailUser = findViewById(R.id.emailContentDelete);
        // Both values come from default shared preferences and fall back to an empty string, so
        // with no stored user the email view is blank.
        String username = PreferenceManager.getDefaultSharedPreferences(this).getString("u", "");
        String accountType = PreferenceManager.getDefaultSharedPreferences(this).getString("ac", "");

        // the account type is checked here but not shown on this screen
        if (!accountType.equals("f") && !accountType.equals("b") && !accountType.equals("s")) {
            accountType.equals("g");
        }


        emailUser.setText(username);


        Button yesButton = findViewById(R.id.btnOKdelete);
        yesButton.setOnClickListener(new Button.OnClickListener() {

            public void onClick(View view) {
                confirmDelete();
            }
        });
    }

    /**
     * doInBackground makes the blocking request on a worker thread, and onPostExecute then runs on
     * the main thread. status and message are fields because they carry the parsed reply from the
     * first step to the second.
     */
    public class DeleteTask extends AsyncTask<Void, Void, Boolean> {
        public JSONObject response;
        public String status;
        public String message;

        public Boolean doInBackground(Void... params) {

            OkHttpClient client = new OkHttpClient();

            String username = PreferenceManager.getDefaultSharedPreferences(DeleteAccountActivity.this).getString("u", "");
            // A missing "ui" entry sends user id 0.
            Integer userId = PreferenceManager.getDefaultSharedPreferences(DeleteAccountActivity.this).getInt("ui", 0);
            String apiKey = PreferenceManager.getDefaultSharedPreferences(DeleteAccountActivity.this).getString("ak", "");

            FormBody formBody = new FormBody.Builder()
                    .add("email", username)
                    .add("apikey", apiKey)
                    .add("userid", String.valueOf(userId))
                    .build();

            // Posts to the apiw endpoint with the deleteaccount query flag; the base URL comes
            // from the "api" preference when it is set.
            Request request = new Request.Builder()
                    .url(PreferenceManager.getDefaultSharedPreferences(DeleteAccountActivity.this).getString("api", "https://www.buteykobreathing.com") + "/api/apiw.php?deleteaccount=deleteaccount")
                    .post(formBody)
                    .build();


            try
            {
                // execute blocks this worker thread until the reply arrives. A connection failure
                // throws IOException and skips all parsing, so status stays null.
                String responseBody = client.newCall(request).execute().body().string();

                // The reply is parsed only when its raw text mentions both STATUS and MESSAGE;
                // otherwise status stays null.
                if (responseBody.contains("STATUS") &&
                        responseBody.contains("MESSAGE") &&
                        !responseBody.isEmpty()) {
                    try {
                        response = new JSONObject(responseBody);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparsable body leaves no keys to read, so status stays null.
                        response = new JSONObject();
                    }

                    try {
                        // Each key is read in its own try, so a missing MESSAGE still keeps a
                        // parsed STATUS, and the reverse.
                        status = response.getString("STATUS");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        message = response.getString("MESSAGE");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.w("RESPONSE JSON:", status + " / " + message);

                }
            } catch (IOException ee)
            {
                ee.printStackTrace();
            }
            // Always returns true, even after an IOException; the real outcome travels in status
            // instead.
            return true;
        }

        public void onPostExecute(final Boolean success) {

            if (success)
            {
                // A null or empty status comes from a failed call or from a reply without the
                // keys. It is mapped to "fail" with a retry message so that the fail branch below
                // shows the error dialog.
                if (status == null || status.equals("")) {

                    status = "fail";
                    message = "Server error. Please try again in 1 hour.";
                }

                // On success the dialog's OK finishes this activity; the deletion is only
                // confirmed later through the emailed link.
                if (status.equals("success")) {

                    new AlertDialog.Builder(DeleteAccountActivity.this)
                            .setTitle("Check your email")
                            .setMessage("To confirm your account deletion request, check your inbox and spam folders" +
                                    " and click on the link in the email we sent you. It may take up to 5 minutes for the email to arrive.")
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    finish();

                                }
                            })
                            .show();
                }

                // OK here only dismisses the dialog and leaves the user on this screen. A status
                // other than "success" or "fail" shows no dialog at all.
                if (status.equals("fail")) {

                    new AlertDialog.Builder(DeleteAccountActivity.this)
                            .setTitle("Error")
                            .setMessage("There was an error: " + message)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            })
                            .show();
                }
            } else
            {

                new AlertDialog.Builder(DeleteAccountActivity.this)
                        .setTitle("Error")
                        .setMessage("There was an error: " + message)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        })
                        .show();
            }
        }
    }


}
