/*
 * Fetches the user's stored sessions from the server on the IntentService worker thread and copies
 * them into the local ScoreDatabase. onHandleIntent reads the user id and the "ak" key from
 * default shared preferences. It posts them with method code "rs" to the apia endpoint, parses the
 * reply as a JSON array and imports it between openDatabase and closeDatabase. It then sets the
 * "stc" preference. An IOException or an empty reply ends the call with nothing stored.
 */
package com.calmerel.calmerel;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import unnamed.ScoreDatabase;
import okhttp3.Request;
import okhttp3.FormBody;

public class DownloadSessionDetailsActivity extends IntentService {

    public String username;
    public String apiKey;
    public int userId;
    public int accountType;
    public int historyCount;
    public ScoreDatabase sessionStore;
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    public JSONArray sessions = new JSONArray();

    /**
     * IntentService needs a name for its worker thread, which is passed to the super constructor.
     */
    public DownloadSessionDetailsActivity() {
        super("DownloadSessionDetailsActivity");
    }

    @Override
    public void onHandleIntent(Intent intent) {

        Context context = DownloadSessionDetailsActivity.this;

        String responseBody = "";
        String method = "rs";


        accountType = PreferenceManager.getDefaultSharedPreferences(context).getInt("a", 1);
        historyCount = PreferenceManager.getDefaultSharedPreferences(context).getInt("h", 0);
        username = PreferenceManager.getDefaultSharedPreferences(context).getString("u", "");
        apiKey = PreferenceManager.getDefaultSharedPreferences(context).getString("ak", "");
        // A missing "ui" entry sends user id 1.
        userId = PreferenceManager.getDefaultSharedPreferences(context).getInt("ui", 1);


        sessionStore = new ScoreDatabase(DownloadSessionDetailsActivity.this);

        OkHttpClient client = new OkHttpClient();

        FormBody formBody = new FormBody.Builder()
                .add("s", method)
                .add("ui", String.valueOf(userId))
                .add("ak", apiKey)
                .build();

        Request request = new Request.Builder()
                .url(PreferenceManager.getDefaultSharedPreferences(context).getString("api", "https://www.advancedbuteyko.com") + "/api/apia.php")
                .post(formBody)
                .build();


        try {
            // Blocks until the server replies. A connection failure jumps to the IOException
            // handler, so nothing is imported and "stc" is left unchanged.
            responseBody = client.newCall(request).execute().body().string();

            if (responseBody != null && !responseBody.isEmpty()) {

                Log.w("SERVER RESPONSE:", responseBody);

                try {
                    // The body is expected to be a JSON array. If it does not parse, nothing is
                    // imported and "stc" is not set.
                    sessions = new JSONArray(responseBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                    return;
                }

                // ScoreDatabase is opened just for this import and closed right after it, before
                // the flag is written.
                sessionStore.openDatabase();
                sessionStore.importScores(sessions);
                sessionStore.closeDatabase();

                // "stc" is set to 1 after a reply that parsed as a JSON array.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("stc", 1).apply();

            }


        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
