/*
 * Syncs training progress with a remote API from a background IntentService. onHandleIntent
 * snapshots progress and account values from default shared preferences, posts email, user id, the
 * stored "h" value and the "ak" key as a form, and reads a JSON reply into the same fields. The
 * reply's STATUS then chooses the outcome: success writes the returned values back, two statuses
 * reopen MainCardActivity with a flag extra, one marks "PK", and "fail" with a specific message
 * resets progress to zero. A missing or unknown status resets an account with no email to day 1.
 */
package com.calmerel.calmerel;

import android.app.IntentService;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class PostDayNumberintActivity extends IntentService {

    /**
     * Instance fields seeded from preferences and then overwritten by reply keys; since the
     * service instance can handle several intents, values can carry over between them.
     */
    public int currentDay, milestone, maxDayNumber, startDay, userId, trainingUnits, displayNumber, pendingDayNumber;
    public String startDateTime, email, language, accountType, appVersion, status, message, accountCode, apiKey;
    public JSONObject response;

    public PostDayNumberintActivity() {
        super("PostDayNumberintActivity");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        // Defaults when nothing is stored: current day 1, milestone 0, "h" 0, display number 1.
        currentDay = PreferenceManager.getDefaultSharedPreferences(this).getInt("a", 1); //current day
        milestone = PreferenceManager.getDefaultSharedPreferences(this).getInt("m", 0); //milestone
        maxDayNumber = PreferenceManager.getDefaultSharedPreferences(this).getInt("h",0);
        startDay = PreferenceManager.getDefaultSharedPreferences(this).getInt("sd", 0);
        startDateTime = PreferenceManager.getDefaultSharedPreferences(this).getString("sdtd", "");
        email = PreferenceManager.getDefaultSharedPreferences(this).getString("u", "");
        userId = PreferenceManager.getDefaultSharedPreferences(this).getInt("ui", 0);
        accountCode = PreferenceManager.getDefaultSharedPreferences(this).getString("ac", "");
        displayNumber = PreferenceManager.getDefaultSharedPreferences(this).getInt("dn", 1);
        apiKey = PreferenceManager.getDefaultSharedPreferences(this).getString("ak", "");
        // A status left from an earlier intent must not count as this reply's.
        status = null;

        // A new client for each intent.
        OkHttpClient client = new OkHttpClient();

        // Action "a"="up"; int values are sent as decimal strings.
        FormBody formBody = new FormBody.Builder()
                .add("a", "up")
                .add("e", email)
                .add("ui", String.valueOf(userId))
                .add("hn", String.valueOf(maxDayNumber))
                .add("ak", String.valueOf(apiKey))
                .build();

        // Base URL comes from the "api" preference with a fixed host as default, and
        // "/api/apia.php" is appended to it.
        Request request = new Request.Builder()
                .url(PreferenceManager.getDefaultSharedPreferences(this).getString("api", "https://www.breathing-coach.example") + "/api/apia.php")
                .post(formBody)
                .build();
        Response response2 = null;

        try {
            // Blocking call; IntentService runs onHandleIntent on a worker thread, so the main
            // thread is not held up.
            response2 = client.newCall(request).execute();
            if (response2 != null) {
                String stringResponse2 = response2.body().string();
                if (stringResponse2 != null) {
                    if(!stringResponse2.isEmpty()) {

                        // Both markers must occur in the body before it is parsed; otherwise
                        // status stays null and the no-status branch at the end runs.
                        if(stringResponse2.contains("STATUS") && stringResponse2.contains("MESSAGE")) {

                            Log.w("STRING RESPONSE:", stringResponse2);

                            //get data from the json object response
                            try {
                                response = new JSONObject(stringResponse2);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // An unparsable body leaves no keys to read, so status stays unset.
                                response = new JSONObject();
                            }

                        // Each key is read in its own try, so one missing key does not stop the
                        // others; a missing key leaves its field at the prefs value or at whatever
                        // it held before.
                        try {
                        status = response.getString("STATUS");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                        try {
                        message = response.getString("MESSAGE");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                        try {
                        language = response.getString("l");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                        try {
                        currentDay = response.getInt("a");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                        try {
                        accountType = response.getString("ac");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                        try {
                        appVersion = response.getString("av");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                        try {
                        milestone = response.getInt("m");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                        try {
                        trainingUnits = response.getInt("tu");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    }
                }
            }
        }
        } catch (IOException e) {
            // A network failure also leaves status null and falls through to the no-status branch.
            e.printStackTrace();
        }

        if(status != null && !status.isEmpty()) {

            if (status.equals("success")) {

                // Success marks "stc2" as 1 and records the time of this update in "lu" as epoch
                // milliseconds.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("stc2", 1).apply();

                // With no email stored, the milestone is always saved as 0 regardless of the
                // reply.
                if (email.isEmpty()) {
                    milestone = 0;
                }

                Date date = new Date(System.currentTimeMillis());
                PreferenceManager.getDefaultSharedPreferences(this).edit().putLong("lu", date.getTime()).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("a", currentDay).apply();
                // "h" only moves up, to one below the returned day: stored "h" 4 and reply "a" 6
                // give "h" 5; a reply of 3 leaves it at 4.
                if (currentDay > maxDayNumber) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("h", currentDay - 1).apply();
                }
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("m", milestone).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("l", language).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("ac", accountType).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("av", appVersion).apply();
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("tu", trainingUnits).apply();
                if(pendingDayNumber > 0) {
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("dn", pendingDayNumber).apply();
                }

            } else if (status.equals("error")) {

                // NEW_TASK is required to start an activity from a service context; CLEAR_TOP
                // brings an existing MainCardActivity forward, and "xt" tells it this came from an
                // "error" reply.
                Intent startMC = new Intent(PostDayNumberintActivity.this, MainCardActivity.class);
                startMC.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startMC.putExtra("xt", true);
                startActivity(startMC);


            } else if(status.equals("fail") && message.equals("User email not found")) {

                // An unknown email resets day, "h" and milestone to 0 and clears account type and
                // app version, unlike the resets below, which use day 1.
                currentDay = 0;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("a", currentDay).apply();
                maxDayNumber = 0;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("h", maxDayNumber).apply();
                milestone = 0;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("m", milestone).apply();
                accountType = "";
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("ac", accountType).apply();
                appVersion = "";
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("av", appVersion).apply();

            } else if(status.equals("continue")) {

                // Same launch as the error case, but flagged with "pr" for a "continue" reply.
                Intent startMC = new Intent(PostDayNumberintActivity.this, MainCardActivity.class);
                startMC.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startMC.putExtra("pr", true);
                startActivity(startMC);

            } else if(status.equals("OK")) {

                // "OK" only sets "PK" to 1; none of the returned values are stored.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("PK", 1).apply();

            } else {

                // Any other status resets progress to day 1 only for an anonymous user; a user
                // with an email keeps the stored values.
                if (email.isEmpty()) {
                    currentDay = 1;
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("a", currentDay).apply();
                    maxDayNumber = 1;
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("h", maxDayNumber).apply();
                    milestone = 0;
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("m", milestone).apply();
                    accountType = "";
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("ac", accountType).apply();
                    appVersion = "";
                    PreferenceManager.getDefaultSharedPreferences(this).edit().putString("av", appVersion).apply();
                }

            }

        } else {

            // No usable reply at all is handled like an unknown status: only an account with no
            // email is reset to day 1, "h" 1 and milestone 0.
            if (email.isEmpty()) {
                currentDay = 1;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("a", currentDay).apply();
                maxDayNumber = 1;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("h", maxDayNumber).apply();
                milestone = 0;
                PreferenceManager.getDefaultSharedPreferences(this).edit().putInt("m", milestone).apply();
                accountType = "";
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("ac", accountType).apply();
                appVersion = "";
                PreferenceManager.getDefaultSharedPreferences(this).edit().putString("av", appVersion).apply();
            }

        }

    }

}
