/*
 * Runs on the IntentService worker thread, so its blocking database reads and network call are
 * allowed there. It turns every pending row into a 32-value JSON array in LAYOUT order and posts
 * them all in one form. It then reads back a JSON array of date ids and flags those through
 * ScoreDatabase. Rows the reply leaves out stay pending for the next run.
 */
package com.calmerel.calmerel;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import unnamed.ScoreDatabase;

/**
 * Uploads the sessions that are pending (sc 0) and flags the ones that the server stored. Like
 * DownloadSessionDetailsActivity, this is an IntentService despite its name.
 */
public class PostSessionDetailsActivity extends IntentService {

    /**
     * The column at each index of the 32-element layout that ScoreDatabase.importScores reads.
     * Indexes without a column are sent as 0.
     */
    private static final String[] LAYOUT = {null, null, "s1", "s2", "s3", "s4", "s5", "ll", "d", "sd", "de", "di", "cs",
            null, "tz", "t1", "t2", "t3", "t4", "t5", "h1", "h2", null, null, "dt", null, null, null, "ed", "vs", "dvs", "wk"};

    public PostSessionDetailsActivity() {
        // The name labels the service's worker thread.
        super("PostSessionDetailsActivity");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        Context context = PostSessionDetailsActivity.this;
        // ui and ak identify the account to the server; 0 and "" are sent when they are unset.
        int userId = PreferenceManager.getDefaultSharedPreferences(context).getInt("ui", 0);
        String apiKey = PreferenceManager.getDefaultSharedPreferences(context).getString("ak", "");

        ScoreDatabase sessionStore = new ScoreDatabase(context);
        sessionStore.openDatabase();
        JSONArray sessions = new JSONArray();
        Cursor cursor = sessionStore.getPendingScores();
        // Each row gives one inner array; for instance, index 2 holds s1, and indexes 0 and 1
        // always hold 0.
        while (cursor.moveToNext()) {
            JSONArray session = new JSONArray();
            for (String column : LAYOUT) {
                if (column == null) {
                    session.put(0);
                } else if (column.equals("de") || column.equals("di") || column.equals("cs") || column.equals("vs")) {
                    // A NULL text column, such as vs of an upgraded row, goes as "".
                    String text = cursor.getString(cursor.getColumnIndex(column));
                    session.put(text == null ? "" : text);
                } else {
                    // All other named columns go as integers.
                    session.put(cursor.getInt(cursor.getColumnIndex(column)));
                }
            }
            sessions.put(session);
        }
        // The cursor is closed before the network call, while the database stays open for the
        // flagging step.
        cursor.close();

        // Even with no pending rows the request is still sent, carrying "[]" as sessions.
        FormBody formBody = new FormBody.Builder()
                .add("s", "ps")
                .add("ui", String.valueOf(userId))
                .add("ak", apiKey)
                .add("sessions", sessions.toString())
                .build();

        Request request = new Request.Builder()
                .url(PreferenceManager.getDefaultSharedPreferences(context).getString("api", "https://www.advancedbuteyko.com") + "/api/apia.php")
                .post(formBody)
                .build();

        try {
            // execute blocks this worker thread until the reply arrives. Any network failure lands
            // in the IOException catch and flags nothing.
            String responseBody = new OkHttpClient().newCall(request).execute().body().string();

            if (responseBody != null && !responseBody.isEmpty()) {

                Log.w("SERVER RESPONSE:", responseBody);

                // The reply lists the date ids that the server stored.
                try {
                    // A reply that is not a JSON array throws here, leaving every row pending and
                    // stc3 unchanged.
                    JSONArray storedIds = new JSONArray(responseBody);
                    List<String> dateIds = new ArrayList<>();
                    for (int i = 0; i < storedIds.length(); i++) {
                        dateIds.add(storedIds.getString(i));
                    }
                    // Only these ids are flagged, so a partial reply marks just the rows it names.
                    sessionStore.flagScoresByDateIds(dateIds);
                    // "stc3" is set to 1 after a reply that parsed, as "stc" is after a download.
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("stc3", 1).apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after both success and caught failures, so the database is closed either way.
        sessionStore.closeDatabase();
    }
}
